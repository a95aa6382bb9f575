/*
 * Static helpers request the province list, and the cities of one province, from the region API
 * through AsyncPostData, each with the stored token and sign. Replies arrive on two static
 * handlers. The province handler parses the JSON into ProvinceBean through parseJsonResult, while
 * the city handler only logs the raw text. Because the handlers are static, every caller shares
 * them.
 */
package com.cysazo.stly.ui.reservation;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.bean.ProvinceBean;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GetAreaData {
	
	/**
	 * 获取省的数据
	 * @param instance
	 */
	public static void getProvinceData(Activity instance){
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		// The province request sends the token under the key "token" and the city request uses
		// "Token"; each key goes to the server exactly as written.
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData getProData = new AsyncPostData(instance, paramars, getProvinceHandler, true);
		getProData.execute("https://api.shop.example/api/region?action=","getallprovicen");
	}
	/**
	 * 获取市的数据
	 * @param instance
	 */
	public static void getCityData(Activity instance,String provinceId){
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Token", AppPreference.getUserToken(instance)));
		// provinceId is passed through unchanged as the "province" value.
		paramars.add(new BasicNameValuePair("province", provinceId));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData cityData = new AsyncPostData(instance, paramars, getCityHandler, true);
		cityData.execute("https://api.shop.example/api/region?action=","getcitybyprovicen");
	}
	/**
	 * 获取省的数据
	 */
	private static Handler getProvinceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProvinceBean bean = (ProvinceBean) parseJsonResult((String) msg.obj, ProvinceBean.class);
		}
	};
	/**
	 * 获取市的数据
	 */
	private static Handler getCityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Tools.debug("获取市的数据=====" + (String) msg.obj);
		}
	};
	/**
	 * Gson deserializes into the given raw class and the caller casts the result; null or empty
	 * input makes Gson return null.
	 */
	private static Object parseJsonResult(String resultStr, Class clazz) {
		Gson gson = new Gson();
		return gson.fromJson(resultStr, clazz);
	}
}
