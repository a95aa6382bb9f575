/*
 * Reply listing sale entries under the key weikaishi, with one Begin per entry carrying its stock
 * count, sold count, prices and image.
 */
package com.cysazo.stly.bean;

import java.util.List;

public class Bean_Seckill_Begin {

	/**
	 * msg : 获取成功
	 * result : 1
	 * weikaishi : [{"id":"39","count":20,"img":"http://192.168.1.100/betbuy/upimages/thumb/20170111110457EMIFR.jpg","time":"2017-02-01 00:00:00","market_price":"100","title":"秒杀测试手机2","seckillPrice":"50","sell_count":0,"article_id":"441"}]
	 */

	public String msg;
	public String result;
	public List<Begin> weikaishi;


	/**
	 * id and article_id differ in the sample (39 and 441), so they are not interchangeable.
	 */
	public static class Begin {
		/**
		 * id : 39
		 * count : 20
		 * img : http://192.168.1.100/betbuy/upimages/thumb/20170111110457EMIFR.jpg
		 * time : 2017-02-01 00:00:00
		 * market_price : 100
		 * title : 秒杀测试手机2
		 * seckillPrice : 50
		 * sell_count : 0
		 * article_id : 441
		 */

		public String id;
		/**
		 * count and sell_count are ints while both prices are Strings; the sample has count 20 and
		 * sell_count 0.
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
