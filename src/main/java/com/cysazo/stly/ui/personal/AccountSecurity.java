/*
 * Shows the account-security menu and sends its two rows to ChangePassword and ChangePhone.
 * onResume closes this screen once AppPreference reports the change flag, which ChangePasswordNext
 * sets after a successful password reset, so the user does not come back to this menu after being
 * logged out.
 */
package com.cysazo.stly.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.cysazo.stly.R;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.common.AppPreference;

//账号安全
public class AccountSecurity extends ActivityBasic implements
		OnClickListener {

	private LinearLayout llPwd;// 修改密码
	private LinearLayout llPhone;// 修改手机号码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_security);
		initView();
	}

	private void initView() {
		initTitleView("账号安全");
		setTitleBackBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		llPwd = (LinearLayout) findViewById(R.id.ll_change_pwd);
		// Both rows share this activity's onClick, which picks the target screen by view id.
		llPwd.setOnClickListener(this);
		llPhone = (LinearLayout) findViewById(R.id.ll_change_phone);
		llPhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_change_pwd:
			startActivity(new Intent(instance, ChangePassword.class));
			break;

		case R.id.ll_change_phone:
			startActivity(new Intent(instance, ChangePhone.class));
			break;

		default:
			break;
		}

	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// This check runs on every return to the foreground, including the first onResume after
		// onCreate, so if the flag is already true the screen closes at once.
		if (AppPreference.getIsChange(instance)) {
			instance.finish();
		}
	}

}
