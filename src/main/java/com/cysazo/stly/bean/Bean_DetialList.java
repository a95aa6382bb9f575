/*
 * Each productList entry keeps its ids and both prices as Strings, so they need parsing before any
 * arithmetic.
 */
package com.cysazo.stly.bean;

import java.util.List;

/**详情界面最下面的商品列表类*/
public class Bean_DetialList {
	public String result;
	public String msg;
	public List<productList> productslist;

	public static class productList {
		public String article_id;
		public String title;
		public String img_url;
		public String market_price;
		public String sell_price;
		public String category_id;
	}
}
