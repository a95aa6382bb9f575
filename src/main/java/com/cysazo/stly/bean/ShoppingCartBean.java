/*
 * Shopping cart reply with an int item count, a float total price and the cart entries.
 */
package com.cysazo.stly.bean;

import java.io.Serializable;
import java.util.List;

/**购物车*/
public class ShoppingCartBean implements Serializable{
	public String result;
	public int totalCount;
	public float totalPrice;
	public List<ShoppingCartContent> cartList;
	public String msg;
	public String Token;
}
