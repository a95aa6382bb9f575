/*
 * Collects a user's personal profile and posts it to the server. The profile covers name, ID
 * number, age, birthday, sex, income band, profession, address, body measurements and clothing
 * sizes. onCreate builds the views and the income list, then either prefills them from the JSON in
 * the intent's "INFO" extra (when the stored complete flag is set) or applies defaults.
 * Profession, income, sizes and birthday are picked through popups and dialogs that write straight
 * into their TextViews. The save button copies every view into the String fields, validates them
 * and calls commitData, whose reply reaches handler.
 */
package com.cysazo.stly.ui.personal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.SpinnerAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.Bean_UserInfo;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.dialog.DateTimePickDialogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PersonalInfoEdit extends ActivityBasic implements View.OnClickListener {

	private Button save;
	/**
	 * Filled from the views only when save is pressed, then read by commitData; incomeId starts at
	 * "1", the id of the first band, which matches the first income label shown by initIncome.
	 */
	private String name, idNo, age, address, sex, profession, income,
			incomeId = "1";
	/**
	 * txtHeight and txtWeight hold the jacket and pants sizes, not body height and weight; those
	 * are typed into edtHeight and edtWeight.
	 */
	private TextView spnYear, spnIncome, txtPro, txtHeight, txtWeight,
			txtShoeSize;
	private RadioGroup rgpSex;
	private String[] incomes;
	private String initEndDateTime = "";
	private PopupWindow proWindow, proPopupWindow;
	/**
	 * 1 when the male button is checked and 0 for female, as set by initUserInfo.
	 */
	private int sexType = 1;
	private String year, month, day;
	private RadioButton rbMan,rbWomen;
	private EditText edtName,edtNo,edtAge,edtHeight,edtAddress,edtWeight,edtWaistline,edtShoeSize;
	/**
	 * heightSize and weightSize are the jacket and pants size labels; birthday is converted to
	 * year-month-day with dashes before it is posted.
	 */
	private String height,weight,waistline,shoeSize,heightSize,weightSize,birthday;
	private String idNoString;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_edit);
		// initView must run first, because initIncome and both prefill paths write into the views
		// it looks up.
		initView();
		initIncome();
		// A completed profile is prefilled from the intent extra; otherwise the first entry of
		// each size list and the male label are used.
		if(AppPreference.getIsComplete(instance)){
			
			initUserInfo();
		}else{
			initViewData();
		}
	}
	
	private void initViewData(){
		// Gives sex a value on this path even if the radio group is never touched, since its
		// listener only fires on a change.
		sex="男";
		txtHeight.setText(CommonUntilities.HEIGHT[0]);
		txtShoeSize.setText(CommonUntilities.SHOES[0]);
		txtWeight.setText(CommonUntilities.WEIGHT[0]);
	}

	private void initUserInfo() {
		
		String data=getIntent().getStringExtra("INFO");
		// A missing or empty extra only shows the network message and leaves the defaults set by
		// initView and initIncome.
		if(TextUtils.isEmpty(data)){
			
			Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
		}else{
			
			Bean_UserInfo bean=getInfoBean(data);
			
			// Fields are filled only when parsing produced a bean and the server result is "0".
			if(bean!=null&&TextUtils.equals(bean.result, "0")){
				
				edtAddress.setText(bean.content.address);
				edtAge.setText(bean.content.age);
				spnYear.setText(bean.content.birthday);
				edtWaistline.setText(bean.content.waist);
				edtHeight.setText(bean.content.height);
				// The server's income is a 0-based index: "2" shows INCOME[2] and sets incomeId to
				// "3", the 1-based id that commitData posts.
				spnIncome.setText(CommonUntilities.INCOME[Integer.parseInt(bean.content.income)]);
				incomeId=(Integer.parseInt(bean.content.income)+1)+"";
				edtName.setText(bean.content.realName);
				edtNo.setText(bean.content.idCard);
				txtPro.setText(bean.content.position);
				sex=bean.content.sex;
				
				// Any value other than the female label checks the male button.
				if(TextUtils.equals(sex, "女")){
					
					sexType=0;
					rbWomen.setChecked(true);
				}else{
					rbMan.setChecked(true);
					sexType=1;
				}
				
				txtShoeSize.setText(bean.content.shoes);
				edtWeight.setText(bean.content.weight);
				// The server's jacketsize and pantssize go into the size pickers txtHeight and
				// txtWeight.
				txtHeight.setText(bean.content.jacketsize);
				txtWeight.setText(bean.content.pantssize);
				
			}
		}
		
	}
	
	/**
	 * If Gson throws, the exception is swallowed and the empty bean built first is returned, so
	 * callers check both for null and for result "0".
	 */
	protected Bean_UserInfo getInfoBean(String data) {

		Bean_UserInfo bean = new Bean_UserInfo();
		try {
			Gson gson = new Gson();
			bean = gson.fromJson(data, Bean_UserInfo.class);

		} catch (Exception e) {

		}
		return bean;

	}

	private void initIncome() {
		// Labels for the income popup; row i here is posted as incomeId i+1.
		incomes = new String[] {"2k-4k","4k-6k","6k-8k","8k-10k","10k以上"
		};
		spnIncome.setText(incomes[0]);
	}

	private void initView() {
		// The birthday field starts as today's date in the year年month月day日 form that the save path
		// later converts.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
		String dateTime=sdf.format(Calendar.getInstance().getTime());
		initTitleView("个人信息");
		setTitleBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		edtName=(EditText) findViewById(R.id.edt_name);
		edtNo=(EditText) findViewById(R.id.edt_identify);
		// Runs on every edit, but only an exactly 18-character value rewrites spnYear, which
		// overwrites any birthday picked by hand.
		edtNo.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				idNoString=edtNo.getText().toString();
				// an 18-digit ID number carries the birth date at positions 6-14
				if(idNoString.length()==18){
					
					String year=idNoString.substring(6, 10);
					String month=idNoString.substring(10, 12);
					String day=idNoString.substring(12, 14);
					spnYear.setText(year+"年"+month+"月"+day+"日");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		edtAge=(EditText) findViewById(R.id.edt_age);
		
		txtPro=(TextView) findViewById(R.id.txt_pro);
		txtPro.setOnClickListener(this);
		edtAddress=(EditText) findViewById(R.id.edt_address);
		edtHeight=(EditText) findViewById(R.id.edt_height);
		edtWeight=(EditText) findViewById(R.id.edt_weight);
		edtWaistline=(EditText) findViewById(R.id.edt_waistline);
		
		txtHeight=(TextView) findViewById(R.id.txt_height);
		txtHeight.setOnClickListener(this);
		txtShoeSize=(TextView) findViewById(R.id.txt_shoe_size);
		txtShoeSize.setOnClickListener(this);
		txtWeight=(TextView) findViewById(R.id.txt_weight);
		txtWeight.setOnClickListener(this);
		
		spnYear = (TextView) findViewById(R.id.txt_year);
		spnYear.setText(dateTime);
		
		spnYear.setOnClickListener(this);
		spnIncome = (TextView) findViewById(R.id.txt_income);
		spnIncome.setOnClickListener(this);
		rgpSex=(RadioGroup) findViewById(R.id.rdg_sex);
		rgpSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// sex therefore holds the button's label text itself, the same text that
				// initUserInfo compares against.
				RadioButton rb=(RadioButton) findViewById(group.getCheckedRadioButtonId());
				sex=rb.getText().toString();
			}
		});
		rbMan=(RadioButton) findViewById(R.id.rbt_man);
		rbWomen=(RadioButton) findViewById(R.id.rbt_weman);
		save=(Button) findViewById(R.id.btn_save);
		save.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		// Selector fields open their pickers; the income and profession popups also hide the soft
		// keyboard for the tapped view's window.
		switch (v.getId()) {
		case R.id.txt_income:
			createIncome();
			closeInput(v);
			break;
		case R.id.txt_pro:
			createPro();
			closeInput(v);
			break;
		case R.id.txt_height://上衣尺码
			sizeDialog("上衣尺码",CommonUntilities.HEIGHT,txtHeight);
			break;
		case R.id.txt_weight://裤子尺码
			sizeDialog("裤子尺码",CommonUntilities.WEIGHT,txtWeight);
			break;
		case R.id.txt_year:
			setDate();
			break;
		case R.id.txt_shoe_size:
			sizeDialog("鞋子尺码",CommonUntilities.SHOES,txtShoeSize);
			break;
		case R.id.btn_save:
			name=edtName.getText().toString();
			idNo=edtNo.getText().toString();
			age=edtAge.getText().toString();
			height=edtHeight.getText().toString();
			address=edtAddress.getText().toString();
			weight=edtWeight.getText().toString();
			waistline=edtWaistline.getText().toString();
			heightSize=txtHeight.getText().toString();
			shoeSize=txtShoeSize.getText().toString();
			weightSize=txtWeight.getText().toString();
			profession=txtPro.getText().toString();
			birthday=spnYear.getText().toString();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			
			// An empty required field or an ID that is not 18 characters blocks the save. The
			// nested checks then toast only the first problem, in the order name, ID, age,
			// profession, address, height, weight, waist, shoe, jacket, pants, and break out of
			// the switch.
			if(TextUtils.isEmpty(name)||TextUtils.isEmpty(idNo)||TextUtils.isEmpty(age)||TextUtils.isEmpty(height)||TextUtils.isEmpty(address)||TextUtils.isEmpty(shoeSize)
					||TextUtils.isEmpty(weight)||TextUtils.isEmpty(waistline)||TextUtils.isEmpty(profession)||TextUtils.isEmpty(birthday)||idNo.length()!=18){
				
				if(TextUtils.isEmpty(name)){

					Tools.toastMsg(instance, "姓名不能为空");
					break;
				}
				if(TextUtils.isEmpty(idNo)){

					Tools.toastMsg(instance, "身份证号不能为空");
					break;
				}
				if(TextUtils.isEmpty(age)){

					Tools.toastMsg(instance, "年龄不能为空");
					break;
				}
				if(TextUtils.isEmpty(profession)){

					Tools.toastMsg(instance, "职业不能为空");
					break;
				}
				if(TextUtils.isEmpty(address)){
					
					Tools.toastMsg(instance, "住址不能为空");
					break;
				}
				if(TextUtils.isEmpty(height)){

					Tools.toastMsg(instance, "身高不能为空");
					break;
				}
				if(TextUtils.isEmpty(weight)){

					Tools.toastMsg(instance, "体重不能为空");
					break;
				}
				if(TextUtils.isEmpty(waistline)){

					Tools.toastMsg(instance, "腰围不能为空");
					break;
				}
				
				if(TextUtils.isEmpty(shoeSize)){

					Tools.toastMsg(instance, "鞋码不能为空");
					break;
				}
				if(TextUtils.isEmpty(heightSize)){

					Tools.toastMsg(instance, "上衣尺码不能为空");
					break;
				}
				if(TextUtils.isEmpty(weightSize)){

					Tools.toastMsg(instance, "裤子尺码不能为空");
					break;
				}
				
				
				// Reached only when every earlier check passed, so the ID-length message shows
				// once all fields are filled.
				if(idNo.length()!=18){

					Tools.toastMsg(instance, "身份证号码错误");
				}
				
			}else{
				
				// Turns year年month月day日 into year-month-day with dashes: the first two separators
				// become "-" and the last is dropped.
				birthday=birthday.replace("年", "-").replace("月", "-").replace("日", "");
				commitData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the profession popup on the first call and reuses it after that. Picking row i writes
	 * PROS[i] into txtPro and dismisses it. The popup is focusable, and the transparent background
	 * together with outside touch lets a tap outside close it.
	 */
	private void createPro() {
		if (proWindow == null) {
			View view = LayoutInflater.from(instance).inflate(
					R.layout.listview, null);
			ListView listView = (ListView) view.findViewById(R.id.listview);
			proWindow = new PopupWindow(view,
					Tools.dip2px(instance, 100.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			listView.setAdapter(new SpinnerAdapter(instance, CommonUntilities.PROS));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					txtPro.setText(CommonUntilities.PROS[position]);
					proWindow.dismiss();
				}
			});
		}
		proWindow.setBackgroundDrawable(new ColorDrawable(0));
		proWindow.setOutsideTouchable(true);
		proWindow.showAsDropDown(txtPro, 0, 0);
	}
	/**
	 * Shared by whichever size dialog is open; sizeDialog resets it to datas[0], so confirming
	 * without scrolling picks the first entry.
	 */
	private String selectString="";
	@SuppressLint("NewApi")
	private void sizeDialog(String title,final String[] datas,final TextView view){
		
		NumberPicker mPicker=new NumberPicker(instance);
		selectString=datas[0];
		mPicker.setDisplayedValues(datas);
		mPicker.setMinValue(0);
		mPicker.setMaxValue(datas.length-1);
		// keeps the picker's text from being edited by keyboard
		mPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		
		mPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				selectString=datas[newVal];
			}
		});
		
		AlertDialog mAlertDialog=new AlertDialog.Builder(instance)
		.setTitle(title)
		.setView(mPicker)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				view.setText(selectString);
				
			}
		}).create();
		mAlertDialog.show();
		
	}

	private void closeInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Hides the keyboard for v's window only when the input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

		}
	}

	/**
	 * The popup is built once from incomes, so initIncome must have run before the first tap.
	 */
	private void createIncome() {
		if (proPopupWindow == null) {
			View view = LayoutInflater.from(instance).inflate(
					R.layout.listview, null);
			ListView listView = (ListView) view.findViewById(R.id.listview);
			proPopupWindow = new PopupWindow(view,
					Tools.dip2px(instance, 100.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// The adapter takes this class's incomes labels, while initUserInfo shows labels from
			// CommonUntilities.INCOME.
			listView.setAdapter(new SpinnerAdapter(instance, incomes));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					// income ids are 1-based
					incomeId=(position+1)+"";
					spnIncome.setText(incomes[position]);
					proPopupWindow.dismiss();
				}
			});
		}
		proPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		proPopupWindow.setOutsideTouchable(true);
		proPopupWindow.showAsDropDown(spnIncome, 0, 0);
	}


	/**
	 * Passes spnYear to DateTimePickDialogUtil together with initEndDateTime, which stays empty
	 * here.
	 */
	private void setDate() {
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(
				instance, initEndDateTime);
		dateTimePicKDialog.dateTimePicKDialog(spnYear);
	}

	/**
	 * Is handed to AsyncPostData in commitData and reads the reply string from msg.obj; an empty
	 * reply does nothing at all.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug(data);
			if (!TextUtils.isEmpty(data)) {
				Bean_GetCode bean=new Bean_GetCode();
				bean=bean.jsonToBean(data);
				if(TextUtils.equals(bean.getResult(), "0")){
					
					// finish only schedules the close, so the token and the login and complete
					// flags below are still stored.
					instance.finish();
					AppPreference.setUserToken(instance, bean.getToken());
					AppPreference.setIsLogin(instance, true);
					AppPreference.setIsComplete(instance, true);
					
				}else{
					
					Tools.toastMsg(instance, bean.getMsg());
				}
				
			}
			
			
		};
	};
	/**
	 * Posts the stored phone, password and region with every profile field. Income uses the
	 * 1-based incomeId and Birthday uses the dashed form. sign and Token come from Tools and
	 * AppPreference. The base address and the action "edit" are passed to AsyncPostData.
	 */
	private void commitData(){
		
		
		Tools.debug(birthday);
		Tools.debug(incomeId);
		List<NameValuePair> paraPairs=new ArrayList<NameValuePair>();
		paraPairs.add(new BasicNameValuePair("Phone", AppPreference.getUserPhone(instance)));
		paraPairs.add(new BasicNameValuePair("Password", AppPreference.getUserPwd(instance)));
		paraPairs.add(new BasicNameValuePair("RegionId", AppPreference.getUserRegionId(instance)));
		paraPairs.add(new BasicNameValuePair("RealName", name));
		paraPairs.add(new BasicNameValuePair("Sex", sex));
		paraPairs.add(new BasicNameValuePair("IdCard", idNo));
		paraPairs.add(new BasicNameValuePair("Birthday", birthday));
		paraPairs.add(new BasicNameValuePair("Age", age));
		paraPairs.add(new BasicNameValuePair("Income", incomeId));
		paraPairs.add(new BasicNameValuePair("Address", address));
		paraPairs.add(new BasicNameValuePair("Height", height));
		paraPairs.add(new BasicNameValuePair("Weight", weight));
		paraPairs.add(new BasicNameValuePair("Waist", waistline));
		paraPairs.add(new BasicNameValuePair("Shoes", shoeSize));
		paraPairs.add(new BasicNameValuePair("Position", profession));
		paraPairs.add(new BasicNameValuePair("jacketsize", heightSize));
		paraPairs.add(new BasicNameValuePair("pantssize", weightSize));
		paraPairs.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		paraPairs.add(new BasicNameValuePair("Token", AppPreference.getUserToken(instance)));
		
		AsyncPostData commitData=new AsyncPostData(instance, paraPairs, handler, true);
		commitData.execute(new String[]{
				"https://api.shop.example/api/member?action=",
				"edit" });
		
		
		
	}



}
