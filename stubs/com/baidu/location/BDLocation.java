// Stand-in for a Baidu location fix (outside library): plain values set by whoever makes the fix.
package com.baidu.location;

public class BDLocation {
	/**
	 * Only the city exists here, unlike a real Baidu fix.
	 */
	private String city;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
