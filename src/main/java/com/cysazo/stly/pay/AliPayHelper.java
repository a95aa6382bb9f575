/*
 * Runs the payment on a new thread because PayTask.pay blocks, then posts the outcome to the
 * handler. Only a result containing the exact text resultStatus={9000} counts as paid; a null
 * result is reported as not paid.
 */
package com.cysazo.stly.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.cysazo.stly.common.Tools;

/**
 * 支付宝支付：用服务器签好的订单串调起支付宝，结果发给 handler。what 为 1 表示未支付（取消或失败），0 表示支付成功；
 * obj 是支付宝返回的结果串。
 */
public class AliPayHelper {

	private static final int PAY_OK = 0;
	private static final int PAY_NOT_DONE = 1;
	private Activity activity;
	private Handler handler;

	public AliPayHelper(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * 支付宝的支付调用会阻塞，须在子线程中执行
	 * @param orderInfo 服务器签好名的订单信息
	 */
	public void pay(final String orderInfo) {
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo);
				Tools.debug("支付宝返回：" + result);
				Message msg = new Message();
				// resultStatus 为 9000 才是支付成功
				msg.what = result != null && result.contains("resultStatus={9000}") ? PAY_OK : PAY_NOT_DONE;
				msg.obj = result;
				// The handler receives the message on the thread it belongs to, not on this worker
				// thread.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
