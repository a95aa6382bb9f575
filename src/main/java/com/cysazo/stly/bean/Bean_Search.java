package com.cysazo.stly.bean;

import java.util.List;

/**
 * 用户点击搜索之后获取到的结果模型
 */
public class Bean_Search {

	/**
	 * result : 1
	 * msg : 搜索成功
	 * category : [{"title":"连衣裙","ccount":"4"}]
	 * content : [{"id":"3462","title":"女士圆领T恤04条纹衫","market_price":"0","sell_price":"350","img_url":"http://localhost:9001/goods/234.jpg"}]
	 */

	public String result;
	public String msg;
	public List<Category> category;
	public List<Content> content;

	/**
	 * 商品数模型
	 */
	public static class Category {

		/**
		 * The sample category entries carry only title and ccount, so id can stay unset. ccount
		 * holds a count as a string, for example "4".
		 */
		public String id;
		public String title;
		public String ccount;

	}

	/**
	 * 商品内容模型
	 */
	public static class Content {
		/**
		 * id : 3462
		 * title : 女士圆领T恤04条纹衫
		 * market_price : 0
		 * sell_price : 350
		 * img_url : http://localhost:9001/goods/234.jpg
		 */

		public String id;
		public String title;
		public String market_price;
		/**
		 * Prices are strings. The sample has market_price "0" and sell_price "350".
		 */
		public String sell_price;
		public String img_url;
	}
	
}
