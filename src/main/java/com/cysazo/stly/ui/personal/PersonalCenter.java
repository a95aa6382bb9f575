/*
 * Shows the user's personal center screen. initView wires the header, the sign view and the menu
 * rows to this activity, and onClick routes each one to its screen or starts a sign-in request.
 * onResume redraws the header from AppPreference and calls login() again with the stored phone and
 * password. The two handlers take the network replies on the main thread and write the results
 * back to AppPreference. Later onResume and onClick checks then read the updated login and sign
 * flags.
 */
package com.cysazo.stly.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.Bean_LoginBean;
import com.cysazo.stly.common.ACache;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.dialog.ReminderPopWind;
import com.cysazo.stly.problem.ServiceMain;
import com.cysazo.stly.ui.login.LoginActivity;
import com.cysazo.stly.ui.reservation.ReservationService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the single click listener for every clickable view, so onClick tells them apart by view
 * id.
 */
public class PersonalCenter extends ActivityBasic implements
		View.OnClickListener {

	private FrameLayout flUserInfo;
	private LinearLayout llMyOrder;
	private LinearLayout llMyMsg;
	private LinearLayout llMyAccount;
	private LinearLayout llMyReservation;
	private LinearLayout llMyIntegra;
	private LinearLayout llSaleServ;
	private LinearLayout llSetting;

	private TextView levelCoupon;
	private TextView userLevel;
	private TextView txtSign;
	private TextView userName;
	private TextView userNo;
	private ImageView userPhoto;
	private ImageView redPoint;
	
	private ACache aCache;
	
	/**
	 * Receives the sign-in reply as a string in msg.obj, and a null or empty string is treated as
	 * a network failure. A result of "0" marks the user as signed in AppPreference and relabels
	 * the sign view. Any other result clears the flag and toasts the server's message.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String)msg.obj;
			Tools.debug("sigin==="+data);
			if(TextUtils.isEmpty(data)){
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}else {
				Bean_GetCode getCode = new Bean_GetCode().jsonToBean(data);
				if(TextUtils.equals(getCode.getResult(), "0")){
					Tools.toastMsg(instance, "签到成功");
					// Storing the flag makes later taps show a toast instead of posting again, and
					// lets onResume keep the signed label.
					AppPreference.setIsSign(instance, true);
					txtSign.setText("已签到");
				}else {
					AppPreference.setIsSign(instance, false);
					Tools.toastMsg(instance, getCode.getMsg());
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_center);
		initView();
		

	}

	/**
	 * Must run after setContentView, because every lookup searches the personal_center layout.
	 */
	private void initView() {
		aCache = ACache.get(instance, "SIGN");
		userNo = (TextView) findViewById(R.id.txt_user_no);
		userName = (TextView) findViewById(R.id.txt_user_name);
		userLevel = (TextView) findViewById(R.id.txt_user_level);
		userPhoto = (ImageView) findViewById(R.id.img_user_photo);
		redPoint = (ImageView) findViewById(R.id.img_red_point);

		flUserInfo = (FrameLayout) findViewById(R.id.fl_user_info);
		flUserInfo.setOnClickListener(this);
		
		txtSign = (TextView) findViewById(R.id.txt_sign);
		txtSign.setOnClickListener(this);
		
		levelCoupon = (TextView) findViewById(R.id.txt_level);
		levelCoupon.setOnClickListener(this);
		
		llMyAccount = (LinearLayout) findViewById(R.id.ll_my_account);
		llMyAccount.setOnClickListener(this);

		llMyIntegra = (LinearLayout) findViewById(R.id.ll_my_integra);
		llMyIntegra.setOnClickListener(this);
		llMyMsg = (LinearLayout) findViewById(R.id.ll_my_message);
		llMyMsg.setOnClickListener(this);
		llMyOrder = (LinearLayout) findViewById(R.id.ll_my_order);
		llMyOrder.setOnClickListener(this);

		llMyReservation = (LinearLayout) findViewById(R.id.ll_my_reservation);
		llMyReservation.setOnClickListener(this);

		llSaleServ = (LinearLayout) findViewById(R.id.ll_sale_service);
		llSaleServ.setOnClickListener(this);
		llSetting = (LinearLayout) findViewById(R.id.ll_settings);
		llSetting.setOnClickListener(this);

	}

	/**
	 * 签到
	 */
	protected void signIn() {
		// Posts the stored token and a signature from Tools.get32MD5Str(instance) to the sign
		// action. The reply arrives in handler, which updates the flag and the label.
		List<NameValuePair> paraPairs = new ArrayList<NameValuePair>();
		paraPairs.add(new BasicNameValuePair("Token",AppPreference.getUserToken(instance)));
		paraPairs.add(new BasicNameValuePair("sign",Tools.get32MD5Str(instance)));
		AsyncPostData signIn = new AsyncPostData(instance, paraPairs, handler, true);
		signIn.execute(new String[]{"https://api.shop.example/api/sign?action=","sign"});
		
	}

	@Override
	public void onClick(View v) {
		Intent intent; 
		switch (v.getId()) {
		
		case R.id.txt_sign:
			
			// Only a logged-in user whose sign flag is false triggers a request. A guest gets a
			// centered popup anchored on the userName view instead.
			if (AppPreference.getIsLogin(instance)) {
				if(AppPreference.getIsSign(instance)){
					Tools.toastMsg(instance, "今日已签到");
				}else {
					signIn();
				}
			}else {
				ReminderPopWind reminderPopWind = new ReminderPopWind(instance, "登录后签到获取积分");
		    	reminderPopWind.showAtLocation(userName, Gravity.CENTER, 0, 0);
			
			}
			
			break;

		case R.id.fl_user_info:
			// The header opens the user info screen when logged in, otherwise the login screen.
			if(AppPreference.getIsLogin(this)){
				intent = new Intent(instance, UserInfo.class);
				startActivity(intent);
			}else {
				intent = new Intent(instance, LoginActivity.class);
				startActivity(intent);
			}
			break;

		case R.id.txt_level:
			List<String> datas = new ArrayList<>();
			for (int i = 0; i < 10; i++) {
				datas.add("测试"+i);
			}
			intent = new Intent(instance, VIPPrivilege.class);
			startActivity(intent);
			break;
		case R.id.ll_my_account:
		    intent = new Intent(instance, MyAccount.class);
			startActivity(intent);
			break;
		case R.id.ll_my_order:
			intent = new Intent(instance, MyOrder.class);
			startActivity(intent);
			break;
		case R.id.ll_my_integra:
			intent = new Intent(instance, MyIntegration.class);
			startActivity(intent);
			break;
		case R.id.ll_my_message:
			intent = new Intent(instance, MessageActivity.class);
			startActivity(intent);
			// Opening messages hides the unread dot and sets the read flag to false. onResume then
			// keeps the dot hidden until that flag becomes true again.
			redPoint.setVisibility(View.GONE);
			AppPreference.setIsRead(instance, false);
			break;
		case R.id.ll_my_reservation:
			intent = new Intent(instance, ReservationService.class);
			startActivity(intent);
			break;
		case R.id.ll_sale_service:
			intent = new Intent(instance, ServiceMain.class);
			// ServiceMain always receives isGoods as true from this screen.
			intent.putExtra("isGoods", true);
			startActivity(intent);
			break;
		case R.id.ll_settings:
			intent = new Intent(instance, SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * Runs on every return to this screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// The label depends on both flags, so a guest always sees the unsigned label whatever the
		// stored sign flag says.
		if(AppPreference.getIsLogin(instance)){
			if(!AppPreference.getIsSign(instance)){
				txtSign.setText("签到");
			}else {
				txtSign.setText("已签到");
			}
		}else {
			txtSign.setText("签到");
		}
		
		
		// A logged-in user first sees the cached values. login() then posts again and handlerLogin
		// overwrites the header with the server's values.
		if(AppPreference.getIsLogin(instance)){
			userLevel.setText("等级:"+AppPreference.getUserLev(instance));
			userName.setText(AppPreference.getUserName(instance));
			userNo.setText("会员号:"+AppPreference.getUserNo(instance));
			login();
		}else {
			userLevel.setText("");
			userName.setText("请登录");
			userNo.setText("");
		}
		// The unread dot follows the read flag stored in AppPreference.
		if(AppPreference.getIsRead(instance)){
			redPoint.setVisibility(View.VISIBLE);
		}else {
			redPoint.setVisibility(View.GONE);
		}

	}
	/**
	 * Handles the reply posted by login(). On result "0" it stores the name, token, user code,
	 * level, amount, discount and sign flag, then redraws the header. Any other result leaves the
	 * stored values unchanged, and an empty reply shows a retry toast.
	 */
	Handler handlerLogin = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			if(!TextUtils.isEmpty(data)){
				Bean_LoginBean login = getLoginBean(data);
				if(TextUtils.equals(login.result, "0")){
					AppPreference.setUserName(instance, login.content.name);
					AppPreference.setUserToken(instance, login.Token);
					AppPreference.setIsLogin(instance,true);
					AppPreference.setUserNo(instance, login.content.userCode);
					AppPreference.setUserLev(instance, login.content.degree);
					AppPreference.setAmount(instance, login.content.amount);
					AppPreference.setDisCount(instance, login.content.discount);
					userLevel.setText("等级:"+AppPreference.getUserLev(instance));
					userName.setText(AppPreference.getUserName(instance));
					userNo.setText("会员号:"+AppPreference.getUserNo(instance));
					
					// This is written after the header redraw and txtSign is not touched here, so
					// the sign label only reflects it at the next onResume.
					AppPreference.setIsSign(instance, login.IsSign);
				}
			}else {
				Tools.toastMsg(instance, "请检查网络后重试");
			}
		}
		
	};
	
	/**
	 * Posts the stored phone and password to the account log action. Unlike signIn, the signature
	 * comes from the no-argument get32MD5Str and false is passed to AsyncPostData.
	 */
	private void login(){
		
		List<NameValuePair> paraPairs = new ArrayList<NameValuePair>();
		paraPairs.add(new BasicNameValuePair("Phone",AppPreference.getUserPhone(instance)));
		paraPairs.add(new BasicNameValuePair("Password",AppPreference.getUserPwd(instance)));
		paraPairs.add(new BasicNameValuePair("sign",Tools.get32MD5Str()));

		AsyncPostData loginPostData = new AsyncPostData(instance, paraPairs, handlerLogin, false);
		loginPostData.execute(new String[]{"https://api.shop.example/api/account?action=","log"});
	}

	/**
	 * Parses with Gson. A parse exception is swallowed, and the empty Bean_LoginBean created first
	 * is returned instead of throwing.
	 */
	protected Bean_LoginBean getLoginBean(String data){
		Bean_LoginBean loginBean = new Bean_LoginBean();
		Gson gson = new Gson();
		try {
			loginBean = gson.fromJson(data, Bean_LoginBean.class);
			
		} catch (Exception e) {
		}
		return loginBean;
	}
}
