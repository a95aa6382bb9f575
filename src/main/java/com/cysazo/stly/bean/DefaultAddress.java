/*
 * A default delivery address, with its id and contact details.
 */
package com.cysazo.stly.bean;

public class DefaultAddress {
	public int id;
	public String consignee;
	public String area;
	public String address;
	public String zipcode;
	public String mobile;

}
