// Replacement for xUtils 2's BitmapUtils (outside library): loads an image URL off the UI thread and shows it;
// the JVM property "server" replaces the URL's scheme and host when set; failures leave the view as it was.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService LOADERS = Executors.newFixedThreadPool(3);
	/** The last URL asked for each view, so a recycled view shows only its newest image. */
	private static final Map<ImageView, String> WANTED = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler ui;

	public BitmapUtils(Context context) {
		ui = new Handler(context.getMainLooper());
	}

	public <T extends ImageView> void display(final T container, final String uri) {
		// No loading or failure image is set, unlike xUtils' configurable defaults.
		WANTED.put(container, uri);
		LOADERS.execute(new Runnable() {
			@Override
			public void run() {
				// Every display fetches the image again; xUtils would first look in its memory and
				// disk caches.
				final Bitmap bitmap = load(uri);
				if (bitmap == null)
					return;
				ui.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(WANTED.get(container)))
							container.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) {
		try {
			InputStream in = new URL(toServer(uri)).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("BitmapUtils", "cannot load " + uri + ": " + e);
			return null;
		}
	}

	private static String toServer(String url) {
		String server = System.getProperty("server");
		return server == null || server.isEmpty() ? url : url.replaceFirst("^[A-Za-z]+://[^/]+", server);
	}
}
