/*
 * One city with its name and a mutable district list that the XML parser fills in document order.
 */
package com.cysazo.stly.bean;

import java.util.ArrayList;
import java.util.List;

/** area.xml中的市 */
public class Bean_CityData {
	private String name;
	private List<DistrictModel> districtList = new ArrayList<DistrictModel>();

	public Bean_CityData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}
}
