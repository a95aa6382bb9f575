/*
 * Reply listing sale entries under the key jinxingzhong, with one OnGoing per entry carrying its
 * stock count, sold count, prices and image.
 */
package com.cysazo.stly.bean;

import java.util.List;

public class Bean_Seckill_OnGoing {

	/**
	 * msg : 获取成功
	 * result : 1
	 * jinxingzhong : [{"id":"38","count":20,"img":"http://192.168.1.100/betbuy/upimages/thumb/20170111110434IoyjV.jpg","time":"2017-01-11 00:00:00","market_price":"100","title":"秒杀测试手机","seckillPrice":"50","sell_count":7,"article_id":"441"}]
	 */

	public String msg;
	public String result;
	public List<OnGoing> jinxingzhong;


	/**
	 * id and article_id differ (38 and 441 in the sample), and Bean_Seckill_Begin's sample uses
	 * the same article_id, so one article_id can appear in several entries.
	 */
	public static class OnGoing {
		/**
		 * id : 38
		 * count : 20
		 * img : http://192.168.1.100/betbuy/upimages/thumb/20170111110434IoyjV.jpg
		 * time : 2017-01-11 00:00:00
		 * market_price : 100
		 * title : 秒杀测试手机
		 * seckillPrice : 50
		 * sell_count : 7
		 * article_id : 441
		 */

		public String id;
		/**
		 * count and sell_count are ints while prices are Strings; the sample shows 7 sold of 20.
		 */
		public int count;
		public String img;
		public String time;
		public String market_price;
		public String title;
		public String seckillPrice;
		public int sell_count;
		public String article_id;
	}

}
