/*
 * Recharge history reply; each Content entry has an int id, a time string and an amount kept as a
 * String.
 */
package com.cysazo.stly.bean;

import java.util.List;

/**获取充值记录相关结果类*/
public class Bean_RechargeRecord {
	/**
	 * {"result","msg","Token","content":[{"id","time","amount"}]}
	 */
	public String result;
    public String msg;
    public String Token;
	public List<Content> content;


	 public static class Content{
		public int id;
		public String time;
		public String amount;

	}
}
