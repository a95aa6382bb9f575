/*
 * Registration screen that loads province, city and district data from an XML asset, lets the user
 * pick a region through three cascading popup lists, and runs a two-step phone check. The first
 * request asks the server to send an SMS code; the second sends that code with the phone number.
 * When the second succeeds, the phone number, password and the chosen district's zip code are
 * saved to preferences and the personal-info screen opens. The current province, city and district
 * names, the cities and areas arrays and the adapters are shared state. Every pick rewrites them
 * through upCity and upCountry, so the lists, the labels and the zip lookup stay in step.
 */
package com.cysazo.stly.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.adapter.SpinnerAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_CityData;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.DistrictModel;
import com.cysazo.stly.bean.ProvinceModel;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.common.XmlParserHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 注册界面
 */

public class RegisterActivity extends ActivityBasic implements View.OnClickListener {

	private EditText txtCode, txtUserId, txtUserPwd;
	private Button getCode, register;
	private String userId, userPwd, code;
	private TextView province, city, county;
	private PopupWindow proPopupWindow, cityPopupWindow, countryPopupWindow;
	/**
	 * Selected province name, used as the key into mCitisDatasMap when upCity rebuilds the city
	 * list.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	/**
	 * Province names in asset order; a row position in the province popup indexes straight into
	 * this array.
	 */
	protected String[] mProvinceDatas;
	/**
	 * City names of the current province, replaced by upCity; the city popup's row position
	 * indexes into it, so it must stay in step with cityAdapter.
	 */
	protected String[] cities;
	/**
	 * Province name to that province's city names, filled once by initProvinceData.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

	private SpinnerAdapter cityAdapter, countryAdapter;
	/**
	 * District names of the current city; upCountry makes it at least one entry long, so areas[0]
	 * is always readable.
	 */
	protected String[] areas;
	/**
	 * City name to that city's district names.
	 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * City name to a map of district name to zip code; register resolves the chosen city and
	 * district to the zip code saved on success.
	 */
	private Map<String, Map<String, String>> zipCodeMap = new HashMap<String, Map<String, String>>();
	protected String mCurrentDistrictName = "";
	protected String mCurrentZipCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_activity);

		initProvinceData();
		initView();
		initProListData();
	}

	/**
	 * Resets the selection to the first province and cascades to its first city and first
	 * district.
	 */
	private void initProListData() {
		mCurrentProviceName = mProvinceDatas[0];
		upCity();
	}

	private void initView() {
		initTitleView("创建账号");
		// Hides the inherited back button; the right-hand X icon closes the screen instead.
		titleBackBtn.setVisibility(View.GONE);
		setTitleRightView("", R.drawable.icon_back_x, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		txtCode = (EditText) findViewById(R.id.edt_register_code);
		txtUserId = (EditText) findViewById(R.id.edt_register_name);
		txtUserPwd = (EditText) findViewById(R.id.edt_register_pwd);
		getCode = (Button) findViewById(R.id.btn_get_msg);
		getCode.setOnClickListener(this);
		register = (Button) findViewById(R.id.btn_register);
		register.setOnClickListener(this);
		// 加载地址
		province = (TextView) findViewById(R.id.txt_province);
		province.setOnClickListener(this);
		// Shows the first-entry names picked by initProvinceData until initProListData rewrites
		// them.
		province.setText(mCurrentProviceName);
		city = (TextView) findViewById(R.id.txt_city);
		city.setOnClickListener(this);
		city.setText(mCurrentCityName);
		county = (TextView) findViewById(R.id.txt_country);
		county.setOnClickListener(this);
		county.setText(mCurrentDistrictName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_province:
			createProvince();
			closeInput(v);
			break;
		case R.id.txt_city:
			createCity();
			closeInput(v);
			break;
		case R.id.txt_country:
			createCountry();
			closeInput(v);
			break;
		case R.id.btn_get_msg:
			userId = txtUserId.getText().toString();
			if (!TextUtils.isEmpty(userId) && Tools.isMobileNum(userId)) {
				getCodeMsg();
			} else {
				// The checks are independent, so each failed rule shows its own toast.
				if (TextUtils.isEmpty(userId))
					Tools.toastMsg(instance, "手机号码不能为空");
				if (!Tools.isMobileNum(userId))
					Tools.toastMsg(instance, "请输入正确的手机号码");
			}
			break;
		case R.id.btn_register:
			// The zip code is looked up when the button is clicked, before validation, so it
			// always matches the latest city and district selection.
			mCurrentZipCode = zipCodeMap.get(mCurrentCityName).get(mCurrentDistrictName);
			Tools.debug(mCurrentZipCode);

			userId = txtUserId.getText().toString();
			userPwd = txtUserPwd.getText().toString();
			code = txtCode.getText().toString();
			// The password is only checked locally here; registerCommit sends just the code and
			// phone, and the handler stores the password on success.
			if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userPwd) && !TextUtils.isEmpty(code) && Tools.isMobileNum(userId)) {
				registerCommit();
			} else {
				if (TextUtils.isEmpty(userId))
					Tools.toastMsg(instance, "用户名不能为空");
				if (TextUtils.isEmpty(userPwd))
					Tools.toastMsg(instance, "密码不能为空");
				if (TextUtils.isEmpty(code))
					Tools.toastMsg(instance, "验证码不能为空");
				if (!Tools.isMobileNum(userId))
					Tools.toastMsg(instance, "请输入正确的手机号码");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Hides the soft keyboard for the tapped view's window so it does not cover the popup list.
	 */
	private void closeInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Posts the phone number with type "reg" and a signature from Tools; codeHandler receives the
	 * response string in msg.obj.
	 */
	private void getCodeMsg() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Phone", userId));
		paramars.add(new BasicNameValuePair("Type", "reg"));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData getCodeData = new AsyncPostData(instance, paramars, codeHandler, true);
		getCodeData.execute("https://api.shop.example/api/account?action=", "getcode");
	}

	/**
	 * A result of "0" starts the resend countdown; any other result toasts the server's message,
	 * and an empty response is only logged.
	 */
	Handler codeHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Bean_GetCode getCode = new Bean_GetCode();
			if (!TextUtils.isEmpty(data)) {
				getCode = getCode.jsonToBean(data);
				if (TextUtils.equals(getCode.getResult(), "0")) {
					countTime();
				} else {
					Tools.toastMsg(instance, getCode.getMsg());
				}
			}
			Tools.debug("getcode--->" + data);
		}
	};

	/**
	 * Sends the entered code and phone number to the verifycode action; the reply goes to handler.
	 */
	private void registerCommit() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Code", code));
		paramars.add(new BasicNameValuePair("Phone", userId));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData registerData = new AsyncPostData(instance, paramars, handler, true);
		registerData.execute("https://api.shop.example/api/account?action=", "verifycode");
	}

	/**
	 * On result "0" the credentials and zip code are saved, then the next screen starts and this
	 * one finishes so Back does not return here.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug(data);
			Bean_GetCode getCode = new Bean_GetCode();
			if (!TextUtils.isEmpty(data)) {
				getCode = getCode.jsonToBean(data);
				if (TextUtils.equals(getCode.getResult(), "0")) {
					AppPreference.setUserPhone(instance, userId);
					AppPreference.setUserPwd(instance, userPwd);
					AppPreference.setUserRegionId(instance, mCurrentZipCode);
					startActivity(new Intent(instance, PersonalInfoRegister.class));
					instance.finish();
				} else {
					Tools.toastMsg(instance, getCode.getMsg());
				}
			}
		}
	};

	/**
	 * Builds a fresh popup on each open so it uses the countryAdapter that upCountry last rebuilt;
	 * the click reads areas, which is replaced together with that adapter.
	 */
	private void createCountry() {
		View view = LayoutInflater.from(instance).inflate(R.layout.listview, null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(countryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCurrentDistrictName = areas[position];
				county.setText(mCurrentDistrictName);
				countryPopupWindow.dismiss();
			}
		});
		// 100dp wide and focusable; with a transparent background and outside touch enabled, a tap
		// outside the list closes it.
		countryPopupWindow = new PopupWindow(view, Tools.dip2px(instance, 100), LayoutParams.WRAP_CONTENT, true);
		countryPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		countryPopupWindow.setOutsideTouchable(true);
		countryPopupWindow.showAsDropDown(county, 0, 0);
	}

	/**
	 * Rebuilt on every open so it shows cityAdapter for the current province; choosing a city
	 * calls upCountry, which resets the district to that city's first.
	 */
	private void createCity() {
		View view = LayoutInflater.from(instance).inflate(R.layout.listview, null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(cityAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCurrentCityName = cities[position];
				upCountry();
				city.setText(mCurrentCityName);
				cityPopupWindow.dismiss();
			}
		});
		cityPopupWindow = new PopupWindow(view, Tools.dip2px(instance, 100), LayoutParams.WRAP_CONTENT, true);
		cityPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		cityPopupWindow.setOutsideTouchable(true);
		cityPopupWindow.showAsDropDown(city, 0, 0);
	}

	/**
	 * Built once and reused, because the province list never changes after parsing.
	 */
	private void createProvince() {
		if (proPopupWindow == null) {
			View view = LayoutInflater.from(instance).inflate(R.layout.listview, null);
			ListView listView = (ListView) view.findViewById(R.id.listview);
			proPopupWindow = new PopupWindow(view, Tools.dip2px(instance, 100), LayoutParams.WRAP_CONTENT, true);
			listView.setAdapter(new SpinnerAdapter(instance, mProvinceDatas));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					mCurrentProviceName = mProvinceDatas[position];
					upCity();
					province.setText(mCurrentProviceName);
					proPopupWindow.dismiss();
				}
			});
		}
		proPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		proPopupWindow.setOutsideTouchable(true);
		proPopupWindow.showAsDropDown(province, 0, 0);
	}

	/**
	 * Starts a 60-second countdown that ticks every second and keeps the code button unclickable
	 * until onFinish. Integer division drives the label, so 59,400 ms left shows "59".
	 */
	private void countTime() {
		new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				getCode.setText(millisUntilFinished / 1000 + "秒重新获取");
				getCode.setClickable(false);
			}

			@Override
			public void onFinish() {
				getCode.setText("重新获取");
				getCode.setClickable(true);

			}
		}.start();
	}

	/**
	 * A city with no entry gets a single empty district, so the label, the selection and the
	 * adapter all have a valid first row.
	 */
	private void upCountry() {
		areas = mDistrictDatasMap.get(mCurrentCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}
		mCurrentDistrictName = areas[0];
		county.setText(areas[0]);
		countryAdapter = new SpinnerAdapter(instance, areas);
		countryAdapter.notifyDataSetChanged();
	}

	/**
	 * Same fallback for cities, then cascades: picking a province selects its first city, and
	 * upCountry then selects that city's first district.
	 */
	private void upCity() {
		cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		mCurrentCityName = cities[0];
		city.setText(mCurrentCityName);
		cityAdapter = new SpinnerAdapter(instance, cities);
		cityAdapter.notifyDataSetChanged();
		upCountry();
	}

	/**
	 * 从assets中的area.xml读取省市区数据
	 */
	private void initProvinceData() {
		AssetManager asset = getAssets();
		try {
			InputStream input = asset.open("area.xml");
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser parser = spf.newSAXParser();
			XmlParserHandler handler = new XmlParserHandler();
			parser.parse(input, handler);
			input.close();

			List<ProvinceModel> provinceList = handler.getDataList();
			if (provinceList != null && !provinceList.isEmpty()) {
				mCurrentProviceName = provinceList.get(0).getName();
				List<Bean_CityData> cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					mCurrentCityName = cityList.get(0).getName();
					List<DistrictModel> districtList = cityList.get(0).getDistrictList();
					mCurrentDistrictName = districtList.get(0).getName();
					mCurrentZipCode = districtList.get(0).getZipcode();
				}
			}
			mProvinceDatas = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				mProvinceDatas[i] = provinceList.get(i).getName();
				List<Bean_CityData> cityList = provinceList.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					// A new zip map is made for each city, so each city has its own
					// district-to-zip lookup.
					Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
					String cityName = cityList.get(j).getName();
					cityNames[j] = cityList.get(j).getName();
					List<DistrictModel> districtList = cityList.get(j).getDistrictList();
					String[] distrinctNameArray = new String[districtList.size()];
					DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];
					for (int k = 0; k < districtList.size(); k++) {
						DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getZipcode());
						mZipcodeDatasMap.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
						zipCodeMap.put(cityName, mZipcodeDatasMap);
					}
					// District names are keyed by city name alone, the same key upCountry and
					// register use.
					mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
				}
				mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}
}
