// Stand-in for the Alipay app SDK's PayTask (outside library): there is no Alipay here, so a payment answers
// unpaid (resultStatus 6001, cancelled) unless a test called PayTask.setResultStatus("9000").
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {
	private static volatile String resultStatus = "6001";

	/** Test hook: the status every later payment answers with ("9000" paid, "6001" cancelled). */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	/**
	 * The activity is ignored; the real PayTask uses it to show Alipay's payment screens.
	 */
	public PayTask(Activity activity) {
	}

	/** Blocking like the real one: call it off the UI thread. Answers "resultStatus={..};memo={};result={..}". */
	public String pay(String orderInfo) {
		Log.i("PayTask", "pay " + orderInfo);
		String status = resultStatus;
		return "resultStatus={" + status + "};memo={};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
	}
}
