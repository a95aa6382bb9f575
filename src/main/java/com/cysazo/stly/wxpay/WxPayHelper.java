/*
 * Builds a WeChat pay request from prepay fields the server returns and sends it, acting as the
 * handler for WeChat's reply; a failed send and the final result both reach the user as toasts.
 */
package com.cysazo.stly.wxpay;

import android.content.Context;
import android.widget.Toast;

import com.cysazo.stly.common.Tools;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

/**
 * 微信支付：用服务器返回的预支付参数组装支付请求发给微信，微信的结果以提示告诉用户。
 */
public class WxPayHelper implements IWXAPI.EventHandler {

	private Context context;
	private IWXAPI api;

	public WxPayHelper(Context context) {
		this.context = context;
		api = new IWXAPI(context);
	}

	/**
	 * 组装支付请求并发给微信
	 * @param packageValue 服务器的 bag 字段
	 */
	public void genPayReq(String appid, String partnerid, String prepayid, String packageValue, String noncestr,
			String timestamp, String sign) {
		PayReq req = new PayReq();
		req.appId = appid;
		req.partnerId = partnerid;
		req.prepayId = prepayid;
		req.packageValue = packageValue;
		req.nonceStr = noncestr;
		req.timeStamp = timestamp;
		req.sign = sign;
		// Registers the app id given with each request just before sending it.
		api.registerApp(appid);
		// A false return means the request was not sent, and no result will come back through
		// onResp.
		if (!api.sendReq(req, this)) {
			Toast.makeText(context, "支付发生错误", Toast.LENGTH_SHORT).show();
		}
	}

	/** 微信支付结果：0 成功，-2 用户取消，其余为失败 */
	@Override
	public void onResp(int errCode) {
		// Logs the raw code before it is mapped to a message.
		Tools.debug("微信支付结果：" + errCode);
		String text = errCode == 0 ? "支付成功" : errCode == -2 ? "支付已取消" : "支付失败";
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
