// Stand-in for the customer-service chat SDK (outside library): there is no chat server here. A visitor login
// reports the connection up (state 3) and every workgroup reports itself offline, through the SDK's broadcasts.
package com.zaltetro.lib.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zaltetro.lib.utils.KFLog;

/**
 * Answers each SDK call without a network: visitor login and the online check queue a broadcast
 * limited to the app's own package on the main looper, startChat only logs and shows a toast, and
 * clearMessageRecords only logs.
 */
public class KFAPIs {
	private static final String ACTION = "com.zaltetro.lib.action.XMPP.";

	public static void visitorLogin(Context context) {
		KFLog.d("visitorLogin");
		post(context, new Intent(ACTION + "CONNECTION_CHANGED").putExtra("new_state", 3));
	}

	public static void checkKeFuIsOnlineAsync(String workgroup, Context context) {
		post(context, new Intent(ACTION + "WORKGROUP_ONLINESTATUS").putExtra("from", workgroup)
				.putExtra("onlinestatus", "offline"));
	}

	public static void startChat(Activity activity, String workgroup, String title, String goodsInfo,
			boolean showGoods, int robotDelay, String visitorName, String visitorInfo, boolean robot,
			boolean history, Object listener) {
		offline(activity, workgroup, title, goodsInfo);
	}

	public static void startChat(Activity activity, String workgroup, String title, String goodsInfo,
			boolean showGoods, int robotDelay, boolean robot, boolean history, Object listener) {
		offline(activity, workgroup, title, goodsInfo);
	}

	public static void clearMessageRecords(String user, Context context) {
		KFLog.d("clearMessageRecords " + user + ": no records kept");
	}

	private static void offline(Activity activity, String workgroup, String title, String goodsInfo) {
		KFLog.d("startChat " + workgroup + " " + title + " goods=" + goodsInfo);
		Toast.makeText(activity, title + "：客服不在线", Toast.LENGTH_SHORT).show();
	}

	/** Sends the broadcast from the main loop, after the caller's current step (its receiver may register later). */
	private static void post(final Context context, final Intent intent) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.sendBroadcast(intent.setPackage(context.getPackageName()));
			}
		});
	}
}
