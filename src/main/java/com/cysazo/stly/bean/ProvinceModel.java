/*
 * One province with its name and a mutable city list, appended to by the XML parser as city
 * elements arrive.
 */
package com.cysazo.stly.bean;

import java.util.ArrayList;
import java.util.List;

/** area.xml中的省 */
public class ProvinceModel {
	private String name;
	private List<Bean_CityData> cityList = new ArrayList<Bean_CityData>();

	public ProvinceModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<Bean_CityData> getCityList() {
		return cityList;
	}
}
