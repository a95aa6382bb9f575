// Stand-in for the Baidu map SDK's initializer (outside library): there is no map service here; it only logs.
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

public class SDKInitializer {
	public static void initialize(Context context) {
		Log.i("SDKInitializer", "initialize " + context.getPackageName());
	}
}
