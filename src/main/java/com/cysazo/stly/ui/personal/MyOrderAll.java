/*
 * Lists all of the user's orders through a getmyorder request sent every time the activity
 * resumes, so the list refreshes after returning from OrderDetail or from another tab. handler
 * parses the reply into Bean_MyOrder and rebuilds the adapter. adapterHandler is passed into that
 * adapter and receives replies to operations started from a row, then reloads the list on success.
 * Tapping a row opens OrderDetail for that order.
 */
package com.cysazo.stly.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.MyOrderAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.bean.Bean_MyOrder;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyOrderAll extends ActivityBasic {

	private ListView allList;
	private MyOrderAdapter allAdapter;
	/**
	 * Holds the orders shown by allAdapter; item clicks index into it, so it must be the same list
	 * the adapter was built with.
	 */
	private List<Bean_MyOrder.Orders> dataList = new ArrayList<Bean_MyOrder.Orders>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_all);
		initView();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug(data);
			if (TextUtils.isEmpty(data))
				Tools.toastMsg(instance,
						getResources().getString(R.string.check_netword));
			else {
				Bean_MyOrder myOrder = getOrderBean(data);
				if (myOrder != null) {
					if (TextUtils.equals(myOrder.result, "0")) {
						// The old list is cleared, then the field points at the newly parsed
						// orders; both branches below build the adapter the same way, so an empty
						// result also replaces the old rows.
						if (dataList != null) {
							dataList.clear();
						}
						dataList = myOrder.orders;
						if (dataList != null && dataList.size() > 0) {
							allAdapter = new MyOrderAdapter(instance, dataList,
									adapterHandler);
							allAdapter.notifyDataSetChanged();
							allList.setAdapter(allAdapter);
						} else {
							allAdapter = new MyOrderAdapter(instance, dataList,
									adapterHandler);
							allAdapter.notifyDataSetChanged();
							allList.setAdapter(allAdapter);
						}
					}
				}
			}
		}

		private Bean_MyOrder getOrderBean(String data) {
			Bean_MyOrder myOrder = new Bean_MyOrder();
			try {
				Gson gson = new Gson();
				myOrder = gson.fromJson(data, Bean_MyOrder.class);
			} catch (Exception e) {
			}
			return myOrder;
		}
	};

	/**
	 * 获得所有订单
	 */
	private void getAllData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("status", "0"));
		paramars.add(new BasicNameValuePair("token", AppPreference
				.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools
				.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars, handler,
				true);
		postData.execute(new String[] {
				"https://api.shop.example/api/order?action=", "getmyorder" });
	}

	Handler adapterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("all===" + data);
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance,
						getResources().getString(R.string.check_netword));
			} else {
				// On a "0" result the list is fetched again so the rows match the server; any
				// other result shows the reply's msg as a toast.
				Bean_GetCode getCode = new Bean_GetCode().jsonToBean(data);
				if (TextUtils.equals(getCode.getResult(), "0")) {
					Tools.toastMsg(instance, "操作成功");
					getAllData();
				} else {
					Tools.toastMsg(instance, getCode.getMsg());
				}
			}
		}

	};

	private void initView() {
		allList = (ListView) findViewById(R.id.list_order_all);
		allList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(instance, OrderDetail.class);
				// position indexes dataList directly, and the order's id and Status are passed as
				// the ORDERID and TYPE extras.
				intent.putExtra("ORDERID", dataList.get(position).id);
				intent.putExtra("TYPE", dataList.get(position).Status);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate also covers the first display, since onResume
		// always follows onCreate.
		getAllData();
	}
}
