/*
 * Reply listing a product's images. Each Content keeps only original_path, while the sample also
 * shows sort, type and img, which have no field here.
 */
package com.cysazo.stly.bean;

import java.util.List;

/**
 * 获取商品相关图片的模型
 */
public class Bean_ShopList {

	public String result;
	public String msg;
	public List<Content> content;


	public static class Content {
		/**
		 *      "sort": [
		 "sort": 0,
		 "type": 52,
		 "original_path": "goodsimg/03b4b92f-6f83-4d4d-9fb0-ae94a08d9c24.JPG",
		 "img": "goodsimg/03b4b92f-6f83-4d4d-9fb0-ae94a08d9c24_5.JPG",
		 ]
		 */
		public String original_path ;
	}

}
