/*
 * Drives a booking screen where the user narrows a province, then a city, then a shop, and books
 * one of that shop's shopping guides for a chosen arrival time. Each level is fetched by an
 * asynchronous POST whose response arrives in a Handler. Each Handler selects the first entry and
 * starts the request for the next level, so one province response cascades through cities and
 * shops down to the guide list. Picking an entry in a drop-down popup restarts the cascade from
 * that level. The guide list is paged through the commitLastId cursor and gathered into
 * reservationList, which the row adapter reads directly, while isShow records which single row has
 * its arrival-time panel open.
 */
package com.cysazo.stly.ui.reservation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.MyBaseAdapter;
import com.cysazo.stly.adapter.SpinnerAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.AreaContentBean;
import com.cysazo.stly.bean.CityBean;
import com.cysazo.stly.bean.GuideListBean;
import com.cysazo.stly.bean.ProvinceBean;
import com.cysazo.stly.bean.ShopListBean;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.dialog.ReminderPopWind;
import com.cysazo.stly.view.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

//预约服务
public class ReservationService extends ActivityBasic implements
		View.OnClickListener,XListView.IXListViewListener {
	@ViewInject(R.id.iv_back)
	private ImageView iv_back;
	@ViewInject(R.id.lv_reservation_Service)
	private XListView lv_reservation_Service;
	@ViewInject(R.id.txt_city)
	private TextView txt_city;// 城市
	@ViewInject(R.id.txt_country)
	private TextView txt_country;// 商店名
	@ViewInject(R.id.tv_my_reservation)
	private TextView tv_my_reservation;// 我的预约
	@ViewInject(R.id.reservation_service_phone)
	private TextView reservation_service_phone;
	@ViewInject(R.id.txt_province)
	private TextView txt_province;// 省份

	/**
	 * Created in onCreate and used by the row adapter to load each guide's photo.
	 */
	private BitmapUtils bitmapUtils;

	// 关于省份的相关数据
	private ProvinceBean provinceBean = new ProvinceBean();// 解析返回到的数据
	// 关于城市的相关数据
	private CityBean cityBean = new CityBean();// 解析返回到的数据
	// 关于商店的相关数据
	private ShopListBean districtBean = new ShopListBean();// 解析返回到的数据

	// 省份列表、城市列表、商店列表
	private List<AreaContentBean> provinceList = new ArrayList<AreaContentBean>(); // 省份列表
	/**
	 * Replaced wholesale by each successful city response; the popups read from the arrays built
	 * from it, not from this list.
	 */
	private List<AreaContentBean> cityList = new ArrayList<AreaContentBean>(); // 城市列表
	/**
	 * Replaced by each shop response; onClick checks only that it is non-null before opening the
	 * shop popup.
	 */
	private List<ShopListBean.ShopContent> districtList = new ArrayList<ShopListBean.ShopContent>(); // 商店列表

	// 当前省份、城市和店面信息
	protected String mCurrentProviceName;// 当前省份
	/**
	 * The current IDs are what the requests send. Each Handler sets them to the first entry of its
	 * response, and a popup click sets them to the chosen entry.
	 */
	protected int mCurrentProviceId;// 当前省份ID
	protected String mCurrentCityName; // 当前城市
	protected int mCurrentCityId; // 当前城市ID
	protected String mCurrentDistrictName; // 当前商店名称
	protected String mCurrentDistrictPhone; // 当前商店电话
	protected int mCurrentDistrictId; // 当前商店ID

	// 省份列表、城市列表、商店列表的名称和ID
	// 用于填充SpinnerAdapter的数组
	protected String[] provinceNames;
	/**
	 * Parallel to provinceNames: index i in both arrays describes the same province, so a popup
	 * position can be used as an index into either.
	 */
	private int[] provinceIds;
	protected String[] cityNames;
	/**
	 * Parallel to cityNames and rebuilt only when a city response is non-empty.
	 */
	private int[] cityIds;
	protected String[] districtNames;
	protected String[] districtPhones;
	/**
	 * Parallel to districtNames and districtPhones, but left unchanged when a shop response is
	 * empty, whereas districtNames is then reset to an empty array.
	 */
	private int[] districtIds;

	// 省份、城市、商店列表的PopupWindow
	private PopupWindow proPopupWindow;
	/**
	 * The city and shop popups are built again on every click, so these fields always hold the
	 * most recently shown popup for its item listener to dismiss.
	 */
	private PopupWindow cityPopupWindow;
	private PopupWindow districtPopupWindow;

	private SpinnerAdapter countryAdapter;
	/**
	 * Stays null until the first guide-list response; that handler then creates and attaches it,
	 * and later responses only notify it.
	 */
	private MyListViewAdapter adapter;
	private SpinnerAdapter cityAdapter;

	// 预约的导购列表
	private List<GuideListBean.AppointmentContent> reservationList;
	/**
	 * Paging cursor. Empty means the first page. After a page that brings the list to five or more
	 * rows it holds the seID of the last loaded guide, which is sent as lastid.
	 */
	private String commitLastId;// 分页时提交的最后一条导购id

	/**
	 * The layout must be set before ViewUtils.inject so the annotated views exist. Pull-to-refresh
	 * is switched off and load-more is switched on, so onLoadMore is the only list gesture that
	 * fetches data.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter=null;
		commitLastId = "";
		setContentView(R.layout.reservation_service);
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(instance);

		reservationList = new ArrayList<GuideListBean.AppointmentContent>();

		// Starts the province → city → shop → guide cascade; nothing else in onCreate waits for
		// it.
		getProvinceData(this);
		
		lv_reservation_Service.setPullRefreshEnable(false);
		lv_reservation_Service.setPullLoadEnable(true);
		lv_reservation_Service.setXListViewListener(this);

		allClickListener();

	}

	// 获取省份信息
	public void getProvinceData(Activity instance) {
		// Sends the user token and the sign value from Tools. The response is delivered to
		// getProvinceHandler, and the second argument to execute is the action name.
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("token", AppPreference
				.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData getProData = new AsyncPostData(instance, paramars,
				getProvinceHandler, true);
		getProData
				.execute(
						"https://api.shop.example/api/region?action=",
						"getallprovicen");
	}

	// 获得省份信息返回的message对象
	private Handler getProvinceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				provinceBean = (ProvinceBean) parseJsonResult(
						(String) msg.obj, ProvinceBean.class);
				if (provinceBean != null) {
					provinceList = provinceBean.content;
				}
			} catch (Exception e) {
			}
			if (provinceList == null || provinceList.isEmpty()) {
				return;
			} else {
				mCurrentProviceName = provinceList.get(0).name;
				txt_province.setText(mCurrentProviceName);
				mCurrentProviceId = provinceList.get(0).regionid;
				// The city request is made before the arrays below are filled. Its handler runs on
				// this same thread, so it cannot run until this method returns with the arrays
				// complete. For example, a response [A id 11, B id 12] shows A, sends province 11
				// and yields the arrays {A, B} and {11, 12}.
				getCityData(instance);
			}
			provinceNames = new String[provinceList.size()];
			provinceIds = new int[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				provinceNames[i] = provinceList.get(i).name;
				provinceIds[i] = provinceList.get(i).regionid;
			}
		}
	};

	// 获取城市数据
	public void getCityData(Activity instance) {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Token", AppPreference
				.getUserToken(instance)));

		// The ID is turned into a string by concatenating it with an empty string.
		paramars.add(new BasicNameValuePair("province", mCurrentProviceId + ""));

		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData cityData = new AsyncPostData(instance, paramars,
				getCityHandler, true);
		cityData
				.execute("https://api.shop.example/api/region?action=",
						"getcitybyprovicen");
	}

	// 获得城市信息返回的message对象
	private Handler getCityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// If parsing yields null, the dereference of cityBean.content throws and is caught,
			// leaving cityList as it was. An empty list changes nothing, so the city label and
			// arrays stay from the earlier selection.
			try {
				cityBean = (CityBean) parseJsonResult((String) msg.obj,
						CityBean.class);
				cityList = cityBean.content;
			} catch (Exception e) {
			}
			if (cityList == null || cityList.isEmpty()) {
			} else {
				mCurrentCityName = cityList.get(0).name;
				mCurrentCityId = cityList.get(0).regionid;
				// Selecting the first city immediately fetches its shops, which in turn resets the
				// shop and guide list.
				getShopListData(instance);
				txt_city.setText(mCurrentCityName);
				cityNames = new String[cityList.size()];
				cityIds = new int[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					cityNames[j] = cityList.get(j).name;
					cityIds[j] = cityList.get(j).regionid;
				}
			}
		}
	};

	// 获取商店列表
	public void getShopListData(Activity instance) {
		// Only the city ID and sign are sent; this request carries no token.
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("cid", mCurrentCityId + ""));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData shopListData = new AsyncPostData(instance, paramars,
				getShopHandler, true);
		shopListData
				.execute(
						"https://api.shop.example/api/SystemContent?action=",
						"getshoplist");
	}

	// 获得商店列表返回的message对象
	private Handler getShopHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With no shops, the label shows the placeholder text, the phone is cleared and
			// districtNames becomes empty. Guides are still requested with whatever
			// mCurrentDistrictId last held, and the guide handler then empties the list because
			// the label equals the placeholder.
			try {
				districtBean = (ShopListBean) parseJsonResult((String) msg.obj,
						ShopListBean.class);
				districtList = districtBean.content;
			} catch (Exception e) {
			}
			if (districtList == null || districtList.isEmpty()) {
				txt_country.setText("无店铺");
				reservation_service_phone.setText("");
				districtNames = new String[0];
				getGuideListData(mCurrentDistrictId);
				return;
			} else {
				mCurrentDistrictName = districtList.get(0).sname;
				mCurrentDistrictId = districtList.get(0).sid;
				mCurrentDistrictPhone = districtList.get(0).sphone;
				// Resetting the cursor makes the guide request fetch the first page and makes its
				// handler clear the old rows.
				commitLastId = "";
				getGuideListData(mCurrentDistrictId);
				txt_country.setVisibility(View.VISIBLE);
				txt_country.setText(mCurrentDistrictName);
				reservation_service_phone
						.setText(districtList.get(0).sphone);
				districtNames = new String[districtList.size()];
				districtPhones = new String[districtList.size()];
				districtIds = new int[districtList.size()];
				for (int j = 0; j < districtList.size(); j++) {
					districtNames[j] = districtList.get(j).sname;
					districtIds[j] = districtList.get(j).sid;
					districtPhones[j] = districtList.get(j).sphone;
				}
			}
		}
	};

	// 解析数据的方法
	private Object parseJsonResult(String resultStr, Class clazz) {
		Gson gson = new Gson();
		return gson.fromJson(resultStr, clazz);
	}

	// 获取导购列表
	private void getGuideListData(int mCurrentDistrictId) {
		// The parameter shadows the field of the same name. Callers pass the current shop ID, and
		// lastid carries the paging cursor, which is empty for the first page.
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		Tools.debug("要提交的id==========>>>>>>>>>"+commitLastId);
		paramars.add(new BasicNameValuePair("lastid", commitLastId));
		paramars.add(new BasicNameValuePair("sid", mCurrentDistrictId + ""));
		paramars.add(new BasicNameValuePair("token", AppPreference
				.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData guideListData = new AsyncPostData(instance, paramars,
				getGuideListHandler, true);
		guideListData
				.execute(
						"https://api.shop.example/api/SystemContent?action=",
						"guidlist");
	}

	// 导购列表返回的message对象
	private Handler getGuideListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A response to a request made with an empty cursor is treated as the first page: old
			// rows are cleared and load-more is switched back on.
			Tools.debug("导购列表接口返回结果：：：："+msg.obj);
			if (commitLastId == "") {
				reservationList.clear();
				lv_reservation_Service.setPullLoadEnable(true);
			}
			txt_country.setVisibility(View.VISIBLE);
			String resultStr = (String) msg.obj;
			Gson gson = new Gson();
			GuideListBean guideListBean = null;
			try {
				guideListBean = gson.fromJson(resultStr, GuideListBean.class);
			} catch (Exception e) {
			}
			if (guideListBean != null) {
				if (guideListBean.content != null && !guideListBean.content.isEmpty()) {
					for (GuideListBean.AppointmentContent content : guideListBean.content) {
						reservationList.add(content);
					}
					// The threshold tests the accumulated list, not the page just received. If a
					// first page brings 5 guides and the last seID is 42, the cursor becomes "42"
					// and the next onLoadMore sends lastid=42. A first page of 3 rows switches
					// load-more off.
					if (reservationList.size() < 5) {
						lv_reservation_Service.setPullLoadEnable(false);
					} else {
						Tools.debug("zuihou的commitLastId---"+commitLastId);
						Tools.debug("因为获取到的数据不足返回的5条，所以commitLastId不赋任何值");
						commitLastId=reservationList.get(reservationList.size()-1).seID+"";
					}
				} else {
					// An empty page shows the toast and stops further paging.
					Tools.toastMsg(instance, "没有可加载的数据了");
					lv_reservation_Service.setPullLoadEnable(false);
				}

			} else {
				// A response that fails to parse empties the list rather than keeping the old
				// rows.
				reservationList.clear();
			}
			// While the shop label shows the placeholder, no guides are shown, whatever the
			// response contained.
			if ("无店铺".equals(txt_country.getText().toString())) {
				reservationList.clear();
			}
			// Every load collapses all rows and gives isShow a key for each index that getShow
			// will be asked about.
			initShow();

			
			if (adapter == null) {
				adapter = new MyListViewAdapter(instance, reservationList);
				lv_reservation_Service.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
			// 停止加载数据
			lv_reservation_Service.stopLoadMore();
		}
	};

	/**
	 * Runs in onCreate before any response has arrived, so the labels set here hold no names yet.
	 * The Handlers fill them once the data comes back.
	 */
	private void allClickListener() {
		tv_my_reservation.setOnClickListener(this);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txt_province.setOnClickListener(this);
		txt_province.setText(mCurrentProviceName);
		txt_city.setOnClickListener(this);
		txt_city.setText(mCurrentCityName);
		txt_country.setOnClickListener(this);
		txt_country.setText(mCurrentDistrictName);

	}

	// 一开始每个条目的值都为false
	private HashMap<Integer, Boolean> isShow = new HashMap<Integer, Boolean>();

	/**
	 * Marks every row from 0 to size−1 as collapsed. Entries past the new size left from a longer
	 * list remain, but they are never read.
	 */
	private void initShow() {
		for (int i = 0; i < reservationList.size(); i++) {
			isShow.put(i, false);
		}
	}

	// 当点击哪个条目时，谁就显示点击，其他条目的子项都不显示
	private boolean getShow(int pos) {
		// Unboxes the stored Boolean, so it relies on initShow or setShow having written a key for
		// pos.
		return isShow.get(pos);
	}

	/**
	 * Leaves exactly one row, pos, marked true, so opening one row's panel closes any other.
	 */
	private void setShow(int pos) {
		isShow.clear();// 首先清空全部数据
		for (int i = 0; i < reservationList.size(); i++) {
			if (pos == i) {
				isShow.put(i, true);
			} else {
				isShow.put(i, false);
			}
		}

	}

	/**
	 * Binds rows straight from reservationList, which is the same list handed to the base adapter.
	 */
	private class MyListViewAdapter extends MyBaseAdapter {

		public MyListViewAdapter(Activity ctx, List data) {
			super(ctx, data);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view;
			ViewHolder vh;
			// Standard holder reuse: a fresh row is inflated and injected once, and recycled rows
			// reuse the holder stored in the tag.
			if (convertView == null) {
				view = View.inflate(instance, R.layout.reservation_service_item,
						null);
				vh = new ViewHolder();
				ViewUtils.inject(vh, view);
				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}
			final GuideListBean.AppointmentContent content = reservationList.get(position);
			vh.tv_shopping_guide_number.setText("导购编号："
					+ content.seID);
			vh.tv_shopping_guide_name.setText("服务导购："
					+ content.seName);
			// A logged-in tap marks this row and rebinds the list. A logged-out tap only shows a
			// login reminder centred on the screen.
			vh.btn_reserve
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (AppPreference.getIsLogin(instance)) {
								setShow(position);
								notifyDataSetChanged();
							} else {
								ReminderPopWind reminder = new ReminderPopWind(
										instance, "您还未登录,请先登录");
								reminder.showAtLocation(txt_city, Gravity.CENTER,
										0, 0);
							}
						}
					});
			// 根据isShow的值来决定是否显示布局
			if (getShow(position)) {
				// The marked row toggles on the button's current text. The first tap on row 3
				// turns its label to cancel and shows the panel; a second tap, with row 3 still
				// marked, turns it back and hides the panel.
				if ("预约".equals(vh.btn_reserve.getText().toString())) {
					vh.btn_reserve.setText("取消");
					vh.ll_choose_arrive_time.setVisibility(View.VISIBLE);
				} else {
					vh.btn_reserve.setText("预约");
					vh.ll_choose_arrive_time.setVisibility(View.GONE);
				}
			} else {
				vh.btn_reserve.setText("预约");
				vh.ll_choose_arrive_time.setVisibility(View.GONE);
			}

			Tools.scaleImageWidthHeight(instance, vh.iv_shopping_guide_icon);
			// The photo URL is the host prefix followed by the guide's seImg path. The same URL is
			// passed to the full-screen viewer below.
			bitmapUtils.display(vh.iv_shopping_guide_icon,
					"http://app.shop.example" + content.seImg);

			// 图片点击事件
			vh.iv_shopping_guide_icon
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(instance,
									ImageShower.class);
							intent.putExtra("PHOTOPATH", "http://app.shop.example"
									+ content.seImg);
							startActivity(intent);
						}
					});

			// A final alias is needed so that the listeners below update the views of the row
			// being bound.
			final ViewHolder holder = vh;
			// 到达时间点击事件
			vh.et_arrive_time
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The picker starts at the current time, and the chosen milliseconds
							// are written into the field as "yyyy-MM-dd HH:mm".
							DateTimePickerDialog dialog = new DateTimePickerDialog(
									instance, System.currentTimeMillis());
							dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

								@Override
								public void OnDateTimeSet(AlertDialog dialog,
										long date) {
									holder.et_arrive_time
											.setText(getStringDate(date));
								}
							});
							dialog.show();
						}
					});

			vh.btn_commit_arrive_time
					.setOnClickListener(new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The panel is collapsed before posting. The arrival time is read from
							// the field's text at this moment.
							holder.btn_reserve.setText("预约");
							holder.ll_choose_arrive_time
									.setVisibility(View.GONE);
							commitAppointmentData(content, holder);
						}
					});

			return view;
		}
	}

	/**
	 * Posts the current shop ID, the guide's seID, the arrival-time text as typed, the token and
	 * the sign. The response goes to commitAppointmentHandler.
	 */
	private void commitAppointmentData(GuideListBean.AppointmentContent content,
			ViewHolder vh) {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("sid", mCurrentDistrictId + ""));
		paramars.add(new BasicNameValuePair("gid", content.seID + ""));

		paramars.add(new BasicNameValuePair("dttime", vh.et_arrive_time
				.getText().toString()));
		paramars.add(new BasicNameValuePair("token", AppPreference
				.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData commitAppointmentData = new AsyncPostData(instance,
				paramars, commitAppointmentHandler, true);
		commitAppointmentData.execute("https://api.shop.example/api/SystemContent?action=",
				"addappointment");
	}

	private class ViewHolder {
		@ViewInject(R.id.tv_shopping_guide_number)
		TextView tv_shopping_guide_number;
		@ViewInject(R.id.tv_shopping_guide_name)
		TextView tv_shopping_guide_name;
		@ViewInject(R.id.iv_shopping_guide_icon)
		ImageView iv_shopping_guide_icon;
		@ViewInject(R.id.btn_reserve)
		Button btn_reserve;
		@ViewInject(R.id.ll_choose_arrive_time)
		LinearLayout ll_choose_arrive_time;
		@ViewInject(R.id.et_arrive_time)
		EditText et_arrive_time;
		@ViewInject(R.id.btn_commit_arrive_time)
		Button btn_commit_arrive_time;
	}

	private Handler commitAppointmentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	/**
	 * SimpleDateFormat.format accepts a Number as epoch milliseconds and uses the default time
	 * zone; 0L, for example, formats as the epoch in that zone.
	 */
	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = formatter.format(date);
		return dateString;
	}

	/**
	 * The three selector clicks check network connectivity before opening their popup and show a
	 * toast instead when there is no connection.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_province:
			if (Tools.isNetworkConnected(instance)) {
				createProvince();
				// Only a province click clears the guide list at once; new guides come back when
				// the cascade reaches the shop level.
				reservationList.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else {
				Tools.toastMsg(instance, "请检查网络连接状况");
			}
			break;
		case R.id.txt_city:
			if (Tools.isNetworkConnected(instance)) {
				createCity();
			} else {
				Tools.toastMsg(instance, "请检查网络连接状况");
			}
			break;
		case R.id.txt_country:
			if (Tools.isNetworkConnected(instance)) {
				// The shop popup is shown whenever the shop list is non-null, including empty, in
				// which case it lists nothing.
				if (districtList != null) {
					createDistrict();
				}
			} else {
				Tools.toastMsg(instance, "请检查网络连接状况");
			}
			break;
		case R.id.tv_my_reservation://跳转到我的预约界面
			Intent intent=new Intent(instance, MyReservation.class);
			startActivity(intent);
			break;

		}
	}

	@SuppressWarnings("unused")
	private void closeInput(View v) {
		// The keyboard is hidden only while the input method reports being active.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Built once and then reused, so its list keeps the provinceNames array it was first given. A
	 * pick sets the current province and requests its cities, which cascades down to the guides.
	 */
	private void createProvince() {
		if (proPopupWindow == null) {
			View view = LayoutInflater.from(instance).inflate(R.layout.listview,
					null);
			listView = (ListView) view.findViewById(R.id.listview);
			listView.setAdapter(new SpinnerAdapter(instance, provinceNames));
			proPopupWindow = new PopupWindow(view, Tools.dip2px(instance, 80),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					mCurrentProviceName = provinceNames[position];
					mCurrentProviceId = provinceIds[position];
					getCityData(instance);
					txt_province.setText(mCurrentProviceName);
					proPopupWindow.dismiss();

				}
			});
		}
		// A background drawable is set so that touches outside the popup dismiss it. The popup is
		// 80 dp wide and drops down under the label.
		proPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		proPopupWindow.setOutsideTouchable(true);
		proPopupWindow.showAsDropDown(txt_province, 0, 0);
	}

	/**
	 * Built fresh from the current cityNames on every click. A pick requests that city's shops,
	 * which resets the shop and reloads the guide list.
	 */
	private void createCity() {
		View view = LayoutInflater.from(instance).inflate(R.layout.listview, null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(new SpinnerAdapter(instance, cityNames));// 设置数据
		// 为ListView选择某项设置监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCurrentCityName = cityNames[position];
				mCurrentCityId = cityIds[position];
				txt_city.setText(mCurrentCityName);
				getShopListData(instance);
				cityPopupWindow.dismiss();
			}
		});
		cityPopupWindow = new PopupWindow(view, Tools.dip2px(instance, 80),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);// 创建PopupWindow实例
		// 设置PopupWindow的背景
		cityPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 设置PopuWindow是否能响应外部点击事件
		cityPopupWindow.setOutsideTouchable(true);
		// 显示PopupWindow
		cityPopupWindow.showAsDropDown(txt_city, 0, 0);
	}

	/**
	 * Built fresh from districtNames, so after an empty shop response it shows an empty list. A
	 * pick reloads the guides from the first page and updates the phone and name labels.
	 */
	private void createDistrict() {
		View view = LayoutInflater.from(instance).inflate(R.layout.listview, null);
		ListView listView = (ListView) view.findViewById(R.id.listview);
		listView.setAdapter(new SpinnerAdapter(instance, districtNames));// 设置数据
		// 为ListView选择某项设置监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mCurrentDistrictName = districtNames[position];
				mCurrentDistrictId = districtIds[position];
				mCurrentDistrictPhone = districtPhones[position];
				// 切换商店后从第一页重新加载导购列表
				commitLastId = "";
				getGuideListData(mCurrentDistrictId);
				reservation_service_phone.setText(mCurrentDistrictPhone);
				txt_country.setText(mCurrentDistrictName);
				districtPopupWindow.dismiss();
			}
		});
		districtPopupWindow = new PopupWindow(view, Tools.dip2px(instance, 80),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		districtPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		districtPopupWindow.setOutsideTouchable(true);
		districtPopupWindow.showAsDropDown(txt_country, 0, 0);
	}

	/**
	 * Assigned only by createProvince; the city and shop popups use local list views.
	 */
	private ListView listView = null;

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Fetches the next page using the cursor left by the previous response, and the handler
		// appends it to the rows already shown.
		getGuideListData(mCurrentDistrictId);
	}

}
