// Stand-in for ShareSDK (outside library): no sharing service here; platforms only log what they are given.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {
	/**
	 * Only logs; the real initSDK sets up the SDK and its platforms.
	 */
	public static void initSDK(Context c) {
		Log.i("ShareSDK", "initSDK " + c.getClass().getName());
	}

	/** The platform with this name, e.g. "Wechat", "WechatMoments", "QQ", "SinaWeibo". */
	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}
