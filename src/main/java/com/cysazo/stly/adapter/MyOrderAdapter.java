/*
 * Binds a user's orders to rows and turns each order's numeric status into the labels and actions
 * of two buttons, a main one and a secondary one. Taps on those buttons start payment, open a
 * return screen, or send one of four order requests through AsyncPostData. The urge-delivery
 * request reports back through this adapter's own handler, which shows a toast. Delete, cancel and
 * confirm report to the handler given by the owning screen, which has to deal with the reply and
 * reload the list.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.Bean_MyOrder;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.dialog.PayTypePop;
import com.cysazo.stly.ui.personal.GoodsReback;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyOrderAdapter extends BaseAdapter{
	
	private Activity activity;
	private List<Bean_MyOrder.Orders> data;
	private BitmapUtils bitmapUtils;
	/**
	 * Receives the replies of the delete, cancel and confirm requests; the adapter never reads
	 * them itself.
	 */
	private Handler handler;
	
	/**
	 * Handles the urge-delivery reply: an empty reply gives the network-check text, a result of
	 * "0" confirms the reminder was sent, and any other result shows the server's msg.
	 */
	Handler remainHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String)msg.obj;
			if(TextUtils.isEmpty(data)){
				Tools.toastMsg(activity, activity.getResources().getString(R.string.check_netword));
			}else{
				Bean_GetCode getCode = new Bean_GetCode().jsonToBean(data);
				if(TextUtils.equals(getCode.getResult(), "0")){
					Tools.toastMsg(activity, "已提醒卖家发货");
				}else{
					Tools.toastMsg(activity, getCode.getMsg());
				}
			}
		}
	};
	
	public MyOrderAdapter(Activity activity, List<Bean_MyOrder.Orders> data, Handler handler) {
		super();
		this.activity = activity;
		this.data = data;
		this.handler = handler;
		// One BitmapUtils instance loads the images for every row.
		bitmapUtils = new BitmapUtils(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(activity).inflate(R.layout.my_order_item, null);
			
			holder = new Holder();
			holder.goodsPhoto = (ImageView)convertView.findViewById(R.id.img_goods_photo);
			
			// The 80dp square is set once when the row is created and stays with the recycled
			// view.
			ViewGroup.LayoutParams params = holder.goodsPhoto.getLayoutParams();
			params.width = Tools.dip2px(activity, 80.0F);
			params.height = Tools.dip2px(activity, 80.0F);
			holder.goodsPhoto.setLayoutParams(params);
			
			holder.goodsName = (TextView)convertView.findViewById(R.id.txt_goods_name);
			holder.goodsPrice = (TextView)convertView.findViewById(R.id.txt_goods_price);
			holder.goodsColor = (TextView)convertView.findViewById(R.id.txt_goods_color);
			holder.goodsSize = (TextView)convertView.findViewById(R.id.txt_goods_size);
			holder.goodsCount = (TextView)convertView.findViewById(R.id.txt_goods_count);
			
			holder.goodsNo = (TextView)convertView.findViewById(R.id.txt_goods_no);
			holder.goodsStatues = (TextView)convertView.findViewById(R.id.txt_goods_statue);
			holder.btnOrder = (Button)convertView.findViewById(R.id.btn_order);
			holder.btnOrderHandler = (Button)convertView.findViewById(R.id.btn_order_handle);
			holder.btnOrderHandler.setVisibility(View.GONE);
			
			// Size and count are drawn in fake bold; the paint change persists on the reused view,
			// so it is done only at inflate time.
			TextPaint tpSiz = holder.goodsSize.getPaint();
			tpSiz.setFakeBoldText(true);
			TextPaint tpCount = holder.goodsCount.getPaint();
			tpCount.setFakeBoldText(true);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		final Bean_MyOrder.Orders orders = data.get(position);
		String imgUrl = "http://app.shop.example"+orders.imgUrl;
		if(!TextUtils.isEmpty(imgUrl)){
			// The URL is stored in the image's tag before display, recording on the view the
			// address it was last asked to show.
			holder.goodsPhoto.setTag(imgUrl);
			bitmapUtils.display(holder.goodsPhoto, imgUrl);
		}
		holder.goodsName.setText(orders.GoodName);
		holder.goodsSize.setText(orders.GoodSize);
		holder.goodsColor.setText(orders.GoodColor);
		holder.goodsPrice.setText("¥"+orders.order_amount);
		holder.goodsCount.setText("x"+orders.GoodsCount);
		holder.goodsNo.setText(""+orders.order_no);
		holder.goodsStatues.setText(orders.StatusStr);
		
		// recycled rows may carry the visibility of another status
		holder.btnOrder.setVisibility(View.VISIBLE);
		holder.btnOrderHandler.setVisibility(View.GONE);
		
		// Status codes map to buttons as follows: 0 gives a blank main button; 1 gives pay plus
		// cancel; 2 gives urge delivery; 3 gives confirm receipt plus return. Status 4 gives
		// delete plus return or exchange, and 7 gives delete alone. 5 shows no buttons, and 6
		// shows only the reapply button. Any other value keeps the defaults set just above: the
		// main button stays visible with whatever text the recycled row had.
		final int flag=orders.Status;
		switch(flag){
		
		case 0:
			holder.btnOrder.setText("");
			break;
		
		case 1:
			holder.btnOrder.setText("去付款");
			holder.btnOrderHandler.setVisibility(View.VISIBLE);
			holder.btnOrderHandler.setText("取消订单");
			break;
		
		case 2:
			holder.btnOrder.setText("提醒发货");
			break;
		
		case 3:
			holder.btnOrder.setText("确认收货");
			holder.btnOrderHandler.setVisibility(View.VISIBLE);
			holder.btnOrderHandler.setText("退货");
			break;

		case 4:
			holder.btnOrder.setText("删除订单");
			holder.btnOrderHandler.setVisibility(View.VISIBLE);
			holder.btnOrderHandler.setText("退/换货");
			break;
		case 5:
			holder.btnOrderHandler.setVisibility(View.GONE);
			holder.btnOrder.setVisibility(View.GONE);
			break;
			
		case 6:
			holder.btnOrder.setVisibility(View.GONE);
			holder.btnOrderHandler.setVisibility(View.VISIBLE);
			holder.btnOrderHandler.setText("重新申请");
			break;
		case 7:
			holder.btnOrder.setText("删除订单");
			holder.btnOrderHandler.setVisibility(View.GONE);
			break;
			
		}
		// Anonymous listeners can capture only effectively final locals, so the holder is copied
		// here.
		final Holder holder1 = holder;
			
		// Listeners are set again on every bind, so a recycled row acts on its current order and
		// status, with flag and orders captured here. Statuses 0, 5 and 6 have no main-button
		// action.
		holder.btnOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (flag) {
				case 1:
					// Opens the payment-type popup, passing the order id as text and the main
					// button.
					new PayTypePop(activity, orders.id+"", holder1.btnOrder).setOutsideTouchable(true);
					break;
					
				case 2:
					remainPost(orders.id);
					break;
				case 3:
					confirmPost(orders.id);
					break;
				case 4:
					deleteOrder(orders.id);
					break;
				case 7:
					deleteOrder(orders.id);
					break;
			
				}
			}
		});
		
		// Statuses 3, 4 and 6 all open the return screen, with the order id as text under NO and
		// the amount under MONEY; status 1 cancels the order.
		holder.btnOrderHandler.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (flag) {
				case 1:
					cancleOrder(orders.id);
					break;
				case 3:
					Intent intent = new Intent(activity, GoodsReback.class);
					intent.putExtra("NO", orders.id+"");
					intent.putExtra("MONEY", orders.order_amount);
					activity.startActivity(intent);
					break;
				case 4:
					Intent intent2 = new Intent(activity, GoodsReback.class);
					intent2.putExtra("NO", orders.id+"");
					intent2.putExtra("MONEY", orders.order_amount);
					activity.startActivity(intent2);
					break;
				case 6:
					Intent intent3 = new Intent(activity, GoodsReback.class);
					intent3.putExtra("NO", orders.id+"");
					intent3.putExtra("MONEY", orders.order_amount);
					activity.startActivity(intent3);
					break;
			
				}
			}
		});

		return convertView;
	}
	
	protected void reback() {
		
	}

	class Holder{
		
		ImageView goodsPhoto;
		TextView goodsName;
		TextView goodsSize;
		TextView goodsColor;
		TextView goodsPrice;
		TextView goodsCount;
		
		TextView goodsNo;
		TextView goodsStatues;
		Button btnOrder;
		Button btnOrderHandler;
	}
	
	/**
	 * Posts orderid, the stored user token and the value from get32MD5Str. The base address and
	 * the action name go to execute as two separate arguments, and the reply goes to the outer
	 * handler. cancleOrder and confirmPost build the same three fields and differ only in the
	 * action name.
	 */
	protected void deleteOrder(int id) {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		
		paramars.add(new BasicNameValuePair("orderid", id+""));
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(activity)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(activity)));
		AsyncPostData postData = new AsyncPostData(activity, paramars, handler, true);
		postData.execute("https://api.shop.example/api/order?action=", "delorder");
	}
	
	protected void cancleOrder(int id) {
		
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		
		paramars.add(new BasicNameValuePair("orderid", id+""));
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(activity)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(activity)));
		AsyncPostData postData = new AsyncPostData(activity, paramars, handler, true);
		postData.execute("https://api.shop.example/api/order?action=", "cancelorder");
	}

	protected void confirmPost(int id) {
		
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		
		paramars.add(new BasicNameValuePair("orderid", id+""));
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(activity)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(activity)));
		AsyncPostData postData = new AsyncPostData(activity, paramars, handler, true);
		postData.execute("https://api.shop.example/api/order?action=", "confirmrecive");
	}

	/**
	 * Uses the same request shape as the others, but the reply goes to remainHandler, so the
	 * adapter itself shows the result.
	 */
	protected void remainPost(int no) {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		
		paramars.add(new BasicNameValuePair("orderid", no+""));
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(activity)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(activity)));
		AsyncPostData postData = new AsyncPostData(activity, paramars, remainHandler, true);
		postData.execute("https://api.shop.example/api/order?action=", "urgedelivery");
	}
}
