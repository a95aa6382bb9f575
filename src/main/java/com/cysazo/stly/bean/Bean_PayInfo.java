/*
 * Payment-parameter reply whose content is one String, alongside result, msg and Token.
 */
package com.cysazo.stly.bean;

/**首页,支付参数*/
public class Bean_PayInfo {
public String result;
public String msg;
public String Token;
public String content;
	
}
