package com.cysazo.stly;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.google.gson.Gson;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.bean.ShoppingCartBean;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.dialog.QuitProgramPop;
import com.cysazo.stly.service.LocationApplication;
import com.cysazo.stly.ui.cart.ShoppingCart;
import com.cysazo.stly.ui.index.HomePage;
import com.cysazo.stly.ui.personal.PersonalCenter;
import com.cysazo.stly.ui.scan.QRCodeScan;
import com.cysazo.stly.ui.seckill.SecondKilling;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * app的主工程
 */
public class Home extends TabActivity implements View.OnClickListener {

	/**
	 * Action for location broadcasts. The receiver stores the "address" extra as the current city.
	 */
	public static String LOCATION_BCR = "location_bcr";
	private QuitProgramPop popupWindow;
	private Intent homeIntent;
	private Intent seckillIntent;
	private Intent scanIntent;
	private Intent cartIntent;
	private Intent personalIntent;
	/**
	 * tabHost, shopCount, redPoint and insense are static and set during onCreate. The static
	 * helpers below only work after initView has run, and must be called on the UI thread.
	 */
	public static TabHost tabHost;
	private static TextView shopCount;
	private LinearLayout llIndex, llSeckill, llScan, llCart, llPersonal;
	private static ImageView redPoint;
	private ImageView imgHome, imgSeckill, imgScan, imgCart, imgPersonal;
	private TextView txthome, txtSeckill, txtCart, txtPersonal;
	private BroadcastReceiver broadcastReceiver;
	public static Activity insense;
	private LocationClient mLocationClient;
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
	/**
	 * Location results are requested in gcj02 coordinates.
	 */
	private String tempcoor = "gcj02";
	private int count = 0;
	private ShoppingCartBean shoppingCartBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);
		// 地图初始化
		SDKInitializer.initialize(getApplicationContext());
		// 定位初始化
		mLocationClient = ((LocationApplication) getApplication()).mLocationClient;
		// Options must be set before start() so the first scan already uses them.
		InitLocation();
		mLocationClient.start();

		// A registration failure is only printed, and setup continues.
		try {
			registerBroadCastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Order matters: initTab uses the intents built here, and initView must set shopCount and
		// redPoint before anything touches them.
		initIntent();
		initView();
		initTab();

		insense = this;
	}

	// 获取购物车列表，计算出购物车数量
	Handler getShoppingListHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Tools.debug("购物车中商品------------>" + msg.obj);
			// A null bean or a missing cartList both count as zero. Otherwise totalCount is shown
			// and saved.
			shoppingCartBean = parseJson((String) msg.obj);
			if (shoppingCartBean != null) {
				if (shoppingCartBean.cartList == null) {
					count = 0;
				} else {
					count = shoppingCartBean.totalCount;
				}
			} else {
				count = 0;
			}

			// Concatenated to a String because setText(int) would treat the number as a resource
			// id.
			shopCount.setText(count + "");
			// 保存购物车中商品数量
			AppPreference.setShopCount(Home.this, count);
		}
	};

	private void getShoppingCartList() {
		// Posts the token and sign to the cart GetList action. The reply is delivered to
		// getShoppingListHandler.
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("token", AppPreference
				.getUserToken(this)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(this)));
		AsyncPostData obtainCartData = new AsyncPostData(this, paramars,
				getShoppingListHandler, true);
		obtainCartData
				.execute("https://api.store.example/api/shopingcart?action=",
						"GetList");
	}

	// 解析json数据
	private ShoppingCartBean parseJson(String jsonString) {
		// Gson returns null for empty input, which the handler treats as an empty cart. Malformed
		// JSON throws.
		Gson gson = new Gson();
		ShoppingCartBean shoppingCartBean = gson.fromJson(jsonString,
				ShoppingCartBean.class);
		return shoppingCartBean;
	}

	// 初始化定位参数
	private void InitLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(tempMode);
		option.setCoorType(tempcoor);
		// A 1000 ms span requests a new fix every second while the client runs.
		int span = 1000;
		option.setScanSpan(span);
		// Without this flag, results carry no address for the receiver to store.
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 刷新购物车数量
	 */
	public static void refreshShopCount(int count) {
		// Same String conversion as in the handler. shopCount must already be set by initView.
		shopCount.setText(count + "");
	}

	/**
	 * 注册广播监听器
	 * 
	 * @throws Exception
	 */
	private void registerBroadCastReceiver() throws Exception {
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				/** 接收定位消息 */
				String address = intent.getStringExtra("address");
				// 当前定位城市
				AppPreference.setLocationCity(Home.this, address);
			}
		};
		IntentFilter intentToReceiveFilter = new IntentFilter();
		intentToReceiveFilter.addAction(LOCATION_BCR);
		registerReceiver(broadcastReceiver, intentToReceiveFilter);
	}

	/**
	 * 初始化5个Intent
	 */
	private void initIntent() {
		homeIntent = new Intent(this, HomePage.class);
		homeIntent.putExtra("ISHOME", true);
		seckillIntent = new Intent(this, SecondKilling.class);
		scanIntent = new Intent(this, QRCodeScan.class);
		cartIntent = new Intent(this, ShoppingCart.class);
		personalIntent = new Intent(this, PersonalCenter.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call made in onCreate.
		unregisterReceiver(broadcastReceiver);
	}

	/**
	 * 初始化tab
	 */
	private void initTab() {
		// Tabs get empty indicators because the bottom LinearLayouts drive switching. The tags in
		// onClick must match these exactly.
		tabHost = getTabHost();

		// 新建5个tab
		tabHost.addTab(tabHost.newTabSpec("Index").setContent(homeIntent)
				.setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("Seckill").setContent(seckillIntent)
				.setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("Scan").setContent(scanIntent)
				.setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("Cart").setContent(cartIntent)
				.setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("Personal")
				.setContent(personalIntent).setIndicator(""));

		// 设置默认的tab
		tabHost.setCurrentTabByTag("Index");

	}

	@Override
	protected void onResume() {
		// The dot is visible exactly when getIsRead returns true, and this is rechecked on every
		// resume.
		super.onResume();
		// 设置我是否有未读消息的红点
		if (AppPreference.getIsRead(this))
			redPoint.setVisibility(View.VISIBLE);
		else
			redPoint.setVisibility(View.GONE);
	}

	private void initView() {
		redPoint = (ImageView) findViewById(R.id.img_red_point);
		llIndex = (LinearLayout) findViewById(R.id.ll_index);
		llIndex.setOnClickListener(this);
		llSeckill = (LinearLayout) findViewById(R.id.ll_seckill);
		llSeckill.setOnClickListener(this);
		llScan = (LinearLayout) findViewById(R.id.ll_scan);
		llScan.setOnClickListener(this);
		llCart = (LinearLayout) findViewById(R.id.ll_cart);
		llCart.setOnClickListener(this);
		llPersonal = (LinearLayout) findViewById(R.id.ll_personal);
		llPersonal.setOnClickListener(this);

		imgCart = (ImageView) findViewById(R.id.img_cart);
		imgHome = (ImageView) findViewById(R.id.img_index);
		imgPersonal = (ImageView) findViewById(R.id.img_personal);
		imgScan = (ImageView) findViewById(R.id.img_scan);
		imgSeckill = (ImageView) findViewById(R.id.img_seckill);

		txtCart = (TextView) findViewById(R.id.txt_cart);
		txthome = (TextView) findViewById(R.id.txt_index);
		txtPersonal = (TextView) findViewById(R.id.txt_personal);
		txtSeckill = (TextView) findViewById(R.id.txt_seckill);

		shopCount = (TextView) findViewById(R.id.txt_shop_count);
		// A logged-out user always sees 0. Otherwise the label keeps its current text until the
		// count is refreshed.
		if (!AppPreference.getIsLogin(this)) {
			shopCount.setText("0");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_index:
			tabHost.setCurrentTabByTag("Index");
			indexCliced();
			break;

		case R.id.ll_seckill:
			tabHost.setCurrentTabByTag("Seckill");
			seckillClicked();
			break;

		case R.id.ll_scan:
			tabHost.setCurrentTabByTag("Scan");
			scanClicked();
			break;

		case R.id.ll_cart:
			tabHost.setCurrentTabByTag("Cart");
			cartClicked();
			break;

		case R.id.ll_personal:
			tabHost.setCurrentTabByTag("Personal");
			personalClicked();
			break;

		default:
			break;
		}

		// Runs after any click, including ids not matched above.
		Tools.closeInput(v, this);
	}

	/**
	 * Each *Clicked method sets one tab's icon and label to the selected style and all others to
	 * gray. Scan has no label, so scanClicked grays all four texts.
	 */
	private void personalClicked() {
		txtCart.setTextColor(getResources().getColor(R.color.gray));
		txthome.setTextColor(getResources().getColor(R.color.gray));
		txtPersonal.setTextColor(getResources().getColor(R.color.black));
		txtSeckill.setTextColor(getResources().getColor(R.color.gray));

		imgCart.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_shop_cart_gray_small));
		imgHome.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_home_gray));
		imgPersonal.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_personal_black));
		imgScan.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_scan_gray));
		imgSeckill.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_seckill_gray));
	}

	private void cartClicked() {
		txtCart.setTextColor(getResources().getColor(R.color.black));
		txthome.setTextColor(getResources().getColor(R.color.gray));
		txtPersonal.setTextColor(getResources().getColor(R.color.gray));
		txtSeckill.setTextColor(getResources().getColor(R.color.gray));

		imgCart.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_shop_cart_small));
		imgHome.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_home_gray));
		imgPersonal.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_personal_gray));
		imgScan.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_scan_gray));
		imgSeckill.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_seckill_gray));
	}

	private void scanClicked() {
		txtCart.setTextColor(getResources().getColor(R.color.gray));
		txthome.setTextColor(getResources().getColor(R.color.gray));
		txtPersonal.setTextColor(getResources().getColor(R.color.gray));
		txtSeckill.setTextColor(getResources().getColor(R.color.gray));

		imgCart.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_shop_cart_gray_small));
		imgHome.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_home_gray));
		imgPersonal.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_personal_gray));
		imgScan.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_scan_black));
		imgSeckill.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_seckill_gray));
	}

	private void seckillClicked() {
		txtCart.setTextColor(getResources().getColor(R.color.gray));
		txthome.setTextColor(getResources().getColor(R.color.gray));
		txtPersonal.setTextColor(getResources().getColor(R.color.gray));
		txtSeckill.setTextColor(getResources().getColor(R.color.black));

		imgCart.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_shop_cart_gray_small));
		imgHome.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_home_gray));
		imgPersonal.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_personal_gray));
		imgScan.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_scan_gray));
		imgSeckill.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_seckill_black));
	}

	private void indexCliced() {
		txtCart.setTextColor(getResources().getColor(R.color.gray));
		txthome.setTextColor(getResources().getColor(R.color.black));
		txtPersonal.setTextColor(getResources().getColor(R.color.gray));
		txtSeckill.setTextColor(getResources().getColor(R.color.gray));

		imgCart.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_shop_cart_gray_small));
		imgHome.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_home_black));
		imgPersonal.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_personal_gray));
		imgScan.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_scan_gray));
		imgSeckill.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_seckill_gray));
	}

	/**
	 * 设置有未读信息时的红点
	 */
	public static void setRedPoint() {
		// Only ever shows the dot; onResume is what hides it again.
		redPoint.setVisibility(View.VISIBLE);
	}

	/**
	 * 重写退出app
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key down toggles the quit prompt: it dismisses a showing one, otherwise creates a
		// new one. The event is consumed, so the activity does not finish here.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
			else {
				popupWindow = new QuitProgramPop(this, "确定要退出程序吗?");
				// txtCart only supplies the window to attach to; the popup is centered.
				popupWindow.showAtLocation(txtCart, Gravity.CENTER, 0, 0);
			}

			return true;
		}

		return super.dispatchKeyEvent(event);
	}

}
