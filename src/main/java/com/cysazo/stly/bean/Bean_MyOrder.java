/*
 * Order list reply. Each Orders entry mixes key casings (order_no, GoodColor, Status) and carries
 * an int Status beside its display text StatusStr, with order_amount as a float.
 */
package com.cysazo.stly.bean;

import java.util.List;

/**获取该账号的订单列表相关类*/
public class Bean_MyOrder {
	public String result;
	public List<Orders> orders;
	public String msg;
	public String Token;

	public static class Orders {
		public int id;
		public String order_no;
		public String GoodColor;
		public String GoodSize;
		public int GoodsCount;

		public float order_amount;
		public int Status;
		public String StatusStr;
		public String add_time;
		public String imgUrl;		//图片链接地址
		public String GoodName;
	}
}
