/*
 * Region list reply with the same shape as CityBean.
 */
package com.cysazo.stly.bean;

import java.io.Serializable;
import java.util.List;

public class ProvinceBean implements Serializable{
	
	public String result;
	public String msg;
	public List<AreaContentBean> content;
	
}
