/*
 * Holds one customer-service menu entry: a fixed id and a display name that can be replaced later.
 */
package com.cysazo.stly.bean;

/** 客服菜单项 */
public class ApiEntity {
	private int id;
	private String apiName;

	public ApiEntity(int id, String apiName) {
		this.id = id;
		this.apiName = apiName;
	}

	public int getId() {
		return id;
	}

	public String getApiName() {
		return apiName;
	}

	public void setApiName(String apiName) {
		this.apiName = apiName;
	}
}
