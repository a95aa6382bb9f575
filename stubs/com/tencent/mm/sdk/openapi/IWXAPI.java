// Stand-in for the WeChat SDK's API object (outside library): there is no WeChat here, so every pay request is
// answered on the main thread with errCode -2 (cancelled) unless a test called IWXAPI.setAnswer(0) (paid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class IWXAPI {
	/** How WeChat answers a request: 0 paid, -1 failed, -2 cancelled. */
	public interface EventHandler {
		void onResp(int errCode);
	}

	private static volatile int answer = -2;
	private final Handler main;
	private String appId;

	/** Test hook: the errCode every later pay request answers with. */
	public static void setAnswer(int errCode) {
		answer = errCode;
	}

	public IWXAPI(Context context) {
		main = new Handler(context.getMainLooper());
	}

	public boolean registerApp(String appId) {
		this.appId = appId;
		return true;
	}

	/**
	 * The answer is posted to the given handler on the main looper; real WeChat returns it through
	 * WXPayEntryActivity.
	 */
	public boolean sendReq(PayReq req, final EventHandler handler) {
		Log.i("IWXAPI", "pay for app " + appId + ": " + req);
		final int code = answer;
		return main.post(new Runnable() {
			@Override
			public void run() {
				handler.onResp(code);
			}
		});
	}
}
