/*
 * Points history reply; each ContentIntegra entry has int type, point_type and value fields plus a
 * remark and an add time.
 */
package com.cysazo.stly.bean;

import java.util.List;

/**我的积分相关结果*/
public class Bean_MyIntegration {
public String result;
public String msg;
public String Token;
public List<ContentIntegra> content;

	public static class ContentIntegra{
	   public int type;
	   public String remark;
	   public int point_type;
	   public int value;
	   public String add_time;

	}
}
