// Stand-in for the chat SDK's log helper (outside library).
package com.zaltetro.lib.utils;

import android.util.Log;

/**
 * Sends every message to Log.d under the tag KFLog.
 */
public class KFLog {
	public static void d(String msg) {
		Log.d("KFLog", msg);
	}
}
