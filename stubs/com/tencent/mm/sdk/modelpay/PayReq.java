// Stand-in for the WeChat SDK's pay request (outside library): the fields of one payment.
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;

	@Override
	public String toString() {
		return "appId=" + appId + " partnerId=" + partnerId + " prepayId=" + prepayId + " package=" + packageValue
				+ " nonceStr=" + nonceStr + " timeStamp=" + timeStamp + " sign=" + sign;
	}
}
