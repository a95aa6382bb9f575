/*
 * Lets a user change the account phone number. One button requests a verification code for the
 * entered number and starts a 60-second resend countdown, and the other submits the code with that
 * number. Each request runs through AsyncPostData and reports back on the main thread through its
 * own Handler: codeHandler for the code request and handler for the change. The number sent on
 * submit is the one captured when the code was requested, so the code button must be pressed
 * first. On success the stored login state and token are cleared and the screen closes.
 */
package com.cysazo.stly.ui.personal;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.Bean_GetCodeMsg;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangePhoneNext extends ActivityBasic implements OnClickListener{
	
	private EditText edtCode,edtPhone;
	private Button getCode,next;
	private String code,userPhone;
	private TextView phoneView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_phone_next);
		initView();
	}
	
	/**
	 * Parses a code-request response with Gson. If parsing throws, the empty bean built first is
	 * returned instead, so callers always get an object back.
	 */
	protected Bean_GetCodeMsg getCodeMsg(String data) {
		Bean_GetCodeMsg getCodeMsg = new Bean_GetCodeMsg();
		try{
			Gson gson = new Gson();
			getCodeMsg = gson.fromJson(data, Bean_GetCodeMsg.class);
		}catch(Exception e){
			
		}
		return getCodeMsg;
	}

	private void initView() {
		initTitleView("修改手机号码");
		setTitleBackBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
		}});
		phoneView = (TextView) findViewById(R.id.edt_user_phone);
		edtCode = (EditText)findViewById(R.id.edt_code);
		edtPhone = (EditText)findViewById(R.id.edt_user_phone);
		getCode = (Button)findViewById(R.id.btn_get_code);
		getCode.setOnClickListener(this);
		next = (Button)findViewById(R.id.btn_next);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_get_code:
			// userPhone is set only here, so submit sends whichever number was entered when the
			// code was last requested, even if the field was edited afterwards.
			userPhone = edtPhone.getText().toString();
			if(TextUtils.isEmpty(userPhone)==false&&Tools.isMobileNum(userPhone)){
				getCodeMsg();
				// The countdown starts only after a valid number, so invalid input leaves the
				// button clickable.
				countTime();
			}else if (TextUtils.isEmpty(userPhone)) {
				Tools.toastMsg(instance, "手机号码不能为空");
				
			} else if(!Tools.isMobileNum(userPhone)){
				Tools.toastMsg(instance, "请输入正确的手机号码");
			}
			
			break;
		case R.id.btn_next:
			code = edtCode.getText().toString();
			// Both the code and the earlier captured number must be present, and the number must
			// be valid. A non-empty code with no valid captured number shows no message.
			if(TextUtils.isEmpty(code)==false&&TextUtils.isEmpty(userPhone)==false&&Tools.isMobileNum(userPhone)){
				commitData();
			}else if(TextUtils.isEmpty(code)){
				Tools.toastMsg(instance, "验证码不能为空");
			}
			
			break;
		}
		
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String)msg.obj;
			Tools.debug(data);
			if(!TextUtils.isEmpty(data)){
				Bean_GetCode getCode = new Bean_GetCode();
				getCode = getCode.jsonToBean(data);
				// A result of "0" means the change succeeded. The user is then logged out by
				// clearing the login flag and the token, and the change flag is set.
				if(TextUtils.equals(getCode.getResult(), "0")){
					instance.finish();
					Tools.toastMsg(instance, "手机号码修改成功");
					AppPreference.setIsLogin(instance, false);
					AppPreference.setUserToken(instance, "");
					AppPreference.setIsChange(instance, true);
				}else{
					Tools.toastMsg(instance, getCode.getMsg());
				}
			}
		}
	};

	private void commitData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Code", code));
		paramars.add(new BasicNameValuePair("Phone", userPhone));
		paramars.add(new BasicNameValuePair("token",	AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign",Tools.get32MD5Str(instance)));
		AsyncPostData registerData = new AsyncPostData(instance, paramars, handler, true);
		registerData.execute("https://api.store.example/api/account?action=", "changemobile");
	}
	
	Handler codeHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String)msg.obj;
			Tools.debug(data);
			if(TextUtils.isEmpty(data)){
				Tools.toastMsg(instance, "获取验证码失败");
			}else{
				Bean_GetCodeMsg getCodeMsg = new Bean_GetCodeMsg();
				getCodeMsg = getCodeMsg(data);
				// Success is silent; only a result other than "0" shows the server's msg text.
				if(!TextUtils.equals(getCodeMsg.result, "0")){
					Tools.toastMsg(instance, getCodeMsg.msg);
				}
			}
		}
	};
	   private void getCodeMsg(){
			List<NameValuePair> paramars = new ArrayList<NameValuePair>();
			paramars.add(new BasicNameValuePair("Phone", userPhone));
			paramars.add(new BasicNameValuePair("Type", "reg"));
			paramars.add(new BasicNameValuePair("sign",Tools.get32MD5Str()));
			AsyncPostData getCodeData = new AsyncPostData(instance, paramars, codeHandler, false);
			getCodeData.execute("https://api.store.example/api/account?action=","getcode");
		}

	private void countTime() {  
	    // Runs for 60 seconds with a tick each second. Integer division turns the remaining
	    // milliseconds into whole seconds, so 59,990 ms shows 59. The button stays unclickable
	    // until onFinish restores it.
	    new CountDownTimer(60*1000, 1000) {  
	        @Override  
	        public void onTick(long millisUntilFinished) {  
	        	getCode.setText(millisUntilFinished/1000+"秒重新获取");  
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
