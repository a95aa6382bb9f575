/*
 * Lists the user's orders with status "5" and opens OrderDetail for a tapped row with its id and
 * Status. getRebackData posts a getmyorder request with the status, the stored token and a sign
 * value, and it runs on every onResume. handler parses the reply with Gson and, on result "0",
 * swaps in the new order list and a new MyOrderAdapter. adapterHandler shows success or the
 * server's message and re-fetches after a successful operation.
 */
package com.cysazo.stly.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.MyOrderAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.Bean_MyOrder;
import com.cysazo.stly.bean.Bean_MyOrder.Orders;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyOrderReback extends ActivityBasic{

	private ListView rebackList;
	private MyOrderAdapter rebackAdapter;
	private List<Orders> dataList = new ArrayList<Orders>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_reback);
		initView();
	}
	
	private void initView() {
		rebackList = (ListView) findViewById(R.id.list_reback);
		rebackList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(instance, OrderDetail.class);
				intent.putExtra("ORDERID", dataList.get(position).id);
				intent.putExtra("TYPE", dataList.get(position).Status);
				startActivity(intent);
			}
		});
	}

	/**
	 * Declared before onResume but called from it and from adapterHandler; each call starts a
	 * separate request whose reply goes to handler.
	 */
	private void getRebackData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("status","5"));//5:退货单
		paramars.add(new BasicNameValuePair("token",AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign",Tools.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars, handler, true);
		postData.execute(new String[] { "https://api.shop.example/api/order?action=", "getmyorder" });
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		getRebackData();
	}
	
	/**
	 * Bound to the main thread's Looper because it is created with the activity, so setAdapter
	 * here runs on the UI thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String)msg.obj;
			if(TextUtils.isEmpty(json)){
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}else{
				Bean_MyOrder myOrder = getOrderBean(json);
				// Only a non-null bean with result "0" changes the list; any other reply is
				// ignored without a toast.
				if(myOrder != null && TextUtils.equals(myOrder.result, "0")){
					if(dataList != null){
						dataList.clear();
					}
					// From here dataList is the parsed orders list itself, so later item clicks
					// index into exactly what the new adapter displays.
					dataList = myOrder.orders;
					// Both branches build an identical adapter, so zero returned orders still
					// replace the previous rows with an empty list.
					if(dataList != null && dataList.size()>0){
						rebackAdapter = new MyOrderAdapter(MyOrderReback.this, dataList, adapterHandler);
						rebackAdapter.notifyDataSetChanged();
						rebackList.setAdapter(rebackAdapter);
					}else{
						rebackAdapter = new MyOrderAdapter(MyOrderReback.this, dataList, adapterHandler);
						rebackAdapter.notifyDataSetChanged();
						rebackList.setAdapter(rebackAdapter);
					}
				}
			}
		}
		
		// Gson exceptions are swallowed, leaving the freshly constructed bean to be returned.
		private Bean_MyOrder getOrderBean(String jsonStr) {
			Bean_MyOrder order = new Bean_MyOrder();
			try {
				Gson gson = new Gson();
				order = gson.fromJson(jsonStr, Bean_MyOrder.class);
			} catch (Exception e) {
			}
			return order;
		}
	}; 
	
	/**
	 * Given to each adapter built in handler; expects msg.obj to be a JSON string with a result
	 * code and a message.
	 */
	Handler adapterHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = (String)msg.obj;
			if(TextUtils.isEmpty(json)){
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}else{
				Bean_GetCode getCode = new Bean_GetCode().jsonToBean(json);
				// On "0" shows a success toast and calls getRebackData, so the status "5" list is
				// fetched again; otherwise shows the server's msg.
				if(TextUtils.equals(getCode.getResult(), "0")){
					Tools.toastMsg(instance,"操作成功");
					getRebackData();
				}else{
					Tools.toastMsg(instance, getCode.getMsg());
				}
			}
		}
	};
}
