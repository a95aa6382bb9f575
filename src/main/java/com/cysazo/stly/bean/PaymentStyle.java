/*
 * One payment option: an id with its title.
 */
package com.cysazo.stly.bean;

public class PaymentStyle {
	public int id;
	public String title;

}
