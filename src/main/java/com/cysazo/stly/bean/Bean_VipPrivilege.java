/*
 * Membership tier reply; list holds one Info per tier, and content is a single note string.
 */
package com.cysazo.stly.bean;

import java.util.List;

public class Bean_VipPrivilege {

	/**
	 * list : [{"title":"低级会员","grade":1,"discount":99,"upgrade_exp":"0"},{"title":"中级会员","grade":2,"discount":98,"upgrade_exp":"5000"},{"title":"高级会员","grade":3,"discount":96,"upgrade_exp":"20000"},{"title":"VIP会员","grade":4,"discount":88,"upgrade_exp":"100000"},{"title":"超级VIP会员","grade":5,"discount":85,"upgrade_exp":"300000"},{"title":"金牌会员","grade":6,"discount":80,"upgrade_exp":"1000000"}]
	 * content : 以上权益无叠加效应，选择享有更高折扣权益
	 * msg : 获取成功
	 * result : 1
	 */

	public String content;
	public String msg;
	public String result;
	public List<Info> list;


	public static class Info {
		/**
		 * title : 低级会员
		 * grade : 1
		 * discount : 99
		 * upgrade_exp : 0
		 */

		public String title;
		/**
		 * grade and discount are ints, but upgrade_exp is a String. In the sample, grades run 1 to
		 * 6 as upgrade_exp rises, though nothing here enforces that order.
		 */
		public int grade;
		public int discount;
		public String upgrade_exp;
	}

}
