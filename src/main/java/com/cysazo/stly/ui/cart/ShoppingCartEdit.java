/*
 * Shows an editable copy of the cart passed in the intent, lets the user raise or lower each
 * line's quantity or delete a line, and forwards the remaining cart to ConfirmOrder. Each quantity
 * tap records the pending change in activity fields (goodsNum, FLAG, editPosition, vh) and posts
 * it to the server. editHandler then applies or rolls back the change from the reply, so a second
 * tap before the reply overwrites what the first tap set. Deletes remove the line locally and
 * adjust the totals at once, and deleteHandler only redraws. totalCount and totalPrice are running
 * totals kept in step by every path rather than recomputed from the list.
 */
package com.cysazo.stly.ui.cart;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.MyBaseAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.ShoppingCartBean;
import com.cysazo.stly.bean.ShoppingCartContent;
import com.cysazo.stly.bean.UpdateGoodsNum;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShoppingCartEdit extends ActivityBasic {

	private LinearLayout title_back_btn;
	private LinearLayout iv_shopping_item_delete;
	private ListView lv_shopping_cart_edit;
	private ShoppingCartBean shoppingCartBean;
	private List<ShoppingCartContent> shoppingList;
	
	// 显示 “完成” 的编辑按钮
	private TextView title_right_text;
	private LinearLayout title_right_layout;
	private TextView tv_cart_goods_num_desc;
	private TextView tv_cart_goods_total_price;
	private Button shopping_cart_btn;
	
	private MyShoppingEditAdapter adapter;
	private BitmapUtils bitmapUtils;
	private DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Item count shown as "N件商品"; it starts from the cart bean and is changed by increments in the
	 * tap handlers, never recounted from the list.
	 */
	private int totalCount;
	/**
	 * Running cart total; reduce and delete subtract from it at tap time, while append adds only
	 * when the server accepts the new quantity.
	 */
	private float totalPrice;
	/**
	 * Quantity being sent for the row at editPosition; editHandler reads it again after the reply.
	 */
	private int goodsNum;
	private int editPosition;
	/**
	 * 1 for an append tap, 0 for a reduce tap; tells editHandler which on-screen updates are still
	 * pending.
	 */
	private int FLAG;
	private boolean isClickable;
	private ViewHolder vh;
	/**
	 * Holders of rows with an append in flight, keyed by list position; commitShoppingListToServer
	 * takes vh from here and a successful reply clears it.
	 */
	private HashMap<Integer, ViewHolder> hashMap;
	
	// 返回
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}

	};
	
	private Handler editHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Tools.debug("修改商品数量返回结果--->" + msg.obj);
			Gson gson = new Gson();
			String json = (String) msg.obj;
			UpdateGoodsNum ugn = gson.fromJson(json, UpdateGoodsNum.class);
			// A stock refusal undoes the append: goodsNum and totalCount drop back by one, and the
			// quantity text, which append never changed, still shows the old value.
			if ("库存不足".equals(ugn.msg)) {
				goodsNum = goodsNum - 1;
				totalCount--;
				Tools.toastMsg(instance, "库存不足");
			} else {
				// Keeps the list entry in step with the server so getView redraws the accepted
				// quantity.
				shoppingList.get(editPosition).Quantity = goodsNum;
				if (isClickable) {
					// Append shows nothing until here: e.g. quantity 2 at 10.5 becomes 3, the row
					// shows ￥31.50 and totalPrice rises by 10.5.
					if (FLAG == 1) {					
						// 每种商品的总价
						vh.per_goods_total_price.setText("￥"+df.format(vh.perGoodPrice * goodsNum));
						// 每种商品的数量
						vh.num_and_unitprice_desc.setText(goodsNum +"");
						// 点击+号获取总价
						totalPrice += vh.perGoodPrice;
						// 给 “总价” 赋值
						tv_cart_goods_total_price.setText("￥"+df.format(totalPrice));
					}
				}
				// Reduce already changed the row and totalPrice at tap time, so only the total
				// label is refreshed.
				if (FLAG == 0) {
					// 给 “总价” 赋值
					tv_cart_goods_total_price.setText("￥"+df.format(totalPrice));
				}
				tv_cart_goods_num_desc.setText(totalCount + "件商品");
				hashMap.clear();
			}
		}
	};
	
	private Handler deleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Tools.debug("删除商品操作：：："+msg.obj);
			// The row was removed and totalPrice lowered before the request, so the reply is only
			// logged and the list and total are redrawn.
			adapter.notifyDataSetChanged();
			// 给 “总价” 赋值
			tv_cart_goods_total_price.setText("￥"+df.format(totalPrice));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart_edit);
		this.isClickable = true;
		hashMap = new HashMap<Integer, ViewHolder>();
		// 初始化
		initView();
		// 接收从购物车传过来的购物车数据
		shoppingCartBean = (ShoppingCartBean) getIntent().getSerializableExtra("shoppingCart");
		// shoppingList is the same list object as shoppingCartBean.cartList, so a removal through
		// either name shows in getView and in dataTransfer.
		shoppingList = shoppingCartBean.cartList;
		totalPrice = shoppingCartBean.totalPrice;
		
		lv_shopping_cart_edit = (ListView) findViewById(R.id.lv_shopping_cart_edit);
		tv_cart_goods_num_desc = (TextView) findViewById(R.id.tv_cart_goods_num_desc);
		totalCount = shoppingCartBean.totalCount;
		tv_cart_goods_num_desc.setText(totalCount + "件商品");
		// 给 listView 设置 adapter
		if (shoppingCartBean.cartList != null) {			
			adapter = new MyShoppingEditAdapter(instance,
					shoppingCartBean.cartList);
			lv_shopping_cart_edit.setAdapter(adapter);
		}
		
		tv_cart_goods_total_price = (TextView) findViewById(R.id.tv_cart_goods_total_price);
		tv_cart_goods_total_price.setText("" + df.format(shoppingCartBean.totalPrice));

		shopping_cart_btn = (Button) findViewById(R.id.shopping_cart_btn);
		shopping_cart_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order is blocked once every line has been deleted.
				if (shoppingCartBean.cartList.size() == 0) {
					Tools.toastMsg(instance, "您的购物车是空的，无法提交订单");
				} else {					
					Intent intent = new Intent(instance, ConfirmOrder.class);
					dataTransfer(intent);
					startActivity(intent);
				}
			}

		});
	}
	
	protected void dataTransfer(Intent intent) {
		// The whole remaining list goes over as one Serializable extra, and SHOPIDS joins every
		// line's Id with commas, e.g. Ids 5 and 7 give "5,7".
		Serializable serShoppingCart = (Serializable) shoppingCartBean.cartList;
		intent.putExtra("shoppingCart", serShoppingCart);
		// 确认订单按 SHOPIDS 取商品：提交购物车中的全部商品
		String ids = "";
		for (ShoppingCartContent good : shoppingList) {
			ids += (ids.length() == 0 ? "" : ",") + good.Id;
		}
		intent.putExtra("SHOPIDS", ids);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// 标题布局
		initTitleView("购物车");
		// The right title button, labelled 完成, finishes the activity; edits have already been sent
		// as they happened.
		setTitleRightView("完成", listener);
		bitmapUtils = new BitmapUtils(instance);
		// 隐藏返回按钮的内容
		initBackupTextView();
		
	}
	
	/**
	 * 初始化 backupTextView
	 */
	private void initBackupTextView() {
		title_back_btn = (LinearLayout) findViewById(R.id.title_back_btn);
		// Hides both children of the back button: the first is gone, the second keeps its space.
		title_back_btn.getChildAt(0).setVisibility(View.GONE);
		((TextView)title_back_btn.getChildAt(1)).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Callers must set goodsNum to the new quantity first; the row position and holder are stored
	 * for editHandler to use when the reply arrives.
	 */
	private void commitShoppingListToServer(int position) {		
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("cartid", shoppingList.get(position).Id + ""));
		paramars.add(new BasicNameValuePair("quantity", goodsNum + ""));
		paramars.add(new BasicNameValuePair("token",AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		// Only the append listener puts holders in hashMap, so after a reduce vh may be null or
		// another row's; editHandler reads vh only when FLAG is 1.
		vh = hashMap.get(position);
		editPosition = position;
		AsyncPostData editCartData = new AsyncPostData(instance, paramars, editHandler, false);
		editCartData.execute("https://api.store.example/api/shopingcart?action=", "UpdateCartGoods");
	}
	
	private void deleteShoppingGood(int position) {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("cartid", shoppingList.get(position).Id + ""));
		paramars.add(new BasicNameValuePair("token",AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		// 计算删除的这一件商品的“价格” 从而算出 “总价”
		totalPrice -= shoppingList.get(position).sell_price * shoppingList.get(position).Quantity;
		// Removed before the request is sent; deleteHandler does not re-add it.
		shoppingList.remove(position);
		AsyncPostData deleteGood = new AsyncPostData(instance, paramars, deleteHandler, true);
		deleteGood.execute("https://api.store.example/api/shopingcart?action=", "DeleteCartGoods");
	}

	private class MyShoppingEditAdapter extends MyBaseAdapter {

		public MyShoppingEditAdapter(Activity instance, List data) {
			super(instance, data);
			instance = ShoppingCartEdit.this.instance;
			data = shoppingCartBean.cartList;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh; // 本行的 holder；字段 vh 只留给等待回复的那一行
			// Holders are built once per inflated row and reused through the view tag, so the
			// visibility and text styles set here stay on recycled rows.
			if (convertView == null) {
				convertView = View.inflate(ShoppingCartEdit.this.instance,
						R.layout.shopping_cart_item_list, null);
				vh = new ViewHolder();
				ViewUtils.inject(vh, convertView);

				vh.iv_shopping_item_delete.setVisibility(View.VISIBLE);
				vh.iv_icon_delete.setVisibility(View.VISIBLE);
				vh.goods_num_append.setVisibility(View.VISIBLE);
				vh.goods_num_reduce.setVisibility(View.VISIBLE);
				vh.num_and_unitprice_desc.setTextColor(Color.BLACK);
				// 颜色
				vh.per_goods_total_price.setTextColor(Color.GRAY);
				// 粗体
				vh.per_goods_total_price.getPaint().setFakeBoldText(true);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();

			}

			// Reads shoppingCartBean.cartList directly, the same list deletes remove from.
			ShoppingCartContent good = shoppingCartBean.cartList.get(position);
			vh.num_and_unitprice_desc.setText(good.Quantity + "");
			// 设置图片大小
			Tools.scaleImageWidthHeight(ShoppingCartEdit.this.instance, vh.iv_shopping_cart_clothes);
			// 图片
			bitmapUtils.display(vh.iv_shopping_cart_clothes,
					"http://app.store.example" + good.img_url);
			vh.tv_clothes_style_desc.setText(good.title);
			vh.tv_clothes_color_desc.setText(good.color);
			vh.tv_clothes_size_desc.setText(good.size);
			// 每种商品的总价
			vh.perGoodPrice = good.sell_price;
			vh.per_goods_total_price.setText("￥"+df.format(vh.perGoodPrice * good.Quantity));
			// Captures this bind's position; after a removal notifyDataSetChanged rebinds rows, so
			// later rows get listeners with their shifted positions.
			vh.iv_shopping_item_delete.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					flushGoodsNum(position);
				}

			});
			vh.perGoodPrice = good.sell_price;
			// New listeners are made on each bind, capturing this row's holder and position.
			vh.goods_num_append.setOnClickListener(appendGoodsNumListener(vh, position));
			vh.goods_num_reduce.setOnClickListener(reduceGoodsNumListener(vh, position));

			

			return convertView;
		}

		/**
		 * 刷新 购物车 数量
		 * 
		 * @param position
		 */
		private void flushGoodsNum(int position) {
			// Lowers totalCount by the whole line quantity before deleteShoppingGood removes the
			// entry.
			tv_cart_goods_num_desc.setText((totalCount -= shoppingCartBean.cartList.get(position).Quantity)
					+ "件商品");
			deleteShoppingGood(position);
		}

		private OnClickListener reduceGoodsNumListener(final ViewHolder vh,
				final int position) {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					FLAG = 0;
					// The displayed number is taken as the current quantity.
					goodsNum = Integer.parseInt(vh.num_and_unitprice_desc.getText().toString()) ;
					vh.goods_num_append.setVisibility(View.VISIBLE);
					vh.goods_num_reduce.setVisibility(View.VISIBLE);
					
					goodsNum -= 1;
					LinearLayout.LayoutParams lp;
					if (goodsNum < 10) {
						lp = new LinearLayout.LayoutParams(vh.goods_num_append
								.getLayoutParams());
						lp.setMargins(0, 20, 0, 0);
					}
					
					// At quantity 1 a reduce gives 0, so it is reset to 1 with a toast and the
					// totals stay unchanged, yet a request with quantity 1 is still sent.
					if (goodsNum < 1) {
						Tools.toastMsg(ShoppingCartEdit.this.instance, "商品数量不能小于1");
						vh.num_and_unitprice_desc.setText("1");
						goodsNum = 1;
					} else {						
						// Reduce updates the row, total price and count at once, before the server
						// answers.
						vh.num_and_unitprice_desc.setText(goodsNum +"");
						totalPrice -= shoppingCartBean.cartList.get(position).sell_price;
						totalCount--;
					}
					
					// 每种商品的总价
					vh.per_goods_total_price.setText("￥"+df.format(shoppingList.get(position).sell_price * goodsNum));
					shoppingList.get(position).Quantity = goodsNum;
					// 提交数据
					commitShoppingListToServer(position);
				}

			};
		}

		private OnClickListener appendGoodsNumListener(final ViewHolder vh,
				final int position) {
			return new OnClickListener() {

				@Override
				public void onClick(View v) {
					Tools.debug("点击编辑的商品条目position===" + position);
					// FLAG and hashMap are set before commitShoppingListToServer, which reads the
					// holder back from hashMap into vh.
					FLAG = 1;
					vh.goods_num_append.setVisibility(View.VISIBLE);
					vh.goods_num_reduce.setVisibility(View.VISIBLE);
					hashMap.put(position, vh);
					
					// Unlike reduce, the row text and totalPrice wait for editHandler; only
					// totalCount moves now, and a stock refusal takes it back.
					goodsNum = Integer.parseInt(vh.num_and_unitprice_desc.getText().toString()) ;
					goodsNum += 1;
					totalCount++;
					// 提交数据
					commitShoppingListToServer(position);
					if (goodsNum >= 10) {
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(vh.goods_num_append
								.getLayoutParams());
						lp.setMargins(40, 0, 0, 0);
					}
						
				}

			};
		}

	}

	private class ViewHolder {
		@ViewInject(R.id.iv_shopping_cart_clothes)
		private ImageView iv_shopping_cart_clothes;
		@ViewInject(R.id.tv_clothes_style_desc)
		private TextView tv_clothes_style_desc;
		@ViewInject(R.id.tv_clothes_color_desc)
		private TextView tv_clothes_color_desc;
		@ViewInject(R.id.tv_clothes_size_desc)
		private TextView tv_clothes_size_desc;
		@ViewInject(R.id.per_goods_total_price)
		private TextView per_goods_total_price;
		@ViewInject(R.id.num_and_unitprice_desc)
		private TextView num_and_unitprice_desc;
		@ViewInject(R.id.goods_num_append)
		private TextView goods_num_append;
		@ViewInject(R.id.goods_num_reduce)
		private TextView goods_num_reduce;
		@ViewInject(R.id.iv_icon_delete)
		private ImageView iv_icon_delete;
		@ViewInject(R.id.iv_shopping_item_delete)
		private LinearLayout iv_shopping_item_delete;
		
		/**
		 * Unit price of the row's good, set in getView; on a successful append editHandler
		 * multiplies it by goodsNum for the row text and adds it to totalPrice.
		 */
		private float perGoodPrice;
	}

}
