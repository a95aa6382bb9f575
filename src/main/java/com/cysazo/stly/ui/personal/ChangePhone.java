/*
 * First step of changing the phone number: the user's phone and the text of the code field are
 * posted under action "log", and a "0" result opens ChangePhoneNext. getLoginBean turns the JSON
 * reply into a Bean_LoginBean, and the handler either moves on or shows the server's msg.
 */
package com.cysazo.stly.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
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

//修改手机号
public class ChangePhone extends ActivityBasic implements
		OnClickListener {

	private EditText edtCode;// 验证码
	private EditText edtPhone;// 手机号
	private Button next;// 下一步
	private TextView phoneView;// 显示手机号码
	private String userPhone;// 手机号码
	private String pwdString;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String result = (String) msg.obj;
			Tools.debug(result);
			if (!TextUtils.isEmpty(result)) {
				Bean_LoginBean loginBean = getLoginBean(result);
				if (TextUtils.equals(loginBean.result, "0")) {
					// As in the other screens, finish() does not stop the startActivity that
					// follows, and pressing back from ChangePhoneNext skips this screen.
					instance.finish();
					startActivity(new Intent(instance, ChangePhoneNext.class));
				} else {
					Tools.toastMsg(instance, loginBean.msg);
				}
			}
		};
	};

	/**
	 * Any parse exception is swallowed and the newly built Bean_LoginBean is returned, so the
	 * caller never sees a Gson error.
	 */
	protected Bean_LoginBean getLoginBean(String result) {
		Bean_LoginBean loginBean = new Bean_LoginBean();
		Gson gson = new Gson();
		try {
			loginBean = gson.fromJson(result, Bean_LoginBean.class);
		} catch (Exception e) {
		}
		return loginBean;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_phone);
		initView();
	}

	private void initView() {
		initTitleView("修改手机号码");
		setTitleBackBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		// This is the same view as edtPhone below, so the stored phone shown here is the value
		// that onClick reads back.
		phoneView = (TextView) findViewById(R.id.edt_user_phone);
		phoneView.setText(AppPreference.getUserPhone(instance));

		edtCode = (EditText) findViewById(R.id.edt_code);
		edtPhone = (EditText) findViewById(R.id.edt_user_phone);
		next = (Button) findViewById(R.id.btn_next);
		next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// 下一步
			pwdString = edtCode.getText().toString();
			userPhone = edtPhone.getText().toString();
			// If pwdString is filled in but the phone is empty or malformed, no branch matches and
			// the tap does nothing.
			if (!TextUtils.isEmpty(pwdString) && !TextUtils.isEmpty(userPhone)
					&& Tools.isMobileNum(userPhone)) {
				commitData();
			} else if (TextUtils.isEmpty(pwdString)) {
				Tools.toastMsg(instance, "密码不能为空");
			}
			break;

		default:
			break;
		}
	}

	// 发送登录信息到服务器
	private void commitData() {
		List<NameValuePair> paraPairs = new ArrayList<NameValuePair>();
		paraPairs.add(new BasicNameValuePair("Phone", userPhone));
		paraPairs.add(new BasicNameValuePair("Password", pwdString));
		paraPairs.add(new BasicNameValuePair("sign", Tools.get32MD5Str()));
		AsyncPostData loginPostData = new AsyncPostData(instance, paraPairs,
				handler, true);
		loginPostData.execute(new String[] { "https://api.shop.example/api/account?action=", "log" });

	}

}
