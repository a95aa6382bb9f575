/*
 * Runs the login screen: it checks that the phone and password are filled in, then posts them to
 * the "log" action. On a result of "0", handler copies the name, token, user code, level, balance,
 * discount, sign-in and profile flags from Bean_LoginBean into AppPreference. It then closes the
 * screen and passes totalCount to Home.refreshShopCount. The screen also leads to ForgetPassword
 * and RegisterActivity, and onRestart closes it if the login flag was set while it was in the
 * background.
 */
package com.cysazo.stly.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.stly.Home;
import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_LoginBean;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登录界面
 */
public class LoginActivity extends ActivityBasic implements View.OnClickListener {

	private EditText edtUserId;
	private EditText edtUserPwd;
	private TextView register;
	private TextView forgetPwd;
	private TextView login;
	private LinearLayout llBack;
	private String userId;
	private String userPwd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initView();
		// Clears the stored token whenever the login flag is false, so no earlier token is kept
		// while logged out.
		if (!AppPreference.getIsLogin(instance)) {
			AppPreference.setUserToken(instance, "");
		}
	}

	/**
	 * Unlike the recovery screens, an empty reply shows a message asking the user to check the
	 * network. userId and userPwd are the values read at the login tap, and they are saved as the
	 * stored phone and password.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			if (!TextUtils.isEmpty(data)) {
				Bean_LoginBean bean = getLoginBean(data);
				if (TextUtils.equals(bean.result, "0")) {
					AppPreference.setUserName(instance, bean.content.name);
					AppPreference.setUserToken(instance, bean.Token);
					AppPreference.setIsLogin(instance, true);
					AppPreference.setUserNo(instance, bean.content.userCode);
					AppPreference.setUserLev(instance, bean.content.degree);
					AppPreference.setUserPhone(instance, userId);
					AppPreference.setUserPwd(instance, userPwd);
					AppPreference.setAmount(instance, bean.content.amount);
					AppPreference.setDisCount(instance, bean.content.discount);
					AppPreference.setIsSign(instance, bean.IsSign);
					AppPreference.setIsComplete(instance, bean.isUserinfoCompleted);
					instance.finish();
					Tools.toastMsg(instance, "登录成功");
					Home.refreshShopCount(bean.totalCount);
				} else {
					Tools.toastMsg(instance, bean.msg);
				}
			}else{
				Tools.toastMsg(instance, "请检查网络后重试");
			}
		};
	};
	
	/**
	 * Parses the reply with Gson. If parsing throws, it returns the newly built empty bean, so the
	 * caller gets that bean's default fields instead of an exception.
	 */
	protected Bean_LoginBean getLoginBean(String data) {
		Bean_LoginBean loginBean = new Bean_LoginBean();
		Gson gson = new Gson();
		try {
			loginBean = gson.fromJson(data, Bean_LoginBean.class);
		} catch (Exception e) {
			
		}
		return loginBean;
	};

	private void initView() {
		edtUserId = (EditText) findViewById(R.id.edt_user_name);
		edtUserPwd = (EditText) findViewById(R.id.edt_user_pwd);
		register = (TextView) findViewById(R.id.txt_register);
		register.setOnClickListener(this);
		forgetPwd = (TextView) findViewById(R.id.txt_forget_pwd);
		forgetPwd.setOnClickListener(this);
		login = (TextView) findViewById(R.id.txt_login);
		login.setOnClickListener(this);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			instance.finish();
			break;
		case R.id.txt_login:
			// Hides the soft keyboard before reading the fields, so any toast is not covered by
			// it.
			Tools.closeInput(v, instance);
			userId = edtUserId.getText().toString();
			userPwd = edtUserPwd.getText().toString();
			// The two checks are separate, so when both fields are empty both toasts are queued,
			// the password one first.
			if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userPwd)) {
				if(TextUtils.isEmpty(userPwd)){
					Tools.toastMsg(instance, "密码不能为空");
				}
				if(TextUtils.isEmpty(userId)){
					Tools.toastMsg(instance, "用户名不能为空");
				}
			} else {
				List<NameValuePair> paraPairs = new ArrayList<NameValuePair>();
				paraPairs.add(new BasicNameValuePair("Phone", userId));
				paraPairs.add(new BasicNameValuePair("Password", userPwd));
				paraPairs.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
				AsyncPostData loginPostData = new AsyncPostData(instance,
						paraPairs, handler, true);
				loginPostData.execute("https://api.shop.example/api/account?action=", "log");
			}
			break;
		case R.id.txt_forget_pwd:
			// ForgetPassword is opened on top of this screen. When the user comes back, onRestart
			// decides whether this screen closes.
			startActivity(new Intent(instance, ForgetPassword.class));
			break;
		case R.id.txt_register:
			startActivity(new Intent(instance, RegisterActivity.class));
			Tools.closeInput(v, instance);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// ForgetPasswordNext sets the login flag on success, so returning from the recovery flow
		// closes this screen as well.
		if (AppPreference.getIsLogin(instance)) {
			instance.finish();
		}
	}
}
