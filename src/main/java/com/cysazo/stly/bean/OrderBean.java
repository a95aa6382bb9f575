/*
 * Order preview reply that combines totals, discount, points, payment and delivery options, the
 * default address and the cart items. discount is a String while the money fields are floats.
 */
package com.cysazo.stly.bean;

import java.util.List;

public class OrderBean {
	public float totalPrice;				//货品总金额
	public String discount;				//折扣率
	public float cutMoney;					//减免
	public int result;
	public int point;						//积分
	public String msg;
	public List<PaymentStyle> lstPayment;
	public List<ExpressContent> lstExpress;
	public DefaultAddress defaultAddress;
	public List<ShoppingCartContent> cartList;

	public int percent;
	public String Token;
	public int usePoint;

}
