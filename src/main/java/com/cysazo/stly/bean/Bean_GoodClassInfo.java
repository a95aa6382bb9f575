/*
 * Holds one product category's display name and its id string, both fixed at construction.
 */
package com.cysazo.stly.bean;

/** 商品分类(名称和id) */
public class Bean_GoodClassInfo {
	private String name;
	private String cid;

	public Bean_GoodClassInfo(String name, String cid) {
		this.name = name;
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public String getCid() {
		return cid;
	}
}
