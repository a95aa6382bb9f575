/*
 * Shows a four-row customer-service menu whose clicks open a pre-sales chat, an after-sales chat
 * or a robot chat, or clear the cached messages of all three. On create it builds the rows, logs
 * in as a visitor and reads the "isGoods" extra. Between onStart and onStop a receiver listens to
 * KFAPIs connection, message and workgroup-status broadcasts. When the connection state becomes 3,
 * the screen asks whether both workgroups are online, and the status broadcasts that answer rename
 * rows 0 and 1.
 */
package com.cysazo.stly.problem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltetro.lib.interfaces.KFAPIs;
import com.zaltetro.lib.utils.KFLog;
import com.zaltetro.smack.util.StringUtils;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.ApiAdapter;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.ApiEntity;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;

public class ServiceMain extends ActivityBasic{
	private ListView mApiListView;
	private ApiAdapter mAdapter;
	private ArrayList<ApiEntity> mApiArray;
	/**
	 * Overwritten in onCreate by the "isGoods" extra, which defaults to false when absent; when
	 * false, both human chats attach the stored goods info.
	 */
	private boolean isGoods=true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zaltetro_main_activity);
		initView();
		// 总是用游客的身份登陆appkefu服务器
		KFAPIs.visitorLogin(this);
		isGoods=getIntent().getBooleanExtra("isGoods", false);
	}
	
	/*
	 * 接收XMPP连接状态、聊天消息以及客服工作组在线状态的广播
	 */
	private BroadcastReceiver mXmppreceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED")) {
				updateStatus(intent.getIntExtra("new_state", 0));

			} else if (action.equals("com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED")) {
				//在这里接收消息
				String body = intent.getStringExtra("body");
				// StringUtils.parseName keeps only the name part of the sender's XMPP address
				// before it is logged.
				String from = StringUtils.parseName(intent.getStringExtra("from"));
				
				KFLog.d("消息来自于:" + from + " 消息内容:" + body);

			} else if (action.equals("com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS")) {
				String fromWorkgroupName=intent.getStringExtra("from");
				String onlineStatus=intent.getStringExtra("onlinestatus");
				KFLog.d("客服工作组:" + fromWorkgroupName + " 在线状态:" + onlineStatus);
				// Any workgroup not named stly01 (case-insensitive) updates row 1, which relies on
				// initView adding the pre-sales row at index 0 and the after-sales row at index 1.
				if(fromWorkgroupName.equalsIgnoreCase("stly01")){
					ApiEntity entity=mApiArray.get(0);
					if(onlineStatus.equals("online")){
						entity.setApiName("在线客服-售前(在线)");
						KFLog.d("online:"+entity.getApiName());
					}else{
						entity.setApiName("在线客服-售前(离线)");
						KFLog.d("offline:"+entity.getApiName());
					}
					// The entity was already changed in place, so this set stores the same
					// reference back.
					mApiArray.set(0, entity);
				}else{
					ApiEntity entity=mApiArray.get(1);
					if(onlineStatus.equals("online")){
						entity.setApiName("在线客服-售后(在线)");
						KFLog.d("online:"+entity.getApiName());
					}else{
						entity.setApiName("在线客服-售后(离线)");
						KFLog.d("offline:"+entity.getApiName());
					}
					mApiArray.set(1, entity);
				}
				// Row labels change only in mApiArray, so this refresh is what makes the new
				// online or offline text appear.
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onStart() {
		// 注册XMPP广播监听
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zaltetro.lib.action.XMPP.CONNECTION_CHANGED");
		intentFilter.addAction("com.zaltetro.lib.action.XMPP.MESSAGE_RECEIVED");
		intentFilter.addAction("com.zaltetro.lib.action.XMPP.WORKGROUP_ONLINESTATUS");
		// Registered here and removed in onStop, so broadcasts sent while the screen is stopped
		// are missed; status queries are sent again only when a new state-3 change arrives.
		this.registerReceiver(mXmppreceiver, intentFilter);
	}

	@Override
	protected void onStop() {
		// 移除XMPP广播监听
		super.onStop();
		unregisterReceiver(mXmppreceiver);
	}
	
	private void initView() {
		initTitleView("客服咨询");
		setTitleBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		mApiListView = (ListView) findViewById(R.id.list_problem);
		mApiArray = new ArrayList<ApiEntity>();
		// mApiArray is handed to the adapter before it is filled; each later change is followed by
		// notifyDataSetChanged so the list redraws.
		mAdapter = new ApiAdapter(ServiceMain.this, mApiArray);
		mApiListView.setAdapter(mAdapter);
		
		//在线客服-售前（stly01）
		ApiEntity entity = new ApiEntity(1, "在线咨询-售前");
		mApiArray.add(entity);
		
		//在线客服-售后（stly02）
		entity = new ApiEntity(2, "在线咨询-售后");
		mApiArray.add(entity);

		// 开启机器人自动回复功能
		 entity=new ApiEntity(3, "在线机器人");
		 mApiArray.add(entity);

		// 清除缓存聊天消息记录
		entity=new ApiEntity(4, "清空聊天记录");
		mApiArray.add(entity);

		mAdapter.notifyDataSetChanged();
		mApiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ApiEntity entity=mApiArray.get(position);
				// Actions are chosen by entity id rather than by position, so reordering the rows
				// would not change what each one does.
				switch (entity.getId()) {
				case 1:
					startChat();
					break;
				case 2:
					startChat2();
					break;
				case 3:
					startChatRobot();
					break;
				case 4:
					clearMessages();
					break;
				default:
					break;
				}
			}
		});
	}

	/* 在线咨询 -售前 */
	private void startChat() {
		String goodsinfo="";
		// With isGoods true, goodsinfo stays empty and no stored goods info is sent.
		if(!isGoods){
			goodsinfo=AppPreference.getGoodsInfo(instance);
		}
		 KFAPIs.startChat(instance, "stly01", "在线客服-售前", goodsinfo, false, 5,
		 null, null, false, false, null);
	}

	/* 在线咨询 -售后 */
	private void startChat2() {
		String goodsinfo="";
		if(!isGoods){
			goodsinfo=AppPreference.getGoodsInfo(instance);
		}
		 KFAPIs.startChat(instance, "stly02", "在线客服-售后",
		 goodsinfo, false, 0, null, null, false, false,
		 null);
	}
	
	/* 在线机器人 -机器人 */
	private void startChatRobot() {

		 // The robot chat uses a shorter startChat overload and passes null goods info, so isGoods
		 // has no effect here.
		 KFAPIs.startChat(ServiceMain.this, "reboot",
		 "机器人客服", null, false, 0, true, false, null);
	}
	
	/* 清空聊天记录 */
	private void clearMessages() {
		// 删除与售前、售后、机器人客服的缓存聊天记录

		KFAPIs.clearMessageRecords("stly01", ServiceMain.this);
		// All three conversation names are cleared in turn, and the toast is shown after these
		// calls with no check of their result.
		KFAPIs.clearMessageRecords("stly02", ServiceMain.this);
		KFAPIs.clearMessageRecords("reboot", ServiceMain.this);
		Tools.toastMsg(instance, "聊天记录清除成功");
	}

	/* 根据SDK回调的连接状态，执行相应的操作 */
	private void updateStatus(int status) {
		switch (status) {
		case 1:
			break;
		// Only state 3 does any work: it sends async online checks for both workgroups, and their
		// answers come back through the WORKGROUP_ONLINESTATUS branch of the receiver.
		case 3:
			// 查询两个客服是否在线
			KFAPIs.checkKeFuIsOnlineAsync("stly01", this);
			KFAPIs.checkKeFuIsOnlineAsync("stly02", this);

			break;
		case 4:
			break;
		case 2:
			break;
		case 5:
			break;
		case 6:
			break;
		default:
			// Any state outside 1–6 throws here, inside the receiver's onReceive.
			throw new IllegalStateException();
		}

	}
}
