// Stand-in for a ShareSDK platform (outside library): share() writes the params to the log (tag "ShareSDK"),
// keeps them in Platform.lastShared and answers the listener with onComplete, or onError when a test set failure.
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;
	/** What the last share() was given (for tests). */
	public static volatile ShareParams lastShared;
	/** Set by a test to make every share fail with this error. */
	public static volatile Throwable failure;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener l) {
		listener = l;
	}

	/**
	 * Answers the listener at once on the calling thread and never cancels; a real ShareSDK
	 * platform answers only after actually sending.
	 */
	public void share(ShareParams params) {
		Log.i("ShareSDK", name + " share " + params);
		lastShared = params;
		if (listener == null)
			return;
		if (failure != null)
			listener.onError(this, ACTION_SHARE, failure);
		else
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	public static class ShareParams {
		public String title, text, url, imageUrl;

		public void setTitle(String s) {
			title = s;
		}

		public void setText(String s) {
			text = s;
		}

		public void setUrl(String s) {
			url = s;
		}

		public void setImageUrl(String s) {
			imageUrl = s;
		}

		@Override
		public String toString() {
			return "title=" + title + " text=" + text + " url=" + url + " imageUrl=" + imageUrl;
		}
	}
}
