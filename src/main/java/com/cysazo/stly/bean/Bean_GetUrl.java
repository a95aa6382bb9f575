/*
 * Reply carrying a link's title and content text alongside the result code and message.
 */
package com.cysazo.stly.bean;

/**获取链接相关结果类*/
public class Bean_GetUrl {
	public String result;
	public String title;
	public String content;
	public String msg;
}
