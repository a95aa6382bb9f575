/*
 * Product detail reply. Each productdetail entry nests its size-and-color stock rows, album images
 * and related products as lists.
 */
package com.cysazo.stly.bean;

import java.util.List;

public class Bean_GoodsDetial {

	/**
	 * productdetail : [{"id":3503,"market_price":"0","sell_price":"0","title":"jhhhjjjj","baoyang":"jjj","chengfen":"111","chicunzhinan":"","season":"1111","year":"","goods_no":"1111","zhaiyao":"4777","img_url":"http://localhost:9001/goods/236.jpg","album":[],"relevance":[{"id":"3422","title":"女士圆领T恤04条纹衫","img_url":"http://localhost:9001/goods/236.jpg"}],"specification":[]}]
	 * msg : 获取产品详细成功
	 * result : 1
	 */

	public String msg;
	public String result;
	/**
	 * The sample carries one element, and album and specification can arrive as empty lists.
	 */
	public List<ProDetial> productdetail;

	// 获取到的商品详情数据模型
	public static class ProDetial{
		public String title;
		public String season;
		public List<Standard> specification;
		public String zhaiyao;
		public String baoyang;
		public String chengfen;
		public String year;
		public String goods_no;
		/**
		 * This id is an int, while Relevance.id arrives quoted and is a String.
		 */
		public int id;
		public String img_url;
		public String market_price;
		public String sell_price;
		public String chicunzhinan;
		public List<Album> album;
		public List<Relevance> relevance;


	}
	// 获取到的商品相册数据模型
	public static class Album {

		public String color_code;
		public String thumb_path;
		public String original_path;

	}

	// 获取到的商品关联数据模型
	public static class Relevance {

		public String id ;
		public String img_url;
		public String title;

	}

	// 获取到的颜色-尺寸数据模型
	public static class Standard {

		/**
		 * Each row pairs a color code and value with a size code and value; stock is also a
		 * String.
		 */
		public String color_code;
		public String color_value;
		public String size_code;
		public String size_value;
		public String thumb_path;
		public String stock;

	}



}
