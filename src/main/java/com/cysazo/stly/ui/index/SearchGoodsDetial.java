/*
 * Shows product details, paging sideways between products and up and down through the current
 * product's photos. The product list comes from the intent as search JSON, or as related-product
 * id and title lists. onCreate inflates one vertical pager per product and posts the current id to
 * the detail API. handler receives the reply, fills prices, guide links, colors, sizes and photos,
 * and initGoodsView rebuilds the current pager with a final related-products page. A sideways
 * swipe swaps id and title and repeats the request. The add button opens a size popup whose
 * adapter reports back through addHandler; the info button opens a menu for sharing and guide
 * pages.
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
import com.cysazo.stly.adapter.ViewPagerAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.asynctask.LoadImageView;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_ColorValue;
import com.cysazo.stly.bean.Bean_ColorView;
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
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 搜索界面的详情界面<br/>
 */
public class SearchGoodsDetial extends ActivityBasic implements View.OnClickListener,
		PlatformActionListener, Handler.Callback {
	private TextView title;
	private Button btnAdd;
	/**
	 * Vertical pager of the product now on screen; initGoodsView reassigns it from goodsMap using
	 * detialPos.
	 */
	VerticalViewPager goodsPic; // 自定义ViewPager
	private ViewPager viewPager;
	private LinearLayout colorView, back, pointContenter, bottomLayout; // 颜色布局，返回键
	private LoadImageView loadImageView;
	private ImageView line, service;
	private Button btnInfo, btnBuy;
	private GoodsInfoPop goodsInfoPop;
	private TextView goodsColor, goodsInfo, goodsPrice, goodsPriceOff,
			shopCount, goodsName;
	/**
	 * Of these, sizeListCount is read in createSizePop, where a value above 6 caps the size popup
	 * height.
	 */
	private int prePos = 0, aftPos = 0, listCount = 0, sizeListCount = 0;
	/**
	 * isMove is shared with MyOntouchListener: it is set while the service button is dragged so
	 * that lifting the finger is not treated as a click.
	 */
	private boolean isShowing = false, isMove = false;
	/**
	 * keyString is the header title and the name in the info popup; idString is posted as "aid" to
	 * the detail API and handed to the size adapter as the product id.
	 */
	private String keyString = "", idString = "", pCode = ""; // 上一页传递过来的key,id,产品编号
	private String goodsNo = "", killId = ""; // 产品详情类中的货号字段，产品秒杀的id
	/**
	 * currentColorValue is shown in the info popup and included in the text stored for the service
	 * screen.
	 */
	private String currentColorCode, currentColorValue; // 记录当前选中的颜色
	private String[] popStrings = { "分享", "成份和保养", "尺寸指南", "购买指南" }; // pop框的选项字符串
	private String buyGuider, kefuUrl;
	private MyPagerListener myPagerListener; // vertical viewpager 监听器
	private ImageView shopCart; // 购物车按钮
	private BitmapUtils bitmapUtils;
	private ListView goodsList;
	/**
	 * detialPos is the index of the product page now shown; it keys goodsMap and is updated by
	 * resetData on each sideways swipe.
	 */
	private int screenHeight, screenWith, detialPos; // 记录手机的宽度和高度，和到达详情界面时的产品位置
	private int pos; // 颜色取值
	private boolean mChildIsBeingDragged = false;
	/**
	 * These three lists are replaced by the lists of the parsed detail reply, not copied into.
	 */
	private List<Bean_GoodsDetial.Relevance> releGoods = new ArrayList<Bean_GoodsDetial.Relevance>(); //相关产品
	private List<Bean_GoodsDetial.Standard> goodsPara = new ArrayList<Bean_GoodsDetial.Standard>(); //商品规格参数
	private List<Bean_GoodsDetial.Album> goodsPhoAlbums = new ArrayList<Bean_GoodsDetial.Album>(); //商品图片集合
	private boolean isScan = false; // 扫描秒杀
	private boolean isSkill = false; // 是否是秒杀产品
	/**
	 * One entry per distinct color value, rebuilt from the spec rows on every successful detail
	 * reply.
	 */
	private List<Bean_ColorValue> colorValues = new ArrayList<Bean_ColorValue>(); // 颜色集合
	/**
	 * The same list instance is given to GoodsSizePopAdapter, so the clear and refill in initDataS
	 * is what the size popup lists.
	 */
	private List<Bean_SizeStock> sizeStocks = new ArrayList<Bean_SizeStock>(); // 尺码库存数据
	/**
	 * Photo paths relative to the shop host; its size decides the number of photo pages and dots.
	 */
	private List<String> photoList = new ArrayList<String>(); // 图片数据
	private int currentPos = 0; // 当前的图片页
	private GoodsInfoPop goodsSizePop = null; // 尺寸界面
	private boolean isHasColor = false; // 当前商品是否有颜色序列
	/**
	 * Products passed in the "LIST" extra; when isRele is false, index i is horizontal page i.
	 */
	private List<Bean_Search.Content> productList = new ArrayList<Bean_Search.Content>();
	private List<View> productView = new ArrayList<View>();
	/**
	 * Page index to the vertical pager inflated for that product page.
	 */
	private Map<Integer, View> goodsMap = new HashMap<Integer, View>(); //map填充数据到viewpager中
	private Map<Integer, Integer> pointMap = new HashMap<Integer, Integer>(); // 小圆点现实
	private String sizeIdString = "";
	/**
	 * Scratch flag for the color de-duplication loop in handler.
	 */
	private boolean hasValue = false;
	private int goodsCount = 0;
	/**
	 * When isRele is true, these two parallel lists give the id and title of each horizontal page.
	 */
	private ArrayList<String> idArrayList = new ArrayList<String>(); // 相关商品Id集合
	private ArrayList<String> titleArrayList = new ArrayList<String>(); // 相关商品名称集合
	/**
	 * True when this screen was opened from a related-products item with the "ISREL" extra.
	 */
	private boolean isRele = false;
	SharePopupWindow sharePopupWindow;
	private String baoYangString = "";


	/**
	 * Receives the detail API reply as a JSON string in msg.obj; getDetialData passes this handler
	 * to AsyncPostData.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("goodsDetial===------------>" + data);
			// Cleared before parsing, so a failed or empty reply leaves no photos from the
			// previous product.
			goodsPhoAlbums.clear();
			if (!TextUtils.isEmpty(data)) {

				Bean_GoodsDetial goodsDetial = getBeanData(data); // 获取商品详情bean
				if (goodsDetial != null) {
					// Only result "0" is handled; any other result leaves the screen as it was.
					if (TextUtils.equals(goodsDetial.result, "0")) {
						
						// All fields come from the first productdetail entry, so this path needs
						// at least one entry.
						buyGuider = goodsDetial.productdetail.get(0).zhaiyao;
						sizeIdString = goodsDetial.productdetail.get(0).chicunzhinan;
						baoYangString = goodsDetial.productdetail.get(0).baoyang;
						releGoods = goodsDetial.productdetail.get(0).relevance; // 相关产品
						goodsPara = goodsDetial.productdetail.get(0).specification;
						goodsPhoAlbums = goodsDetial.productdetail.get(0).album;
						goodsNo = goodsDetial.productdetail.get(0).goods_no;
						goodsPrice.setText(goodsDetial.productdetail.get(0).market_price);
						String offPrice = goodsDetial.productdetail.get(0).sell_price;
						goodsPriceOff.setText(offPrice);
						// Example: sell_price "" or "0" hides the discount price and clears the
						// paint flags; "99" shows it and strikes through the market price.
						if (TextUtils.isEmpty(offPrice) || TextUtils.equals(offPrice, "0")) {
							goodsPriceOff.setVisibility(View.GONE);
							// setFlags(0) replaces every paint flag, not only the strike-through.
							goodsPrice.getPaint().setFlags(0);
						} else {
							goodsPriceOff.setVisibility(View.VISIBLE);
							goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						}
						colorValues.clear();
						// The first spec row seeds the current color and the first color entry.
						if (goodsPara.size() > 0) { // 有颜色序列
							currentColorCode = goodsPara.get(0).color_code;
							currentColorValue = goodsPara.get(0).color_value;
							colorValues.add(new Bean_ColorValue(goodsPara
									.get(0).color_value, goodsPara.get(0).color_code,
									goodsPara.get(0).thumb_path));
							// A row is added only if its color_value matches no entry's
							// getColorValue(); the first row of each color supplies the thumbnail.
							for (int i = 1; i < goodsPara.size(); i++) { // 解析颜色序列
								Tools.debug("当前商品的图片路径----》"+goodsPara.get(i).thumb_path);
								String currentColorValue = goodsPara.get(i).color_value;
								// 将商品的颜色值name，颜色值value，图片路径封装成javaBean
								Bean_ColorValue colorValue = new Bean_ColorValue(
										goodsPara.get(i).color_value, goodsPara
												.get(i).color_code, goodsPara
												.get(i).thumb_path);
								// 如果当前的颜色序列集合中没有该颜色，则添加
								for (int j = 0; j < colorValues.size(); j++) {
									Tools.debug("当前商品的颜色值colorValues---=====>"+colorValues.get(j).getColorName());
									if (TextUtils.equals(currentColorValue,
											colorValues.get(j).getColorValue())) {
										// On a match the loop breaks at once, so hasValue stays
										// true; otherwise the last comparison leaves it false.
										hasValue = true;
										break;
									}
									hasValue = false;
								}
								if (!hasValue) {
									colorValues.add(colorValue);
								}
							}
							initColorView(); // 将颜色序列封装成view，并进行点击监听
							// Sizes and photos start with the first spec row's color code.
							initDataS(goodsPara.get(0).color_code); // 按第一个颜色解析规格和图片
						} else { // 没有颜色序列，直接解析图片序列
							// With no spec rows, every album photo is shown regardless of color.
							if (goodsPhoAlbums != null && goodsPhoAlbums.size() > 0) {
								photoList.clear();
								for (int i = 0; i < goodsPhoAlbums.size(); i++) {
									photoList.add(goodsPhoAlbums.get(i).original_path); // 获取所有商品的图片路径
								}
								initGoodsView();
							}
						}
					}
				}
			} else {
				// An empty reply is reported as a network problem.
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}
		}
	};


	/**
	 * handle:加入购物车<br/>
	 */
	Handler addHandler = new Handler() {
		// Handles the reply to an add-to-cart post made by the size popup's adapter.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("addGoods===" + data);
			if (!TextUtils.isEmpty(data)) {
				Bean_GetCode getCode = new Bean_GetCode();
				getCode = getCode.jsonToBean(data);
				if (TextUtils.equals(getCode.getResult(), "0")) {
					// On success the cart count kept in AppPreference goes up by one and is shown
					// both here and on Home.
					int count = AppPreference.getShopCount(instance);
					count++;
					AppPreference.setShopCount(instance, count);
					shopCount.setText(count + "");
					Home.refreshShopCount(count);
					
					// 将buy 按钮 设置显示，购物Dialog隐藏
					btnBuy.setVisibility(View.VISIBLE);
					// goodsSizePop is assigned in createSizePop, the only shown place that passes
					// addHandler to an adapter.
					if (goodsSizePop.isShowing()) {
						goodsSizePop.dismiss();
					}
					goodsPrice.setVisibility(View.GONE);
					
				}
				// The server message is shown on success and on failure alike.
				Tools.toastMsg(instance, getCode.getMsg());
			}
		}
	};


	/**
	 * handle:扫描秒杀<br/>
	 */
	Handler scanHandler = new Handler() {

		// Parses a detail reply like handler, but only replaces the related products and spec
		// rows; nothing is redrawn.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("goodsDetial===" + data);
			if (!TextUtils.isEmpty(data)) {
				Bean_GoodsDetial goodsDetial = getBeanData(data);
				if (goodsDetial != null) {
					if (TextUtils.equals(goodsDetial.result, "0")) {
						releGoods = goodsDetial.productdetail.get(0).relevance; // 相关产品
						goodsPara = goodsDetial.productdetail.get(0).specification;
					}
				}
			} else {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}
		}

	};

	/**
	 * If Gson throws, the empty bean created first is returned; callers still check for null and
	 * for result "0".
	 */
	private Bean_GoodsDetial getBeanData(String data) {
		Bean_GoodsDetial bean_GoodsDetial = new Bean_GoodsDetial();
		try {
			Gson gson = new Gson();
			bean_GoodsDetial = gson.fromJson(data, Bean_GoodsDetial.class);
		} catch (Exception e) {

		}
		return bean_GoodsDetial;
	}


	/**
	 * initDataS:根据当前选择的颜色code 来解析规格和图片轮播. <br/>
	 * 
	 */
	protected void initDataS(String color_code) {
		// Keeps spec rows and album photos of one color code. Example: code C1 with rows C1/S,
		// C1/M and C2/S gives two size rows, then the photo pager is rebuilt.
		sizeStocks.clear();
		for (int i = 0; i < goodsPara.size(); i++) {
			if (TextUtils.equals(color_code, goodsPara.get(i).color_code)) {
				sizeStocks.add(new Bean_SizeStock(goodsPara.get(i).size_value,
						goodsPara.get(i).size_code, goodsPara.get(i).stock,
						color_code));
			}
		}
		photoList.clear();
		for (int i = 0; i < goodsPhoAlbums.size(); i++) {
			if (TextUtils.equals(goodsPhoAlbums.get(i).color_code, color_code)) {
				photoList.add(goodsPhoAlbums.get(i).original_path);
			}
		}
		initGoodsView();
	}

	/**
	 * initReleGoods:初始化相关产品图片序列. <br/>
	 * 
	 */

	protected View initReleGoods() {
		// Builds the related-products page appended after the photos; it is rebuilt each time
		// initGoodsView runs.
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
			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.img_relevance_photo);
			TextView textView = (TextView) itemView
					.findViewById(R.id.txt_relevance_price);
			bitmapUtils.display(imageView, "http://app.shop.example"
					+ releGoods.get(i).img_url);
			// The tag holds the item index read back in the click listener.
			itemView.setTag(i);
			textView.setText("暂无"+i);
			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens a new instance of this screen in related mode with the full id and
					// title lists, so it pages across related products starting at the tapped one.
					int pos = (Integer) itemView.getTag();
					Intent intent = new Intent(instance,
							SearchGoodsDetial.class);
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
	 * initColorView:初始化颜色view. <br/>
	 * 
	 */

	protected void initColorView() {
		List<String> urls = new ArrayList<String>();
		final List<Bean_ColorView> colorViews = new ArrayList<Bean_ColorView>();
		// With only one color the row stays hidden, though its views are still built.
		if (colorValues != null && colorValues.size() > 1) { // 颜色序列大于1，有颜色序列
			colorView.setVisibility(View.VISIBLE);
			isHasColor = true;
		} else { // 没有颜色序列
			isHasColor = false;
			colorView.setVisibility(View.GONE);
		}

		// Selected swatches use 40 by 50 dp and unselected ones 38 by 45 dp, each with a 1 dp
		// margin.
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.dip2px(instance,
				40.0f), Tools.dip2px(instance, 50f));
		params.setMargins(Tools.dip2px(instance, 1), Tools.dip2px(instance, 1),
				Tools.dip2px(instance, 1), Tools.dip2px(instance, 1));

		final LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(Tools.dip2px(instance,
				38.0f), Tools.dip2px(instance, 45f));
		paramsL.setMargins(Tools.dip2px(instance, 1), Tools.dip2px(instance, 1),
				Tools.dip2px(instance, 1), Tools.dip2px(instance, 1));
		if (colorValues != null && colorValues.size() > 0) {
			colorView.removeAllViews();
			for (int i = 0; i < colorValues.size(); i++) {
				// Every color index starts with value 0 in pointMap.
				pointMap.put(i, 0);
				final View view = LayoutInflater.from(instance).inflate(
						R.layout.color_view_item, null);
				final ImageView imageView = (ImageView) view
						.findViewById(R.id.img_child);
				colorViews.add(new Bean_ColorView(i, imageView, view));
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.ll_parent);
				String url = "http://app.shop.example"
						+ colorValues.get(i).getImgUrl();
				Tools.debug("=========url===" + url);

				imageView.setTag(url);

				Bitmap bitmap = loadImageView.loadImage(imageView, url);
				imageView.setBackgroundDrawable(Tools.bitmapToDrawble(bitmap,
						instance));
				view.setTag(i);
				// Only the first swatch is styled as selected at first; the others keep their
				// inflated layout until a click.
				if (i == 0) { // 默认选择第一个颜色，颜色view的背景颜色变换
					view.setBackgroundColor(instance.getResources().getColor(
							R.color.black));
					imageView.setLayoutParams(params);
				}
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The swatch index comes from the tag. The size and photo lists are
						// reloaded for that color, then the tapped swatch is highlighted and the
						// rest grayed.
						pos = (Integer) view.getTag();
						currentColorValue = colorValues.get(pos).getColorValue();
						Toast.makeText(instance, currentColorValue, 1500).show();
						initDataS(colorValues.get(pos).getColorName());
						for (int j = 0; j < colorValues.size(); j++) { // 选中的颜色view高亮，其余置为不选中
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

	/**
	 * 界面入口
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// initView must run first because initProductViews and the listeners need the views.
		// goodsCount must be set before pages are built, and idString before the request.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detial);
		ShareSDK.initSDK(this);
		keyString = getIntent().getStringExtra("TITLE");
		detialPos = getIntent().getIntExtra("POS", 0);
		isRele = getIntent().getBooleanExtra("ISREL", false); //是否是相关产品
		initView();
		if(!isRele){
			String data = getIntent().getStringExtra("LIST"); //产品列表数据
			getProductList(data); // 将产品列表数据解析成javabean
			// The try swallows a null product list from parsing, leaving goodsCount at 0.
			try {
				goodsCount = productList.size(); // 记录总数目
			} catch (Exception e) {
			}
		}else{
			idArrayList = getIntent().getStringArrayListExtra("IDLIST");
			titleArrayList = getIntent().getStringArrayListExtra("TITLELIST");
			// In related mode the page count is the size of the passed id list.
			goodsCount = idArrayList.size(); // 记录总数目
		}
		initProductViews();
		idString = getIntent().getStringExtra("ID");
		getDetialData();

	}


	/**
	 * Inflates one page per product and records its vertical pager. The adapter is set before
	 * setCurrentItem, so the pager can move to detialPos.
	 */
	private void initProductViews() {
		for(int i = 0;i<goodsCount;i++){
			View view = LayoutInflater.from(instance).inflate(R.layout.goods_detial_verticalview, null);
			VerticalViewPager goodsPic = (VerticalViewPager)view.findViewById(R.id.pager_goods_detial);
			goodsMap.put(i, goodsPic);
			productView.add(view);
		}
		viewPager.setAdapter(new ViewPagerAdapter(productView));
		viewPager.setCurrentItem(detialPos);
		
	}

	/**
	 * getProductList:解析产品列表数据，并转化成javaBean. <br/>
	 * 
	 */

	private void getProductList(String data) {
		// Empty data, or content missing from the parsed bean, leaves productList unchanged.
		if (!TextUtils.isEmpty(data)) {
			Bean_Search detialList = getBeanList(data);
			if (detialList != null) {
				productList = detialList.content;
			}
		}
	}
	
	private Bean_Search getBeanList(String data) {
		Bean_Search detialList = new Bean_Search();
		try {
			Gson gson = new Gson();
			detialList = gson.fromJson(data, Bean_Search.class);
		} catch (Exception e) {

		}
		return detialList;
	}



	/**
	 * Posts "aid" and a "sign" value from Tools.get32MD5Str; the reply reaches handler. Each swipe
	 * starts a new request, and each reply draws into the pager at detialPos as it stands when the
	 * reply arrives.
	 */
	private void getDetialData() {
		List<NameValuePair> paramarDetial = new ArrayList<NameValuePair>();
		paramarDetial.add(new BasicNameValuePair("aid", idString));
		paramarDetial.add(new BasicNameValuePair("sign", Tools
				.get32MD5Str(instance)));
		AsyncPostData getDetialData = new AsyncPostData(instance,
				paramarDetial, handler, true);
		getDetialData.execute("https://api.shop.example/api/Products?action=", "productsdetail");
	}

	@SuppressLint("NewApi")
	private void initGoodsView() {
		List<View> viewList = new ArrayList<View>();
		// This local BitmapUtils shadows the field of the same name.
		BitmapUtils bitmapUtils = new BitmapUtils(instance);
		goodsPic = (VerticalViewPager)goodsMap.get(detialPos);
		// hasChild feeds only n, which the shown code does not read further.
		boolean hasChild = (releGoods == null || releGoods.size() == 0) ? false
				: true;
		goodsPic.setOnPageChangeListener(new VerticalPageListener());
		// 恢复之前的状态
		try {
			// Scrolls the reused pager back to the top; the try guards the call.
			goodsPic.setScrollY(0);
		} catch (Exception e) {
		}

		if(photoList!=null&&photoList.size()>0){
			// The first photo's full URL is the image link sent with the service-screen text.
			kefuUrl = "http://app.shop.example" + photoList.get(0);
		}
		
		int viewCount = photoList.size();
		View releView = initReleGoods();
		int wide = (int) Tools.getScreenWide(instance);
		int height = (int) (wide * 1.3);
		final LinearLayout.LayoutParams paramsImg = new LinearLayout.LayoutParams(
				wide, height);
		paramsImg.setMargins(0, Tools.dip2px(instance, 60), 0,
				Tools.dip2px(instance, 60));
		// Builds viewCount plus one pages; the last page is the related-products view even when
		// there are no related goods. Example: 3 photos give 4 pages and 3 dots.
		for (int i = 0; i < viewCount + 1; i++) {
			MatrixImageView imageView = new MatrixImageView(instance);
			if (i == viewCount) { // 表示最后一页，相关产品
				viewList.add(releView);
			} else {
				String url = "http://app.shop.example" + photoList.get(i);
				imageView.setTag(url);
				imageView.setBackgroundColor(getResources()
						.getColor(R.color.white));
				bitmapUtils.display(imageView, url);
				viewList.add(imageView);
			}
		}
		goodsPic.setAdapter(new MyPagerAdapter(instance, viewList));
		// Dots are 20 by 20 pixels with a 10 pixel top margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
		params.topMargin = 10;
		pointContenter.removeAllViews(); // 清除小圆点集合
		int n = hasChild ? viewCount + 1 : viewCount;
		// One dot per photo, all disabled; the following call enables the first dot to mark the
		// current page.
		for (int i = 0; i < viewCount; i++) { // 为viewpager添加小圆点
			View view = new View(instance);
			if (i == viewCount) {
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
		// With no photos there is no child 0, and the try absorbs the failure.
		try {
			pointContenter.getChildAt(0).setEnabled(true);
		} catch (Exception e) {
		}
	}

	private void initView() {
		loadImageView = new LoadImageView(instance);
		bitmapUtils = new BitmapUtils(instance);
		myPagerListener = new MyPagerListener();
		title = (TextView) findViewById(R.id.txt_title);
		title.setText(keyString);
		shopCount = (TextView) findViewById(R.id.txt_shop_count);
		shopCount.setText("0");
		shopCart = (ImageView) findViewById(R.id.img_shop_cart);
		shopCart.setOnClickListener(this);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Screen size bounds where the service button can be dragged.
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
		// MyListener loads another product when the horizontal pager settles on a new page.
		viewPager.setOnPageChangeListener(new MyListener());
		viewPager.setCurrentItem(detialPos);
		service = (ImageView) findViewById(R.id.img_service);
		service.setOnTouchListener(new MyOntouchListener());
		service.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the cart badge from the stored count, for example after returning from the
		// cart screen.
		shopCount.setText(AppPreference.getShopCount(instance) + "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			instance.finish();
			break;
		case R.id.img_shop_cart:
			startActivity(new Intent(instance, ShoppingCart.class));
			break;
		case R.id.btn_goods_info:
			btnInfo.setTextColor(instance.getResources().getColor(R.color.gray));
			createInfoPop();
			break;
		case R.id.btn_add:
			// Adding hides the buy button and grays the add button; GoodsInfoPop.dismiss restores
			// the add button's style.
			btnBuy.setVisibility(View.GONE);
			goodsPrice.setVisibility(View.VISIBLE);
			createSizePop();
			line.setVisibility(View.VISIBLE);
			btnAdd.setTextColor(instance.getResources().getColor(R.color.gray));
			btnAdd.setBackgroundDrawable(instance.getResources().getDrawable(
					R.drawable.goods_box_gray));
			break;
		case R.id.btn_buy:
			startActivity(new Intent(instance,ShoppingCart.class));
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void createSizePop() { // 创建尺码的PopupWindow
		final View view = LayoutInflater.from(instance).inflate(
				R.layout.goods_size_pop, null);
		final ListView listView = (ListView) view.findViewById(R.id.list_size);
		view.getBackground().setAlpha(220);
		// More than six sizes fix the height at 270 dp; otherwise it wraps its content.
		int height = sizeListCount > 6 ? Tools.dip2px(instance, 270f)
				: LinearLayout.LayoutParams.WRAP_CONTENT;
		goodsSizePop = new GoodsInfoPop(view,
				LinearLayout.LayoutParams.MATCH_PARENT, height, true);
		// 添加购物车时使用
		final GoodsSizePopAdapter sizePopAdapter = new GoodsSizePopAdapter(
				instance, sizeStocks, addHandler, btnAdd);
		// The adapter starts without a flash-sale flag or id. A row tap gives it the row, the
		// current product id, isSkill and killId.
		sizePopAdapter.setSkill(false);

		sizePopAdapter.setKillid("");
		listView.setAdapter(sizePopAdapter);
		sizePopAdapter.setSkill(false);
		sizePopAdapter.initShow();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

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

		goodsSizePop.setBackgroundDrawable(new ColorDrawable(0));
		goodsSizePop.setOutsideTouchable(true);
		goodsSizePop.setAnimationStyle(R.style.goodsAddPop);
		// The popup sits 110 dp above the bottom when the color row is visible, else 50 dp.
		if (isHasColor) {
			goodsSizePop.showAtLocation(btnAdd, Gravity.BOTTOM, 0,
					Tools.dip2px(instance, 110));
		} else {
			goodsSizePop.showAtLocation(btnAdd, Gravity.BOTTOM, 0,
					Tools.dip2px(instance, 50));
		}
	}

	private void createInfoPop() { // 创建信息的PopupWindow
		// The popup and its views are built once and reused; the texts below are refreshed on
		// every opening.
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
			goodsList
					.setAdapter(new GoodsInfoPopAdapter(instance, popStrings));
			goodsInfoPop = new GoodsInfoPop(view, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);
		}
		goodsColor.setText(currentColorValue);
		goodsName.setText(keyString);
		goodsInfo.setText("参考号  " + goodsNo);
		// Positions follow popStrings: 0 share, 1 materials and care, 2 size guide, 3 purchase
		// guide.
		goodsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0: // 分享
					sharePopupWindow = new SharePopupWindow(instance);
					// This activity receives the share result through onComplete, onError and
					// onCancel.
					sharePopupWindow.setPlatformActionListener(SearchGoodsDetial.this); //设置分享平台监听器
					Bean_ShareData shareData = new Bean_ShareData();
					shareData.setTitle("【示例商城】");
					shareData.setText("专注于男士时尚休闲服饰,引领男装发展潮流,体验式APP上线了，快来下载，开启时尚之旅吧!");
					shareData.setUrl("http://www.shop.example/app/");
					shareData.setImageUrl("https://mmbiz.qlogo.cn/mmbiz/iarZ8pwloLfbf5vLd2Mw3eTegpYwR8UVXdIgic6FK1Y5ODX18enrLiaTfPoIavV7eg8BiazZBEBwFewia7AHx1LlGug/0?wx_fmt=png");
					sharePopupWindow.initShareParams(shareData); //设置分享数据
					sharePopupWindow.showShareWindow();
					sharePopupWindow.showAtLocation(btnAdd,
							Gravity.BOTTOM, Tools.dip2px(instance,
									50.0f), 0);
					sharePopupWindow.showShareWindow();
					break;
				case 1: //成份和保养
					// The guide links come from the last successful detail reply.
					Intent intent = new Intent(instance,MessageDetialActivity.class);
					intent.putExtra("TITLE", "成分和保养");
					intent.putExtra("URL", baoYangString);
					startActivity(intent);
					break;
				case 2: // 尺寸指南
					Intent sizeIntent = new Intent(instance,MessageDetialActivity.class);
					sizeIntent.putExtra("TITLE", "尺寸指南");
					sizeIntent.putExtra("URL", sizeIdString);
					startActivity(sizeIntent);
					break;
				case 3: // 购买指南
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
		goodsInfoPop.showAsDropDown(btnInfo, 0, 0);
	}

	/**
	 * PopupWindow used for both the info and size popups. Its dismiss restores both buttons and
	 * hides the line whichever popup closes.
	 */
	class GoodsInfoPop extends PopupWindow {

		public GoodsInfoPop() {
			super();
		}

		public GoodsInfoPop(View contentView) {
			super(contentView);
		}

		public GoodsInfoPop(View contentView, int width, int height,
				boolean focusable) {
			super(contentView, width, height, focusable);
		}

		@SuppressLint("NewApi")
		public GoodsInfoPop(Context context, AttributeSet attrs, int defStyle,
				int defStyleRes) {
			super(context, attrs, defStyle, defStyleRes);
		}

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

	// 通过Handler来处理分享结果
	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the UI thread through UIHandler: what 1 is failure, 2 success, 0 cancel. Every
		// case closes the share popup.
		int what = msg.what;
		if (what == 1) {
			Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
		}
		if (what == 2) {
			Tools.toastMsg(instance, "分享成功");
		}
		if (null != sharePopupWindow) {
			sharePopupWindow.dismiss();
		}
		return false;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		// Cancel sends what 0, which shows no toast.
		Message msg = new Message();
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> data) {
		// Success carries the action in arg2 and the platform's result map in obj.
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = data;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Message msg = new Message();
		msg.what = 1;
		UIHandler.sendMessage(msg, this);
	}

	class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// 获取当前页的商品数据
			resetData(position);
			Tools.debug("viewPager--" + position);
		}

		/**
		 * Takes the title and id from whichever list matches how the screen was opened. It reloads
		 * details and hides the color row and dots until the reply rebuilds them.
		 */
		private void resetData(int pos) {
			if(!isRele){
			keyString = productList.get(pos).title; // 新的产品名称
			idString = productList.get(pos).id; // 新的产品id
			}else{
				keyString = titleArrayList.get(pos);
				idString = idArrayList.get(pos);
			}
			title.setText(keyString);
			getDetialData();
			colorView.setVisibility(View.GONE);
			viewPager.setCurrentItem(pos);
			detialPos = pos;
			pointContenter.removeAllViews(); 
		}
	}

	/**
	 * Drags the service button within the screen and treats a touch without movement as a click.
	 */
	class MyOntouchListener implements View.OnTouchListener { // 客服按钮的拖动和点击
		private int lastX, lastY, preX, preY; // 拖动的时候使用

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX(); // 获取手指触摸的x坐标
				lastY = (int) event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				int dx = (int) (event.getRawX() - lastX);
				int dy = (int) (event.getRawY() - lastY);
				isMove = true; // 正在移动
				// Moves the view by the finger delta, then clamps it. Example: screen width 1080,
				// view width 100, right edge 1100 gives right 1080 and left 980.
				int top = v.getTop() + dy;
				int bottom = v.getBottom() + dy;
				int left = v.getLeft() + dx;
				int right = v.getRight() + dx;
				if (left < 0) { // 左边超出左边屏幕
					left = 0;
					right = left + v.getWidth();
				}
				if (right > screenWith) { // 移动的距离超过屏幕宽度
					right = screenWith;
					left = right - v.getWidth();
				}
				if (top < 0) { // 移动的距离超过顶部
					top = 0;
					bottom = top + v.getHeight();
				}
				if (bottom > screenHeight) { // 移动的距离超过底部
					bottom = screenHeight;
					top = bottom - v.getHeight();
				}
				v.layout(left, top, right, bottom);
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();
				// Two consecutive move events at the same raw position count as no movement.
				if ((lastX == preX && lastY == preY)) { // 位置未变则视为点击
					isMove = false;
				} else {
					isMove = true;
				}
				preX = lastX;
				preY = lastY;
				break;
			case MotionEvent.ACTION_UP: // 抬起时监测位置
				if (!isMove) {
					
					// Title, color, item number and an HTML img tag with the first photo URL are
					// stored for the service screen.
					String goodsInfo = keyString + "  颜色:" + currentColorValue
							+ " 产品编号" + goodsNo + "<img src=" + kefuUrl + ">";
							AppPreference.setGoodsInfo(instance,goodsInfo); //将产品信息和产品图片信息传递给客服界面使用
					startActivity(new Intent(instance, ServiceMain.class));
				}
				isMove = false;
				break;
			}
			// Returning false leaves the event unconsumed, so the view's normal click handling
			// still runs.
			return false;
		}
	}

	/**
	 * Page listener for a VerticalSlidingView: it highlights the dot of the page shown, and on the
	 * end page hides the dots and the price bar.
	 */
	class MyPagerListener implements VerticalSlidingView.OnPageScrollListener { // 自定义的Vertical监听

		@Override
		public void onPageChanged(int position) {
			// 更新小圆点的选中状态
			for (int i = 0; i < photoList.size(); i++) {
				if (i == position) {
					pointContenter.getChildAt(position).setEnabled(true);
				} else {
					pointContenter.getChildAt(i).setEnabled(false);
				}
			}
		}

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

	class VerticalPageListener implements VerticalViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Enables only the dot of the selected photo, so the related-products page leaves every
		 * dot disabled. For a photo page it resets that image view's zoom.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < photoList.size(); i++) {
				if (i == position) {
					pointContenter.getChildAt(position).setEnabled(true);
				} else {
					pointContenter.getChildAt(i).setEnabled(false);
				}
				if (position <= photoList.size()) {
					currentPos = position;
					MatrixImageView imageView = position == photoList.size() ? null : (MatrixImageView) goodsPic.getChildAt(position);
					if (imageView != null) {
						imageView.ResetView();
					}
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}
}
