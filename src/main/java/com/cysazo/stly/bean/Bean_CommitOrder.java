/*
 * Reply to an order submission; oid identifies the order and is held as a String.
 */
package com.cysazo.stly.bean;

/**提交订单相关结果*/
public class Bean_CommitOrder {
	public String result;
	public String msg;
	public String Token;
	public String oid;

}
