/*
 * Shows the user's shopping cart and lets them pick entries to order or edit. In onCreate and
 * again in onResume, getShoppingCartList posts the user token and a signature through
 * AsyncPostData, and the reply reaches getShoppingListHandler as a JSON string. The handler parses
 * it with Gson into shoppingCartBean, fills the count and total labels, rebuilds the list adapter,
 * and pushes the item count to AppPreference and Home. Row checkboxes, the select-all box and the
 * order button all read or write the isSelected flags of the cartList entries. The edit button
 * hands the whole bean to ShoppingCartEdit, and the order button sends the selected Ids to
 * ConfirmOrder.
 */
package com.cysazo.stly.ui.cart;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.cysazo.stly.bean.ShoppingCartBean;
import com.cysazo.stly.bean.ShoppingCartContent;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.index.ScanGoodsDetial;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ShoppingCart extends ActivityBasic implements
		SearchManager.OnCancelListener, View.OnClickListener {

	/**
	 * Two fixed decimals, for example 12.5 becomes "12.50", always with a point, as the total label is
	 * parsed back with parseFloat.
	 */
	private DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
	private CheckBox  cb_all_selected;
	private ImageView title_right_image;
	private TextView tv_cart_goods_total_price;// 总价
	private TextView tv_cart_goods_num_desc;// 总件数
	private Button shopping_cart_btn;
	private LinearLayout ll_cart_bottom;
	private ListView lv_shopping_cart;
	/**
	 * Scratch value for checkClickListener: it is parsed from the total label, then a row's price
	 * is added or subtracted.
	 */
	private float totalMoney; //总金额
	private ShoppingCartBean shoppingCartBean;
	private BitmapUtils bitmapUtils;
	private MyAdapter adapter;
	/**
	 * Item count sent to AppPreference and Home after every reply; it is 0 when the reply does not
	 * parse to a bean.
	 */
	private int count=0;
	/**
	 * totalPrice of the last parsed reply, set in parseJson; flushCheckBoxState shows it when
	 * select-all is checked.
	 */
	private float serverTotalMoney;
  
	/**
	 * Runs on each cart reply. A null bean skips all view updates but still resets the stored
	 * count to 0 below.
	 */
	Handler getShoppingListHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			Tools.debug("购物车中商品------------>" + (String) msg.obj);
			shoppingCartBean = parseJson((String)msg.obj);
			if (shoppingCartBean != null) {

				// A null list is replaced by an empty one, so the later size() and get() calls in
				// the edit, order and row code need no null checks.
				if (shoppingCartBean.cartList == null) {
					
					shoppingCartBean.cartList = new ArrayList<ShoppingCartContent>();
					Tools.toastMsg(instance, "您的购物车中尚未有任何商品");
					ll_cart_bottom.setVisibility(View.GONE);
					count=0;
				} else {
					ll_cart_bottom.setVisibility(View.VISIBLE);
				}

				   // count is taken from totalCount in both branches.
				   count=shoppingCartBean.totalCount;
				   tv_cart_goods_num_desc.setText(shoppingCartBean.totalCount + "件商品");
				   tv_cart_goods_total_price.setText(df.format(shoppingCartBean.totalPrice));

				// The adapter is rebuilt on every reply, so rows are bound from the new list and
				// its isSelected values.
				adapter = new MyAdapter(instance,
						shoppingCartBean.cartList);
				lv_shopping_cart = (ListView) findViewById(R.id.lv_shopping_cart);
				lv_shopping_cart.setAdapter(adapter);

				lv_shopping_cart
						.setOnItemClickListener(lvItemClickListener);
			}else{
				count=0;
			}
			// Runs for both parsed and unparsed replies, keeping the stored count and the Home
			// badge in step with this screen.
			AppPreference.setShopCount(instance, count);
			Home.refreshShopCount(count);
		}
	};

	private AdapterView.OnItemClickListener lvItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			//点击某一个商品的时候，就应该将该商品详情传递过去
			ShoppingCartContent selectedShoppingGood = shoppingCartBean.cartList.get(position);

			String title = selectedShoppingGood.title;
			int aid = selectedShoppingGood.aid;
			int killId = selectedShoppingGood.killId;
			int productType = selectedShoppingGood.productType;
			
			Intent intent = new Intent(ShoppingCart.this,
					ScanGoodsDetial.class);
			
			intent.putExtra("TITLE", title);
			intent.putExtra("ID", String.valueOf(aid));
			intent.putExtra("KILLID", String.valueOf(killId));
			// killId -1 marks a plain entry, so SKILL is false; any other id, for example 7, sends
			// KILLID "7" and SKILL true.
			if(killId == -1){
				intent.putExtra("SKILL",false);
			}else{
				intent.putExtra("SKILL",true);
			}
			// Only productType 1 sends ISBEGIN false; every other type sends true.
			if(productType == 1){
				intent.putExtra("ISBEGIN", false);
			}else{
				intent.putExtra("ISBEGIN", true);
			}
			
			startActivity(intent);
		}
	};

	private class ViewHolder {
		@ViewInject(R.id.cb_selected_goods)
		CheckBox cb_selected_goods;

		@ViewInject(R.id.iv_shopping_item_delete)
		LinearLayout iv_shopping_item_delete;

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

	private class MyAdapter extends MyBaseAdapter {

		public MyAdapter(Activity ctx, List data) {
			super(ctx, data);
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			if (convertView == null) {
				view = View.inflate(instance,
						R.layout.shopping_cart_item_list, null);
				// vh is the activity field, not a local, so each getView call overwrites it with
				// the holder of the row being bound.
				vh = new ViewHolder();
				ViewUtils.inject(vh, view);
				view.setTag(vh);
			}else{
				view = convertView;
				vh = (ViewHolder)view.getTag();
			}
			
			
			ShoppingCartContent good = shoppingCartBean.cartList
					.get(position);

			Tools.scaleImageWidthHeight(instance,vh.iv_shopping_cart_clothes);
			
			bitmapUtils.display(vh.iv_shopping_cart_clothes,
					"http://app.store.example" + good.img_url);

			 vh.iv_shopping_item_delete.setVisibility(View.VISIBLE);
			 vh.cb_selected_goods.setVisibility(View.VISIBLE);
			 // The listener of this position is set first, so a reused row's setChecked does not
			 // change the flag of the row it showed before.
			 vh.cb_selected_goods.setOnCheckedChangeListener(checkedChangeListener(position));
			 vh.cb_selected_goods.setChecked(good.isSelected);
			 // Runs after the click has toggled the box, so isChecked() in checkClickListener
			 // gives the new state.
			 vh.cb_selected_goods.setOnClickListener(checkClickListener(vh,position));
			 
			vh.tv_clothes_style_desc.setText(good.title);
			vh.tv_clothes_color_desc.setText(good.color);
			vh.tv_clothes_size_desc.setText(good.size);

				// A quantity of 3 at 9.9 shows "3x9.9"; a quantity of 1 hides the line instead.
				if (good.Quantity > 1) {
					vh.num_and_unitprice_desc
							.setText(good.Quantity + "x" + good.sell_price);
					vh.num_and_unitprice_desc.setTextSize(12f);
				} else {
					vh.num_and_unitprice_desc.setVisibility(View.INVISIBLE);
				}
			
			vh.per_goods_total_price.setText("￥"+df.format(good.goodsTotalPrice));  //单件商品合计
			vh.per_goods_total_price.getPaint().setFakeBoldText(true); //加粗

			return view;
		}

	}
	
	/**
	 * Adjusts the total label by one row's goodsTotalPrice. Example: label "30.00", row price
	 * 12.5, box now unchecked gives 30.00 - 12.5 = 17.5, written as "17.5" by string concatenation
	 * rather than df.
	 */
	public View.OnClickListener checkClickListener(final ViewHolder vh,final int position){
		
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
            if(vh.cb_selected_goods.isChecked()){
            	totalMoney = Float.parseFloat(tv_cart_goods_total_price.getText().toString());
            	tv_cart_goods_total_price.setText(""+(totalMoney+=shoppingCartBean.cartList.get(position).goodsTotalPrice));
            }else{
            	totalMoney = Float.parseFloat(tv_cart_goods_total_price.getText().toString());
            	tv_cart_goods_total_price.setText(""+(totalMoney-=shoppingCartBean.cartList.get(position).goodsTotalPrice));
            }
				
			}
		};
	}
	/**
	 * Keeps the entry's isSelected flag and the select-all box in step. setChecked on
	 * cb_all_selected does not fire its click listener, so changing it here does not reach
	 * flushCheckBoxState or touch other rows' flags.
	 */
	private CompoundButton.OnCheckedChangeListener checkedChangeListener(final int position){
		return new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					shoppingCartBean.cartList.get(position).isSelected = true;
					int clotheSize =shoppingCartBean.cartList.size();
					// Select-all is checked only if the loop reaches the last index with every
					// flag set. Example: flags true, false, true stop at i = 1 and uncheck it.
					for(int i=0;i<clotheSize;i++){
						if(!shoppingCartBean.cartList.get(i).isSelected){
							cb_all_selected.setChecked(false);
							break;
						}else{

							if(shoppingCartBean.cartList.get(i).isSelected && i == clotheSize-1){
								cb_all_selected.setChecked(true);
							}
						}
						
					}
				}else{
					shoppingCartBean.cartList.get(position).isSelected = false;
					cb_all_selected.setChecked(false);
				
				}
				
				
			}
		};
	}
	
	private ViewHolder vh = null;
	 /**
	  * Comma-separated Ids built by getCommitShopIds; it is cleared after ConfirmOrder starts so
	  * the next press builds it again.
	  */
	 private String checkboxSelectedIds = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shopping_cart);
		ll_cart_bottom = (LinearLayout)findViewById(R.id.ll_cart_bottom);
		// Must exist before the first reply, because getView displays every row image through it.
		bitmapUtils = new BitmapUtils(instance);
		initView();
		// The first request starts here, and onResume starts another one right after onCreate.
		getShoppingCartList();

	}

	private void getShoppingCartList() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
			paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
			paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData obtainCartData = new AsyncPostData(instance,
				paramars, getShoppingListHandler, true);
		obtainCartData
				.execute("https://api.store.example/api/shopingcart?action=", "GetList");
	}
	
	/**
	 * Besides returning the bean, it records serverTotalMoney for flushCheckBoxState.
	 */
	private ShoppingCartBean parseJson(String jsonString){
		Gson gson = new Gson();
		ShoppingCartBean shoppingCartBean = gson.fromJson(jsonString,
				ShoppingCartBean.class);
		if(shoppingCartBean!=null){
			serverTotalMoney = shoppingCartBean.totalPrice;
		}
		
		return shoppingCartBean;
	}

	private void initView() {
		initTitleView("购物车");
		titleBackBtn.getChildAt(0).setVisibility(View.INVISIBLE);
		setTitleBackBtnListener(null);
			setTitleRightView("", R.drawable.appcart_edit, ViewGroup.LayoutParams.WRAP_CONTENT, editListener);
			
		shopping_cart_btn = (Button) this.findViewById(R.id.shopping_cart_btn);
		shopping_cart_btn.setOnClickListener(this);
		tv_cart_goods_total_price = (TextView) this
				.findViewById(R.id.tv_cart_goods_total_price);
		tv_cart_goods_num_desc = (TextView) this
				.findViewById(R.id.tv_cart_goods_num_desc);
		
		cb_all_selected = (CheckBox)findViewById(R.id.cb_all_selected);
		cb_all_selected.setVisibility(View.VISIBLE);
		 cb_all_selected.setOnClickListener(this);
	}
	
	 View.OnClickListener editListener = new View.OnClickListener() {
         @Override
		public void onClick(View arg0) {
        	 // Without a loaded cart (none yet, or the load failed) there is nothing to edit. After a
        	 // load, cartList is never null because the handler replaces null with an empty list.
        	 if(shoppingCartBean == null || shoppingCartBean.cartList.size()==0){
        		Tools.toastMsg(instance, "您的购物车是空的，不能进行商品编辑");
        	 }else{
        		Intent intent = new Intent(ShoppingCart.this,ShoppingCartEdit.class);
     			// 把商品列表的数据传递给编辑商品列表
     			dataTransfer(intent);
     			startActivity(intent);
        	 }
        		
				
			}
     };
     
     public void dataTransfer(Intent intent) {
 		// The assignment compiles only because ShoppingCartBean is Serializable, which lets the
 		// whole bean travel as an Intent extra.
 		Serializable serShoppingCart = shoppingCartBean;
 		intent.putExtra("shoppingCart", serShoppingCart);
 	}

	@Override
	public void onClick(View v) {
		if (shoppingCartBean == null) { // 购物车尚未加载成功，无可下单或全选的商品
			return;
		}
		switch(v.getId()){
		case R.id.shopping_cart_btn:  //确认下单按钮
			
		    getCommitShopIds();
		    // Both conditions are needed: the list must have entries and at least one must be
		    // selected.
		    if(shoppingCartBean.cartList.size() != 0 && ! "".equals(checkboxSelectedIds)){
			Intent intent = new Intent(instance,ConfirmOrder.class);
			intent.putExtra("SHOPIDS", checkboxSelectedIds);
		    startActivity(intent);
		    checkboxSelectedIds = "";
		    // Reapplies the select-all box state to every flag and to the total label after the
		    // order screen is started.
		    flushCheckBoxState();
		    }else{
				Tools.toastMsg(instance, "您还未选择任何商品");
			}
			break;
		case R.id.cb_all_selected:
			//全选按钮
			flushCheckBoxState();
			break;
		}

		
	}

	 //选中的商品id
	private void getCommitShopIds() {

		// Ids are joined in list order, for example selected Ids 4 and 9 give "4,9". The loop
		// appends to the field, so it relies on the field being "" at the start.
		for(int i=0;i<shoppingCartBean.cartList.size();i++){
			boolean isChecked = shoppingCartBean.cartList.get(i).isSelected;
			if(isChecked){
				if("".equals(checkboxSelectedIds)){
					checkboxSelectedIds = checkboxSelectedIds + shoppingCartBean.cartList.get(i).Id;
				}else{
					checkboxSelectedIds = checkboxSelectedIds + "," + shoppingCartBean.cartList.get(i).Id;
				}
				
			}
		}
		Tools.debug("commitShopIds---->"+checkboxSelectedIds);
	}

	//刷新全选CheckBox状态
	private void flushCheckBoxState() {
		// Checked sets every flag and shows the server total, printed as a plain float such as
		// "30.0"; unchecked clears every flag and shows "0".
		if(cb_all_selected.isChecked()){
			for(int i=0;i<shoppingCartBean.cartList.size();i++){
				shoppingCartBean.cartList.get(i).isSelected = true;
			}
			tv_cart_goods_total_price.setText(""+serverTotalMoney);
		}else{
			for(int i=0;i<shoppingCartBean.cartList.size();i++){
				shoppingCartBean.cartList.get(i).isSelected = false;
			}
			tv_cart_goods_total_price.setText("0");
		}
		// Rebinding calls each row's setChecked with the new flag, which runs
		// checkedChangeListener for that row.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onCancel() {
	}

	@Override
	protected void onResume() {
		super.onResume();
			getShoppingCartList();
			// Runs right after the request starts and before its reply arrives. setChecked does
			// not fire the box's click listener, so no flags change here.
			cb_all_selected.setChecked(true);
       
	}
	
	//根据商品数据同步CheckBox的选中状态
	private void initCheckBoxState() {

		if(shoppingCartBean!=null){
			for(int i=0;i<shoppingCartBean.cartList.size();i++){
				if(shoppingCartBean.cartList.get(i).isSelected){
					vh.cb_selected_goods.setChecked(true);
				}else{
					vh.cb_selected_goods.setChecked(false);
					cb_all_selected.setChecked(false);
				}
				Tools.debug("resume-->每个checkbox的选中状态==i="+i+"---"+shoppingCartBean.cartList.get(i).isSelected);
			}
			adapter.notifyDataSetChanged();
		}else return;
		
		
	}

}
