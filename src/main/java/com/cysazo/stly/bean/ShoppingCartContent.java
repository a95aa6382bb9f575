/*
 * One cart line. isSelected starts true on each new instance, and both prices are floats.
 */
package com.cysazo.stly.bean;

import java.io.Serializable;

public class ShoppingCartContent implements Serializable{
	public int Id;
	public int productType;
	public int aid;
	public String title;
	public String color;
	public String size;
	public int Quantity;
	public int killId;
	public String img_url;
	public float sell_price;
	public float goodsTotalPrice;
	public boolean isSelected = true;//商品是否选中，默认认为是真的;
}
