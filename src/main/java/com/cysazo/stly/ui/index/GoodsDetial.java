/*
 * Product detail screen: a horizontal ViewPager holds one page per product, and each page holds a
 * vertical pager of that product's photos for the chosen colour, plus a related-goods page at the
 * end. onCreate reads the product list from the intent (either a JSON list or parallel id/title
 * lists), builds the empty pages, and posts a detail request for the current id. The reply arrives
 * in handler, which stores prices, specification rows and albums, then builds the colour bar
 * (initColorView), filters sizes and photos (initDataS) and fills the current vertical pager
 * (initGoodsView). Swiping to another product resets idString and detialPos and requests details
 * again. Popups offer size choice and info; add-to-cart replies update the stored cart count, and
 * a draggable icon opens customer chat.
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
import android.os.Handler.Callback;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.cysazo.stly.adapter.ViewPagerAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.asynctask.LoadImageView;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_ColorValue;
import com.cysazo.stly.bean.Bean_ColorView;
import com.cysazo.stly.bean.Bean_DetialList;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.Bean_GoodsDetial;
import com.cysazo.stly.bean.Bean_GoodsDetial.Album;
import com.cysazo.stly.bean.Bean_GoodsDetial.Relevance;
import com.cysazo.stly.bean.Bean_GoodsDetial.Standard;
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
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 商品介绍页面
 */
public class GoodsDetial extends ActivityBasic implements OnClickListener,
		PlatformActionListener, Callback {

	private LinearLayout bottomLayout;// 底部购买、收藏、加入购物车
	private ListView goodsList;// 列表展示关于商品的相关信息
	private ViewPager viewPager;// 用于展示商品图片的控件
	private LinearLayout back;// 返回操作
	private ImageView service;// 客服，可拖动
	private ViewPagerAdapter pagerAdapter;
	private TextView goodsColor;
	private TextView goodsInfo;
	private TextView title;// 抬头：商品描述
	private TextView shopCount;// 商品数量
	private TextView goodsName;
	private ImageView shopCart;// 购物车
	private Button btnAdd;
	private Button btnBuy;
	private Button btnInfo;
	private VerticalViewPager directionalViewPager;
	private TextView goodsPriceOff;
	private TextView goodsPrice;
	private LinearLayout pointContenter;

	private MyPagerListener myPagerListener;// 滑动操作
	private LoadImageView loadImageView;// 图片加载
	/**
	 * Index of the last tapped colour swatch, taken from the swatch view's tag.
	 */
	private int pos;// 颜色选择，组件position
	private int screenWith;// 屏幕宽度
	private int screenHeight;// 屏幕高度

	/**
	 * Of these, only sizeListCount is read in the shown code, by createSizePop, where it caps the
	 * popup height above six rows.
	 */
	private int prePos = 0, aftPos = 0, listCount = 0, sizeListCount = 0;
	private boolean isShowing = false;
	private boolean isMove = false;
	private String keyString = "";
	private String idString = "";
	private String pCode = "";

	private String goodsNo = "";// 商品编号，客服对话

	private LinearLayout colorView;// 颜色列表，父视图
	private BitmapUtils bitmapUtils;
	private String killId = "";

	/**
	 * 分享、成份和保养、尺寸指南、购买指南
	 */
	private String[] popStrings = { "分享", "成份和保养", "尺寸指南", "购买指南" };
	private boolean mChildIsBeingDragged = false;
	private String buyGuider;
	/**
	 * These three lists are replaced wholesale by the detail reply in handler, not appended to.
	 */
	private List<Relevance> releGoods = new ArrayList<Bean_GoodsDetial.Relevance>();// 相关商品
	private List<Standard> goodsPara = new ArrayList<Bean_GoodsDetial.Standard>();
	private List<Album> goodsPhoAlbums = new ArrayList<Bean_GoodsDetial.Album>();
	private boolean isScan = false;
	private String kefuUrl;
	private boolean isSkill = false;
	private List<Bean_ColorValue> colorValues = new ArrayList<Bean_ColorValue>();
	private List<Bean_SizeStock> sizeStocks = new ArrayList<Bean_SizeStock>();
	private String currentColorCode;
	private String currentColorValue;
	/**
	 * Album paths of the selected colour only; its size sets the number of photo pages and
	 * indicator dots.
	 */
	private List<String> photoList = new ArrayList<String>();
	private GoodsInfoPop goodsSizePop = null;
	private GoodsInfoPop goodsInfoPop;

	private boolean isHasColor = false;// 颜色列表为空（只有一个颜色），则为false
	private List<Bean_DetialList.productList> productList = new ArrayList<Bean_DetialList.productList>();
	private List<View> productView = new ArrayList<View>();
	/**
	 * Maps a product index to the vertical pager inside that product's page; initGoodsView looks
	 * it up with detialPos.
	 */
	private Map<Integer, View> goodsMap = new HashMap<Integer, View>();
	/**
	 * Filled with 0 for each colour index in initColorView.
	 */
	private Map<Integer, Integer> pointMap = new HashMap<Integer, Integer>();
	/**
	 * Index of the product currently shown in the horizontal pager; starts from the POS extra and
	 * is updated on each swipe.
	 */
	private int detialPos;
	private String sizeIdString = "";
	private ImageView line;
	/**
	 * Scratch flag for the colour de-duplication loop in handler; only meaningful right after that
	 * loop.
	 */
	private boolean hasValue = false;

	private int goodsCount = 0;
	private ArrayList<String> idArrayList = new ArrayList<String>();
	private ArrayList<String> titleArrayList = new ArrayList<String>();
	private int currentPos = 0;// 记住当前垂直pager的位置
	/**
	 * True when opened from a related-goods tap; then ids and titles come from IDLIST/TITLELIST
	 * instead of the LIST JSON.
	 */
	private boolean isRele = false;

	private String baoYangString = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detial);
		// Initialised here so the share popup created later from the info popup can use the SDK.
		ShareSDK.initSDK(this);
		keyString = this.getIntent().getStringExtra("TITLE");
		detialPos = this.getIntent().getIntExtra("POS", 0);
		isRele = getIntent().getBooleanExtra("ISREL", false);

		// Must run first: it creates pagerAdapter, viewPager and the views that initProductViews
		// and the reply handler use.
		initView();

		// goodsCount decides how many horizontal pages are built, so it comes from whichever list
		// source applies.
		if (!isRele) {
			String data = this.getIntent().getStringExtra("LIST");
			getProductList(data);
			goodsCount = productList.size();
		} else {
			idArrayList = this.getIntent().getStringArrayListExtra("IDLIST");
			titleArrayList = this.getIntent().getStringArrayListExtra(
					"TITLELIST");
			goodsCount = idArrayList.size();
		}
		// A failure here leaves the horizontal pager empty but the detail request is still sent.
		try {
			initProductViews();// 初始化productDetial
		} catch (Exception e) {
			e.printStackTrace();
		}

		// idString is read just before the request because getDetialData sends it as the aid
		// parameter.
		idString = this.getIntent().getStringExtra("ID");
		getDetialData();// 获取产品详情数据

	}

	/**
	 * 为每个商品创建一个垂直pager页面
	 */
	private void initProductViews() {
		// One inflated page per product; the vertical pager inside is remembered in goodsMap so
		// the reply for that product can fill it later.
		for (int i = 0; i < goodsCount; i++) {
			View view = LayoutInflater.from(instance).inflate(
					R.layout.goods_detial_verticalview, null);
			VerticalViewPager goodsPic = (VerticalViewPager) view
					.findViewById(R.id.pager_goods_detial);
			goodsMap.put(i, goodsPic);
			productView.add(view);
		}
		// pagerAdapter wraps the productView list created in initView, so it must be told the list
		// grew before being attached.
		pagerAdapter.notifyDataSetChanged();
		viewPager.setAdapter(pagerAdapter);
		// Repeated here because the call in initView ran before any adapter was set.
		viewPager.setCurrentItem(detialPos);
	}

	/**
	 * 解析获取到的json数据，得到相关商品列表，商品信息，商品图片
	 * 
	 * @param json
	 * @return
	 */
	private Bean_GoodsDetial getBeanData(String json) {
		// If parsing throws, the empty bean created here is returned instead.
		Bean_GoodsDetial bean_GoodsDetial = new Bean_GoodsDetial();
		try {
			Gson gson = new Gson();
			bean_GoodsDetial = gson.fromJson(json, Bean_GoodsDetial.class);
		} catch (Exception e) {
		}
		return bean_GoodsDetial;

	}

	/**
	 * 获取关于尺寸的信息
	 * 
	 * @param color_code
	 */
	protected void initDataS(String color_code) {

		// Builds one size entry per specification row whose color_code matches; e.g. rows
		// (red,S),(red,M),(blue,S) with "red" give two entries S and M.
		sizeStocks.clear();
		for (int i = 0; i < goodsPara.size(); i++) {
			if (TextUtils.equals(color_code, goodsPara.get(i).color_code)) {
				sizeStocks
						.add(new Bean_SizeStock(goodsPara.get(i).size_value,
								goodsPara.get(i).size_code,
								goodsPara.get(i).stock, color_code));

			}
		}

		// Photos are filtered by the same colour code, so switching colour changes the pictures as
		// well as the sizes.
		photoList.clear();
		for (int i = 0; i < goodsPhoAlbums.size(); i++) {
			if (TextUtils.equals(goodsPhoAlbums.get(i).color_code, color_code)) {
				photoList.add(goodsPhoAlbums.get(i).original_path);
			}
		}

		// Rebuilds the current vertical pager from the new photoList.
		try {
			initGoodsView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取相关推荐商品ID，从而得到商品
	 */
	protected View initReleGoods() {

		// The full id and title lists are passed on every tap so the opened screen can swipe
		// across all related goods.
		final ArrayList<String> idList = new ArrayList<String>();
		final ArrayList<String> titleList = new ArrayList<String>();

		View releView = LayoutInflater.from(instance).inflate(
				R.layout.relevance_goods_view, null);
		LinearLayout content = (LinearLayout) releView
				.findViewById(R.id.ll_relevance_content);

		content.removeAllViews();

		for (int i = 0; i < releGoods.size(); i++) {
			idList.add(releGoods.get(i).id);
			titleList.add(releGoods.get(i).title);

			final View itemView = LayoutInflater.from(instance).inflate(
					R.layout.relevance_goods_item, null);
			final ImageView imageView = (ImageView) itemView
					.findViewById(R.id.img_relevance_photo);
			final TextView textView = (TextView) itemView
					.findViewById(R.id.txt_relevance_price);

			// Thumbnail paths in the reply are relative and get the host prefix prepended.
			bitmapUtils.display(imageView, "http://app.store.example"
					+ releGoods.get(i).img_url);
			// The tag carries the loop index into the click listener, since the listener is
			// created per item.
			itemView.setTag(i);

			textView.setText("暂无" + i);

			// Tapping item 2 of 5 opens a new GoodsDetial with POS 2 and ISREL true; its onCreate
			// then builds five horizontal pages from IDLIST.
			itemView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int pos = (Integer) itemView.getTag();

					Intent intent = new Intent(instance, GoodsDetial.class);
					intent.putExtra("TITLE", releGoods.get(pos).title);
					intent.putExtra("ID", releGoods.get(pos).id);
					intent.putStringArrayListExtra("IDLIST", idList);
					intent.putStringArrayListExtra("TITLELIST", titleList);
					intent.putExtra("POS", pos);
					intent.putExtra("ISREL", true);
					startActivity(intent);

				}
			});

			content.addView(itemView);
		}

		return releView;

	}

	/**
	 * 获取颜色数组
	 */
	protected void initColorView() {
		// Holds each swatch's view and image so a click can restyle every swatch, not just the
		// tapped one.
		final List<Bean_ColorView> colorViews = new ArrayList<Bean_ColorView>();// 临时存储组件
		// The bar is shown only with two or more colours; isHasColor then raises the size popup
		// from 50dp to 110dp above the bottom.
		if (colorValues != null && colorValues.size() > 1) {
			colorView.setVisibility(View.VISIBLE);
			isHasColor = true;
		} else {
			isHasColor = false;
			colorView.setVisibility(View.GONE);
		}
		// Selected swatch image is 40x50dp; unselected swatches use paramsL at 38x45dp, so the
		// selected one appears larger.
		int width = 40;
		int heigth = 50;

		int margin = 1;

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				Tools.dip2px(instance, width), Tools.dip2px(instance, heigth));
		params.setMargins(Tools.dip2px(instance, margin),
				Tools.dip2px(instance, margin),
				Tools.dip2px(instance, margin),
				Tools.dip2px(instance, margin));

		final LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(
				Tools.dip2px(instance, width - 2), Tools.dip2px(instance, 45));
		paramsL.setMargins(Tools.dip2px(instance, margin),
				Tools.dip2px(instance, margin),
				Tools.dip2px(instance, margin),
				Tools.dip2px(instance, margin));

		if (colorValues != null && colorValues.size() > 0) {
			colorView.removeAllViews();

			for (int i = 0; i < colorValues.size(); i++) {
				// Each rebuild resets the entry for every colour index to 0.
				pointMap.put(i, 0);
				final View view = LayoutInflater.from(instance).inflate(
						R.layout.color_view_item, null);

				ImageView imageView = (ImageView) view
						.findViewById(R.id.img_child);
				colorViews.add(new Bean_ColorView(i, imageView, view));

				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.ll_parent);

				String url = "http://app.store.example"
						+ colorValues.get(i).getImgUrl();

				Tools.debug("=========url===" + url);

				// The URL is set as the tag before loading, presumably for the loader to match the
				// image to its view.
				imageView.setTag(url);

				Bitmap bitmap = loadImageView.loadImage(imageView, url);

				imageView.setBackgroundDrawable(Tools.bitmapToDrawble(bitmap,
						instance));
				view.setTag(i);

				// The first swatch starts selected, matching handler's call to initDataS with the
				// first specification row's colour.
				if (i == 0) {
					view.setBackgroundColor(instance.getResources().getColor(
							R.color.black));
					imageView.setLayoutParams(params);
				}

				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The tag, not a captured loop variable, identifies which colour was
						// tapped.
						pos = (Integer) view.getTag();// 获取当前view的pos

						currentColorValue = colorValues.get(pos)
								.getColorValue();
						Toast.makeText(instance, currentColorValue, 1500)
								.show();
						initDataS(colorValues.get(pos).getColorName());

						// Every swatch is restyled: black background and large size for the tapped
						// index, gray and smaller for the rest.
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
												R.color.gray));// gray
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

	private void getProductList(String data) {
		// An empty LIST extra leaves productList as the initial empty list, so no horizontal pages
		// are built.
		if (!TextUtils.isEmpty(data)) {
			Bean_DetialList bDetialList = getBeanList(data);
			if (bDetialList != null) {
				productList = bDetialList.productslist;
			}
		}
	}

	private Bean_DetialList getBeanList(String json) {
		Bean_DetialList bean_DetialList = new Bean_DetialList();
		try {
			Gson gson = new Gson();
			bean_DetialList = gson.fromJson(json, Bean_DetialList.class);
		} catch (Exception e) {
		}
		return bean_DetialList;
	}

	/**
	 * 请求商品详情
	 */
	private void getDetialData() {
		// The request sends the product id plus a signature string computed by Tools.get32MD5Str.
		List<NameValuePair> paramarDetial = new ArrayList<NameValuePair>();
		paramarDetial.add(new BasicNameValuePair("aid", idString));
		paramarDetial.add(new BasicNameValuePair("sign", Tools
				.get32MD5Str(instance)));
		// handler is passed in, and its handleMessage reads the reply as the message's string obj.
		AsyncPostData getDetialData = new AsyncPostData(instance,
				paramarDetial, handler, true);
		getDetialData.execute(
				"https://api.store.example/api/Products?action=",
				"productsdetail");
	}

	@SuppressLint("NewApi")
	private void initGoodsView() throws Exception {

		final List<View> viewList = new ArrayList<View>();
		BitmapUtils bitmapUtils = new BitmapUtils(instance);

		// Uses detialPos, so the reply fills whichever product page was current when the reply
		// arrived.
		directionalViewPager = (VerticalViewPager) goodsMap.get(detialPos);// 获取当前页面显示的viewpager

		// True only when the reply listed at least one related good; decides the extra last page
		// and the box-shaped dot.
		final boolean hasChild = releGoods == null || releGoods.size() == 0 ? false
				: true;

		directionalViewPager
				.setOnPageChangeListener(new VerticalPageListener());

		// The first photo of the chosen colour becomes the image sent in the chat message from the
		// service icon.
		if (photoList != null && photoList.size() > 0) {
			kefuUrl = "http://app.store.example" + photoList.get(0);
		}

		int count = photoList.size();

		View releView = initReleGoods();

		// Height is 1.3 times the screen width, e.g. 1080px wide gives 1404px.
		int wide = (int) Tools.getScreenWide(instance);
		int height = (int) (wide * 1.3);

		LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
				wide, height);
		paramsImg.setMargins(0, Tools.dip2px(instance, 60), 0,
				Tools.dip2px(instance, 60));

		// Runs one extra iteration for the related-goods slot; that slot adds a page only when
		// hasChild is true.
		for (int i = 0; i < count + 1; i++) {
			View v = LayoutInflater.from(instance).inflate(
					R.layout.goods_detial_imageview, null);
			MatrixImageView imageView = new MatrixImageView(instance);

			// The last index is reserved for the related-goods view, so photos occupy indices 0 to
			// count-1.
			if (i == count) {// 最后一页为相关商品
				if (hasChild) {
					viewList.add(releView);
				}
			} else {
				String url = "http://app.store.example" + photoList.get(i);
				imageView.setTag(url);
				imageView.setBackgroundColor(getResources()
						.getColor(R.color.white));
				bitmapUtils.display(imageView, url);
				imageView.ResetView();
				viewList.add(imageView);
			}
		}

		// A new adapter each time replaces any pages left from a previous colour.
		directionalViewPager.setAdapter(new MyPagerAdapter(instance, viewList));

		// Indicator dots are 20x20 pixels, not dp, with a 10px top margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
		params.topMargin = 10;
		pointContenter.removeAllViews();

		// With 3 photos and related goods there are 4 indicators; index 3 uses the box drawable,
		// indices 0 to 2 use the point drawable.
		int relCount = count;

		if (hasChild) {
			relCount += 1;
		}

		// All indicators start disabled; the enabled state marks the current page.
		for (int i = 0; i < relCount; i++) {

			View view = new View(instance);
			if (i == count) {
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

		// getChildAt(0) is null when there are no photos and no related goods, so the resulting
		// exception is swallowed.
		try {
			pointContenter.getChildAt(0).setEnabled(true);
		} catch (Exception e) {

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so a cart count changed in another screen is shown.
		shopCount.setText(AppPreference.getShopCount(instance) + "");
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// The adapter keeps the productView list itself, which initProductViews fills afterwards.
		pagerAdapter = new ViewPagerAdapter(productView);
		loadImageView = new LoadImageView(instance);
		bitmapUtils = new BitmapUtils(instance);
		myPagerListener = new MyPagerListener();

		title = (TextView) findViewById(R.id.txt_title);
		title.setText(keyString);

		shopCount = (TextView) findViewById(R.id.txt_shop_count);
		shopCart = (ImageView) findViewById(R.id.img_shop_cart);
		shopCart.setOnClickListener(this);

		back = (LinearLayout) findViewById(R.id.title_back_btn);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		// Screen size in pixels bounds the service icon's drag in MyOntouchListener.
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

		viewPager = (ViewPager) findViewById(R.id.vp_goods_detial);
		viewPager.setOnPageChangeListener(new MyListener());
		// No adapter is attached yet at this point; initProductViews repeats the call once one is.
		viewPager.setCurrentItem(detialPos);

		service = (ImageView) findViewById(R.id.img_service);
		// Taps on this icon are handled by the touch listener on ACTION_UP; onClick has no case
		// for it.
		service.setOnTouchListener(new MyOntouchListener());
		service.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the cart icon and the buy button open the cart screen.
		case R.id.img_shop_cart:
			startActivity(new Intent(instance, ShoppingCart.class));
			break;
		case R.id.btn_goods_info:
			btnInfo.setTextColor(instance.getResources().getColor(R.color.gray));
			createInfoPop();

			break;
		// Swaps the buy button for the market price and greys the add button; GoodsInfoPop.dismiss
		// restores the button styles when the popup closes.
		case R.id.btn_add:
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

	/**
	 * 尺寸信息
	 */
	@SuppressLint("NewApi")
	private void createSizePop() {
		View view = LayoutInflater.from(instance).inflate(
				R.layout.goods_size_pop, null);
		ListView listView = (ListView) view.findViewById(R.id.list_size);
		// 220 of 255 alpha makes the popup background slightly see-through.
		view.getBackground().setAlpha(220);

		// Past six rows the height is capped at 6 x 45dp = 270dp so the list scrolls.
		int height = LayoutParams.WRAP_CONTENT;

		if (sizeListCount > 6)
			height = Tools.dip2px(instance, 45 * 6);// 270;

		// A new popup and adapter are built on every add tap, so the size list always reflects the
		// current colour's sizeStocks.
		goodsSizePop = new GoodsInfoPop(view, LayoutParams.MATCH_PARENT,
				height, true);
		// The adapter gets addHandler, whose handleMessage receives the add-to-cart reply.
		final GoodsSizePopAdapter sizePopAdapter = new GoodsSizePopAdapter(
				instance, sizeStocks, addHandler, btnAdd);
		sizePopAdapter.setSkill(false);
		sizePopAdapter.setKillid("");
		listView.setAdapter(sizePopAdapter);

		sizePopAdapter.setSkill(false);

		sizePopAdapter.initShow();

		// Choosing a row marks it and hands the adapter the product id and flash-sale flags it
		// needs for the add request.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				sizePopAdapter.setVisiable(position);
				sizePopAdapter.setProductid(idString);
				sizePopAdapter.setSkill(isSkill);
				sizePopAdapter.setKillid(killId);

				sizePopAdapter.notifyDataSetChanged();
			}
		});

		// A non-null background plus outside-touchable lets a tap outside close the popup, which
		// runs the overridden dismiss.
		goodsSizePop.setBackgroundDrawable(new ColorDrawable(0));
		// 设置PopupWindow外部区域是否可触摸
		goodsSizePop.setOutsideTouchable(true);
		goodsSizePop.setAnimationStyle(R.style.goodsAddPop);
		// The popup sits higher when the colour bar is visible so it does not cover the swatches.
		if (isHasColor) {
			goodsSizePop.showAtLocation(btnAdd, Gravity.BOTTOM, 0,
					Tools.dip2px(instance, 110));
		} else {
			goodsSizePop.showAtLocation(btnAdd, Gravity.BOTTOM, 0,
					Tools.dip2px(instance, 50));

		}
	}

	private void createInfoPop() {
		// The info popup and its views are created once and reused; only their texts are refreshed
		// on each open.
		if (goodsInfoPop == null) {
			View view = LayoutInflater.from(instance).inflate(
					R.layout.goods_info_pop, null);
			view.getBackground().setAlpha(220);
			goodsColor = (TextView) view.findViewById(R.id.txt_goods_color);
			goodsInfo = (TextView) view.findViewById(R.id.txt_goods_num);
			goodsName = (TextView) view.findViewById(R.id.txt_goods_name);
			TextPaint tp = goodsName.getPaint();
			tp.setFakeBoldText(true);
			goodsList = (ListView) view.findViewById(R.id.list_goods_info);
			goodsList.setAdapter(new GoodsInfoPopAdapter(instance, popStrings));
			goodsInfoPop = new GoodsInfoPop(view, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, true);
		}
		// Shows the colour, name and reference number current at the moment of opening.
		goodsColor.setText(currentColorValue);
		goodsName.setText(keyString);
		goodsInfo.setText("参考号  " + goodsNo);

		// Rows 0 to 3 match popStrings: share, composition and care, size guide, buying guide.
		goodsList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				// Shares fixed promotional text and image, not the current product; results come
				// back through the PlatformActionListener methods below.
				case 0:// 分享
					sharePopupWindow = new SharePopupWindow(instance);
					sharePopupWindow.setPlatformActionListener(GoodsDetial.this);
					Bean_ShareData shareData = new Bean_ShareData();
					shareData.setTitle("【示例商店】");
					shareData
							.setText("专注于男士时尚休闲服饰,引领男装发展潮流,体验式APP上线了，快来下载，开启时尚之旅吧!");
					shareData.setUrl("http://www.store.example/app/");
					shareData
							.setImageUrl("https://mmbiz.qlogo.cn/mmbiz/iarZ8pwloLfbf5vLd2Mw3eTegpYwR8UVXdIgic6FK1Y5ODX18enrLiaTfPoIavV7eg8BiazZBEBwFewia7AHx1LlGug/0?wx_fmt=png");
					sharePopupWindow.initShareParams(shareData);
					sharePopupWindow.showShareWindow();
					sharePopupWindow.showAtLocation(btnAdd, Gravity.BOTTOM,
							Tools.dip2px(instance, 50), 0);

					sharePopupWindow.showShareWindow();

					break;
				// Rows 1 to 3 open the same message screen with a title and a content string taken
				// from the last detail reply.
				case 1:// 成分和保养

					Intent intent = new Intent(instance,
							MessageDetialActivity.class);
					intent.putExtra("TITLE", "成分和保养");
					intent.putExtra("URL", baoYangString);

					startActivity(intent);

					break;
				case 2://尺寸指南
					Intent sizeIntent = new Intent(instance,
							MessageDetialActivity.class);
					sizeIntent.putExtra("TITLE", "尺寸指南");
					sizeIntent.putExtra("URL", sizeIdString);

					startActivity(sizeIntent);
					break;

				case 3://购买指南
					Intent helpIntent = new Intent(instance,
							MessageDetialActivity.class);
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
		// 设置PopupWindow外部区域是否可触摸
		goodsInfoPop.setOutsideTouchable(true);

		goodsInfoPop.setAnimationStyle(R.style.goodsInfoPop);

		goodsInfoPop.showAsDropDown(btnInfo, 0, 0);

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("goodsDetial===------------>" + data);
			// Cleared first so a failed or empty reply leaves no photos from the previous product.
			goodsPhoAlbums.clear();

			if (!TextUtils.isEmpty(data)) {

				Bean_GoodsDetial bean_GoodsDetial = getBeanData(data);

				// result "0" marks success; any other value leaves every field as it was.
				if (bean_GoodsDetial != null
						&& TextUtils.equals(bean_GoodsDetial.result, "0")) {

					// Only the first element of productdetail is used.
					buyGuider = bean_GoodsDetial.productdetail.get(0).zhaiyao;
					sizeIdString = bean_GoodsDetial.productdetail.get(0).chicunzhinan;
					baoYangString = bean_GoodsDetial.productdetail.get(0).baoyang;
					releGoods = bean_GoodsDetial.productdetail.get(0).relevance;
					goodsPara = bean_GoodsDetial.productdetail.get(0).specification;
					goodsPhoAlbums = bean_GoodsDetial.productdetail.get(0).album;
					goodsNo = bean_GoodsDetial.productdetail.get(0).goods_no;
					goodsPrice
							.setText(bean_GoodsDetial.productdetail.get(0).market_price);

					String offPrice = bean_GoodsDetial.productdetail.get(0).sell_price;
					goodsPriceOff.setText(offPrice);

					// With sell_price "199" and market_price "299", 299 is struck through and 199
					// shown; with sell_price empty or "0" only the market price shows, unstruck.
					if (TextUtils.isEmpty(offPrice)
							|| TextUtils.equals(offPrice, "0")) {
						goodsPriceOff.setVisibility(View.GONE);
						goodsPrice.getPaint().setFlags(0);
					} else {
						goodsPriceOff.setVisibility(View.VISIBLE);
						goodsPrice.getPaint().setFlags(
								Paint.STRIKE_THRU_TEXT_FLAG);
					}

					// colorValues gets one entry per distinct color_value, in first-seen order;
					// rows red, red, blue give [red, blue].
					colorValues.clear();
					if (goodsPara.size() > 0) {// 初始化颜色系列，没有颜色不予显示，单颜色不显示
						currentColorCode = goodsPara.get(0).color_code;
						currentColorValue = goodsPara.get(0).color_value;

						colorValues
								.add(new Bean_ColorValue(goodsPara.get(0).color_value,
										goodsPara.get(0).color_code, goodsPara
												.get(0).thumb_path));

						// Starts at 1 because row 0 was added above.
						for (int i = 1; i < goodsPara.size(); i++) {

							Tools.debug("当前商品的图片路径----》"
									+ goodsPara.get(i).thumb_path);
							String currentColorValue = goodsPara.get(i).color_value;

							Bean_ColorValue colorValue = new Bean_ColorValue(
									goodsPara.get(i).color_value,
									goodsPara.get(i).color_code,
									goodsPara.get(i).thumb_path);
							// hasValue ends true if any existing entry has the same colour value
							// (the loop breaks there), otherwise false after the last mismatch.
							for (int j = 0; j < colorValues.size(); j++) {

								Tools.debug("当前商品的颜色值colorValues---=====>"
										+ colorValues.get(j).getColorName());
								if (TextUtils.equals(currentColorValue,
										colorValues.get(j).getColorValue())) {
									hasValue = true;
									break;
								}

								hasValue = false;
							}

							if (!hasValue) {
								colorValues.add(colorValue);
							}

						}

						// The swatches must exist before initDataS rebuilds the pager for the
						// first colour.
						initColorView();
						initDataS(goodsPara.get(0).color_code);

					} else {
						// Without specification rows every album photo is shown, unfiltered by
						// colour.
						if (goodsPhoAlbums != null
								&& goodsPhoAlbums.size() > 0) {//相册
							photoList.clear();
							for (int i = 0; i < goodsPhoAlbums.size(); i++) {
								photoList
										.add(goodsPhoAlbums.get(i).original_path);
							}

							try {
								initGoodsView();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				}

			} else {
				Tools.toastMsg(instance,
						getResources().getString(R.string.check_netword));
			}

		}
	};

	class MyListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// directionalViewPager still points at the previous product's pager here, so this
			// resets zoom on the image left on screen there.
			Tools.debug(currentPos + "");
			try {
				MatrixImageView imageView = (MatrixImageView) directionalViewPager
						.getChildAt(currentPos);
				if (imageView != null) {
					imageView.ResetView();
				}
			} catch (Exception e) {
			}
			// Loads the newly selected product; its pages are filled when the detail reply
			// arrives.
			resetData(position);

			Tools.debug("viewPager--" + position);

		}

		/**
		 * Switches the screen to product pos: new title and id, a fresh detail request, hidden
		 * colour bar and no dots until the reply rebuilds them.
		 */
		private void resetData(int pos) {

			// Both sources are indexed by the horizontal page position, so they must be in the
			// same order as the pages.
			if (!isRele) {
				keyString = productList.get(pos).title;
				idString = productList.get(pos).article_id;
			} else {
				keyString = titleArrayList.get(pos);
				idString = idArrayList.get(pos);
			}
			title.setText(keyString);
			// The request is asynchronous, so detialPos is already set below by the time handler
			// calls initGoodsView.
			getDetialData();
			colorView.setVisibility(View.GONE);
			viewPager.setCurrentItem(pos);
			detialPos = pos;
			pointContenter.removeAllViews();
		}
	}

	/**
	 * PopupWindow used for both the size and info popups; closing either restores the info and add
	 * buttons and hides the divider line.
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

		/**
		 * Runs on every close, including taps outside and the dismiss after a successful add.
		 */
		@Override
		public void dismiss() {
			super.dismiss();
			line.setVisibility(View.GONE);
			btnInfo.setTextColor(instance.getResources().getColor(
					R.color.black));
			btnAdd.setTextColor(instance.getResources()
					.getColor(R.color.black));
			btnAdd.setBackgroundDrawable(instance.getResources().getDrawable(
					R.drawable.btn_goods_add_box));
		}

	}

	/**
	 * Scroll listener for VerticalSlidingView pages: moves the enabled dot and hides dots and the
	 * bottom bar on the last page.
	 */
	class MyPagerListener implements VerticalSlidingView.OnPageScrollListener {
		@Override
		public void onPageChanged(int position) {

			// Enables only the dot at position; assumes one dot per photo already exists in
			// pointContenter.
			for (int i = 0; i < photoList.size(); i++) {
				if (i == position) {
					pointContenter.getChildAt(position).setEnabled(true);
				} else {
					pointContenter.getChildAt(i).setEnabled(false);
				}
			}

		}

		/**
		 * On the end page the dots and price/buy bar are hidden; leaving it shows them again.
		 */
		@Override
		public void isEnd(boolean isEnd) {
			if (isEnd) {
				pointContenter.setVisibility(View.GONE);
				bottomLayout.setVisibility(View.GONE);
			} else {
				pointContenter.setVisibility(View.VISIBLE);
				bottomLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	class MyOntouchListener implements View.OnTouchListener {

		/**
		 * lastX/lastY hold the previous raw touch point; preX/preY the point from the previous
		 * move, used to tell a real drag from a still finger.
		 */
		private int lastX, lastY, preX, preY;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Raw screen coordinates are used so the delta is not affected by the view moving
			// under the finger.
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				isMove = true;

				int top = v.getTop() + dy;
				int bottom = v.getBottom() + dy;
				int left = v.getLeft() + dx;
				int right = v.getRight() + dx;

				// Clamps the icon inside the screen; with width 100 and screen 1080, a right edge
				// of 1100 becomes 1080 and left becomes 980.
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
				// 获取移动的坐标
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();

				// A move event at the same point as the previous one clears isMove, so a finger
				// resting still can still count as a tap.
				if (lastX == preX && lastY == preY) {
					isMove = false;
				} else {
					isMove = true;
				}

				preX = lastX;
				preY = lastY;
				break;
			case MotionEvent.ACTION_UP:
				// A tap stores a text summary of name, colour, number and first photo for the chat
				// screen, then opens it.
				if (!isMove) {
					String goodsInfo = keyString + "  " + "颜色:"
							+ currentColorValue + " " + "产品编号" + goodsNo
							+ "<img src=" + kefuUrl + ">";

					AppPreference.setGoodsInfo(instance, goodsInfo);
					startActivity(new Intent(instance, ServiceMain.class));
				}
				isMove = false;
				break;
			default:
				break;
			}
			// Returning false lets the event also reach the view's own click handling.
			return false;
		}

	}

	/**
	 * Receives the add-to-cart reply from GoodsSizePopAdapter.
	 */
	Handler addHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String respose = (String) msg.obj;
			Tools.debug("addGoods===" + respose);
			if (!TextUtils.isEmpty(respose)) {
				Bean_GetCode bean_GetCode = new Bean_GetCode();
				bean_GetCode = bean_GetCode.jsonToBean(respose);
				// On result "0" the stored cart count is incremented and shown here and on the
				// home screen, e.g. 3 becomes 4.
				if (TextUtils.equals(bean_GetCode.getResult(), "0")) {

					int count = AppPreference.getShopCount(instance);
					AppPreference.setShopCount(instance, ++count);
					Home.refreshShopCount(count);// 刷新主界面
					shopCount.setText(count + "");
					btnBuy.setVisibility(View.VISIBLE);

					// goodsSizePop is set by createSizePop, which is the only place this handler
					// is passed in.
					if (goodsSizePop.isShowing()) {
						goodsSizePop.dismiss();

					}
					goodsPrice.setVisibility(View.GONE);

				}
				// The server message is shown whether or not the add succeeded.
				Tools.toastMsg(instance, bean_GetCode.getMsg());
			}
		}
	};

	/**
	 * Parses a detail reply like handler but only stores related goods and specification rows,
	 * building no views.
	 */
	Handler scanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("goodsDetial===" + data);
			if (!TextUtils.isEmpty(data)) {
				Bean_GoodsDetial bean_GoodsDetial = getBeanData(data);
				if (bean_GoodsDetial != null
						&& TextUtils.equals(bean_GoodsDetial.result, "0")) {
					releGoods = bean_GoodsDetial.productdetail.get(0).relevance;
					goodsPara = bean_GoodsDetial.productdetail.get(0).specification;
				}
			} else {
				Tools.toastMsg(instance,
						getResources().getString(R.string.check_netword));
			}
		}
	};

	SharePopupWindow sharePopupWindow;

	/**
	 * what 1 means error and 2 success; any message, including 0 for cancel, closes the share
	 * popup.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		int what = msg.what;
		if (what == 1) {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}
		if (what == 2) {
			Tools.toastMsg(instance, "分享成功");
		}
		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
		}
		return false;
	}

	/**
	 * The share callbacks post a message through UIHandler to this class's Callback handleMessage.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		Message msg = new Message();
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = res;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Message msg = new Message();
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}

	/**
	 * Listens to the current product's vertical pager, set up in initGoodsView.
	 */
	class VerticalPageListener implements VerticalViewPager.OnPageChangeListener {

		/**
		 * 选中新页面时更新指示点，并重置图片缩放
		 */
		@Override
		public void onPageSelected(int position) {
			// The dot at position is enabled and others disabled; on the related-goods page
			// (position equals the photo count) every photo dot is disabled.
			for (int i = 0; i < photoList.size(); i++) {
				if (i == position) {
					pointContenter.getChildAt(position).setEnabled(true);
				} else {
					pointContenter.getChildAt(i).setEnabled(false);
				}
				// currentPos is remembered so a horizontal swipe can later reset the zoom of the
				// image left showing.
				if (position <= photoList.size()) {
					currentPos = position;
					MatrixImageView imageView = position == photoList.size() ? null : (MatrixImageView) directionalViewPager
							.getChildAt(position);
					if (imageView != null) {
						imageView.ResetView();
					}
				}

			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {

		}

	}

}
