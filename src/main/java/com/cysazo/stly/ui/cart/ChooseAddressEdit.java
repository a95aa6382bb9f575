/*
 * Shows the signed-in user's delivery addresses from the member API and lets the user pick, edit,
 * delete or mark one as default. getAddressList posts the token and sign, and getAddressHandler
 * parses the JSON reply into addressBean and binds its content list to MyAddressAdapter. Every row
 * handler changes the shared addressList in place, refreshes the list, and then posts the matching
 * request. When the list is opened for choosing, a row tap hands the chosen address back to the
 * calling screen as a result and closes this one.
 */
package com.cysazo.stly.ui.cart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.MyBaseAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.AddressBean;
import com.cysazo.stly.bean.AddressContent;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 收货地址编辑
 */
public class ChooseAddressEdit extends ActivityBasic{
	private ListView lv_address_edit;
	private List<AddressContent> addressList;
	private AddressBean addressBean;
	private ImageView iv_first_image;
	private MyAddressAdapter addressAdapter;
	private boolean isClickable;
	/**
	 * Result code set on the returned intent, so the caller can tell that an address was picked.
	 */
	private final int ADDRESS_OK = 77;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_cart_address_edit);
		initTitleBar();
		lv_address_edit = (ListView) findViewById(R.id.lv_address_edit);
		isClickable = true;
		// The extra defaults to true, so row taps return a choice unless the caller passes false.
		isClickable = getIntent().getBooleanExtra("ADDRESSMANAGE", true);
		getAddressList();
		if (isClickable) {
			// 在购物车中选择地址
			lv_address_edit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					AddressContent addressContent = addressList.get(position);
					Bundle bundle = new Bundle();
					// 传出选中的地址
					bundle.putString("consignee",
							addressContent.consignee + "    " + addressContent.mobile);
					bundle.putString("address",
							addressContent.province + addressContent.city + addressContent.area
									+ addressContent.address);
					// The id is sent as text; appending "" turns the int into a String.
					bundle.putString("addressId", addressContent.id + "");
					Intent intent = new Intent(instance, ConfirmOrder.class);
					intent.putExtra("bundle", bundle);
					setResult(ADDRESS_OK, intent);
					finish();
				}
			});
		}
	}

	/**
	 * 删除地址
	 * 
	 * @param addressId
	 *            地址的ID
	 */
	private void deleteAddress(int addressId) {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Token", AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("AddressId", addressId + ""));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData deleteAddressData = new AsyncPostData(instance, paramars,
				deleteAddressHandler, true);
		// The action name is passed as a second argument next to the base URL that ends in
		// "action=".
		deleteAddressData.execute("https://api.shop.example/api/member?action=", "deleteuseraddress");
	}

	/**
	 * The delete reply is not read, because the row was already removed from the list before the
	 * request was sent.
	 */
	private Handler deleteAddressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
		}
	};

	/**
	 * 获取用户地址列表
	 */
	private void getAddressList() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Token", AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData obtainAddressData = new AsyncPostData(instance, paramars,
				getAddressHandler, true);
		// This runs from onCreate and again from onResume, so the list reloads after returning
		// from AddressEdit.
		obtainAddressData.execute("https://api.shop.example/api/member?action=", "useraddresslist");
	}

	private Handler getAddressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// parseJson also stores its result in addressBean, which setDefaultAddress reads
			// later.
			addressBean = parseJson((String) msg.obj);
			if (addressBean != null) {
				// addressList and addressBean.content point to the same list object, so local
				// deletions show in both.
				addressList = addressBean.content;
				int size = addressList.size();
				addressAdapter = new MyAddressAdapter(instance, addressList);
				lv_address_edit.setAdapter(addressAdapter);
			}
		}
	};

	/**
	 * 解析JSON
	 */
	private AddressBean parseJson(String json) {
		Gson gson = new Gson();
		// Gson maps the reply onto AddressBean, and its content field holds the address entries.
		addressBean = gson.fromJson(json, AddressBean.class);
		return addressBean;
	}

	/**
	 * 设置默认地址
	 */
	private void setDefaultAddress(int position) {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("action", "setdefaultaddress"));
		// Reads from addressBean.content, the same list the adapter shows, so the position matches
		// the row that was tapped.
		paramars.add(new BasicNameValuePair("AddressId", "" + addressBean.content.get(position).id));
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData defaultAddress = new AsyncPostData(instance, paramars,
				defaultAddressHandler, true);
		defaultAddress.execute("https://api.shop.example/api/member?action=", "setdefaultaddress");
	}

	private Handler defaultAddressHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Tools.debug("设置默认地址返回结果" + msg.obj);
		}
	};

	private class MyAddressAdapter extends MyBaseAdapter {
		public MyAddressAdapter(Activity ctx, List data) {
			super(ctx, data);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so each refresh
			// rebuilds the row views and their click listeners.
			View view = View.inflate(instance, R.layout.address_edit_item, null);
			TextView tv_receiver = (TextView) view.findViewById(R.id.tv_receiver);
			TextView tv_receiver_address = (TextView) view.findViewById(R.id.tv_receiver_address);
			final TextView tv_isDefaultAddress = (TextView) view
					.findViewById(R.id.tv_isDefaultAddress);
			final CheckBox cb_address_selected = (CheckBox) view
					.findViewById(R.id.cb_address_selected);
			LinearLayout iv_address_edit = (LinearLayout) view.findViewById(R.id.iv_address_edit);
			LinearLayout iv_address_delete = (LinearLayout) view
					.findViewById(R.id.iv_address_delete);
			AddressContent addressContent = addressList.get(position);
			tv_receiver.setText("收货人：" + addressContent.consignee + "  " + addressContent.mobile);
			tv_receiver_address.setText(addressContent.province + addressContent.city
					+ addressContent.area + addressContent.address);
			// Only isdefault == 1 marks the default; the "default" label stays in its layout state
			// for every other value.
			if ((addressList.get(position)).isdefault == 1) {
				// 设置默认地址
				cb_address_selected.setBackgroundResource(R.drawable.address_selected);
				tv_isDefaultAddress.setVisibility(View.VISIBLE);
			} else {
				cb_address_selected.setBackgroundResource(R.drawable.address_unselected);
			}
			cb_address_selected.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the flag to 1 for the tapped position and 0 for all others; with three
					// entries, a tap on position 1 gives 0,1,0. The drawable and label changes
					// inside the loop touch only this row's views.
					for (int i = 0; i < addressList.size(); i++) {
						if (i == position) {
							addressList.get(i).isdefault = 1;
							cb_address_selected
									.setBackgroundResource(R.drawable.address_selected);
							tv_isDefaultAddress.setVisibility(View.VISIBLE);
						} else {
							addressList.get(i).isdefault = 0;
							cb_address_selected.setBackgroundResource(R.drawable.address_unselected);
							tv_isDefaultAddress.setVisibility(View.INVISIBLE);
						}
					}
					// notifyDataSetChanged redraws every row from the new flags, which corrects
					// the views that the loop did not reach.
					notifyDataSetChanged();
					// The server update is sent after the local change and its reply is only
					// logged, so the screen does not wait for it.
					setDefaultAddress(position);
				}
			});

			iv_address_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(instance, AddressEdit.class);
					Serializable address = (Serializable) addressList.get(position);
					intent.putExtra("editAddress", address);
					startActivity(intent);
				}
			});

			iv_address_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除地址
					int addressId = (addressList.get(position)).id;
					// The id is read before the entry is removed; once removed, the position
					// points to the next entry.
					addressList.remove(position);
					notifyDataSetChanged();
					// The local list shrinks first and the request follows; a reload in onResume
					// brings back whatever the server still holds.
					deleteAddress(addressId);
				}
			});
			return view;
		}
	}

	/**
	 * 标题栏
	 */
	private void initTitleBar() {
		initTitleView("地址管理");
		// Both this title button and the edit button open AddressEdit. A new address opens without
		// an extra, and an edit passes the entry as "editAddress".
		setTitleRightView("新增", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, AddressEdit.class);
				startActivity(intent);
			}
		});
		iv_first_image = (ImageView) findViewById(R.id.iv_first_image);
		iv_first_image.setImageResource(R.drawable.add_address);
		iv_first_image.setVisibility(View.VISIBLE);
		iv_first_image.setPadding(0, 0, 5, 0);
		ImageView title_right_image = (ImageView) findViewById(R.id.title_right_image);
		title_right_image.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getAddressList();
	}
}
