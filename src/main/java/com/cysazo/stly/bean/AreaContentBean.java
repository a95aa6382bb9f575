/*
 * One region entry, a numeric regionid with its display name; ProvinceBean and CityBean list
 * these.
 */
package com.cysazo.stly.bean;

import java.io.Serializable;

public class AreaContentBean implements Serializable{
	
	public int regionid;
	public String name;

}
