/*
 * Shows an order-confirmation screen for the cart items whose ids arrive in the "SHOPIDS" extra,
 * then submits the order and starts payment. onCreate posts those ids to fetch an OrderBean;
 * cartCommitHandler stores it, and setOrderData fills the goods list, the first delivery option,
 * the address, the discount and the point fields. Point input, delivery choice and payment choice
 * write shared fields (pointToMoney, mCurrentDeliveryFee, paymentId, payType), and
 * updateTotalPriceHandler recomputes totalPrice from them. The confirm button runs
 * commitOrderData; its handler stores the new order id and calls getOrderInfo, whose handler
 * branches on paymentId. Every request goes through AsyncPostData, and each handler reads the
 * response as a String in msg.obj.
 */
package com.cysazo.stly.ui.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.Home;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.MyBaseAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.AddressBean;
import com.cysazo.stly.bean.Bean_CommitOrder;
import com.cysazo.stly.bean.Bean_PayInfo;
import com.cysazo.stly.bean.Bean_WxPay;
import com.cysazo.stly.bean.ExpressContent;
import com.cysazo.stly.bean.OrderBean;
import com.cysazo.stly.bean.ShoppingCartContent;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.pay.AliPayHelper;
import com.cysazo.stly.ui.personal.MyOrder;
import com.cysazo.stly.wxpay.WxPayHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConfirmOrder extends ActivityBasic implements View.OnClickListener {
	@ViewInject(R.id.shopping_cart_btn)
	private Button shopping_cart_btn; // 确认按钮
	@ViewInject(R.id.tv_receiver)
	private TextView tv_receiver;
	@ViewInject(R.id.tv_receiver_address)
	private TextView tv_receiver_address; // 收件人姓名和地址
	@ViewInject(R.id.lv_confirm_order_goods)
	private ListView lv_confirm_order_goods;
	/**
	 * Created once in setOrderData; its null check also limits the list height measurement to the
	 * first load.
	 */
	private MyGoodsAdapter goodsAdapter;
	@ViewInject(R.id.tv_choose_delivery)
	private TextView tv_choose_delivery;
	@ViewInject(R.id.deliveryFee)
	private TextView deliveryFee; // 配送费用
	private ListView lv_delivery_type;
	private PopupWindow popWindow;
	private BitmapUtils bitmapUtils;

	@ViewInject(R.id.ll_confirm_order_address)
	private LinearLayout ll_confirm_order_address;
	@ViewInject(R.id.iv_select_arrow)
	private LinearLayout iv_select_arrow;
	@ViewInject(R.id.tv_cart_goods_total_price)
	private TextView tv_cart_goods_total_price; // 总价格
	@ViewInject(R.id.tv_cart_goods_num_desc)
	private TextView tv_cart_goods_num_desc;
	@ViewInject(R.id.ll_pay_style)
	private LinearLayout ll_pay_style;
	@ViewInject(R.id.iv_payment)
	private ImageView iv_payment;
	@ViewInject(R.id.confirm_order_tv_item)
	private TextView confirm_order_tv_item;
	/**
	 * Sent as "Type" in getOrderInfo; the payment dialog and the zero-total rule in
	 * updateTotalPriceHandler always set it together with paymentId.
	 */
	private String payType = "alipay";

	private List<ShoppingCartContent> shoppingList;
	private MyListAdapter adapter;
	private List<ExpressContent> deliveryList;
	/**
	 * Taken from the submit response's oid and sent as "orderid" by getOrderInfo, so it must be
	 * set before that call.
	 */
	private String orderId;
	/**
	 * Amount due shown in tv_cart_goods_total_price, kept at two decimals by formatting with df
	 * and parsing back.
	 */
	private float totalPrice;
	/**
	 * Null until the default address or a ChooseAddressEdit result supplies one; the confirm
	 * button will not submit while it is null.
	 */
	private String userChooseAddressId; // id
	private String userChooseConsignee; // 收件人
	private String userChooseAddress; // 收货地址
	private String goodIds; // 购物车内商品Id
	private String deliveryId; // 配送方式Id
	/**
	 * Selects the branch in orderHandler: 1 and 2 hand off to a payment helper, 3 finishes
	 * straight to MyOrder.
	 */
	private int paymentId = 1; // 支付方式，默认为1（支付宝）
	private OrderBean orderBean;
	/**
	 * Used as the request code and also matched against the result code in onActivityResult.
	 */
	private final int ADDRESS_OK = 77; // 确认选择收件人地址
	/**
	 * Read from the point input only when confirm is pressed, then sent as "point" by
	 * commitOrderData.
	 */
	private int point = 0; // 使用积分，默认为0
	/**
	 * Typed point value after clamping, first to orderBean.point, then to orderBean.usePoint.
	 */
	private int editPoint; // 输入的积分
	/**
	 * editPoint divided by orderBean.percent; subtracted from the total by message 88.
	 */
	private float pointToMoney; // 使用积分，换算成人民币

	@ViewInject(R.id.ll_goods_item)
	private LinearLayout ll_goods_item;
	@ViewInject(R.id.weix)
	private RadioButton weix;
	@ViewInject(R.id.zhifb)
	private RadioButton zhifb;
	@ViewInject(R.id.yu_e)
	private RadioButton yu_e;
	@ViewInject(R.id.tv_now_point)
	private TextView tv_now_point; // 当前的点值
	@ViewInject(R.id.tv_usePoint)
	private EditText tv_usePoint; // 输入框使用的点值
	@ViewInject(R.id.tv_discount)
	private TextView tv_discount; // 折扣
	/**
	 * Fee of the selected express option; starts at the first entry of lstExpress.
	 */
	private float mCurrentDeliveryFee; // 配送费
	@ViewInject(R.id.tv_totalPoint)
	private TextView tv_totalPoint; // 可用积分点值
	@ViewInject(R.id.tv_usePoint_to_money)
	private TextView tv_usePoint_to_money; // 积分换取的金额（减免）
	@ViewInject(R.id.tv_total_cutmoney)
	private TextView tv_total_cutmoney; // 当前订单总计减免的金额（点和商品）
	/**
	 * orderBean.cutMoney plus pointToMoney, rounded to two decimals on every point edit; zero
	 * until the first edit.
	 */
	private float totalCutMoney; // 默认减免总计金额
	/**
	 * Built on the first tap of the delivery arrow and reused afterwards.
	 */
	private PopupWindow proPopupWindow;
	@ViewInject(R.id.iv_parent)
	private LinearLayout iv_parent;
	@ViewInject(R.id.iv_address_arrow)
	private ImageView iv_address_arrow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_order);
		// Injection must come before initView and the listener calls below, because they use the
		// @ViewInject fields.
		ViewUtils.inject(instance);
		bitmapUtils = new BitmapUtils(instance);
		Bundle extras = getIntent().getExtras();
		// The ids string is passed on unchanged as "ids" to both the GetCart and submitorder
		// requests.
		goodIds = extras.getString("SHOPIDS");
		Tools.debug("getgoodIds----------->" + goodIds);
		initView();
		// The fetch is asynchronous: the goods, delivery and point fields stay empty until
		// cartCommitHandler runs.
		getCartCommitData();
		iv_select_arrow.setOnClickListener(this);
		ll_pay_style.setOnClickListener(this);
		ll_confirm_order_address.setOnClickListener(this);
	}

	// 获取购物车提交页面的传值
	private void getCartCommitData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("token", AppPreference
				.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		paramars.add(new BasicNameValuePair("ids", goodIds));
		AsyncPostData obtainCartCommitData = new AsyncPostData(instance,
				paramars, this.cartCommitHandler, true);
		obtainCartCommitData
				.execute(
						new String[] { "https://api.shop.example/api/shopingcart?action=",
								"GetCart" });
	}

	/**
	 * A nonzero result shows the server message and leaves the screen unfilled. A result of 0
	 * copies the default address into the three userChoose fields and fills the page. A null parse
	 * result does nothing.
	 */
	private Handler cartCommitHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String orderBeanStr = (String) msg.obj;
			Tools.debug("获取购物车提交页面数据接口----" + orderBeanStr);
			Gson gson = new Gson();
			orderBean = gson.fromJson(orderBeanStr, OrderBean.class);
			if (orderBean != null && orderBean.result != 0) { // 获取失败（如商品已不在购物车中）
				Tools.toastMsg(instance, orderBean.msg);
			} else if (orderBean != null) {
				shoppingList = orderBean.cartList;
				if (orderBean.defaultAddress != null) {
					// Stored as text because commitOrderData sends it as a form value.
					userChooseAddressId = orderBean.defaultAddress.id + "";
					userChooseAddress = orderBean.defaultAddress.area
							+ orderBean.defaultAddress.address;
					// Name and mobile are joined with no separator, as are area and address above.
					userChooseConsignee = orderBean.defaultAddress.consignee
							+ orderBean.defaultAddress.mobile;
				}
				setOrderData();
			}
		};
	};

	private void setOrderData() {
		if (shoppingList == null) {
			shoppingList = new ArrayList<ShoppingCartContent>();
		}
		// Measures one row and sets the list height to row count × row height, so every row shows
		// without the list scrolling. For example, 3 items of 120 px give 360 px.
		if (this.goodsAdapter == null) {
			this.goodsAdapter = new MyGoodsAdapter(instance, this.shoppingList);
			View item = goodsAdapter.getView(0, null, lv_confirm_order_goods);
			// A spec of 0 is MeasureSpec.UNSPECIFIED with size 0, so the row reports its natural
			// height.
			item.measure(0, 0); // 重要
			int goodsItemHeight = item.getMeasuredHeight();
			ViewGroup.LayoutParams params = lv_confirm_order_goods.getLayoutParams();
			params.height = goodsAdapter.getCount() * goodsItemHeight;
			lv_confirm_order_goods.setLayoutParams(params);
		}
		this.deliveryList = orderBean.lstExpress;
		lv_confirm_order_goods.setAdapter(this.goodsAdapter);
		// The first express option is the default: its fee, id and title are all read from index
		// 0.
		mCurrentDeliveryFee = orderBean.lstExpress.get(0).express_fee;
		deliveryFee.setText("￥" + df.format(mCurrentDeliveryFee));
		deliveryId = orderBean.lstExpress.get(0).id + "";
		tv_choose_delivery.setText(orderBean.lstExpress.get(0).title);
		initAddressContent(); // 初始化收件人和地址

		tv_discount.setText(orderBean.discount + "折");
		tv_now_point.setText(orderBean.point + "");
		int minPoint;
		// Shows the smaller of the user's points and the order's point limit; with point 500 and
		// usePoint 200 it shows 200.
		if (orderBean.usePoint >= orderBean.point) {
			minPoint = orderBean.point;
		} else {
			minPoint = orderBean.usePoint;
		}
		tv_totalPoint.setText("可用积分  " + minPoint);
		// 初始化使用积分
		tv_usePoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (orderBean.percent == 0) {
					Tools.toastMsg(instance, "该商品暂时不能使用积分");
				} else if (orderBean.usePoint == 0) {
					Tools.toastMsg(instance, "该商品不可用积分");
				} else {
					tv_usePoint.setFocusableInTouchMode(true);
				}
			}
		});
		tv_usePoint.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// With percent 0 nothing more runs, so the division below never sees a zero
				// divisor.
				if (orderBean.percent == 0) {
					editPoint = 0;
				} else {
					String strUsePoint = tv_usePoint.getText().toString()
							.trim();
					if (TextUtils.isEmpty(strUsePoint)) {
						editPoint = 0;
					} else {
						editPoint = Integer.parseInt(strUsePoint);
					}
					// Each clamp writes the clamped value back into the field through a handler
					// message. That setText fires this watcher again with the clamped text. Trace
					// with point 300, usePoint 200 and 500 typed: editPoint becomes 300 and
					// message 22 is queued; then 300 > 200 queues message 11 and editPoint becomes
					// 200. The messages run in order, so the field ends showing 200.
					if (editPoint > orderBean.point) { // 大于用户自身积分
						Tools.toastMsg(instance, "您的可用积分为" + orderBean.point);
						updateTotalPriceHandler.sendEmptyMessage(22);
						editPoint = orderBean.point;
					}
					if (editPoint <= orderBean.point
							&& editPoint > orderBean.usePoint) { // 大于商品积分
						Tools.toastMsg(instance, "该商品可用最大积分为"
								+ orderBean.usePoint);
						updateTotalPriceHandler.sendEmptyMessage(11);
						editPoint = orderBean.usePoint;
					}
					// Float division: 200 points at percent 100 give 2.00.
					pointToMoney = (float) editPoint / orderBean.percent; // 积分换取的金额
					// 当前订单减免的金额
					totalCutMoney = Float.parseFloat(df
							.format(orderBean.cutMoney + pointToMoney));
					tv_usePoint_to_money.setText("￥" + df.format(pointToMoney));
					tv_total_cutmoney.setText("￥" + df.format(totalCutMoney));
					// Message 88 recomputes the amount due from the new pointToMoney.
					updateTotalPriceHandler.sendEmptyMessage(88);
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

		// Resets the point discount before the first total is shown.
		pointToMoney = 0;
		tv_usePoint_to_money.setText("￥" + df.format(pointToMoney));
		tv_total_cutmoney.setText("￥"
				+ df.format(orderBean.cutMoney + pointToMoney));
		totalPrice = orderBean.totalPrice + mCurrentDeliveryFee - pointToMoney;
		totalPrice = orderBean.totalPrice + mCurrentDeliveryFee - totalCutMoney;
		// Rounds to two decimals before display: goods 99.0 + fee 10.0 − cut 5.5 gives 103.50.
		totalPrice = Float.parseFloat(df.format(totalPrice));
		tv_cart_goods_total_price.setText(df.format(totalPrice));
	}

	private DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)); // 结果还要 parseFloat，小数点固定为 .
	private Handler updateTotalPriceHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 88:
				// The amount due is goods total + delivery fee − point money.
				totalPrice = orderBean.totalPrice + mCurrentDeliveryFee
						- pointToMoney;
				// A negative total is clamped to 0 and forces balance payment, which locks the
				// payment picker and hides its arrow. A later non-negative total unlocks the
				// picker but leaves paymentId as it is.
				if (totalPrice < 0) {
					totalPrice = 0;
					paymentId = 3;
					payType = "blance";
					confirm_order_tv_item.setText("账户余额");
					ll_pay_style.setClickable(false);
					iv_payment.setVisibility(View.INVISIBLE);
				} else {
					ll_pay_style.setClickable(true);
					iv_payment.setVisibility(View.VISIBLE);
				}
				totalPrice = Float.parseFloat(df.format(totalPrice));
				tv_cart_goods_total_price.setText(df.format(totalPrice));
				break;
			// Cases 22 and 11 write the clamped value back into the input. Because they run from
			// the queue, setText happens after the current onTextChanged call returns rather than
			// inside it.
			case 22:
				tv_usePoint.setText(orderBean.point + "");
				break;
			case 11:
				tv_usePoint.setText(orderBean.usePoint + "");
				break;
			}
		};
	};

	/**
	 * Shows placeholders only when both values are null. It runs in setOrderData and in onResume,
	 * so an address picked in ChooseAddressEdit appears when the user returns.
	 */
	private void initAddressContent() {
		if (userChooseAddress == null && userChooseConsignee == null) {
			tv_receiver.setText("请选择收货人");
			tv_receiver_address.setText("请选择收货地址");
		} else {
			tv_receiver.setText("收货人：" + userChooseConsignee);
			tv_receiver_address.setText("收货地址：" + userChooseAddress);
		}
	}

	private void initView() {
		initTitleView("确认订单");
		initPayItem();
		iv_address_arrow.setVisibility(View.VISIBLE);
	}

	private void initPayItem() {
		tv_cart_goods_num_desc.setText("应付金额");
		shopping_cart_btn.setText("确认");
		shopping_cart_btn.setOnClickListener(this);
	}

	/**
	 * Passes the list to MyBaseAdapter, but getView reads the shoppingList field directly.
	 */
	private class MyGoodsAdapter extends MyBaseAdapter {
		public MyGoodsAdapter(Activity ctx, List data) {
			super(ctx, data);
			data = shoppingList;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			ViewHolder vh;
			// Rows are inflated once and reused through their ViewHolder tag, so the style changes
			// below run only for new rows.
			if (convertView == null) {
				view = View.inflate(instance, R.layout.shopping_cart_item_list,
						null);
				vh = new ViewHolder();
				ViewUtils.inject(vh, view);

				vh.num_and_unitprice_desc.setTextColor(getResources().getColor(R.color.black));
				vh.num_and_unitprice_desc.getPaint().setFakeBoldText(false);
				vh.per_goods_total_price.setGravity(Gravity.CENTER);

				view.setTag(vh);
			} else {
				view = convertView;
				vh = (ViewHolder) view.getTag();
			}
			ShoppingCartContent content = shoppingList.get(position);
			Tools.scaleImageWidthHeight(instance, vh.iv_shopping_cart_clothes);
			// The image path from content.img_url is prefixed with a fixed host.
			bitmapUtils.display(vh.iv_shopping_cart_clothes,
					"http://app.shop.example" + content.img_url);
			vh.tv_clothes_style_desc.setText(content.title);
			vh.tv_clothes_color_desc.setText("颜色：" + content.color);
			vh.tv_clothes_size_desc.setText("尺寸：" + content.size);
			// The first text shows the line total, sell_price × Quantity: 49.90 × 2 gives ￥99.80.
			// The second shows the quantity.
			vh.num_and_unitprice_desc.setText("￥"
					+ df.format((content.sell_price * content.Quantity)));
			vh.per_goods_total_price.setText("x" + content.Quantity);
			return view;
		}
	}

	private class ViewHolder {
		@ViewInject(R.id.iv_shopping_cart_clothes)
		ImageView iv_shopping_cart_clothes;
		@ViewInject(R.id.tv_clothes_style_desc)
		TextView tv_clothes_style_desc;
		@ViewInject(R.id.tv_clothes_color_desc)
		TextView tv_clothes_color_desc;
		@ViewInject(R.id.tv_clothes_size_desc)
		TextView tv_clothes_size_desc;
		@ViewInject(R.id.num_and_unitprice_desc)
		TextView num_and_unitprice_desc;
		@ViewInject(R.id.per_goods_total_price)
		TextView per_goods_total_price;
	}

	/**
	 * An empty response means no network reply. A result of "0" stores the order id, clears the
	 * cart badge and the stored count, then requests payment info.
	 */
	private Handler submitOrderHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String data = (String) msg.obj;
			Tools.debug(data);
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance,
						getResources().getString(R.string.check_netword));
			} else {
				Bean_CommitOrder getCode = getBeanCommit(data);
				if (getCode != null
						&& TextUtils.equals(getCode.result, "0")) {
					orderId = getCode.oid;
					Home.refreshShopCount(0);
					AppPreference.setShopCount(instance, 0);
					getOrderInfo();
				} else {
					Tools.toastMsg(instance, getCode.msg);
				}
			}
		};

		// Parse errors are swallowed, and the empty bean created first is returned in their place.
		private Bean_CommitOrder getBeanCommit(String data) {
			Bean_CommitOrder commitOrder = new Bean_CommitOrder();
			try {
				Gson gson = new Gson();
				commitOrder = gson.fromJson(data, Bean_CommitOrder.class);
			} catch (Exception e) {
			}
			return commitOrder;
		}
	};

	/**
	 * Given to AliPayHelper. A message with what 1 opens MyOrder with "ISPAY"; any other value
	 * opens it with "HASPAY". This activity finishes in both cases.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				instance.finish();
				Intent intent = new Intent(instance, MyOrder.class);
				intent.putExtra("ISPAY", true);
				startActivity(intent);
			} else {
				instance.finish();
				Intent intent = new Intent(instance, MyOrder.class);
				intent.putExtra("HASPAY", true);
				startActivity(intent);
			}
		};
	};

	/**
	 * Sends the current payment, delivery, address and point choices with the same item ids used
	 * to load the page.
	 */
	protected void commitOrderData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("token", AppPreference
				.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("paymentid", paymentId + ""));
		paramars.add(new BasicNameValuePair("expressid", deliveryId));
		paramars.add(new BasicNameValuePair("ids", goodIds));
		paramars.add(new BasicNameValuePair("addressid", userChooseAddressId));
		paramars.add(new BasicNameValuePair("point", point + ""));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData commitOrder = new AsyncPostData(instance, paramars,
				submitOrderHandler, true);
		commitOrder
				.execute(new String[] {
						"https://api.shop.example/api/order?action=",
						"submitorder" });
	}

	/**
	 * Runs only after a successful submit; the server response is handled by orderHandler.
	 */
	protected void getOrderInfo() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("orderid", orderId));
		paramars.add(new BasicNameValuePair("Type", payType));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		paramars.add(new BasicNameValuePair("token", AppPreference
				.getUserToken(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars,
				orderHandler, true);
		postData.execute(new String[] {
				"https://api.shop.example/api/pay?action=", "order" });
	}

	/**
	 * An empty response finishes to MyOrder with "ISPAY". Otherwise the branch follows paymentId
	 * as it stands when the response arrives.
	 */
	private Handler orderHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("orderinfo" + data);
			if (TextUtils.isEmpty(data)) {
				instance.finish();
				Intent intent = new Intent(instance, MyOrder.class);
				intent.putExtra("ISPAY", true);
				startActivity(intent);
				Tools.toastMsg(instance, "支付发生错误");
			} else {
				switch (paymentId) {
				case 1:
					Bean_PayInfo payInfo = getPayBean(data);
					if (payInfo != null
							&& TextUtils.equals(payInfo.result, "0")) {
						AliPayHelper payActivity = new AliPayHelper(
								instance, handler);
						// Strips every backslash from content before handing it to
						// AliPayHelper.pay.
						String orderInfo = payInfo.content.replace("\\", "");
						payActivity.pay(orderInfo);
					} else {
						instance.finish();
						Intent intent = new Intent(instance, MyOrder.class);
						intent.putExtra("HASPAY", true);
						startActivity(intent);
						Tools.toastMsg(instance, "支付发生错误");
					}
					break;
				case 2:
					Bean_WxPay wxPay = getWxPayBean(data);
					if (wxPay != null
							&& TextUtils.equals(wxPay.result, "0")) {
						WxPayHelper wxPayHelper = new WxPayHelper(instance);
						wxPayHelper.genPayReq(wxPay.content.appid,
								wxPay.content.partnerid,
								wxPay.content.prepayid, wxPay.content.bag,
								wxPay.content.noncestr, wxPay.content.timestamp,
								wxPay.content.sign);
						// Sets the pay flag after the request is built; unlike the other branches,
						// this activity stays open.
						AppPreference.setIsPay(instance, true);
					} else {
						instance.finish();
						Intent intent = new Intent(instance, MyOrder.class);
						intent.putExtra("HASPAY", true);
						startActivity(intent);
						Tools.toastMsg(instance, "支付发生错误");
					}
					break;
				// Balance payment needs no helper; success and failure both land in MyOrder with
				// "HASPAY" and show the server message.
				case 3:
					Bean_PayInfo pay = getPayBean(data);
					if (pay != null
							&& TextUtils.equals(pay.result, "0")) {
						Tools.toastMsg(instance, pay.msg);
						instance.finish();
						Intent intent = new Intent(instance, MyOrder.class);
						intent.putExtra("HASPAY", true);
						startActivity(intent);
					} else {
						instance.finish();
						Intent intent = new Intent(instance, MyOrder.class);
						intent.putExtra("HASPAY", true);
						startActivity(intent);
						Tools.toastMsg(instance, pay.msg);
					}
					break;
				}
			}
		}

		// Same pattern as getBeanCommit: a parse failure returns an empty bean.
		private Bean_PayInfo getPayBean(String data) {
			Bean_PayInfo payInfo = new Bean_PayInfo();
			try {
				Gson gson = new Gson();
				payInfo = gson.fromJson(data, Bean_PayInfo.class);
			} catch (Exception e) {
			}
			return payInfo;
		}

		private Bean_WxPay getWxPayBean(String content) {
			Bean_WxPay bean_WxPay = new Bean_WxPay();
			try {
				Gson gson = new Gson();
				bean_WxPay = gson.fromJson(content, Bean_WxPay.class);
			} catch (Exception e) {
			}
			return bean_WxPay;
		}
	};
	/**
	 * position indexes both deliveryList and orderBean.lstExpress, which setOrderData set to the
	 * same list. Message 88 then recomputes the total with the new fee.
	 */
	private AdapterView.OnItemClickListener setDeliveryListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			tv_choose_delivery.setText(deliveryList.get(position).title);
			deliveryId = deliveryList.get(position).id + "";
			mCurrentDeliveryFee = orderBean.lstExpress.get(position).express_fee;
			deliveryFee.setText(mCurrentDeliveryFee + "");
			updateTotalPriceHandler.sendEmptyMessage(88);
			proPopupWindow.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_select_arrow:
			createPostPop();
			break;
		case R.id.ll_confirm_order_address:
			Intent intent = new Intent(instance, ChooseAddressEdit.class);
			startActivityForResult(intent, ADDRESS_OK);
			break;
		case R.id.shopping_cart_btn:
			// An empty point field counts as 0.
			String pointGet = tv_usePoint.getText().toString();
			if (TextUtils.isEmpty(pointGet)) {
				pointGet = "0";
			}
			point = Integer.parseInt(pointGet);
			// The address check comes before submission; without an address id, no request is
			// sent.
			if (userChooseAddressId == null) {
				Tools.toastMsg(instance, "请填写收货地址");
				break;
			}
			commitOrderData();
			break;
		case R.id.ll_pay_style:
			showPaymentStyleDialog();
			break;
		}
	}

	/**
	 * Switches on resultCode, so any activity returning ADDRESS_OK is read as an address pick with
	 * a "bundle" extra.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case ADDRESS_OK:
			Bundle bundle = data.getBundleExtra("bundle");
			userChooseConsignee = bundle.getString("consignee");
			userChooseAddress = bundle.getString("address");
			userChooseAddressId = bundle.getString("addressId");
			break;
		}
	}

	/**
	 * The list adapter is bound to deliveryList only when the popup is first built, 100 dp wide. A
	 * background is set so that touches outside the popup dismiss it.
	 */
	private void createPostPop() {
		if (proPopupWindow == null) {
			View view = LayoutInflater.from(instance).inflate(
					R.layout.listview, null);
			ListView listView = (ListView) view.findViewById(R.id.listview);
			proPopupWindow = new PopupWindow(view, Tools.dip2px(instance, 100),
					ViewGroup.LayoutParams.WRAP_CONTENT, true);
			listView.setAdapter(new MyListAdapter(instance, deliveryList));
			listView.setOnItemClickListener(setDeliveryListener);
		}
		proPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		proPopupWindow.setOutsideTouchable(true);
		proPopupWindow.showAsDropDown(iv_parent, 0, 0);
	}

	/**
	 * Inflates a fresh row on every call with no reuse, and reads titles from deliveryList.
	 */
	private class MyListAdapter extends MyBaseAdapter {

		public MyListAdapter(Activity ctx, List data) {
			super(ctx, data);
			data = deliveryList;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(instance).inflate(
					R.layout.spinner_list_item, null);
			TextView name = (TextView) view.findViewById(R.id.txt_name);
			name.setText(deliveryList.get(position).title);
			return view;
		}
	}
	/**
	 * Preselects the radio button that matches the current label; any other label selects the
	 * balance option.
	 */
	private void initDialog() {
		String payStyleStr = confirm_order_tv_item.getText().toString();
		if ("支付宝".equals(payStyleStr)) {
			zhifb.setChecked(true);
		} else if ("微信".equals(payStyleStr)) {
			weix.setChecked(true);
		} else {
			yu_e.setChecked(true);
		}
	}
	
	/**
	 * Each call inflates a new dialog view and re-injects it into this activity, so weix, zhifb
	 * and yu_e point to the newest buttons; injection must run before initDialog. Confirm maps the
	 * checked button to label, paymentId and payType; cancel leaves all three unchanged.
	 */
	private void showPaymentStyleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请选择支付方式：");
		View view = View.inflate(instance, R.layout.pay_style_item, null);
		ViewUtils.inject(this, view);
		initDialog();
		builder.setView(view);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (zhifb.isChecked()) {
					confirm_order_tv_item.setText("支付宝");
					paymentId = 1;
					payType = "alipay";
				} else if (weix.isChecked()) {
					confirm_order_tv_item.setText("微信");
					payType = "weixin";
					paymentId = 2;
				}else{
					confirm_order_tv_item.setText("账户余额");
					paymentId = 3;
					payType = "blance";
				}
			}
		};
		builder.setPositiveButton("确定", listener);
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	/**
	 * Only resets the labels to placeholders when the user has no saved addresses; it never fills
	 * in an address. A null parse result is ignored.
	 */
	private Handler getAddressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Gson gson = new Gson();
			AddressBean addressBean = gson.fromJson((String) msg.obj,
					AddressBean.class);
			if (addressBean != null) {
				if (addressBean.content == null
						|| addressBean.content.size() == 0) { // 用户无收货地址
					tv_receiver.setText("请选择收货人");
					tv_receiver_address.setText("请选择收货地址");
				}
			}
		}
	};

	private void getAddressList() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Token", AppPreference
				.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData obtainAddressData = new AsyncPostData(instance, paramars,
				getAddressHandler, false);
		obtainAddressData.execute(new String[] {
				"https://api.shop.example/api/member?action=",
				"useraddresslist" });
	}
	/**
	 * Refreshes the address labels first, then checks whether any saved address remains.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initAddressContent(); // 初始化收件人和地址
		getAddressList();
	}
}
