/*
 * Payment order reply. Content carries appid, partnerid, prepayid, bag, timestamp, noncestr and
 * sign, all as Strings.
 */
package com.cysazo.stly.bean;

/**支付时获取相关订单信息结果类*/
public class Bean_WxPay {
	public String result;
	public String msg;
	public String Token;
	public Content content;

  public static class Content{
	    public String appid    ;
	    public String partnerid      ;
	    public String prepayid       ;
	    public String bag;
		public String timestamp;
		public String noncestr ;
		public String sign      ;
	}
}
