/*
 * Account reply whose content is one String value, alongside result, msg and Token.
 */
package com.cysazo.stly.bean;

/**我的账户相关结果类*/
public class Bean_MyAccount {
	public String result;
	public String content;
	public String msg;
	public String Token;
}
