/*
 * Runs the last step of password recovery: it reads a new password twice, makes sure both entries
 * match, and posts the "findpwd" action. The phone comes from AppPreference, where ForgetPassword
 * saved it before opening this screen. When handler reads a result of "0", it stores the new
 * password, sets the logged-in flag and closes the screen.
 */
package com.cysazo.stly.ui.login;

import android.os.Bundle;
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

public class ForgetPasswordNext extends ActivityBasic implements View.OnClickListener{
	
	private EditText newPwd;
	private EditText confirmPwd;
	private Button confirm;
	private String newPwdString;
	private String confirmPwdString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_next);
		initView();
	}
	
	private void initView(){
		initTitleView("找回密码");
		setTitleRightView("", R.drawable.icon_back_x, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		newPwd = (EditText) findViewById(R.id.edt_pwd);
		confirmPwd = (EditText) findViewById(R.id.edt_confirm_pwd);
		confirm = (Button) findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(this);
	}

	/**
	 * Handles the findpwd reply; an empty reply is ignored. Setting isLogin to true means
	 * LoginActivity.onRestart will close the login screen when the user returns to it.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String)msg.obj;
			if(!TextUtils.isEmpty(data)){
				Bean_GetCode getCode = new Bean_GetCode();
				getCode = getCode.jsonToBean(data);
				if(TextUtils.equals(getCode.getResult(), "0")){
					instance.finish();
					AppPreference.setUserPwd(instance, newPwdString);
					AppPreference.setIsLogin(instance, true);
					Tools.toastMsg(instance, "密码找回成功");
				}else{
					Tools.toastMsg(instance, getCode.getMsg());
				}
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			newPwdString = newPwd.getText().toString();
			confirmPwdString = confirmPwd.getText().toString();
			// Emptiness is checked before equality, so if one field is blank the user sees the
			// "empty" toast and not the mismatch toast.
			if(TextUtils.isEmpty(newPwdString) || TextUtils.isEmpty(confirmPwdString)){
				Tools.toastMsg(instance, "密码不能为空");
			}else {
				if(TextUtils.equals(newPwdString, confirmPwdString)){
					findPwd();
				}else {
					Tools.toastMsg(instance, "两次输入的密码不一致");
				}
			}
			break;

		default:
			break;
		}
	}
	/**
	 * 忘记密码
	 */
	private void findPwd(){
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		AppPreference.getUserToken(instance);
		// This is the phone that ForgetPassword's handler saved after the code was verified.
		paramars.add(new BasicNameValuePair("Phone", AppPreference.getUserPhone(instance)));
		paramars.add(new BasicNameValuePair("Password", newPwdString));
		// Both password fields send newPwdString, which is equal to the confirmation text because
		// onClick only calls this after the two match.
		paramars.add(new BasicNameValuePair("ConfirmPassword", newPwdString));
		paramars.add(new BasicNameValuePair("token", ""));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData findPwd = new AsyncPostData(instance, paramars, handler, true);
		findPwd.execute("https://api.shop.example/api/account?action=", "findpwd");
	}
}
