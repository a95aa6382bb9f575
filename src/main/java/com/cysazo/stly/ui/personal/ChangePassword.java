/*
 * First step of the password reset: the user requests an SMS code for a phone number, then submits
 * the code to be verified. The get-code tap stores userPhone, posts a getcode request whose reply
 * codeHandler only logs, and locks the button for 60 seconds. The next tap posts the code and
 * phone under verifycode, and on result "0" handler saves the phone in AppPreference and opens
 * ChangePasswordNext. userPhone is set only by the get-code tap, so a code must be requested
 * before verification can run.
 */
package com.cysazo.stly.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
public class ChangePassword extends ActivityBasic implements
		OnClickListener {

	private EditText edtCode;// 验证码
	private EditText edtPhone;// 手机号
	private Button getCode;// 获取验证码
	private Button next;// 下一步
	private TextView phoneView;// 显示手机号码
	private String userPhone;// 手机号码
	private String code;// 验证码

	/**
	 * This handler receives the reply to the code request; the text is only logged, so an error
	 * from the server here is never shown to the user.
	 */
	Handler codeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			Tools.debug(result);

		};
	};

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			// An empty or null reply is ignored and no message is shown.
			if (!TextUtils.isEmpty(result)) {
				Bean_GetCode getCodeBean = new Bean_GetCode();
				getCodeBean = getCodeBean.jsonToBean(result);
				if (TextUtils.equals(getCodeBean.getResult(), "0")) {
					// finish() only marks this activity to close; the lines after it still run, so
					// the phone is saved and the next screen opens, and pressing back there skips
					// this step.
					instance.finish();
					// ChangePasswordNext reads the phone back from AppPreference, so it has to be
					// stored before that screen sends its request.
					AppPreference.setUserPhone(instance, userPhone);
					startActivity(new Intent(instance,
							ChangePasswordNext.class));
				} else {
					Tools.toastMsg(instance, getCodeBean.getMsg());
				}
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password);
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
		// phoneView and edtPhone are the same view (both R.id.edt_user_phone), so the stored phone
		// shown here is what the get-code tap reads unless the user edits it.
		phoneView = (TextView) findViewById(R.id.edt_user_phone);
		phoneView.setText(AppPreference.getUserPhone(instance));
		edtCode = (EditText) findViewById(R.id.edt_code);
		edtPhone = (EditText) findViewById(R.id.edt_user_phone);
		getCode = (Button) findViewById(R.id.btn_get_code);
		getCode.setOnClickListener(this);
		next = (Button) findViewById(R.id.btn_next);
		next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_code:
			// 获取验证码
			userPhone = edtPhone.getText().toString();
			// The three branches cover valid, empty and malformed input; isMobileNum is only
			// reached with a non-empty string.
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
			// 下一步
			code = edtCode.getText().toString();
			// If the code is filled in but userPhone is null or invalid because no valid get-code
			// tap happened, no branch matches and the tap does nothing.
			if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(userPhone)
					&& Tools.isMobileNum(userPhone)) {
				commitData();
			} else if (TextUtils.isEmpty(code)) {
				Tools.toastMsg(instance, "验证码不能为空");
			}
			break;

		default:
			break;
		}
	}

	// 发送手机号码到服务器端
	private void commitData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Code", code));
		paramars.add(new BasicNameValuePair("Phone", userPhone));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str()));
		AsyncPostData registerData = new AsyncPostData(instance, paramars,
				handler, true);
		registerData.execute(new String[] { "https://api.shop.example/api/account?action=", "verifycode" });
	}

	// 下发验证码
	private void getCodeMsg() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Phone", userPhone));
		paramars.add(new BasicNameValuePair("Type", "findpwd"));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str()));
		AsyncPostData getCodeData = new AsyncPostData(instance, paramars,
				codeHandler, false);
		getCodeData.execute(new String[] { "https://api.shop.example/api/account?action=", "getcode" });

	}

	// 定时器60秒
	private void countTime() {
		// The timer runs 60000 ms with a tick every 1000 ms; with 45500 ms left the label reads 45
		// because of integer division.
		CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				getCode.setText(millisUntilFinished / 1000 + "秒重新获取");
				// Clicks are turned off on each tick and only turned back on in onFinish, so a
				// second timer cannot start while one is running.
				getCode.setClickable(false);
			}

			@Override
			public void onFinish() {
				getCode.setText("重新获取");
				getCode.setClickable(true);
			}
		};
		countDownTimer.start();
	}
}
