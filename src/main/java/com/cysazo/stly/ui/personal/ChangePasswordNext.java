/*
 * Second step of the password reset: the user enters and confirms a new password, which is posted
 * with the phone saved by ChangePassword. On a "0" reply the handler stores the new password,
 * clears the login flag and the token, and sets the change flag that makes AccountSecurity close
 * itself on resume. Any other reply shows the server's message.
 */
package com.cysazo.stly.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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

//修改密码
public class ChangePasswordNext extends ActivityBasic implements
		OnClickListener {

	private Button confirm;// 确定
	private EditText newPwd;// 新密码
	private EditText confirmPwd;// 确认密码
	private String newPwdString;
	private String confirmPwdString;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			if (!TextUtils.isEmpty(result)) {
				Bean_GetCode getCodeBean = new Bean_GetCode();
				getCodeBean = getCodeBean.jsonToBean(result);
				// Bean_GetCode is used here only to read the result and msg fields of the reply.
				if (TextUtils.equals(getCodeBean.getResult(), "0")) {
					// The AppPreference writes below still run after finish(), because finish only
					// schedules the close.
					instance.finish();
					AppPreference.setUserPwd(instance, newPwdString);
					AppPreference.setIsLogin(instance, false);
					AppPreference.setUserToken(instance, "");
					// AccountSecurity.onResume reads this flag and closes that screen when it is
					// true.
					AppPreference.setIsChange(instance, true);
					Tools.toastMsg(instance, "密码修改成功");
				} else {
					Tools.toastMsg(instance, getCodeBean.getMsg());
				}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_next);
		initView();
	}

	private void initView() {
		initTitleView("修改密码");
		setTitleBackBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		newPwd = (EditText) findViewById(R.id.edt_new_pwd);
		confirmPwd = (EditText) findViewById(R.id.edt_confirm_pwd);
		confirm = (Button) findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// 确定
			newPwdString = newPwd.getText().toString();
			confirmPwdString = confirmPwd.getText().toString();
			// The empty checks come first, because two empty strings would pass the equality test;
			// an empty pair gets the empty-password message instead.
			if (!TextUtils.isEmpty(newPwdString)
					&& !TextUtils.isEmpty(confirmPwdString)) {
				if (TextUtils.equals(newPwdString, confirmPwdString)) {
					changePwd();
				} else {
					Tools.toastMsg(instance, "两次输入的密码不一致");
				}
			} else {
				Tools.toastMsg(instance, "密码不能为空");
			}
			break;

		default:
			break;
		}
	}

	// 修改判断
	private void changePwd() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		String token = AppPreference.getUserToken(instance);
		paramars.add(new BasicNameValuePair("Phone", AppPreference
				.getUserPhone(instance)));
		paramars.add(new BasicNameValuePair("Password", newPwdString));
		// newPwdString is sent in both fields; after the equality check in onClick it is equal to
		// the confirmation anyway.
		paramars.add(new BasicNameValuePair("ConfirmPassword", newPwdString));
		// The token is read from AppPreference when the request is sent, before the success
		// handler clears it.
		paramars.add(new BasicNameValuePair("token", AppPreference
				.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign",Tools.get32MD5Str(instance)));
		AsyncPostData findPwd = new AsyncPostData(instance, paramars, handler,
				true);
		findPwd.execute(new String[] { "https://api.shop.example/api/account?action=", "findpwd" });
	}

}
