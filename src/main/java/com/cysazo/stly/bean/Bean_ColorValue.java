/*
 * Carries one product colour as three strings: the colour value, the colour code kept in
 * colorName, and a thumbnail image url.
 */
package com.cysazo.stly.bean;

/** 商品的一种颜色 */
public class Bean_ColorValue {
	private String colorValue;
	private String colorName;
	private String imgUrl;

	/**
	 * 调用时传入(color_value, color_code, thumb_path)
	 */
	public Bean_ColorValue(String colorValue, String colorName, String imgUrl) {
		this.colorValue = colorValue;
		this.colorName = colorName;
		this.imgUrl = imgUrl;
	}

	public String getColorValue() {
		return colorValue;
	}

	/** 颜色编码color_code */
	public String getColorName() {
		return colorName;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
