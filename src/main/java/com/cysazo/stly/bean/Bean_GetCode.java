/*
 * Holds a verification-code or registration reply behind getters and setters, and can parse one
 * from a JSON string. Both parse methods build and return a new instance, ignore the receiver's
 * own fields, and never return null. Any parse failure is swallowed, which can leave a partly
 * filled bean.
 */
package com.cysazo.stly.bean;

import org.json.JSONObject;

/** 获取验证码相关结果类 */
public class Bean_GetCode {
	private String token ;
	private String result ;
	private String msg;
	// 以下为用户注册成功，返回的信息
	private String name ;
	private String degree ;
	private String headUrl ;
	private String userCode ;
	// 是否完善资料
	private boolean isComplet ;

	public boolean isComplet() {
		return isComplet;
	}

	public void setComplet(boolean complet) {
		isComplet = complet;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDegree() {
		return degree;
	}

	public void setDegree(String degree) {
		this.degree = degree;
	}

	public String getHeadUrl() {
		return headUrl;
	}

	public void setHeadUrl(String headUrl) {
		this.headUrl = headUrl;
	}

	public String getUserCode() {
		return userCode;
	}

	public void setUserCode(String userCode) {
		this.userCode = userCode;
	}

	/*
	 * JsonString转成此类对象;
	 */
	public Bean_GetCode jsonToBeanRegister(String strJson) {
		// Keys are read in order and the first missing one throws, so earlier fields stay set and
		// later ones stay null, with isComplet false. For example, a reply without "degree" keeps
		// msg, result and Token, but degree, headUrl, name and userCode stay null.
		Bean_GetCode bean = new Bean_GetCode();
		try {
			JSONObject jsonObj = new JSONObject(strJson);
			bean.setMsg(jsonObj.getString("msg"));
			bean.setResult(jsonObj.getString("result"));
			bean.setToken(jsonObj.getString("Token"));
			bean.setDegree(jsonObj.getString("degree"));
			bean.setHeadUrl(jsonObj.getString("headUrl"));
			bean.setName(jsonObj.getString("name"));
			bean.setUserCode(jsonObj.getString("userCode"));
			// The flag is read from the key isUserinfoCompleted, not isComplet.
			bean.setComplet(jsonObj.getBoolean("isUserinfoCompleted"));
		} catch (Exception e) {
		}
		return bean;
	}

	/*
	 * JsonString转成此类对象;
	 */
	public Bean_GetCode jsonToBean(String strJson) {
		Bean_GetCode bean = new Bean_GetCode();

		try {
			// Unparsable input leaves every field null.
			JSONObject jsonObj = new JSONObject(strJson);
			bean.setMsg(jsonObj.getString("msg"));
			bean.setResult(jsonObj.getString("result"));
			bean.setToken(jsonObj.getString("Token"));
		} catch (Exception e) {
		}
		return bean;
	}
}
