/*
 * Keeps the signed-in user's details, session flags and a few app-wide values in one private
 * SharedPreferences file, so they survive restarts and can be read from any screen that has a
 * Context. Every setter and getter looks the file up again through getSP and then reads or writes
 * one key, so calls can come in any order and need no setup step. A getter called before its
 * setter returns a fixed default: an empty string, false, 0, or a fixed download address for
 * getDownUrl.
 */
package com.cysazo.stly.common;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {

	/**
	 * Reassigned by every method before it is used, so it only ever holds the last file looked up
	 * and carries no state between calls.
	 */
	private static SharedPreferences settings;

	/**
	 * USER_INFO names the preferences file itself; the other constants are key names inside it.
	 * The stored data is found by these strings, so changing one makes any value already saved
	 * under the old key unreachable.
	 */
	private static final String USER_INFO = "user_info";
	private static final String APP_VERSION = "app_version";
	private static final String LOC_CITY = "loc_city";
	private static final String USER_ID = "user_id";
	private static final String ISLOGIN = "isLogin";
	private static final String ISREAD = "isRead";
	private static final String USER_PHONE = "userPhone";
	private static final String USER_PWD = "userPwd";
	private static final String USER_NAME = "userNAME";
	private static final String USERLEV = "userLev";
	private static final String USERNO = "userNo";
	private static final String GOODIFNO = "goods_info";
	private static final String USER_TOKEN = "userToken";
	private static final String AMOUNT="aMount";
	private static final String ISPAY="isPay";
	private static final String DISCOUNT="discount";
	private static final String ISSIGN="issign";
	private static final String SIGNTIME="sign_time";
	private static final String REGIONID="regionid";
	private static final String DOWNURL = "downUrl";
	private static final String CHANGEPHONE="change_phone";
	private static final String SHOPCOUNT="shop_count";
	private static final String ISCOMPLETE="isComplete";
				
	/**
	 * MODE_PRIVATE keeps the file readable only by this app, and the platform returns the same
	 * instance for the same name, so all methods share one store.
	 */
	private static SharedPreferences getSP(Context c) {
		return c.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
	}

	/**
	 * 存储app版本
	 * 
	 * @param c
	 * @param appVersion
	 */
	public static void setAppVersion(Context c, String appVersion) {
		settings = getSP(c);
		// commit() writes to disk before returning, so a getter called right after sees the new
		// value; its boolean result is ignored, so a failed write goes unreported.
		settings.edit().putString(APP_VERSION, appVersion).commit();
	}

	public static String getAppVersion(Context c) {
		settings = getSP(c);
		return settings.getString(APP_VERSION, "");
	}

	/**
	 * 存储用户ID
	 * 
	 * @param c
	 * @param id
	 */
	public static void setUserId(Context c, String id) {
		settings = getSP(c);
		settings.edit().putString(USER_ID, id).commit();
	}

	public static String getUserId(Context c) {
		settings = getSP(c);
		return settings.getString(USER_ID, "");
	}

	public static void setLocationCity(Context c, String city) {
		settings = getSP(c);
		settings.edit().putString(LOC_CITY, city).commit();
	}

	public static String getLocationCity(Context c) {
		settings = getSP(c);
		return settings.getString(LOC_CITY, "");
	}

	/**
	 * 存储是否已登录
	 * 
	 * @param c
	 * @param isLogin
	 */
	public static void setIsLogin(Context c, boolean isLogin) {
		settings = getSP(c);
		settings.edit().putBoolean(ISLOGIN, isLogin).commit();
	}

	public static boolean getIsLogin(Context c) {
		settings = getSP(c);
		// False by default, so a fresh install reads as signed out until setIsLogin(c, true) is
		// called.
		return settings.getBoolean(ISLOGIN, false);
	}

	/**
	 * 存储用户手机号
	 * 
	 * @param c
	 * @param userPhone
	 */
	public static void setUserPhone(Context c, String userPhone) {
		settings = getSP(c);
		settings.edit().putString(USER_PHONE, userPhone).commit();
	}

	public static String getUserPhone(Context c) {
		settings = getSP(c);
		return settings.getString(USER_PHONE, "");
	}

	/**
	 * 存储用户登录密码
	 * 
	 * @param c
	 * @param userPwd
	 */
	public static void setUserPwd(Context c, String userPwd) {
		settings = getSP(c);
		// Kept exactly as passed in; getUserPwd returns an empty string until one is stored.
		settings.edit().putString(USER_PWD, userPwd).commit();
	}

	public static String getUserPwd(Context c) {
		settings = getSP(c);
		return settings.getString(USER_PWD, "");
	}

	/**
	 * 存储user名
	 * 
	 * @param c
	 * @param userName
	 */
	public static void setUserName(Context c, String userName) {
		settings = getSP(c);
		settings.edit().putString(USER_NAME, userName).commit();
	}

	public static String getUserName(Context c) {
		settings = getSP(c);
		return settings.getString(USER_NAME, "");
	}
	
	/**
	 * 存储用户token
	 * 
	 * @param c
	 * @param token
	 */
	public static void setUserToken(Context c, String token) {
		settings = getSP(c);
		settings.edit().putString(USER_TOKEN, token).commit();
	}

	/**
	 * PayTypePop sends this value as the "token" field of each payment request, so an empty string
	 * here means the request goes without a token.
	 */
	public static String getUserToken(Context c) {
		settings = getSP(c);
		return settings.getString(USER_TOKEN, "");
	}
	
	/**
	 * 存储用户地区ID
	 * 
	 * @param c
	 * @param regionId
	 */
	public static void setUserRegionId(Context c, String regionId) {
		settings = getSP(c);
		settings.edit().putString(REGIONID, regionId).commit();
	}

	public static String getUserRegionId(Context c) {
		settings = getSP(c);
		return settings.getString(REGIONID, "");
	}
	
	
	/**
	 * 存储用户编号
	 * 
	 * @param c
	 * @param userNo
	 */
	public static void setUserNo(Context c, String userNo) {
		settings = getSP(c);
		settings.edit().putString(USERNO, userNo).commit();
	}

	public static String getUserNo(Context c) {
		settings = getSP(c);
		return settings.getString(USERNO, "");
	}

	/**
	 * 存储用户等级
	 * 
	 * @param c
	 * @param userLev
	 */
	public static void setUserLev(Context c, String userLev) {
		settings = getSP(c);
		settings.edit().putString(USERLEV, userLev).commit();
	}

	public static String getUserLev(Context c) {
		settings = getSP(c);
		return settings.getString(USERLEV, "");
	}
	
	
	/**
	 * 存储金额
	 * 
	 * @param c
	 * @param aMount
	 */
	public static void setAmount(Context c, String aMount) {
		// Amount and discount are kept as strings, so callers parse them themselves; an empty
		// string means nothing was stored.
		settings = getSP(c);
		settings.edit().putString(AMOUNT, aMount).commit();
	}

	public static String getAmount(Context c) {
		settings = getSP(c);
		return settings.getString(AMOUNT, "");
	}
	
	/**
	 * 存储折扣
	 * 
	 * @param c
	 * @param disCount
	 */
	public static void setDisCount(Context c, String disCount) {
		settings = getSP(c);
		settings.edit().putString(DISCOUNT, disCount).commit();
	}

	public static String getDisCount(Context c) {
		settings = getSP(c);
		return settings.getString(DISCOUNT, "");
	}
	
	/**
	 * Kept with putLong, and getSignTime reads it back with getLong and a default of 0, so 0 means
	 * no sign time has been saved yet.
	 */
	public static void setSignTime(Context c, long time) {
		settings = getSP(c);
		settings.edit().putLong(SIGNTIME, time).commit();
	}

	public static long getSignTime(Context c) {
		settings = getSP(c);
		return settings.getLong(SIGNTIME, 0);
	}
	
	public static void setGoodsInfo(Context c, String info) {
		settings = getSP(c);
		settings.edit().putString(GOODIFNO, info).commit();
	}

	public static String getGoodsInfo(Context c) {
		settings = getSP(c);
		return settings.getString(GOODIFNO, "");
	}
	
	
	public static void setIsSign(Context c, boolean isSign) {
		settings = getSP(c);
		settings.edit().putBoolean(ISSIGN, isSign).commit();
	}

	public static boolean getIsSign(Context c) {
		settings = getSP(c);
		return settings.getBoolean(ISSIGN, false);
	}
	
	public static void setDownUrl(Context c, String url) {
		settings = getSP(c);
		settings.edit().putString(DOWNURL, url).commit();
	}

	/**
	 * Unlike the other getters, the default here is a fixed web address, so callers always get a
	 * usable download link even before one is stored.
	 */
	public static String getDownUrl(Context c) {
		settings = getSP(c);
		return settings.getString(DOWNURL, "http://www.wandoujia.com/apps/com.cysazo.stly");
	}
	
	
	/**
	 * 存储是否换手机
	 * 
	 * @param c
	 * @param isChange
	 */
	public static void setIsChange(Context c, boolean isChange) {
		settings = getSP(c);
		settings.edit().putBoolean(CHANGEPHONE, isChange).commit();
	}

	public static boolean getIsChange(Context c) {
		settings = getSP(c);
		return settings.getBoolean(CHANGEPHONE, false);
	}

	/**
	 * 存储商品个数
	 * 
	 * @param c
	 * @param count
	 */
	public static void setShopCount(Context c, int count) {
		// Stored with putInt; reading this key with another type, or storing another type under
		// it, throws a ClassCastException when the value is read.
		settings = getSP(c);
		settings.edit().putInt(SHOPCOUNT, count).commit();
	}
	
	public static int  getShopCount(Context c) {
		settings = getSP(c);
		return settings.getInt(SHOPCOUNT, 0);
	}
	
	/**
	 * PayTypePop sets this to true just before handing a WeChat payment to WxPayHelper, and
	 * nothing in this class clears it again.
	 */
	public static void setIsPay(Context c, boolean isPay) {
		settings = getSP(c);
		settings.edit().putBoolean(ISPAY, isPay).commit();
	}

	public static boolean getIsPay(Context c) {
		settings = getSP(c);
		return settings.getBoolean(ISPAY, false);
	}
	
	public static void setIsRead(Context c, boolean isRead) {
		settings = getSP(c);
		settings.edit().putBoolean(ISREAD, isRead).commit();
	}


	public static boolean getIsRead(Context c) {
		settings = getSP(c);
		return settings.getBoolean(ISREAD, false);
	}
	
	
	/**
	 * Like the other flags, it stays false until a caller stores true, and it stays set across
	 * restarts until changed.
	 */
	public static void setIsComplete(Context c, boolean isComplete) {
		settings = getSP(c);
		settings.edit().putBoolean(ISCOMPLETE, isComplete).commit();
	}


	public static boolean getIsComplete(Context c) {
		settings = getSP(c);
		return settings.getBoolean(ISCOMPLETE, false);
	}
}
