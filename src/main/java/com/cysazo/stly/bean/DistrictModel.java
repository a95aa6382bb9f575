/*
 * Immutable pair of district name and zipcode, created once per district element.
 */
package com.cysazo.stly.bean;

/** area.xml中的区，zipcode即服务器的地区id(RegionId) */
public class DistrictModel {
	private String name;
	private String zipcode;

	public DistrictModel(String name, String zipcode) {
		this.name = name;
		this.zipcode = zipcode;
	}

	public String getName() {
		return name;
	}

	public String getZipcode() {
		return zipcode;
	}
}
