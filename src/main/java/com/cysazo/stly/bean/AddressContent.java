/*
 * One saved address, with its owner id, region names, contact details and an int isdefault flag.
 */
package com.cysazo.stly.bean;

import java.io.Serializable;

public class AddressContent implements Serializable{
	public int id;
	public int uid;
	public String consignee;
	public String province;
	public String city;
	public String area;
	public String address;
	public int isdefault;
	public String zipcode;
	public String mobile;
	public String email;
	
}
