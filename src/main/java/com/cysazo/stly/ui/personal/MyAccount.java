/*
 * Account page that shows the balance and tops it up through Alipay or WeChat Pay. The cached
 * balance from AppPreference appears first, and accountHandler replaces it each time onResume
 * refreshes it. recharge validates the amount, stores the chosen method in payType and posts the
 * request. rechargeHandler reads payType to decide which response bean to parse and which pay
 * helper to start. Alipay's result comes back to payHandler, which refreshes the balance on
 * success.
 */
package com.cysazo.stly.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_MyAccount;
import com.cysazo.stly.bean.Bean_PayInfo;
import com.cysazo.stly.bean.Bean_WxPay;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.pay.AliPayHelper;
import com.cysazo.stly.wxpay.WxPayHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 我的账户：账户余额、充值（支付宝/微信）、充值记录
 */
public class MyAccount extends ActivityBasic implements View.OnClickListener {
	@ViewInject(R.id.txt_account_money)
	private TextView txtAccountMoney; // 账户余额
	@ViewInject(R.id.txt_record)
	private TextView txtRecord; // 充值记录
	@ViewInject(R.id.edt_money)
	private EditText edtMoney; // 充值金额
	@ViewInject(R.id.rg_pay)
	private RadioGroup rgPay; // 支付方式
	@ViewInject(R.id.btn)
	private Button btnRecharge; // 立即充值
	/**
	 * Set on every recharge and read later by rechargeHandler, so the response being parsed is
	 * taken to belong to the most recent request.
	 */
	private String payType = "alipay";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		ViewUtils.inject(this);
		initTitleView("我的账户");
		setTitleBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		txtAccountMoney.setText(AppPreference.getAmount(instance));
		txtRecord.setOnClickListener(this);
		btnRecharge.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// onResume also runs on first display, so the balance is fetched on every resume,
		// including on return from a payment app.
		super.onResume();
		// 充值回来后刷新余额
		getAccount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_record:
			startActivity(new Intent(instance, ReChargeRecord.class));
			break;
		case R.id.btn:
			recharge();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取账户余额
	 */
	private void getAccount() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		// Token plus a sign from Tools.get32MD5Str; every request on this page sends the same
		// pair.
		paramars.add(new BasicNameValuePair("Token", AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars, accountHandler, false);
		postData.execute(new String[] { CommonUntilities.USER_DETAIL_INFO, "myaccount" });
	}

	Handler accountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("我的账户---》" + data);
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
				return;
			}
			Bean_MyAccount bean = null;
			try {
				bean = new Gson().fromJson(data, Bean_MyAccount.class);
			} catch (Exception e) {
			}
			// Result "0" means success, and the content is stored as the balance and shown. A
			// response that fails to parse keeps the old balance and shows no message.
			if (bean != null && TextUtils.equals(bean.result, "0")) {
				AppPreference.setAmount(instance, bean.content);
				txtAccountMoney.setText(bean.content);
			} else if (bean != null) {
				Tools.toastMsg(instance, bean.msg);
			}
		}
	};

	/**
	 * 按所选支付方式请求充值的支付信息
	 */
	private void recharge() {
		String money = edtMoney.getText().toString().trim();
		double amount = 0;
		try {
			// Unparseable input such as "abc" leaves amount at 0, so it is rejected the same way
			// as "0" or "-5".
			amount = Double.parseDouble(money);
		} catch (NumberFormatException e) {
		}
		if (amount <= 0) {
			Tools.toastMsg(instance, "请输入正确的充值金额");
			return;
		}
		// Any checked button other than rbt_wechat_pay, including no selection, falls back to
		// Alipay.
		payType = rgPay.getCheckedRadioButtonId() == R.id.rbt_wechat_pay ? "weixin" : "alipay";
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Token", AppPreference.getUserToken(instance)));
		// The trimmed text is sent as typed, not the parsed double, so "10.50" reaches the server
		// as "10.50".
		paramars.add(new BasicNameValuePair("amount", money));
		paramars.add(new BasicNameValuePair("Type", payType));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars, rechargeHandler, true);
		postData.execute(new String[] { CommonUntilities.RECHARGE, "recharge" });
	}

	Handler rechargeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("充值---》" + data);
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			} else if (TextUtils.equals(payType, "weixin")) {
				Bean_WxPay wxPay = null;
				try {
					wxPay = new Gson().fromJson(data, Bean_WxPay.class);
				} catch (Exception e) {
				}
				// A WeChat response must parse and have result "0", and its content fields go in
				// order to WxPayHelper.genPayReq. Any failure gets the generic error toast instead
				// of the server message.
				if (wxPay != null && TextUtils.equals(wxPay.result, "0")) {
					AppPreference.setIsPay(instance, true);
					WxPayHelper wxPayHelper = new WxPayHelper(instance);
					wxPayHelper.genPayReq(wxPay.content.appid, wxPay.content.partnerid, wxPay.content.prepayid,
							wxPay.content.bag, wxPay.content.noncestr, wxPay.content.timestamp, wxPay.content.sign);
				} else {
					Tools.toastMsg(instance, "支付发生错误");
				}
			} else {
				Bean_PayInfo payInfo = null;
				try {
					payInfo = new Gson().fromJson(data, Bean_PayInfo.class);
				} catch (Exception e) {
				}
				if (payInfo != null && TextUtils.equals(payInfo.result, "0")) {
					// Backslashes are stripped from the order string before it reaches
					// AliPayHelper, which reports back on payHandler.
					new AliPayHelper(instance, payHandler).pay(payInfo.content.replace("\\", ""));
				} else {
					// Shows the server message when the response parsed, otherwise a generic
					// error.
					Tools.toastMsg(instance, payInfo == null ? "支付发生错误" : payInfo.msg);
				}
			}
		}
	};

	/**
	 * 支付宝结果：what 为 1 表示未支付
	 */
	Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Tools.toastMsg(instance, "充值未完成");
			} else {
				Tools.toastMsg(instance, "充值成功");
				// Clears the amount field and refreshes the balance from the server.
				edtMoney.setText("");
				getAccount();
			}
		}
	};
}
