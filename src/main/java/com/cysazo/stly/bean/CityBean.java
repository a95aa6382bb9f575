/*
 * Region list reply with the same shape as ProvinceBean.
 */
package com.cysazo.stly.bean;

import java.io.Serializable;
import java.util.List;

public class CityBean implements Serializable{
	
	public String result;
	public String msg;
	public List<AreaContentBean> content;
	
}
