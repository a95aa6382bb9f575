/*
 * Reply to a goods quantity change, with an int result, a message and a Token.
 */
package com.cysazo.stly.bean;

public class UpdateGoodsNum {
	public int result ;
	public String msg ;
	public String Token;

}
