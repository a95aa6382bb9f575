/*
 * Shows the personal data screen with rows for profile, account security and address management,
 * plus a logout button. The profile row picks its target from the login and profile-complete flags
 * in AppPreference. Guests instead get a ReminderPopWind in the middle of the window. Logout
 * clears every stored user field and resets Home's cart badge before closing. onResume closes the
 * screen whenever the IsChange flag is set.
 */
package com.cysazo.stly.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cysazo.stly.Home;
import com.cysazo.stly.R;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.dialog.ReminderPopWind;
import com.cysazo.stly.ui.cart.ChooseAddressEdit;

/**
 * 个人资料—--我的个人
 * 
 */
public class UserInfo extends ActivityBasic implements View.OnClickListener {
	private LinearLayout llUserInfo;
	private LinearLayout llAccount;
	private LinearLayout llAddress;
	private Button exitLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info);
		initView();
	}

	private void initView() {
		initTitleView("个人资料");
		setTitleBackBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				instance.finish();
				
			}
		});
		llUserInfo = (LinearLayout) findViewById(R.id.ll_user_info);
		llUserInfo.setOnClickListener(this);
		llAccount = (LinearLayout) findViewById(R.id.ll_account_safe);
		llAccount.setOnClickListener(this);
		llAddress = (LinearLayout) findViewById(R.id.ll_address_mange);
		llAddress.setOnClickListener(this);
		exitLogin = (Button) findViewById(R.id.exit_login);
		exitLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_user_info:
				// A logged-in user with a complete profile gets the read-only PersonalInfo; an
				// incomplete profile opens PersonalInfoEdit.
				if (AppPreference.getIsLogin(instance)) {
					if (AppPreference.getIsComplete(instance)) {
						startActivity(new Intent(instance, PersonalInfo.class));
					} else {
						startActivity(new Intent(instance, PersonalInfoEdit.class));
					}
				} else {
					ReminderPopWind reminderPopWind = new ReminderPopWind(instance, "登录后才能查看个人信息");
					// The popup needs a parent view for its window token; Gravity.CENTER with zero
					// offsets places it in the window's center.
					reminderPopWind.showAtLocation(llAccount, Gravity.CENTER, 0, 0);
				}
	
				break;
			case R.id.ll_account_safe:
				startActivity(new Intent(instance, AccountSecurity.class));
				break;
	
			case R.id.ll_address_mange:
				jumpToAddressEdit();
				break;
			case R.id.exit_login:
				// exitLogin runs before finish, so the stored session is already cleared when the
				// screen closes.
				exitLogin();
				instance.finish();
				break;
			default:
				break;
		}
	}
	/**
	 * 跳转到地址列表
	 */
	private void jumpToAddressEdit(){
		Intent intent = new Intent(this, ChooseAddressEdit.class);
		intent.putExtra("ADDRESSMANAGE", false);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When IsChange is true on resume, this screen closes and the flag is reset to false, so a
		// later resume does not close it again.
		if (AppPreference.getIsChange(instance)) {
			instance.finish();
			AppPreference.setIsChange(instance, false);
		}
	}
	/**
	 * 退出登录
	 */
	private void exitLogin(){
		// Every user field is reset to an empty string, 0 or false. The shop count is zeroed in
		// both the preference and Home's badge so the two agree.
		AppPreference.setIsLogin(instance, false);
		AppPreference.setUserId(instance, "");
		AppPreference.setUserLev(instance, "");
		AppPreference.setUserName(instance, "");
		AppPreference.setUserNo(instance, "");
		AppPreference.setUserPhone(instance, "");
		AppPreference.setUserPwd(instance, "");
		AppPreference.setUserRegionId(instance, "");
		AppPreference.setUserToken(instance, "");
		AppPreference.setSignTime(instance, 0L);
		AppPreference.setIsSign(instance, false);
		AppPreference.setIsChange(instance, false);
		AppPreference.setShopCount(instance, 0);
		AppPreference.setIsComplete(instance, false);
		Home.refreshShopCount(0);
	}
}
