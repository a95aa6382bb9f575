/*
 * Shows the user's recharge history as a list that grows one page at a time. onCreate turns
 * pull-to-refresh off and load-more on, then asks for the first page; each onLoadMore asks for the
 * next. Every request sends lastId, the id of the last record already held. handler appends each
 * page to recordList, creates the adapter on the first non-empty result and refreshes it after
 * that.
 */
package com.cysazo.stly.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.AccountRecordAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_RechargeRecord;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReChargeRecord extends ActivityBasic implements
		XListView.IXListViewListener {

	private XListView recordView;
	private AccountRecordAdapter recordAdapter = null;
	private List<Bean_RechargeRecord.Content> recordList = new ArrayList<Bean_RechargeRecord.Content>();
	/**
	 * Empty for the first request; afterwards it is the id of the last record in recordList, sent
	 * as "lastid".
	 */
	private String lastId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account_record);
		initView();
		getRecord(true);
	}

	/**
	 * isBack is passed straight to AsyncPostData: true for the first load and false for load-more.
	 */
	private void getRecord(boolean isBack) {

		List<NameValuePair> paraPairs = new ArrayList<NameValuePair>();
		paraPairs.add(new BasicNameValuePair("Token", AppPreference
				.getUserToken(instance)));
		paraPairs.add(new BasicNameValuePair("lastid", lastId));
		paraPairs.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paraPairs,
				handler, isBack);
		postData.execute(new String[] {
				"https://api.shop.example/api/recharge?action=", "list" });

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Called before any parsing so the load-more footer resets even when the reply is
			// empty or cannot be used.
			recordView.stopLoadMore();
			String data = (String) msg.obj;
			Tools.debug(data);
			if (TextUtils.isEmpty(data)) {

				Tools.toastMsg(instance, getResources().getString(
						R.string.check_netword));
			} else {

				Bean_RechargeRecord bean = getRecordBean(data);
				if (bean != null && TextUtils.equals(bean.result, "0")) {

					// An empty page turns load-more off; a page shorter than PAGE_SIZE turns it
					// off as well, while a full page keeps it on.
					if (bean.content != null && bean.content.size() > 0) {
						
						// fewer than a full page of 15 means there is nothing more to load
						if(bean.content.size()<CommonUntilities.PAGE_SIZE){
							
							recordView.setPullLoadEnable(false);
						}else{
							
							recordView.setPullLoadEnable(true);
						}

						for (Bean_RechargeRecord.Content recordContent : bean.content) {

							recordList.add(recordContent);
						}

					} else {
						
						recordView.setPullLoadEnable(false);
					}
					
					if(recordList!=null&&recordList.size()>0){
						
						// Taken from the whole list, so an empty page keeps the previous cursor
						// and records are never requested twice.
						lastId=recordList.get(recordList.size()-1).id+"";
						
						// The adapter wraps recordList itself, so the later pages that are
						// appended only need notifyDataSetChanged.
						if(recordAdapter==null){
							
							recordAdapter=new AccountRecordAdapter(instance, recordList);
							recordView.setAdapter(recordAdapter);
						}else{
							
							recordAdapter.notifyDataSetChanged();
						}
					}
					
					recordView.stopLoadMore();
				}
			}
		};

		// A parse error is swallowed and the empty bean built first is returned; handler checks
		// for null and result "0".
		private Bean_RechargeRecord getRecordBean(String data) {

			Bean_RechargeRecord bean = new Bean_RechargeRecord();
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(data, Bean_RechargeRecord.class);

			} catch (Exception e) {

			}
			return bean;
		}
	};

	private void initView() {

		initTitleView("充值记录");
		setTitleBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});

		recordView = (XListView) findViewById(R.id.list_record);
		recordView.setPullRefreshEnable(false);
		recordView.setPullLoadEnable(true);
		recordView.setXListViewListener(this);


	}

	/**
	 * Left empty because initView disables pull-to-refresh.
	 */
	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		Tools.debug("onLoadMore");
		getRecord(false);
	}
}
