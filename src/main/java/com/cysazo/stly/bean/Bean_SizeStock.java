/*
 * Holds one size's code, value and stock for a color code, set through the constructor or the
 * setters.
 */
package com.cysazo.stly.bean;

public class Bean_SizeStock {
	private String sizeValue;
	private String sizeCode;
	/**
	 * stock is a String, so it needs parsing before any count comparison.
	 */
	private String stock;
	private String colorCode;

	/**
	 * All four parameters are Strings, in the order sizeValue, sizeCode, stock, colorCode, so
	 * swapped arguments compile without any error.
	 */
	public Bean_SizeStock(String sizeValue, String sizeCode, String stock, String colorCode) {
		this.sizeValue = sizeValue;
		this.sizeCode = sizeCode;
		this.stock = stock;
		this.colorCode = colorCode;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}

	public String getSizeValue() {
		return sizeValue;
	}

	public void setSizeValue(String sizeValue) {
		this.sizeValue = sizeValue;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}
}
