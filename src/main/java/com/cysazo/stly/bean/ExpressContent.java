/*
 * One delivery option, with its id, title and a float fee.
 */
package com.cysazo.stly.bean;

public class ExpressContent {
	public int id;
	public String title;
	public float express_fee;

}
