/*
 * Lets the user enter a shipping address, either a new one or one passed in through the
 * editAddress intent extra, and posts it to the server. Province, city and district choices come
 * from area.xml in the app assets, which is parsed once in onCreate into lookup maps keyed by
 * name. Choosing a province refreshes the city list, which in turn refreshes the district list,
 * each time selecting the first entry, so the three current names stay consistent down the chain.
 * On save the typed fields are read, validated and sent to an add or an edit action, and the
 * matching Handler closes the screen when the reply's result is "0".
 */
package com.cysazo.stly.ui.cart;

import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.SpinnerAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.AddressContent;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.Bean_CityData;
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

public class AddressEdit extends ActivityBasic implements View.OnClickListener {
	/**
	 * Looked up by id in initView; they point at the same views as txt_province, txt_city and
	 * txt_country, and the selection code writes through these.
	 */
	private TextView province, city, county;

	/**
	 * Trimmed copies of the four text inputs, refreshed by getViewContent just before each
	 * validation and send.
	 */
	private String consignee, mobile, zipCode, address;
	/**
	 * Non-null only when the screen was opened with an editAddress extra; that decides whether
	 * save adds or edits, and it supplies the AddressId.
	 */
	private AddressContent addressContent;
	@ViewInject(R.id.et_item_edit_name)
	private EditText et_item_edit_name;
	@ViewInject(R.id.et_item_edit_phone)
	private EditText et_item_edit_phone;
	@ViewInject(R.id.et_item_edit_post_code)
	private EditText et_item_edit_post_code;
	@ViewInject(R.id.et_item_edit_address)
	private EditText et_item_edit_address;
	@ViewInject(R.id.btn_save_address)
	private Button btn_save_address;
	@ViewInject(R.id.txt_province)
	private TextView txt_province;
	@ViewInject(R.id.txt_city)
	private TextView txt_city;
	@ViewInject(R.id.txt_country)
	private TextView txt_country;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		// Fills the @ViewInject fields, so it must come before anything that touches them, such as
		// setAddressContent and the save button listener.
		ViewUtils.inject(instance);

		// Order matters: the parse fills the name maps and the default names that initView shows,
		// and initProListData needs both the data and the views from initView, since upCity and
		// upCountry write into the city and county views.
		initProvinceData();
		initView();
		initProListData();
		addressContent = (AddressContent) getIntent().getSerializableExtra(
				"editAddress");
		setAddressContent();
		btn_save_address.setOnClickListener(this);
	}

	private void initView() {
		initTitleView("增加/编辑");
		province = (TextView) findViewById(R.id.txt_province);
		province.setOnClickListener(this);
		province.setText(mCurrentProviceName);

		city = (TextView) findViewById(R.id.txt_city);
		city.setOnClickListener(this);
		city.setText(mCurrentCityName);

		county = (TextView) findViewById(R.id.txt_country);
		county.setOnClickListener(this);
		county.setText(mCurrentDistrictName);
	}

	/**
	 * Resets the province to the first parsed one and cascades through upCity and upCountry, so
	 * city and district become that province's first entries. It needs mProvinceDatas to hold at
	 * least one name.
	 */
	private void initProListData() {
		// 初始化默认选中的省、市、地区
		mCurrentProviceName = mProvinceDatas[0];

		upCity();
		upCountry();
	}

	/**
	 * Each upCity or upCountry call resets the levels below it to their first entries, so the
	 * saved city and area are written only after the list above them is reloaded. For example,
	 * setting province P and calling upCity makes P's first city current; the saved city C then
	 * overwrites it, and upCountry loads C's districts before the saved area replaces the first
	 * one.
	 */
	private void setAddressContent() {
		if (addressContent != null) {
			et_item_edit_name.setText(addressContent.consignee);
			et_item_edit_phone.setText(addressContent.mobile);
			province.setText(addressContent.province);
			mCurrentProviceName = addressContent.province;
			upCity();
			city.setText(addressContent.city);
			mCurrentCityName = addressContent.city;
			upCountry();
			county.setText(addressContent.area);
			mCurrentDistrictName = addressContent.area;
			et_item_edit_address.setText(addressContent.address);
			et_item_edit_post_code.setText(addressContent.zipcode);
		}
	}

	/**
	 * Hides the soft keyboard for the tapped view's window, but only when the input method reports
	 * itself active.
	 */
	private void closeInput(View v) {// 把手机自带键盘隐藏
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Add path: reads the inputs and posts only if judgeInfo passes.
	 */
	private void saveAddress() {
		getViewContent();
		boolean check = judgeInfo();
		if (check) {
			commitAddressToServer();
		}
	}

	/**
	 * Edit path, chosen in onClick when addressContent exists; the id that is sent is read from
	 * addressContent in editAddressToServer.
	 */
	private void saveAddress(int addressId) {
		getViewContent();
		boolean check = judgeInfo();
		if (check) {
			editAddressToServer();
		}

	}

	/**
	 * Sends the same fields as commitAddressToServer plus AddressId, to the edituseraddress
	 * action. Phone and Email are always empty, and sign comes from Tools.get32MD5Str.
	 */
	private void editAddressToServer() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("AddressId", addressContent.id
				+ ""));
		paramars.add(new BasicNameValuePair("RegionId", mCurrentZipCode));
		paramars.add(new BasicNameValuePair("Consignee", consignee));
		paramars.add(new BasicNameValuePair("Mobile", mobile));
		paramars.add(new BasicNameValuePair("Phone", ""));
		paramars.add(new BasicNameValuePair("Email", ""));
		paramars.add(new BasicNameValuePair("ZipCode", zipCode));

		paramars.add(new BasicNameValuePair("Address", address));
		paramars.add(new BasicNameValuePair("Token", AppPreference
				.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		Tools.debug("RegionId--" + mCurrentZipCode + "ZipCode--" + zipCode
				+ "Address--" + address);
		AsyncPostData editAddressData = new AsyncPostData(instance, paramars,
				editAddressHandler, true);
		// The endpoint and the action name are passed to AsyncPostData as separate arguments.
		editAddressData.execute("https://api.shop.example/api/member?action=", "edituseraddress");
	}

	private Handler editAddressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The screen closes once the server has saved the address; otherwise it stays, with the reason.
			Tools.debug("编辑收货地址接口====" + msg.obj);
			Bean_GetCode reply = new Bean_GetCode().jsonToBean((String) msg.obj);
			if (!TextUtils.equals(reply.getResult(), "0")) {
				// An empty reply body counts as a network failure and shows the check_netword
				// string; otherwise the server's own message is shown.
				Tools.toastMsg(instance, TextUtils.isEmpty((String) msg.obj) ? getResources().getString(R.string.check_netword) : reply.getMsg());
				return;
			}
			instance.finish();
			finish();
		};
	};

	/**
	 * Must run before judgeInfo, which checks these fields rather than the views.
	 */
	private void getViewContent() {
		consignee = et_item_edit_name.getText().toString().trim();
		mobile = et_item_edit_phone.getText().toString().trim();
		zipCode = et_item_edit_post_code.getText().toString().trim();// 邮编
		address = et_item_edit_address.getText().toString().trim();// 详细地址
	}

	@Override
	public void onClick(View v) {
		// Each selector tap opens its list popup and hides the keyboard.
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
		case R.id.btn_save_address:
			// RegionId is the district's zipcode from area.xml, looked up by city name and then
			// district name. The typed ZipCode is sent separately. This is resolved before
			// validation, so it happens even when judgeInfo then fails. A city missing from area.xml
			// gives no RegionId, which the server refuses.
			Map<String, String> zipCodes = zipCodeMap.get(mCurrentCityName);
			mCurrentZipCode = zipCodes == null ? null : zipCodes.get(mCurrentDistrictName);
			if (addressContent == null) {
				saveAddress();
			} else {
				saveAddress(addressContent.id);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 判空并验证一系列
	 */
	private boolean judgeInfo() {
		// All four fields must be non-empty after trimming, and only then is the mobile format
		// checked, so an incomplete form shows the fill-in message even when the number is also
		// wrong. Both failure paths show a toast and return false.
		if (!TextUtils.isEmpty(consignee) && !TextUtils.isEmpty(mobile)
				&& !TextUtils.isEmpty(zipCode) && !TextUtils.isEmpty(address)) {
			if (!Tools.isMobileNum(mobile)) {
				Tools.toastMsg(instance, "请输入正确的手机号码");
			} else {
				return true;
			}
		} else {
			Tools.toastMsg(instance, "请将信息填写完整");
		}
		return false;
	}

	/**
	 * 调用add接口
	 */
	private void commitAddressToServer() {
		// Payload for a new address: there is no AddressId, and RegionId is the district zipcode
		// resolved in onClick.
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("RegionId", mCurrentZipCode));
		paramars.add(new BasicNameValuePair("Consignee", consignee));
		paramars.add(new BasicNameValuePair("Mobile", mobile));
		paramars.add(new BasicNameValuePair("Phone", ""));
		paramars.add(new BasicNameValuePair("Email", ""));
		paramars.add(new BasicNameValuePair("ZipCode", zipCode));
		paramars.add(new BasicNameValuePair("Address", address));
		paramars.add(new BasicNameValuePair("Token", AppPreference
				.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		Tools.debug("RegionId--" + mCurrentZipCode + "ZipCode--" + zipCode
				+ "Address--" + address);
		AsyncPostData addAddressData = new AsyncPostData(instance, paramars,
				addAddressHandler, true);
		addAddressData.execute("https://api.shop.example/api/member?action=", "adduseraddress");
	}

	/**
	 * 添加地址接口的调用
	 */
	private Handler addAddressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The screen closes once the server has saved the address; otherwise it stays, with the reason.
			Tools.debug("添加地址接口---" + msg.obj);
			Bean_GetCode reply = new Bean_GetCode().jsonToBean((String) msg.obj);
			if (!TextUtils.equals(reply.getResult(), "0")) {
				Tools.toastMsg(instance, TextUtils.isEmpty((String) msg.obj) ? getResources().getString(R.string.check_netword) : reply.getMsg());
				return;
			}
			instance.finish();
			finish();
		};
	};

	/**
	 * District names behind the county list; a tapped position indexes into this array, so it must
	 * match the adapter that upCountry builds from it.
	 */
	protected String[] areas;

	/**
	 * Builds a new popup on every tap because upCountry replaces countryAdapter whenever the city
	 * changes. Picking an entry only sets the district name; the zipcode is looked up later, at
	 * save.
	 */
	private void createCountry() {
		View view = LayoutInflater.from(instance).inflate(R.layout.listview,
				null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(countryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCurrentDistrictName = areas[position];
				Tools.debug("mCurrentDistrictName------------------"
						+ mCurrentDistrictName);
				county.setText(mCurrentDistrictName);
				countryPopupWindow.dismiss();
			}
		});
		countryPopupWindow = new PopupWindow(view, Tools.dip2px(instance, 100),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background together with outside-touchable lets a tap outside the list
		// close the popup.
		countryPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		countryPopupWindow.setOutsideTouchable(true);
		countryPopupWindow.showAsDropDown(county, 0, 0);
	}

	private PopupWindow countryPopupWindow;
	private SpinnerAdapter countryAdapter;

	private PopupWindow cityPopupWindow;
	private SpinnerAdapter cityAdapter;
	protected String[] cities;

	/**
	 * Also rebuilt on every tap, since upCity replaces cityAdapter. Picking a city reloads its
	 * districts and selects the first one.
	 */
	private void createCity() {
		View view = LayoutInflater.from(instance).inflate(R.layout.listview,
				null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(cityAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCurrentCityName = cities[position];
				upCountry();
				city.setText(mCurrentCityName);
				cityPopupWindow.dismiss();
			}
		});
		cityPopupWindow = new PopupWindow(view, Tools.dip2px(instance, 100),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		cityPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		cityPopupWindow.setOutsideTouchable(true);
		cityPopupWindow.showAsDropDown(city, 0, 0);
	}

	private PopupWindow proPopupWindow;

	/**
	 * The province list does not change after parsing, so this popup is built once and reused;
	 * later taps only show it again.
	 */
	private void createProvince() {
		if (proPopupWindow == null) {
			View view = LayoutInflater.from(instance).inflate(
					R.layout.listview, null);
			ListView listView = (ListView) view.findViewById(R.id.listview);
			proPopupWindow = new PopupWindow(view, Tools.dip2px(instance, 100),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			listView.setAdapter(new SpinnerAdapter(instance, mProvinceDatas));
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mCurrentProviceName = mProvinceDatas[position];
					// Cascades: loads the new province's cities and, through upCountry, the first
					// city's districts, each reset to its first entry.
					upCity();
					province.setText(mCurrentProviceName);
					proPopupWindow.dismiss();

				}
			});
		}
		proPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		proPopupWindow.setOutsideTouchable(true);
		proPopupWindow.showAsDropDown(province, 0, 0);
	}

	/**
	 * Current selections shared by the popups, setAddressContent and onClick; the district starts
	 * as an empty string rather than null.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";
	/**
	 * District zipcode from area.xml that is sent as RegionId; it is set only in onClick.
	 */
	private String mCurrentZipCode;
	private DistrictModel districtModel;

	protected String[] mProvinceDatas;
	/**
	 * Province name to its city names, in file order.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

	/**
	 * City name to its district names. The key is the city name alone, so a city name repeated
	 * under another province is overwritten by the later one.
	 */
	protected Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * City name to a map of district name to zipcode, with the same keying; onClick reads it to
	 * resolve RegionId.
	 */
	private Map<String, Map<String, String>> zipCodeMap = new HashMap<String, Map<String, String>>();

	/**
	 * Loads the districts of mCurrentCityName and falls back to a single empty entry when the city
	 * is unknown. The first district becomes current, and the county view and adapter follow.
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
	 * Same pattern one level up: an unknown province yields one empty city, and the trailing
	 * upCountry keeps the districts in step with the new first city.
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
	 * Parses area.xml from the assets with SAX into ProvinceModel objects through
	 * XmlParserHandler, then flattens them into the three maps. Any Throwable, including a parse
	 * error, is caught and printed, leaving the maps filled only as far as the loop got.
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

			// The first province, its first city and that city's first district become the
			// defaults shown by initView.
			if (provinceList != null && !provinceList.isEmpty()) {
				mCurrentProviceName = provinceList.get(0).getName();
				List<Bean_CityData> cityList = provinceList.get(0).getCityList();
				if (cityList != null && !cityList.isEmpty()) {
					mCurrentCityName = cityList.get(0).getName();
					List<DistrictModel> districtList = cityList.get(0)
							.getDistrictList();
					mCurrentDistrictName = districtList.get(0).getName();
				}
			}
			// For a province P with cities A and B, where A has districts x and y with zipcodes zx
			// and zy, this loop stores P to [A, B] in mCitisDatasMap, A to [x, y] in
			// mDistrictDatasMap, and A to {x: zx, y: zy} in zipCodeMap.
			mProvinceDatas = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				mProvinceDatas[i] = provinceList.get(i).getName();
				List<Bean_CityData> cityList = provinceList.get(i).getCityList();
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
					String cityName = cityList.get(j).getName();
					cityNames[j] = cityList.get(j).getName();
					List<DistrictModel> districtList = cityList.get(j)
							.getDistrictList();
					String[] distrinctNameArray = new String[districtList
					                                         .size()];
					DistrictModel[] distrinctArray = new DistrictModel[districtList
							.size()];
					for (int k = 0; k < districtList.size(); k++) {
						districtModel = new DistrictModel(districtList.get(k)
								.getName(), districtList.get(k).getZipcode());
						// Within one city a repeated district name keeps the zipcode of its last
						// occurrence.
						mZipcodeDatasMap.put(districtList.get(k).getName(),
								districtList.get(k).getZipcode());
						distrinctArray[k] = districtModel;
						distrinctNameArray[k] = districtModel.getName();
					}
					mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
					zipCodeMap.put(cityName, mZipcodeDatasMap);
				}
				mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

}
