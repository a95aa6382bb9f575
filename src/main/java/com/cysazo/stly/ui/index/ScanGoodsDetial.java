/*
 * Shows one product's detail screen: a JSON product string arrives either from the DATA extra
 * after a scan or from getDetialData through AsyncPostData, and handler parses it. handler fills
 * the price views and builds a list of distinct colors; initColorView and initDataS then pick the
 * sizes and photos for one color code, and initGoodsView rebuilds the vertical pager and its dot
 * row. The info and size popups read that shared state, and the size popup's adapter reports cart
 * additions to addHandler, which bumps the stored cart count. A draggable floating button opens
 * ServiceMain with a summary of the current product. Share outcomes come back through the
 * PlatformActionListener methods and are re-posted via UIHandler to handleMessage.
 */
package com.cysazo.stly.ui.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.cysazo.stly.Home;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.GoodsInfoPopAdapter;
import com.cysazo.stly.adapter.GoodsSizePopAdapter;
import com.cysazo.stly.adapter.MyPagerAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.asynctask.LoadImageView;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_ColorValue;
import com.cysazo.stly.bean.Bean_ColorView;
import com.cysazo.stly.bean.Bean_DetialList;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.Bean_GoodsDetial;
import com.cysazo.stly.bean.Bean_Search;
import com.cysazo.stly.bean.Bean_ShareData;
import com.cysazo.stly.bean.Bean_SizeStock;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.dialog.SharePopupWindow;
import com.cysazo.stly.problem.ServiceMain;
import com.cysazo.stly.ui.cart.ShoppingCart;
import com.cysazo.stly.ui.personal.MessageDetialActivity;
import com.cysazo.stly.view.MatrixImageView;
import com.cysazo.stly.view.VerticalSlidingView;
import com.cysazo.stly.view.VerticalViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 商品详细页面
 * 
 */
public class ScanGoodsDetial extends ActivityBasic implements
		View.OnClickListener, PlatformActionListener, Handler.Callback {
	/**
	 * Price bar that MyPagerListener hides together with the dot row when it reports the end of
	 * the pages.
	 */
	private LinearLayout bottomLayout ;
	private LinearLayout back;
	private ImageView shopCart;
	// 滑动viewpager
	private VerticalViewPager goodsPic;
	private TextView title;
	private Button btnInfo, btnAdd, btnBuy;
	private LinearLayout colorView;
	private ImageView line;
	private LinearLayout pointContenter;
	private BitmapUtils bitmapUtils;
	private TextView goodsPrice ,goodsPriceOff;
	private TextView shopCount;
	//快速定位点
	private ImageView service;
	// 屏幕宽高，用于限制悬浮按钮的拖动范围
	private int screenWith, screenHeight;
	/**
	 * pos is the index of the last tapped color tile; createSizePop caps the popup at 270dp only
	 * when sizeListCount exceeds 6, and otherwise uses WRAP_CONTENT.
	 */
	private int pos,sizeListCount = 0;
	/**
	 * Set while the floating button is dragged; on ACTION_UP a false value means the touch counts
	 * as a tap.
	 */
	private boolean isMove = false;
	// 底部popwindow
	private TextView goodsColor, goodsInfo, goodsName;
	private ListView goodsList;
	// 搜索得到的数据转换到此处
	private String keyString = "", idString = "",goodsNo = "",killId="";
	/**
	 * Order must match the position switch in createInfoPop: 0 opens sharing, and 1 to 3 open
	 * MessageDetialActivity with baoyangUrl, sizeUrl and buyGuider.
	 */
	private String[] popStrings = new String[] { "分享", "成份和保养", "尺寸指南",
			"购买指南" };
	//购买指南 
	private String buyGuider;
	private LoadImageView loadImageView;

	// 相关商品和规格
	private List<Bean_GoodsDetial.Relevance> releGoods = new ArrayList<Bean_GoodsDetial.Relevance>();
	/**
	 * Flat spec list with one entry per color and size pair, the source for both colorValues and
	 * sizeStocks.
	 */
	private List<Bean_GoodsDetial.Standard> goodsPara = new ArrayList<Bean_GoodsDetial.Standard>();
	/**
	 * All album photos, each tagged with a color_code that initDataS filters on.
	 */
	private List<Bean_GoodsDetial.Album> goodsPhoAlbums = new ArrayList<Bean_GoodsDetial.Album>();

	// 扫描二维码是获取的商品详细信息
	private boolean isScan = false;
	//是否是秒杀商品
	private String currentColorCode,currentColorValue;
	/**
	 * isSkill and isBegin come from the SKILL and ISBEGIN extras; isBegin is read only on the
	 * non-scan path, and while it is true the add button shows a toast and opens nothing.
	 */
	private boolean isSkill = false,isBegin;
	private String kefuUrl;

	// 存放标签颜色和尺码数据---获取到数据之后处理至此两个集合
	private List<Bean_ColorValue> colorValues = new ArrayList<Bean_ColorValue>();
	private List<Bean_SizeStock> sizeStocks = new ArrayList<Bean_SizeStock>();
	/**
	 * original_path values of the photos shown in the pager, so the current color's photos when
	 * specs exist, otherwise every album photo.
	 */
	private List<String> photoList = new ArrayList<String>();
	/**
	 * goodsInfoPop is built once and reused; goodsSizePop is replaced by a new window on every add
	 * tap.
	 */
	private GoodsInfoPop goodsInfoPop, goodsSizePop = null;
	// 判断是否有颜色标签
	private boolean isHasColor = false;
	private List<Bean_Search.Content> productList = new ArrayList<Bean_Search.Content>();
	private List<View> productView = new ArrayList<View>();
	/**
	 * Scratch flag of the color de-duplication loop in handler, kept as a field between
	 * iterations.
	 */
	private boolean hasValue = false;
	
	private String sizeUrl = "",baoyangUrl = "";

	/**
	 * Parses a product detail response and rebuilds the screen; called with the DATA extra from
	 * onCreate, or with AsyncPostData's result after getDetialData.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("goodsDetial===" + data);
			if (!TextUtils.isEmpty(data)) {
				Bean_GoodsDetial goodsDetial = getBeanData(data);
				if (null != goodsDetial
						&& TextUtils.equals(goodsDetial.result, "0")) {
					// Only the first productdetail entry is read, so a result of "0" is expected
					// to come with at least one entry.
					sizeUrl = goodsDetial.productdetail.get(0).chicunzhinan;
					baoyangUrl = goodsDetial.productdetail.get(0).baoyang;
					buyGuider = goodsDetial.productdetail.get(0).zhaiyao;
					idString = goodsDetial.productdetail.get(0).id + "";
					releGoods = goodsDetial.productdetail.get(0).relevance;
					goodsPara = goodsDetial.productdetail.get(0).specification;
					goodsPhoAlbums = goodsDetial.productdetail.get(0).album;
					goodsNo = goodsDetial.productdetail.get(0).goods_no;
					goodsPrice
							.setText(goodsDetial.productdetail.get(0).market_price);
					String offPrice = goodsDetial.productdetail.get(0).sell_price;
					goodsPriceOff
							.setText(offPrice);
					// An empty or "0" sell_price hides the second price and clears the
					// strike-through; otherwise both prices show and market_price is struck, e.g.
					// 299 struck beside 199.
					if(TextUtils.isEmpty(offPrice) || TextUtils.equals(offPrice, "0")){
						goodsPriceOff.setVisibility(View.GONE);
						goodsPrice.getPaint().setFlags(0);//取消设置的的划线
					}else{
						goodsPriceOff.setVisibility(View.VISIBLE);
						goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
					}
					
					// Cleared so that a reload does not append to the colors from an earlier load.
					colorValues.clear();
					
					// With specs, the photos are filtered by color inside initDataS, and the
					// return skips the album-only branch below.
					if(goodsPara.size() > 0){
						//未添加任何属性时,添加所有数据
						currentColorCode = goodsPara.get(0).color_code;
						currentColorValue = goodsPara.get(0).color_value;
						colorValues.add(new Bean_ColorValue(goodsPara.get(0).color_value, goodsPara.get(0).color_code,goodsPara.get(0).thumb_path));
						// Adds each spec whose color_value is not yet listed, comparing against
						// every kept entry; e.g. specs [red S, red M, blue S] give i=1 red
						// matching j=0 (skipped) and i=2 blue with no match (added), so the result
						// is [red, blue].
						for (int i = 1; i < goodsPara.size(); i++) {
							String currentColorValue = goodsPara.get(i).color_value;
							Bean_ColorValue colorValue = new Bean_ColorValue(goodsPara.get(i).color_value, 
									goodsPara.get(i).color_code,goodsPara.get(i).thumb_path);
							for (int j = 0; j < colorValues.size(); j++) {
								if(TextUtils.equals(currentColorValue, colorValues.get(j).getColorValue())){
									hasValue = true;
									break;
								}else{
									hasValue = false;
								}
							}
							// compare,if hasvalue,pass
							// or not add
							if (!hasValue) {
								colorValues.add(colorValue);
							}
						}
						// 属性栏目添加
						initColorView();
						// 初始化默认数据--还是第一个为默认--初始化尺寸数据，初始化图片展示集合
						initDataS(goodsPara.get(0).color_code);
						return;
					}
					
					// With no specs, every album photo is shown whatever its color_code.
					if (null != goodsPhoAlbums && goodsPhoAlbums.size() > 0) {
						photoList.clear();
						for (int i = 0; i < goodsPhoAlbums.size(); i++) {
							photoList.add(goodsPhoAlbums.get(i).original_path);
						}
						initGoodsView();
						return;
					}
				}
			} else {
					// An empty response string is reported as a network problem.
					Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}
		};
	};

	/**
	 * 数组转换成Bean
	 * 
	 * @param data
	 * @return
	 */
	private Bean_GoodsDetial getBeanData(String data) {
		// Returns Gson's result, or the freshly built empty bean when parsing throws; handler
		// checks for null and for result "0" before using it.
		Gson gson = null;
		Bean_GoodsDetial bean = new Bean_GoodsDetial();
		try {
			gson = new Gson();
			bean = gson.fromJson(data, Bean_GoodsDetial.class);
		} catch (Exception e) {

		}
		return bean;
	}

	// 初始化尺码
	protected void initDataS(String color_code) {
		// Rebuilds sizeStocks and photoList for one color code and then the pager, so it must run
		// before createSizePop reads sizeStocks.
		sizeStocks.clear();
		for (int i = 0; i < goodsPara.size(); i++) {
			if (TextUtils.equals(color_code, goodsPara.get(i).color_code)) {
				sizeStocks.add(new Bean_SizeStock(goodsPara.get(i).size_value,
						goodsPara.get(i).size_code, goodsPara.get(i).stock,
						color_code));
			}
		}
		// 根据颜色标识指定图片加入集合
		photoList.clear();
		for (int i = 0; i < goodsPhoAlbums.size(); i++) {
			if (TextUtils.equals(goodsPhoAlbums.get(i).color_code, color_code)) {
				photoList.add(goodsPhoAlbums.get(i).original_path);
			}
		}
		initGoodsView();
	}

	/**
	 * 添加相关商品
	 * 
	 * @return
	 */
	protected View initReleGoods() {
		// Builds a fresh related-products view on each call, with one tappable item per releGoods
		// entry and the images loaded from the shop host plus img_url.
		View releView = LayoutInflater.from(instance).inflate(
				R.layout.relevance_goods_view, null);
		LinearLayout content = (LinearLayout) releView
				.findViewById(R.id.ll_relevance_content);
		content.removeAllViews();
		// 放入相关商品数据
		for (int i = 0; i < releGoods.size(); i++) {
			View itemView = LayoutInflater.from(instance).inflate(
					R.layout.relevance_goods_item, null);
			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.img_relevance_photo);
			TextView textView = (TextView) itemView
					.findViewById(R.id.txt_relevance_price);
			Tools.setBitmapWithUrl(instance,
					"http://app.shop.example" + releGoods.get(i).img_url,
					imageView);
			// The price label shows a fixed prefix followed by the item index, not a price from
			// the data.
			textView.setText("暂无" + i);
			final String id = releGoods.get(i).id;
			final String title = releGoods.get(i).title;
			// Opens another copy of this activity with TITLE and ID but no SCAN extra, so that
			// copy fetches its data through getDetialData.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(instance,ScanGoodsDetial.class);
					intent.putExtra("TITLE", title);
					intent.putExtra("ID", id);
					startActivity(intent);
				}
			});
			content.addView(itemView);
		}
		return releView;
	}

	/**
	 * 初始化顶部滑动颜色选择区域
	 */
	protected void initColorView() {
		// The color row is visible only with two or more colors, but tiles are built for any
		// non-empty list; the selected tile uses 40x50dp and the others 38x45dp.
		List<Bean_ColorView> colorViews = new ArrayList<Bean_ColorView>();
		if (colorValues != null && colorValues.size() > 1) {
			colorView.setVisibility(View.VISIBLE);
			isHasColor = true;
		} else {
			isHasColor = false;
			colorView.setVisibility(View.GONE);
		}
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Tools.dip2px(instance, 40), Tools.dip2px(instance, 50));
		params.setMargins(Tools.dip2px(instance, 1),
				Tools.dip2px(instance, 1), Tools.dip2px(instance, 1),
				Tools.dip2px(instance, 1));
		final LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
				Tools.dip2px(instance, 38), Tools.dip2px(instance, 45));
			paramsL.setMargins(Tools.dip2px(instance, 1),
				Tools.dip2px(instance, 1), Tools.dip2px(instance, 1),
				Tools.dip2px(instance, 1));

		if (colorValues != null && colorValues.size() > 0) {
			colorView.removeAllViews();
			for (int i = 0; i < colorValues.size(); i++) {
				View view = LayoutInflater.from(instance).inflate(
						R.layout.color_view_item, null);
				ImageView imageView = (ImageView) view
						.findViewById(R.id.img_child);
				colorViews.add(new Bean_ColorView(i, imageView, view));
				view.findViewById(R.id.ll_parent);
				String url = "http://app.shop.example"
						+ colorValues.get(i).getImgUrl();
				imageView.setTag(url);
				// The image is loaded through LoadImageView and applied as the tile's background,
				// with the URL kept in the tag.
				Bitmap bitmap = loadImageView.loadImage(imageView, url);
				imageView.setBackgroundDrawable(Tools.bitmapToDrawble(bitmap,
						instance));
				// The index is stored as the tile's tag and read back on click to find its
				// colorValues entry.
				view.setTag(i);
				if (i == 0) {
					view.setBackgroundColor(instance.getResources().getColor(
							R.color.black));
					imageView.setLayoutParams(params);
				}
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						pos = (Integer) view.getTag();
						currentColorValue = colorValues.get(pos).getColorValue();
						Toast.makeText(instance,
								colorValues.get(pos).getColorValue(), 1500)
								.show();
						// The value from getColorName is what initDataS compares with each spec's
						// and photo's color_code.
						initDataS(colorValues.get(pos).getColorName());
						// Restyles every tile so that only the tapped one has the black background
						// and the larger size.
						for (int j = 0; j < colorValues.size(); j++) {
							Bean_ColorView bean_ColorView = colorViews.get(j);
							if (pos == j) {
								bean_ColorView.getView().setBackgroundColor(
										instance.getResources().getColor(
												R.color.black));
								bean_ColorView.getImageView().setLayoutParams(
										params);
							} else {
								bean_ColorView.getView().setBackgroundColor(
										instance.getResources().getColor(
												R.color.gray));
								bean_ColorView.getImageView().setLayoutParams(
										paramsL);
							}
						}
					}
				});
				colorView.addView(view);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run before the handler message is processed, because handler writes into
		// the views it binds; keyString is read first because initView sets the title from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detial_scan);
		ShareSDK.initSDK(this);
		// 获取搜索数据值
		keyString = getIntent().getStringExtra("TITLE");
		initView();
		isScan = getIntent().getBooleanExtra("SCAN", false);
		isSkill = getIntent().getBooleanExtra("SKILL", false);
		if (isScan) {
			// 扫描二维获取数据传入此去
			Message message = new Message();
			// Posting the scan data to handler means it is parsed on a later pass of the main
			// loop, after onCreate returns.
			message.obj = getIntent().getStringExtra("DATA");
			handler.sendMessage(message);
		} else {
			// 获取规格，图片，相关信息
			idString = getIntent().getStringExtra("ID");
			killId = getIntent().getStringExtra("KILLID");
			//检查是否秒杀专区传入的killid
			if(TextUtils.equals(killId, "-1")){
				killId = "";
			}
			isBegin = getIntent().getBooleanExtra("ISBEGIN", false);
			// 获取详细数据
			Tools.debug("id----" + idString);
			getDetialData();
		}
	}

	/**
	 * Same parse pattern as getBeanData for Bean_DetialList, returning the empty bean when Gson
	 * throws.
	 */
	private Bean_DetialList getBeanList(String data) {
		Gson gson = null;
		Bean_DetialList bean = new Bean_DetialList();
		try {
			gson = new Gson();
			bean = gson.fromJson(data, Bean_DetialList.class);
		} catch (Exception e) {

		}
		return bean;
	}

	/**
	 * 取商品详细列表
	 */
	private void getDetialData() {
		// Sends aid, sign and killid to the productsdetail action; AsyncPostData delivers the
		// response string to handler.
		List<NameValuePair> paramarDetial = new ArrayList<NameValuePair>();
		paramarDetial.add(new BasicNameValuePair("aid", idString));
		paramarDetial.add(new BasicNameValuePair("sign", Tools
				.get32MD5Str(instance)));
		paramarDetial.add(new BasicNameValuePair("killid",killId));
		AsyncPostData getDetialData = new AsyncPostData(instance,
				paramarDetial, handler, true);
		getDetialData.execute(
				"https://api.shop.example/api/Products?action=",
				"productsdetail");
	}

	/**
	 * 初始化商品图片显示
	 */
	private void initGoodsView() {
		// Builds one page per photo plus a trailing related page when releGoods is non-empty, e.g.
		// 3 photos and related items give 4 pages but 3 dots.
		List<View> viewList = new ArrayList<View>();
		int viewCount = photoList.size();
		View releView = initReleGoods();
		if(null != photoList && photoList.size() > 0){
			// The first photo of the current set, used in the img tag of the service summary.
			kefuUrl = "http://app.shop.example" + photoList.get(0);
		}
		boolean hasChild = false;
		if (null == releGoods || releGoods.size() == 0) {
			hasChild = false;
		} else {
			hasChild = true;
		}
		int wide = (int) Tools.getScreenWide(instance);
		int height = (int) (wide * 1.3);
		LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
				wide, height);
		paramsImg.setMargins(0, Tools.dip2px(instance, 60), 0,
				Tools.dip2px(instance, 60));
		// The extra iteration at i == viewCount adds the related view only when hasChild is true.
		for (int i = 0; i < viewCount + 1; i++) {
			View viewpager = LayoutInflater.from(instance).inflate(
					R.layout.goods_detial_imageview, null);
			MatrixImageView imageView = new MatrixImageView(instance);
			if (i == viewCount) {
				if (hasChild) {
					viewList.add(releView);
				}
			} else {
				String url = "http://app.shop.example"
						+ photoList.get(i);
				imageView.setTag(url);
				imageView.setBackgroundColor(getResources().getColor(R.color.white));
				bitmapUtils.display(imageView, url);
				viewList.add(imageView);
			}
		}
		// 添加图片--
		goodsPic.setAdapter(new MyPagerAdapter(instance, viewList));
		
		// One 20px dot per photo, with no dot for the related page; all are disabled and then the
		// first is enabled to mark page 0.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
		params.topMargin = 10;
		pointContenter.removeAllViews();
		// 添加点
		int relCount = viewCount;
		if (hasChild) {
			relCount = viewCount + 1;
		}
		for (int i = 0; i < viewCount; i++) {
			View view = new View(instance);
			if (i == relCount) {
				view.setBackgroundDrawable(instance.getResources().getDrawable(
						R.drawable.goods_box_style));
			} else {
				view.setBackgroundDrawable(instance.getResources().getDrawable(
						R.drawable.goods_point_style));
			}
			view.setLayoutParams(params);
			pointContenter.addView(view);
			pointContenter.getChildAt(i).setEnabled(false);
		}
		// The try covers an empty photoList, where there is no child at index 0.
		try {
			pointContenter.getChildAt(0).setEnabled(true);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the stored cart count so the badge is current after returning from the cart or
		// another screen.
		shopCount.setText(AppPreference.getShopCount(instance) + "");
	}

	private void initView() {
		bitmapUtils = new BitmapUtils(instance);
		loadImageView = new LoadImageView(instance);
		title = (TextView) findViewById(R.id.txt_title);
		title.setText(keyString);
		shopCount = (TextView) findViewById(R.id.txt_shop_count);
		shopCart = (ImageView) findViewById(R.id.img_shop_cart);
		shopCart.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);

		// Screen size in pixels, used by MyOntouchListener to keep the floating button on screen.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		screenWith = dm.widthPixels;

		colorView = (LinearLayout) findViewById(R.id.ll_color_view);
		line = (ImageView) findViewById(R.id.img_line);
		pointContenter = (LinearLayout) findViewById(R.id.ll_point_view);
		bottomLayout = (LinearLayout) findViewById(R.id.ll_price);
		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(this);
		btnInfo = (Button) findViewById(R.id.btn_goods_info);
		btnInfo.setOnClickListener(this);
		btnBuy = (Button) findViewById(R.id.btn_buy);
		btnBuy.setOnClickListener(this);
		
		goodsPriceOff = (TextView) findViewById(R.id.txt_goods_price_off);
		goodsPrice = (TextView) findViewById(R.id.txt_goods_price);

		// detial pager data
		goodsPic = (VerticalViewPager) findViewById(R.id.pager_goods_detial);
		goodsPic.setOnPageChangeListener(new MyPagerChangeListener());
		service = (ImageView) findViewById(R.id.img_service);
		// The touch listener returns false so clicks still arrive, but onClick has no case for
		// img_service, so taps are handled in ACTION_UP.
		service.setOnTouchListener(new MyOntouchListener());
		service.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back finishes the activity; the cart icon and the buy button both open ShoppingCart.
		switch (v.getId()) {
		case R.id.title_back_btn:
			instance.finish();
			break;
		case R.id.img_shop_cart:
			startActivity(new Intent(instance, ShoppingCart.class));
			break;
		// 弹出popwindow
		case R.id.btn_goods_info:
			btnInfo.setTextColor(instance.getResources().getColor(R.color.gray));
			createInfoPop();
			break;
		case R.id.btn_add:
			if(isBegin){
				Tools.toastMsg(instance, "秒杀还未开始,不能添加该商品");
				return;
			}
			// Hides the buy button, shows the size popup and grays the add button;
			// GoodsInfoPop.dismiss restores the button and hides line.
			btnBuy.setVisibility(View.GONE);
			goodsPrice.setVisibility(View.VISIBLE);
			createSizePop();
			line.setVisibility(View.VISIBLE);
			btnAdd.setTextColor(instance.getResources().getColor(R.color.gray));
			btnAdd.setBackgroundDrawable(instance.getResources().getDrawable(
					R.drawable.goods_box_gray));
			break;
		case R.id.btn_buy:
			startActivity(new Intent(instance, ShoppingCart.class));
			break;
		default:
			break;
		}
	}

	// 添加尺寸popwindow
	@SuppressLint("NewApi")
	private void createSizePop() {
		View view = LayoutInflater.from(instance).inflate(
				R.layout.goods_size_pop, null);
		ListView listView = (ListView) view.findViewById(R.id.list_size);
		view.getBackground().setAlpha(220);
		
		int height;
		if(sizeListCount > 6){
			height = Tools.dip2px(instance, 270);
		}else{
			height = LinearLayout.LayoutParams.WRAP_CONTENT;
		}
		goodsSizePop = new GoodsInfoPop(view, LinearLayout.LayoutParams.MATCH_PARENT,height, true);
		//对适配器设置数据---购物车数量,购物车按钮改动
		final GoodsSizePopAdapter sizePopAdapter = new GoodsSizePopAdapter(instance, sizeStocks,addHandler,btnAdd);
		sizePopAdapter.setKillid(killId);
		sizePopAdapter.setSkill(isSkill);
		listView.setAdapter(sizePopAdapter);
		sizePopAdapter.initShow();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				sizePopAdapter.setVisiable(position);
				sizePopAdapter.setProductid(idString);
				sizePopAdapter.setSkill(isSkill);
				sizePopAdapter.setKillid(killId);
				sizePopAdapter.notifyDataSetChanged();
			}
		});
		goodsSizePop.setBackgroundDrawable(new ColorDrawable(0));
		goodsSizePop.setOutsideTouchable(true);
		goodsSizePop.setAnimationStyle(R.style.goodsAddPop);
		// With the color row shown the popup sits 110dp above the bottom, otherwise 50dp.
		if (isHasColor) {
			goodsSizePop.showAtLocation(btnAdd, Gravity.BOTTOM, 0, Tools.dip2px(instance, 110));
		} else {
			goodsSizePop.showAtLocation(btnAdd, Gravity.BOTTOM, 0, Tools.dip2px(instance, 50));
		}
	}

	/**
	 * 底部弹出popwindow
	 */
	private void createInfoPop() {
		// Inflates and binds the popup views only on the first call, while the color, name and
		// reference texts and the item listener are set again on every show.
		if (goodsInfoPop == null) {
			View view = LayoutInflater.from(instance).inflate(
					R.layout.goods_info_pop, null);
			view.getBackground().setAlpha(220);
			// 设置颜色/名称/参考号数据
			goodsColor = (TextView) view.findViewById(R.id.txt_goods_color);
			goodsInfo = (TextView) view.findViewById(R.id.txt_goods_num);
			goodsName = (TextView) view.findViewById(R.id.txt_goods_name);
			TextPaint tp = goodsName.getPaint();
			tp.setFakeBoldText(true);
			goodsList = (ListView) view.findViewById(R.id.list_goods_info);
			goodsList.setAdapter(new GoodsInfoPopAdapter(instance, popStrings));
			goodsInfoPop = new GoodsInfoPop(view, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
		}
		goodsColor.setText(currentColorValue);
		goodsName.setText(keyString);
		goodsInfo.setText("参考号  "+goodsNo);

		goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent;
				switch (position) {
				case 0:
					// 添加分享代码
					sharePopupWindow = new SharePopupWindow(instance);
					sharePopupWindow.setPlatformActionListener(ScanGoodsDetial.this);
					Bean_ShareData shareData = new Bean_ShareData();
					shareData.setTitle("【示例商城】");
					shareData.setText("专注于男士时尚休闲服饰,引领男装发展潮流,体验式APP上线了，快来下载，开启时尚之旅吧!");
					shareData.setUrl("http://www.shop.example/app/");
					shareData.setImageUrl("https://mmbiz.qlogo.cn/mmbiz/iarZ8pwloLfbf5vLd2Mw3eTegpYwR8UVXdIgic6FK1Y5ODX18enrLiaTfPoIavV7eg8BiazZBEBwFewia7AHx1LlGug/0?wx_fmt=png");
					sharePopupWindow.initShareParams(shareData);
					sharePopupWindow.showShareWindow();
					sharePopupWindow.showAtLocation(btnAdd, Gravity.BOTTOM,Tools.dip2px(instance, 50),0);
					sharePopupWindow.showShareWindow();
					break;
				case 1:
					intent = new Intent(instance,MessageDetialActivity.class);
					intent.putExtra("TITLE", "成分和保养");
					intent.putExtra("URL", baoyangUrl);
					startActivity(intent);
					break;
				case 2:
					Intent sizeIntent = new Intent(instance,MessageDetialActivity.class);
					sizeIntent.putExtra("TITLE", "尺寸指南");
					sizeIntent.putExtra("URL", sizeUrl);
					startActivity(sizeIntent);
					break;
				case 3:
					Intent helpIntent = new Intent(instance,MessageDetialActivity.class);
					helpIntent.putExtra("TITLE", "购买指南");
					helpIntent.putExtra("URL", buyGuider);
					startActivity(helpIntent);
					break;
				default:
					break;
				}
			}
		});

		goodsInfoPop.setBackgroundDrawable(new ColorDrawable(0));
		goodsInfoPop.setOutsideTouchable(true);
		goodsInfoPop.setAnimationStyle(R.style.goodsInfoPop);
		goodsInfoPop.showAsDropDown(btnInfo, 0, Tools.dip2px(instance,5));
	}

	/**
	 * Hides the dot row and the price bar when the pages report their end, and shows them again
	 * otherwise.
	 */
	class MyPagerListener implements VerticalSlidingView.OnPageScrollListener{

		@Override
		public void isEnd(boolean isEnd) {
			if(isEnd){
				pointContenter.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
			}else{
				pointContenter.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageChanged(int position) {
			// Enables only the dot at position; a position past the photos leaves every dot
			// disabled.
			for (int i = 0; i < photoList.size(); i++) {
				if (i == position) {
					pointContenter.getChildAt(position).setEnabled(true);
				} else {
					pointContenter.getChildAt(i).setEnabled(false);
				}
			}
		}
		
	}
	
	class MyPagerChangeListener implements VerticalViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Enables the dot for the selected photo; for a photo page it calls ResetView on the pager
		 * child at that index, and the related page at which == photoList.size() gets no reset and
		 * no enabled dot.
		 */
		@Override
		public void onPageSelected(int which) {
			for (int i = 0; i < photoList.size(); i++) {
				if (i == which) {
					pointContenter.getChildAt(which).setEnabled(true);
				} else {
					pointContenter.getChildAt(i).setEnabled(false);
				}
				
				if( which <= photoList.size()){
					MatrixImageView imageView = which == photoList.size() ? null : (MatrixImageView) goodsPic.getChildAt(which);
					if(imageView!=null){
						imageView.ResetView();
					}
				}
			}
		}
	}

	/**
	 * Only resetData has a body: it takes the title and id from productList at pos, updates the
	 * title and fetches the detail again.
	 */
	class MyListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int which) {
		}
		
		/**
		 * 重置信息
		 * @param pos
		 */
		private void resetData(int pos){
			keyString = productList.get(pos).title;
			initTitleView(keyString);
			idString = productList.get(pos).id;
			// 重新加载相关信息
			getDetialData();
		}
	}

	// 服务悬浮按钮事件
	class MyOntouchListener implements View.OnTouchListener {
		/**
		 * lastX and lastY are the raw position of the previous event; preX and preY are the
		 * position of the previous move, used to spot moves that did not shift.
		 */
		private int lastX, lastY;
		private int preX,preY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Moves the view by the raw delta and clamps it to the screen, e.g. left 100,
				// width 60, screen 1080 and dx 950 give right 1110, clamped to right 1080 and left
				// 1020.
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				isMove = true;
				int top = v.getTop() + dy;
				int bottom = v.getBottom() + dy;
				int left = v.getLeft() + dx;
				int right = v.getRight() + dx;
				if (left < 0) {
					left = 0;
					right = left + v.getWidth();
				}
				if (right > screenWith) {
					right = screenWith;
					left = right - v.getWidth();
				}
				if (top < 0) {
					top = 0;
					bottom = top + v.getHeight();
				}
				if (bottom > screenHeight) {
					bottom = screenHeight;
					top = bottom - v.getHeight();
				}
				v.layout(left, top, right, bottom);
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				// A move event at the same raw position as the last one resets isMove, so a press
				// that does not shift still counts as a tap.
				if(lastX == preX && lastY == preY){
					isMove = false;
				}else{
					isMove = true;
				}
				preX = lastX;
				preY = lastY;
				break;
			case MotionEvent.ACTION_UP:
				// A tap stores a summary of keyString, currentColorValue, goodsNo and an img tag
				// with kefuUrl in AppPreference, then opens ServiceMain.
				if (!isMove) {
					// 发送商品信息到客服机
					String goodsInfo = keyString+"  颜色:"+currentColorValue+" 产品编号"+goodsNo + "<img src="+ kefuUrl + ">";
					AppPreference.setGoodsInfo(instance, goodsInfo);
					startActivity(new Intent(instance, ServiceMain.class));
				}
				// Reset on every release so the next touch starts as a tap.
				isMove = false;
				break;
			default:
				break;
			}
			return false;
		}
	}


	/**
	 * PopupWindow whose dismiss hides line and restores both buttons' colors and the add button's
	 * background; the info and size popups both use it, so closing either one restores both
	 * buttons.
	 */
	class GoodsInfoPop extends PopupWindow {
		public GoodsInfoPop() {
		}

		public GoodsInfoPop(View contentView) {
			super(contentView);
		}

		public GoodsInfoPop(View contentView, int width, int height,
				boolean focusable) {
			super(contentView, width, height, focusable);
		}

		@SuppressLint("NewApi")
		public GoodsInfoPop(Context context, AttributeSet attrs,
				int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		@Override
		public void dismiss() {
			super.dismiss();
			line.setVisibility(View.GONE);
			btnInfo.setTextColor(instance.getResources().getColor(R.color.black));
			btnAdd.setTextColor(instance.getResources().getColor(R.color.black));
			btnAdd.setBackgroundDrawable(instance.getResources().getDrawable(
					R.drawable.btn_goods_add_box));
		}
	}

	/**
	 * Handles the response string from the handler given to GoodsSizePopAdapter; on result "0" it
	 * increments the stored cart count, updates the badge and Home, shows the buy button, closes
	 * the size popup and hides the market price.
	 */
	Handler addHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("addGoods===" + data);
			if (!TextUtils.isEmpty(data)) {
				// 取消标签--弹出窗口取消显示
				Bean_GetCode getCode = new Bean_GetCode();
				getCode = getCode.jsonToBean(data);
				if (TextUtils.equals(getCode.getResult(), "0")) {
					int count = AppPreference.getShopCount(instance);
					count++;
					AppPreference.setShopCount(instance, count);
					shopCount.setText(count + "");

					Home.refreshShopCount(count);
					// 购物车数量改变
					btnBuy.setVisibility(View.VISIBLE);
					// goodsSizePop exists here because the adapter that reports to addHandler is
					// only created in createSizePop.
					if(goodsSizePop.isShowing()){
						goodsSizePop.dismiss();
					}
					goodsPrice.setVisibility(View.GONE);
				}
				// The response message is shown whether or not the result was "0".
				Tools.toastMsg(instance, getCode.getMsg());
			}
		};
	};
	
	/**
	 * Parses the same response format as handler but only stores releGoods and goodsPara, without
	 * touching any view.
	 */
	Handler scanHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("goodsDetial===" + data);
			if (!TextUtils.isEmpty(data)) {
				Bean_GoodsDetial goodsDetial = getBeanData(data);
				if (null != goodsDetial
						&& TextUtils.equals(goodsDetial.result, "0")) {
					releGoods = goodsDetial.productdetail.get(0).relevance;
					goodsPara = goodsDetial.productdetail.get(0).specification;
				}
			} else {
					Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}
		}
		
	};

	/**
	 * Set when sharing starts; handleMessage dismisses it after any share outcome.
	 */
	protected SharePopupWindow sharePopupWindow;


		@Override
		public boolean handleMessage(Message msg) {
			int what = msg.what;
			if (what == 1) {
				Toast.makeText(this, "分享失败",Toast.LENGTH_SHORT).show();
			}
			if (what == 2) {
				Tools.toastMsg(instance, "分享成功");
			}
			if (sharePopupWindow != null) {
				sharePopupWindow.dismiss();
			}
			return false;
		}

		@Override
		public void onCancel(Platform platform, int action) {
			// what 0 matches neither toast, so a cancel only closes the share popup.
			Message msg = new Message();
			msg.what = 0;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
			// The action and result map ride in arg2 and obj, but handleMessage reads only what.
			Message msg = new Message();
			msg.what = 2;
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = res;
			UIHandler.sendMessage(msg, this);
		}

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			// The Throwable is not passed on; only what 1 reaches handleMessage.
			Message msg = new Message();
			msg.what = 1;
			UIHandler.sendMessage(msg, this);
		}
	}
