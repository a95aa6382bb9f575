/*
 * Shows the user's system messages as a paged list that grows when the user pulls up to load more.
 * Each request sends lastid, which is empty for the first page and the id of the last loaded item
 * after that. The handler appends each returned page to dataList, which the adapter shares.
 * Tapping an item opens its title and link in MessageDetialActivity and clears that row's state
 * flag in the adapter.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.MsgListAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_MsgList;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.view.XListView;
import com.cysazo.stly.view.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageActivity extends ActivityBasic implements IXListViewListener{
	
	private XListView msgList;
	private List<Bean_MsgList.Content> dataList = new ArrayList<Bean_MsgList.Content>();
	/**
	 * Paging cursor: an empty value requests the first page, and onLoadMore replaces it with the
	 * last item's id.
	 */
	private String lastId = "";
	private MsgListAdapter msgListAdapter = null;
	private TextView emptyData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_activity);
		initView();
		getMsgList();
	}

	private void getMsgList() {
		List<NameValuePair> paramers = new ArrayList<NameValuePair>();
		paramers.add(new BasicNameValuePair("lastid", lastId));
		paramers.add(new BasicNameValuePair("token",AppPreference.getUserToken(instance)));
		paramers.add(new BasicNameValuePair("sign",Tools.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramers, handler,true);
		postData.execute("https://api.store.example/api/SystemContent?action=",
				"mesglist");
	}

	private void initView() {
		initTitleView("消息");
		msgList = (XListView)findViewById(R.id.list_msg);
		msgList.setPullLoadEnable(true);
		msgList.setPullRefreshEnable(false);
		msgList.setXListViewListener(this);
		msgList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(instance,MessageDetialActivity.class);
				// List positions are one ahead of dataList indexes here, so position 1 reads
				// dataList entry 0.
				intent.putExtra("TITLE", dataList.get(position - 1).title);
				intent.putExtra("URL", dataList.get(position - 1).link_url);
				MessageActivity.this.startActivity(intent);
				msgListAdapter.changeState(position - 1, false);
				msgListAdapter.notifyDataSetChanged();
			}
		});
		emptyData =(TextView) findViewById(R.id.txt_empty);
	}

	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// The next page is requested after the id of the last item already loaded, so pages chain
		// in order.
		lastId = dataList.get(dataList.size() - 1).id;
		getMsgList();
		
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String)msg.obj;
			Tools.debug("msg==="+data);
			if(TextUtils.isEmpty(data)){
				Tools.toastMsg(instance,getResources().getString(R.string.check_netword));
			}else{
				Bean_MsgList beanMsgList = getMsg(data);
				if(beanMsgList!=null&&TextUtils.equals(beanMsgList.result, "0")){
					if(beanMsgList.content != null && beanMsgList.content.size() > 0) {
						// A page shorter than CommonUntilities.PAGE_SIZE is taken as the last one,
						// so pull-to-load is switched off; a full page keeps it on.
						if(beanMsgList.content.size() < CommonUntilities.PAGE_SIZE) {
							msgList.setPullLoadEnable(false);
						}else{
							msgList.setPullLoadEnable(true);
						}

						for(Bean_MsgList.Content content : beanMsgList.content) {
							dataList.add(content);
						}
					}else{
						// An empty page ends paging and lets the list show emptyData when it has
						// no rows.
						msgList.setPullLoadEnable(false);
						msgList.setEmptyView(emptyData);
					}
					// The adapter is created on the first successful response and reused after
					// that. initMap is rerun every time before the list is redrawn.
					if(msgListAdapter == null) {
						msgListAdapter= new MsgListAdapter(instance, dataList);
						msgListAdapter.initMap();
						msgList.setAdapter(msgListAdapter);
					}else{
						msgListAdapter.initMap();
						msgListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		// If Gson throws, the empty bean created first is returned. The caller also checks for
		// null before reading result.
		private Bean_MsgList getMsg(String data){
			Bean_MsgList beanmsgList = new Bean_MsgList();
			try{
				Gson gson = new Gson();
				beanmsgList = gson.fromJson(data, Bean_MsgList.class);
			}catch(Exception e){
				
			}
			return beanmsgList;
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
