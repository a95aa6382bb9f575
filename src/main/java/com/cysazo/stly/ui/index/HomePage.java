/*
 * Home screen. On creation it starts MessageService, opens StartActivity, logs in again with
 * stored credentials (or clears the stored identity), and requests both the category list and the
 * download address. Each network reply arrives as a String in msg.obj on its own Handler, which
 * parses it and either stores values in AppPreference or binds the categories to HomeListAdapter.
 * Tapping a category row opens a shop popup, opens DetialList, or expands the row and flattens its
 * subcategories into CommonUntilities.goodsClass for GoodClass to page through. Flings on the list
 * hide or show the search bar.
 */
package com.cysazo.stly.ui.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.stly.Home;
import com.cysazo.stly.R;
import com.cysazo.stly.StartActivity;
import com.cysazo.stly.adapter.HomeListAdapter;
import com.cysazo.stly.asynctask.AsyncGetData;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.Bean_GoodClassInfo;
import com.cysazo.stly.bean.Bean_HomePage;
import com.cysazo.stly.bean.Bean_LoginBean;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.dialog.ShopShowPop;
import com.cysazo.stly.service.MessageService;
import com.cysazo.stly.view.HomeListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HomePage extends ActivityBasic implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	// 首页商品列表
	private HomeListView goodsList;
	/**
	 * Created only after a successful category response, so it is null until then.
	 */
	private HomeListAdapter homeListAdapter;
	private int lastItemPosition = 0;
	private LinearLayout llSearch;

	/**
	 * Set from the "ISHOME" extra in onCreate.
	 */
	private boolean isHome = false;
	private EditText edtSearch;

	private GestureDetector gestureDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		Intent mIntent = new Intent(instance, MessageService.class);
		startService(mIntent);
		initView();
		startPage();
		isHome = getIntent().getBooleanExtra("ISHOME", false);
		// The login flag kept from the last session decides whether to log in again. Otherwise the
		// token, id and phone are blanked, so later requests carry an empty Token.
		if (AppPreference.getIsLogin(instance)) {
			userLogin();
		} else {
			AppPreference.setUserToken(instance, "");
			AppPreference.setUserId(instance, "");
			AppPreference.setUserPhone(instance, "");
		}
		getGoodsData();

		getDownUrl();
	}

	/**
	 * Parses a login reply with Gson. Any parse exception is swallowed and the freshly created
	 * empty Bean_LoginBean is returned instead.
	 */
	protected Bean_LoginBean getLogin(String data) {
		Bean_LoginBean loginBean = new Bean_LoginBean();
		try {
			Gson gson = new Gson();
			loginBean = gson.fromJson(data, Bean_LoginBean.class);

		} catch (Exception e) {

		}
		return loginBean;
	}

	/**
	 * Posts the stored token, a sign from Tools.get32MD5Str() and an empty version value; the
	 * reply goes to downHandler.
	 */
	private void getDownUrl() {
		List<NameValuePair> parpairs = new ArrayList<NameValuePair>();
		parpairs.add(new BasicNameValuePair("Token", AppPreference
				.getUserToken(instance)));
		parpairs.add(new BasicNameValuePair("sign", Tools.get32MD5Str()));
		parpairs.add(new BasicNameValuePair("version", ""));
		AsyncPostData loginPostData = new AsyncPostData(instance, parpairs,
				downHandler, false);
		// The endpoint and the action name are passed to AsyncPostData as two separate arguments.
		loginPostData.execute("https://api.shop.example/api/version?action=",
				"getVersion");
	}

	/**
	 * Logs in again with the phone and password saved in AppPreference; loginHandler receives the
	 * reply.
	 */
	private void userLogin() {
		List<NameValuePair> parpairs = new ArrayList<NameValuePair>();
		parpairs.add(new BasicNameValuePair("Phone", AppPreference
				.getUserPhone(instance)));
		parpairs.add(new BasicNameValuePair("Password", AppPreference
				.getUserPwd(instance)));
		parpairs.add(new BasicNameValuePair("sign", Tools.get32MD5Str()));
		AsyncPostData loginPostData = new AsyncPostData(instance, parpairs,
				loginHandler, false);
		loginPostData.execute("https://api.shop.example/api/account?action=",
				"log");
	}

	/**
	 * A result of "0" counts as success, and the reply's msg is then saved as the download URL. An
	 * empty or failed reply leaves the stored URL unchanged.
	 */
	Handler downHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("ulr---" + data);
			if (!TextUtils.isEmpty(data)) {
				Bean_GetCode codeBean = new Bean_GetCode();
				codeBean = codeBean.jsonToBean(data);
				if (TextUtils.equals(codeBean.getResult(), "0")) {
					AppPreference.setDownUrl(instance, codeBean.getMsg());
				}
			}
		};
	};

	/**
	 * On result "0" it copies the token and profile fields into AppPreference and pushes the cart
	 * total to Home.refreshShopCount. Any other result marks the user logged out and clears the
	 * token, while an empty reply only clears the login flag.
	 */
	Handler loginHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			if (!TextUtils.isEmpty(data)) {
				Bean_LoginBean loginBean = getLogin(data);
				if (TextUtils.equals(loginBean.result, "0")) {
					AppPreference.setIsLogin(instance, true);
					AppPreference.setUserName(instance,
							loginBean.content.name);
					AppPreference.setUserToken(instance, loginBean.Token);
					AppPreference.setIsLogin(instance, true);
					AppPreference.setUserNo(instance,
							loginBean.content.userCode);
					AppPreference.setUserLev(instance,
							loginBean.content.degree);
					AppPreference.setAmount(instance,
							loginBean.content.amount);
					AppPreference.setDisCount(instance,
							loginBean.content.discount);
					AppPreference.setIsSign(instance, loginBean.IsSign);
					AppPreference.setIsComplete(instance,
							loginBean.isUserinfoCompleted);
					Home.refreshShopCount(loginBean.totalCount);
				} else {
					AppPreference.setIsLogin(instance, false);
					AppPreference.setUserToken(instance, "");
				}
			} else {
				AppPreference.setIsLogin(instance, false);
			}
		};
	};

	/**
	 * Raw text of the last category response.
	 */
	private String data = "";
	/**
	 * Binds a new HomeListAdapter only when parsing succeeds with result "0". A parse failure
	 * yields null and keeps the current adapter, and an empty reply shows the network error toast
	 * instead.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			data = (String) msg.obj;
			Tools.debug(data);
			if (!TextUtils.isEmpty(data)) {
				homePage = new Bean_HomePage();
				homePage = getHomeData(data);
				if (homePage != null
						&& TextUtils.equals(homePage.result, "0")) {
					homeListAdapter = new HomeListAdapter(instance,
							homePage.content);
					goodsList.setAdapter(homeListAdapter);
					homeListAdapter.initShow();
				}
			} else {
				Tools.toastMsg(instance,
						getResources().getString(R.string.check_netword));
			}
		};

		// Returns null when Gson throws, which handleMessage checks for.
		private Bean_HomePage getHomeData(String data) {
			Bean_HomePage homePage = null;
			try {
				Gson gson = new Gson();
				homePage = gson.fromJson(data, Bean_HomePage.class);
			} catch (Exception e) {
			}
			return homePage;
		}

	};

	/**
	 * Unlike the other requests, this one uses the Tools.get32MD5Str(instance) overload and a GET
	 * through AsyncGetData.
	 */
	private void getGoodsData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncGetData getData = new AsyncGetData(instance, paramars, handler,
				true);
		getData.execute("https://api.shop.example/api/index?action=",
				"searchcategory");
	}

	private void startPage() {
		startActivity(new Intent(instance, StartActivity.class));
	}

	/**
	 * Set by handler and read by the row click listener and getClassInfo.
	 */
	private Bean_HomePage homePage;
	private List<Bean_HomePage.Second> parentList = new ArrayList<Bean_HomePage.Second>();
	private List<Bean_HomePage.Third> childList = new ArrayList<Bean_HomePage.Third>();
	private List<Bean_GoodClassInfo> classInfo = new ArrayList<Bean_GoodClassInfo>();

	/**
	 * Flattens the second level of category pos into the list that GoodClass pages through. A
	 * second-level entry that has children contributes each child, and one without children
	 * contributes itself. For A with children a1 and a2, and B with none, the result is [a1, a2,
	 * B]. The shared list is cleared first and is only reassigned when the category has
	 * second-level entries.
	 */
	private void getClassInfo(int pos) {
		CommonUntilities.goodsClass.clear();
		parentList = homePage.content.get(pos).item;
		if (parentList != null && parentList.size() > 0) {
			for (int i = 0; i < parentList.size(); i++) {
				if (parentList.get(i).item != null
						&& parentList.get(i).item.size() > 0) {
					List<Bean_HomePage.Third> childList = parentList.get(i).item;
					for (int j = 0; j < childList.size(); j++) {
						classInfo.add(new Bean_GoodClassInfo(
								childList.get(j).cname, childList.get(j).id));
					}
				} else {
					classInfo.add(new Bean_GoodClassInfo(
							parentList.get(i).cname, parentList.get(i).id));
				}
			}
			CommonUntilities.goodsClass = classInfo;
		}
	}

	private void initView() {
		gestureDetector = new GestureDetector(this);
		initTitleView("首页");
		View view = LayoutInflater.from(instance).inflate(
				R.layout.spinner_list_item, null);
		llSearch = (LinearLayout) findViewById(R.id.ll_search_bar);
		goodsList = (HomeListView) findViewById(R.id.list_home);
		// The header is added as not selectable, so row positions are one higher than indexes into
		// homePage.content, which is why the click handler uses position - 1.
		goodsList.addHeaderView(view, null, false);
		goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String tmpType = homePage.content.get(position - 1).type;
				String idString = homePage.content.get(position - 1).id;
				CommonUntilities.mainClass = homePage.content
						.get(position - 1).cname;
				// Type "1" rows open a ShopShowPop anchored on Home.insense instead of expanding.
				if (homePage != null && TextUtils.equals(tmpType, "1")) {
					ShopShowPop shopPop = new ShopShowPop(Home.insense, idString);
					shopPop.createPop();
				} else {
					// A row with no subcategories opens DetialList directly, but the toggle and
					// getClassInfo below still run for it.
					if ((homePage.content.get(position - 1).item) == null
							|| (homePage.content.get(position - 1).item.size() == 0)) {
						Intent intent = new Intent(instance, DetialList.class);
						intent.putExtra("TITLE",
								homePage.content.get(position - 1).cname);
						intent.putExtra("ID",
								homePage.content.get(position - 1).id);
						startActivity(intent);
					}
					// Flips the row between expanded and collapsed in the adapter, and
					// notifyDataSetChanged below redraws it.
					if (homeListAdapter.getShow(position - 1)) {
						homeListAdapter.setHide(position - 1);
					} else {
						homeListAdapter.setShow(position - 1);
					}

					getClassInfo(position - 1);
				}

				homeListAdapter.notifyDataSetChanged();
				// Scrolls the tapped row to the top of the list.
				goodsList.setSelectionFromTop(position, 0);
			}
		});

		// Routes the list's touch events through this detector so that onFling receives them.
		goodsList.setOnGestureDetector(gestureDetector);

		edtSearch = (EditText) findViewById(R.id.edt_search);

		edtSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) edtSearch
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(instance
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							String key = edtSearch.getText().toString();
							Intent intent = new Intent(instance,
									SearchResult.class);
							intent.putExtra("KEY", key);
							HomePage.this.startActivity(intent);
							// Clears the box after the search screen is launched, so it is empty
							// on return.
							edtSearch.setText("");
						}
						return false;
					}
				});
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling more than 10 px upward hides the search bar and one more than 10 px downward
		// shows it. For example, going from y 300 to y 250 gives 50, which hides the bar.
		// Returning false leaves the event unconsumed.
		if ((e1.getY() - e2.getY()) > 10 && (Math.abs(velocityY) > 0)) {
			llSearch.setVisibility(View.GONE);
		} else if ((e2.getY() - e1.getY()) > 10 && (Math.abs(velocityY) > 0)) {
			llSearch.setVisibility(View.VISIBLE);
		}
		return false;
	}

	protected void onResume() {
		super.onResume();
	};

}
