package com.cysazo.stly.bean;

import java.util.List;

/**
 * @Description 首页接口请求返回数据模型
 */
public class Bean_HomePage {

	/**
	 * result : 1
	 * content : [{"cname":"女装","id":1,"parent_id":0,"type":0,"cimg":"","item":[{"cname":"女T恤","id":3,"parent_id":1,"cimg":"","item":[]}]},{"cname":"男装","id":2,"parent_id":0,"type":0,"cimg":"","item":[]}]
	 * msg : 获取成功
	 */

	public String result;
	public String msg;
	/**
	 * Three-level category tree. parent_id points at the parent's id: in the sample, 女T恤 (id 3)
	 * has parent_id 1, which is 女装. Top-level entries have parent_id 0.
	 */
	public List<First> content;

	// 首页第一层数据模型
	public static class First {
		/**
		 * cname : 女装
		 * id : 1
		 * parent_id : 0
		 * type : 0
		 * cimg :
		 * item : [{"cname":"女T恤","id":3,"parent_id":1,"cimg":"","item":[]}]
		 */

		public String cname;
		/**
		 * The sample sends id, parent_id and type as numbers, but they are held as Strings.
		 */
		public String id;
		public String parent_id;
		public String type;
		public String cimg;
		public List<Second> item;
	}
	// 首页第二层数据模型
	public static class Second {
		/**
		 * cname : 女T恤
		 * id : 3
		 * parent_id : 1
		 * cimg :
		 * item : []
		 */

		public String cname;
		public String id;
		public String parent_id;
		public String cimg;
		public List<Third> item;
	}
	// 首页第三层数据模型
	public static class Third {
		/**
		 * cname : 女T恤
		 * id : 3
		 * parent_id : 1
		 * cimg :
		 */

		public String cname;
		public String id;
		public String parent_id;
		public String cimg;
	}

}
