/*
 * Reply holder that pairs the result code, message and Token with a list of saved addresses.
 */
package com.cysazo.stly.bean;

import java.io.Serializable;
import java.util.List;

public class AddressBean implements Serializable{

	public String Token;
	public int result;
	public String msg;
	public List<AddressContent> content;
	
}
