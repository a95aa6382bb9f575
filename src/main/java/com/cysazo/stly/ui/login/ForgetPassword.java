/*
 * Runs the first step of password recovery: it checks a phone number, asks the server to text a
 * verification code, and then sends the code back for checking. A tap on the get-code button
 * stores the phone in userPhone, posts the "getcode" action through AsyncPostData and starts a
 * 60-second countdown on that button. A tap on next posts the code together with the stored
 * userPhone to "verifycode". When handler reads a result of "0", it saves the phone in
 * AppPreference and opens ForgetPasswordNext. userPhone is only set by the get-code tap, so next
 * depends on that tap having come first.
 */
package com.cysazo.stly.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ForgetPassword extends ActivityBasic implements View.OnClickListener {

	private EditText edtPhone;
	private EditText edtCode;
	private Button getCode;
	private Button next;
	private String userPhone;
	private String code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
		initView();
	}

	private void initView() {
		initTitleView("找回密码");
		// The usual back button is hidden, and the X icon on the right closes the screen instead.
		titleBackBtn.setVisibility(View.GONE);
		setTitleRightView("", R.drawable.icon_back_x, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		edtPhone = (EditText) findViewById(R.id.edt_user_phone);
		edtCode = (EditText) findViewById(R.id.edt_code);
		getCode = (Button) findViewById(R.id.btn_get_code);
		getCode.setOnClickListener(this);
		next = (Button) findViewById(R.id.btn_next);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			userPhone = edtPhone.getText().toString();
			// The empty test runs before isMobileNum, so an empty field only gets the "empty"
			// toast and never the format toast.
			if (!TextUtils.isEmpty(userPhone) && Tools.isMobileNum(userPhone)) {
				getCodeMsg();
				countTime();
			} else if (TextUtils.isEmpty(userPhone)) {
				Tools.toastMsg(instance, "手机号码不能为空");
			} else if (!Tools.isMobileNum(userPhone)) {
				Tools.toastMsg(instance, "请输入正确的手机号码");
			}
			break;
		case R.id.btn_next:
			code = edtCode.getText().toString();
			// This checks the phone kept from the last get-code tap, not the current text. If no
			// code was ever requested, userPhone is null and the tap does nothing without a
			// message. Only an empty code shows a toast.
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(userPhone)
					|| !Tools.isMobileNum(userPhone)) {
				if (TextUtils.isEmpty(code)) {
					Tools.toastMsg(instance, "验证码不能为空");
				}
			} else {
				commitData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the verifycode reply; an empty reply is ignored with no message. The phone must be
	 * saved before ForgetPasswordNext starts, because that screen reads it back from AppPreference
	 * for its own request.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			if (!TextUtils.isEmpty(data)) {
				// This local getCode hides the button field of the same name inside this method.
				Bean_GetCode getCode = new Bean_GetCode();
				getCode = getCode.jsonToBean(data);
				if (TextUtils.equals(getCode.getResult(), "0")) {
					instance.finish();
					AppPreference.setUserPhone(instance, userPhone);
					startActivity(new Intent(instance, ForgetPasswordNext.class));
				} else {
					Tools.toastMsg(instance, getCode.getMsg());
				}
			}
		};
	};

	/**
	 * 提交数据
	 */
	private void commitData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Code", code));
		paramars.add(new BasicNameValuePair("Phone", userPhone));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		// The handler passed here receives the server reply in handleMessage above. The call is
		// given the base URL and the action name.
		AsyncPostData registerData = new AsyncPostData(instance, paramars,
				handler, true);
		registerData.execute("https://api.shop.example/api/account?action=", "verifycode");

	}

	/**
	 * The getcode reply is only logged. A failed send shows nothing, and the countdown still runs.
	 */
	Handler codeHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Tools.debug((String)msg.obj);
		};
	};
	/**
	 * 获取验证码
	 */
	private void getCodeMsg() {
		// 获取验证码
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Phone", userPhone));
		paramars.add(new BasicNameValuePair("Type", "findpwd"));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData getCodeData = new AsyncPostData(instance, paramars,
				codeHandler, false);
		getCodeData.execute("https://api.shop.example/api/account?action=", "getcode");

	}

	/**
	 * 倒计时显示时间
	 */
	private void countTime() {
		// The countdown lasts 60 s with a tick each second, and the shown seconds use integer
		// division. For example, 59400 ms left displays 59. Every tick keeps the button
		// unclickable until onFinish turns it back on.
		new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				getCode.setText((millisUntilFinished / 1000) + "秒重新获取");
				getCode.setClickable(false);
			}

			@Override
			public void onFinish() {
				getCode.setText("重新获取");
				getCode.setClickable(true);
			}
		}.start();
	}

}
