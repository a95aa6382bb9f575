/*
 * Lets the user pick how to pay for an order and starts that payment. The constructor shows a
 * full-screen chooser at once, and a tap on Alipay, WeChat or account balance stores the choice.
 * That tap also posts the order id to the pay endpoint through AsyncPostData. The reply comes back
 * on handler, which reads the type field chosen before to parse it and either opens Alipay, starts
 * a WeChat payment, or ends at once for a balance payment. Afterwards the host Activity is closed
 * and MyOrder opens with an extra showing the result.
 */
package com.cysazo.stly.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.bean.Bean_PayInfo;
import com.cysazo.stly.bean.Bean_WxPay;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.pay.AliPayHelper;
import com.cysazo.stly.ui.personal.MyOrder;
import com.cysazo.stly.wxpay.WxPayHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayTypePop extends PopupWindow implements OnClickListener{
	
	
	/**
	 * Cast to Activity in several places, so callers must pass an Activity, not just any Context.
	 */
	private Context c;
	private String orderId;
	private PopupWindow popupWindow;
	private LinearLayout llAccount;
	private LinearLayout llAlipay;
	private LinearLayout llWechat;
	private View view;
	/**
	 * Holds the last choice: 1 for Alipay, 2 for WeChat, 3 for balance, and 0 before any choice.
	 * handler reads it to pick how to parse the reply, so it must be set before the request is
	 * sent.
	 */
	private int type=0;
	private String typeString="alipay";
	public PayTypePop(Context c,String orderId, View view) {
		this.c = c;
		this.orderId=orderId;
		this.view=view;
		createPop();
	}

	public void createPop() {
		View view = LayoutInflater.from(c).inflate(R.layout.pay_type_pop, null);
		llAccount = (LinearLayout) view.findViewById(R.id.ll_account);
		llAccount.setOnClickListener(this);
		llAlipay = (LinearLayout) view.findViewById(R.id.ll_alipay);
		llAlipay.setOnClickListener(this);
		llWechat = (LinearLayout) view.findViewById(R.id.ll_wechat);
		llWechat.setOnClickListener(this);
		// A separate PopupWindow is built and shown here; this object itself is never shown and
		// only acts as the click listener.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// 0xb0000000 is black with alpha 0xb0 (176 of 255), which dims the screen behind the
		// chooser.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000)); 
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(this.view, Gravity.CENTER, 0, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_alipay:
			type=1;
			typeString="alipay";
			break;
		case R.id.ll_wechat:
			type=2;
			typeString="weixin";
			break;
		case R.id.ll_account:
			type=3;
			typeString="blance";
			break;
		default:
			break;
		}
		// Runs for any click routed here, so a view with another id still sends a request using
		// the previous choice (type 0 with "alipay" if nothing was chosen); handler then ignores
		// the reply.
		getOrderInfo();
		popupWindow.dismiss();
	}
	
	/**
	 * 按所选支付方式请求订单支付信息
	 */
	private void getOrderInfo() {
		// The request carries the order id, the payment type string, a sign value from
		// Tools.get32MD5Str, and the stored user token.
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("orderid", orderId));
		paramars.add(new BasicNameValuePair("Type", typeString));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(c)));
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(c)));
		AsyncPostData postData = new AsyncPostData((Activity) c, paramars, handler,true);
		postData.execute(new String[] {CommonUntilities.PAY_URL, "order"});
	}

	/**
	 * Passed to AliPayHelper, which posts the payment outcome here; the host Activity is closed
	 * before MyOrder opens, so the order screen replaces the checkout screen instead of stacking
	 * on top of it.
	 */
	Handler payHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 支付宝未完成支付(what 1)回到待付款，否则到待发货
			((Activity) c).finish();
			Intent intent = new Intent(c, MyOrder.class);
			intent.putExtra(msg.what == 1 ? "ISPAY" : "HASPAY", true);
			c.startActivity(intent);
		}
	};
	
	/**
	 * Gets the raw server reply as a String in msg.obj. An empty or null reply is treated as a
	 * network failure and only shows a toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug(data);
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg((Activity) c, c.getResources().getString(R.string.check_netword));
			} else {
				switch (type) {
				case 1://alipay
					Bean_PayInfo payInfo = getPayBean(data);
					// The server signals success with result "0"; any other result shows the
					// server's msg.
					if(payInfo!=null&&TextUtils.equals(payInfo.result, "0")){
						AliPayHelper payActivity = new AliPayHelper((Activity)c, payHandler);
						// Removes every backslash from the content before passing it to
						// AliPayHelper.pay as the order string.
						String orderInfo = payInfo.content.replace("\\", "");
						Tools.debug(orderInfo);
						payActivity.pay(orderInfo);
					}else{
						Tools.toastMsg((Activity) c, payInfo.msg);
					}
					break;
				case 2://wx
					Bean_WxPay wxPay = getWxPayBean(data);
					if(wxPay!=null&&TextUtils.equals(wxPay.result, "0")){
					// The flag is stored before the WeChat request is handed off, so it stays true
					// even if that payment is later cancelled.
					AppPreference.setIsPay(c, true);
					WxPayHelper wxPayHelper = new WxPayHelper(c);
					wxPayHelper.genPayReq(wxPay.content.appid,wxPay.content.partnerid,
							wxPay.content.prepayid,wxPay.content.bag,wxPay.content.noncestr,
							wxPay.content.timestamp,wxPay.content.sign);
					}else{
						Tools.toastMsg((Activity) c, "支付发生错误");
					}
					break;
				case 3://account
					Bean_PayInfo info = getPayBean(data);
					// A balance payment is finished as soon as the server replies, so this branch
					// goes straight to MyOrder with HASPAY and no separate payment step.
					if(info!=null&&TextUtils.equals(info.result, "0")){
						Tools.toastMsg((Activity) c, info.msg);
						((Activity)c).finish();
						Intent intent=new Intent(c,MyOrder.class);
						intent.putExtra("HASPAY", true);
						c.startActivity(intent);
					}else{
						Tools.toastMsg((Activity) c, info.msg);
					}
					break;
				default:
					break;
				}
			}
		}

		// Starts from an empty bean and returns it unchanged if Gson throws, so a bad reply makes
		// result null and leads to the error branch.
		private Bean_WxPay getWxPayBean(String content) {
			Bean_WxPay bean = new Bean_WxPay();
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(content, Bean_WxPay.class);
			} catch (Exception e) {
			}

			return bean;
		}
		
		// Works like getWxPayBean but reads into Bean_PayInfo, which the Alipay and balance
		// branches both use.
		private Bean_PayInfo getPayBean(String data) {
			Bean_PayInfo bean = new Bean_PayInfo();
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(data, Bean_PayInfo.class);
			} catch (Exception e) {
			}

			return bean;
		}
	};

}
