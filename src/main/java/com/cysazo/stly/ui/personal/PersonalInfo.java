/*
 * Shows the member's profile fields fetched from the server and opens the edit screen with the raw
 * reply. getUserInfo posts the token and signature from both onCreate and onResume, so the fields
 * are fetched again whenever the screen comes back from editing. handler fills the text views,
 * keeps the raw JSON in data and also puts it in the INFO extra of the prepared edit intent. The
 * title's right button checks data before starting that intent, so initView must create the intent
 * before any reply arrives.
 */
package com.cysazo.stly.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_UserInfo;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PersonalInfo extends ActivityBasic implements View.OnClickListener{

	private TextView txtAddress;
	private TextView txtAge;
	private TextView txtBirthday;
	private TextView txtWaistline;
	private TextView txtHeight;
	private TextView txtIncome;
	private TextView txtName;
	private TextView txtNo;
	private TextView txtPro;
	private TextView txtSex;
	private TextView txtShoeSize;
	private TextView txtWeight;
	private TextView txtHeightSize;
	private TextView txtWeightSize;
	private String name;
	private String sex;
	private String age;
	private String idNo;
	private String address;
	private String profession;
	private String income;
	private String year;
	private String month;
	private String day;
	private String weight;
	private String height;
	private String shoeSize;
	private String waistline;
	/**
	 * Created once in initView and reused. Each reply overwrites its INFO extra, so the edit
	 * screen gets the latest JSON.
	 */
	private Intent intent;
	/**
	 * Holds the last raw reply. It is null until the first reply arrives, and the edit button
	 * refuses to start while it is empty.
	 */
	private String data;
	
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			data = (String) msg.obj;
			Tools.debug("获取个人信息表格----======"+data);
			if(TextUtils.isEmpty(data)){
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}else {
				// The extra is set before parsing, so a reply whose result is not "0" is still
				// forwarded to the edit screen.
				intent.putExtra("INFO",data);
				Bean_UserInfo userInfo = getInfoBean(data);
				if(userInfo!=null){
					if(TextUtils.equals(userInfo.result, "0")){
						txtAddress.setText(userInfo.content.address);
						txtAge.setText(userInfo.content.age);
						txtBirthday.setText(userInfo.content.birthday);
						txtWaistline.setText(userInfo.content.waist);
						txtHeight.setText(userInfo.content.height+" CM");
						// income holds an index into CommonUntilities.INCOME. For example, "2"
						// displays INCOME[2].
						txtIncome.setText(CommonUntilities.INCOME[Integer.parseInt(userInfo.content.income)]);
						txtName.setText(userInfo.content.realName);
						String idString =userInfo.content.idCard;
						// Keeps the first four and last four characters with ten asterisks
						// between. For an 18-character value, characters 0–3 and 14–17 remain. A
						// value shorter than four characters throws inside the try and is shown
						// unmasked.
						try {
							idString =idString.subSequence(0, 4)+"**********"+idString.subSequence(idString.length()-4, idString.length());
						} catch (Exception e) {
						}
						txtNo.setText(idString);
						txtPro.setText(userInfo.content.position);
						txtSex.setText(userInfo.content.sex);
						txtShoeSize.setText(userInfo.content.shoes);
						txtWeight.setText(userInfo.content.weight+" Kg");
						txtHeightSize.setText(userInfo.content.jacketsize);
						txtWeightSize.setText(userInfo.content.pantssize);
					}
				}
				
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		initView();
		getUserInfo();
	}
	/**
	 * A parse exception is swallowed and the empty Bean_UserInfo created first is returned.
	 * handler still checks the result for null before using it.
	 */
	protected Bean_UserInfo getInfoBean(String data){
		Bean_UserInfo userInfo = new Bean_UserInfo();
		try {
			Gson gson = new Gson();
			userInfo = gson.fromJson(data, Bean_UserInfo.class);
		} catch (Exception e) {
		}
		return userInfo;
	}
	/**
	 * The boolean true matches the flag signIn passes in PersonalCenter. The reply is delivered to
	 * handler.
	 */
	private void getUserInfo() {
		List<NameValuePair> paraPairs = new ArrayList<NameValuePair>();
		paraPairs.add(new BasicNameValuePair("Token",AppPreference.getUserToken(instance)));
		paraPairs.add(new BasicNameValuePair("sign",Tools.get32MD5Str(instance)));
		AsyncPostData getUserInfo = new AsyncPostData(instance, paraPairs, handler, true);
		getUserInfo.execute(new String[]{"https://api.shop.example/api/member?action=","info"});
	}

	private void initView() {
		intent = new Intent(instance, PersonalInfoEdit.class);
		
		initTitleView("个人信息");
		
		setTitleBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		
		// Editing starts only after a reply has filled data. Before that, a tap only shows a
		// toast.
		setTitleRightView("",R.drawable.address_edit_icon,0, new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(TextUtils.isEmpty(data)){
				Tools.toastMsg(instance, "个人信息获取失败,检查网络后重试");
			}else {
				startActivity(intent);
			}
			
			}
		});
		
		
		
		
		
		txtAddress = (TextView) findViewById(R.id.txt_address);
		txtAge = (TextView) findViewById(R.id.txt_age);
		txtBirthday = (TextView) findViewById(R.id.txt_birthday);
		txtWaistline = (TextView) findViewById(R.id.txt_waistline);
		txtHeight = (TextView) findViewById(R.id.txt_height);
		txtIncome = (TextView) findViewById(R.id.txt_income);
		txtName = (TextView) findViewById(R.id.txt_name);
		txtNo = (TextView) findViewById(R.id.txt_identify);
		txtPro = (TextView) findViewById(R.id.txt_pro);
		txtSex = (TextView) findViewById(R.id.txt_sex);
		txtShoeSize = (TextView) findViewById(R.id.txt_shoesize);
		txtWeight = (TextView) findViewById(R.id.txt_weight);
		txtHeightSize = (TextView) findViewById(R.id.txt_height_size);
		txtWeightSize = (TextView) findViewById(R.id.txt_weight_size);
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate on first start, so the first launch posts two requests.
		getUserInfo();
	}
	@Override
	public void onClick(View v) {
		
	}

}
