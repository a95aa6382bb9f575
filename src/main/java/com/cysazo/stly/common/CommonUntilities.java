/*
 * Holds shared constants for the app's network calls and forms, along with two mutable static
 * fields holding goods classes. Screens read the endpoint strings and the option arrays directly,
 * and fill and clear the shared class list themselves.
 */
package com.cysazo.stly.common;

import com.cysazo.stly.bean.Bean_GoodClassInfo;

import java.util.ArrayList;
import java.util.List;

public class CommonUntilities {
	public static final int POST_MSG = 0;
	public static final String HTTP_DATA = "";
	public static final String MAIN_DIR = "";
	public static final int NO_IMAGE = -1;
	/**
	 * 商品分类
	 */
	public static List<Bean_GoodClassInfo> goodsClass = new ArrayList<Bean_GoodClassInfo>();
	/**
	 * Starts as an empty string and can be reassigned from anywhere, since it is neither final nor
	 * guarded.
	 */
	public static String mainClass = "";

	public static final String MAIN_URL = "https://api.shop.example/api";
	/**
	 * Most endpoints end with an open "action=" query parameter, and PayTypePop passes PAY_URL to
	 * AsyncPostData along with the word "order". VIP_CONTENT holds the same string as APPOINT_URL.
	 */
	public static final String APPOINT_URL = "https://api.shop.example/api/SystemContent?action=";
	public static final String INDEX_URL = "https://api.shop.example/api/index?action=";
	public static final String ACCOUNT_URL = "https://api.shop.example/api/account?action=";
	public static final String PRODUCT_URL = "https://api.shop.example/api/Products?action=";
	public static final String SHOP_CART_URL = "https://api.shop.example/api/shopingcart?action=";
	public static final String SUBMIT_ORDER_URL = "https://api.shop.example/api/order?action=";
	public static final String REGION_URL = "https://api.shop.example/api/region?action=";
	public static final String PAY_URL = "https://api.shop.example/api/pay?action=";
	public static final String USER_DETAIL_INFO = "https://api.shop.example/api/member?action=";
	public static final String POINT = "https://api.shop.example/api/point?action=";
	public static final String PHOTO_URL = "http://app.shop.example";
	public static final String SHARE_PHOTO_URL="https://mmbiz.qlogo.cn/mmbiz/iarZ8pwloLfbf5vLd2Mw3eTegpYwR8UVXdIgic6FK1Y5ODX18enrLiaTfPoIavV7eg8BiazZBEBwFewia7AHx1LlGug/0?wx_fmt=png";	
	/**
	 * Holds a host and port with no scheme, unlike the other address constants.
	 */
	public static final String TEST_PHOTO = "203.0.113.10:8192";
	public static final String SHARE_URL = "http://www.shop.example/app/";
	public static final String VERSION_CODE = "https://api.shop.example/api/version?action=";
	public static final String SIGN_IN = "https://api.shop.example/api/sign?action=";
	public static final String RECHARGE = "https://api.shop.example/api/recharge?action=";
	public static final String RETURNCHANGE = "https://api.shop.example/api/returnchanging?action=";
	
	public static final String VIP_CONTENT = "https://api.shop.example/api/SystemContent?action=";
	
	
	/**
	 * Fixed choice lists for pickers. Their order is the order shown, so inserting an entry shifts
	 * the index of every entry after it.
	 */
	public static final String INCOME[]={"2k-4k","4k-6k","6k-8k","8k-10k","10k以上"};
	public static final String HEIGHT[]={"155","160","165","170","175","180","185","190"};
	public static final String WEIGHT[]={"26", "27", "28", "29", "30", "31", "32", "33", "34", "35","36", "37", "38","39"};
	public static final String SHOES[]={"35","36","37","38","39","40","41","42","43","44","45"};
	/**
	 * Return reasons and the return or exchange type, kept as display strings.
	 */
	public static final String REASON[] = {"商品质量问题","商品与描述不符","尺码不符","收到商品破损","其他..."};
	public static final String TYPE[] = {"退货","换货"};
	public static final String PROS[] = {"个体户","自由职业者","上班族"};
	// 每页加载的行数
	public static final int PAGE_SIZE = 15;
	// 还要加载内容数
	public static final int loadMoreNum = 5;
	public static final String MD5KEY = "YOUR_MD5_KEY";

}
