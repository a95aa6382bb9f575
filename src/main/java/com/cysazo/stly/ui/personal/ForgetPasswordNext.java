/*
 * Shows the new-password step of password recovery. The confirm button reads both password fields
 * and shows a toast when either is empty or when the two differ.
 */
package com.cysazo.stly.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.cysazo.stly.R;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.common.Tools;

public class ForgetPasswordNext extends ActivityBasic implements OnClickListener{
	
	private EditText newPwd,confirmPwd;
	private Button confirm;
	private String newPwdString,confirmPwdString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_password_next);
		initView();
	}

	private void initView() {
		initTitleView("找回密码");
		// The close icon on the right of the title bar finishes this screen.
		setTitleRightView("", R.drawable.icon_back_x, 0,new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		newPwd = (EditText)findViewById(R.id.edt_pwd);
		confirmPwd = (EditText)findViewById(R.id.edt_confirm_pwd);
		confirm = (Button)findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_confirm:
			newPwdString = newPwd.getText().toString();
			confirmPwdString = confirmPwd.getText().toString();
			// Emptiness is checked first, so a blank pair reports the empty message rather than
			// the mismatch. The comparison uses TextUtils.equals on the exact text, so trailing
			// spaces count.
			if(TextUtils.isEmpty(newPwdString)==false&&TextUtils.isEmpty(confirmPwdString)==false){
				if(TextUtils.equals(newPwdString, confirmPwdString)==false){
					Tools.toastMsg(instance, "两次输入的密码不一致");
				}
			}else{
				Tools.toastMsg(instance, "密码不能为空");
			}
			break;
		}
		
	}

}
