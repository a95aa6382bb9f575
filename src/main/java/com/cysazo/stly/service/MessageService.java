/*
 * Background service that polls the server for push messages every five minutes and raises one
 * notification for messages it has not seen before. A Timer thread calls getPushData, which posts
 * the token, a signature and type "push", then hands the reply to jsonToBean. jsonToBean rebuilds
 * msgList and pushList on every poll but keeps msgMap for the service's lifetime, so an id is
 * notified at most once while the service lives. New items also set the read flag and the home red
 * point, and onDestroy cancels the timer.
 */
package com.cysazo.stly.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cysazo.stly.Home;
import com.cysazo.stly.R;
import com.cysazo.stly.bean.Bean_MsgList;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.PostTools;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.personal.MessageActivity;
import com.cysazo.stly.ui.personal.MessageDetialActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 检查系统消息是否有更新
 * 
 */
public class MessageService extends Service {
	private List<Bean_MsgList.Content> msgList = new ArrayList<Bean_MsgList.Content>();
	private List<Bean_MsgList.Content> pushList = new ArrayList<Bean_MsgList.Content>();
	private Map<String, Boolean> msgMap = new HashMap<String, Boolean>();
	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		Tools.debug("service___start");
		getMsgData();
	}

	/**
	 * 定时获取消息数据，默认5分钟
	 */
	private void getMsgData() {
		// The Timer runs the task on its own thread, so the network call stays off the main
		// thread: the first run comes after 3000 ms, then one every 300000 ms (5 * 60 * 1000).
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				getPushData();
			}
		}, 3000, 5 * 60 * 1000);
	}

	/**
	 * 获取push内容
	 */
	protected void getPushData() {
		List<NameValuePair> paramers = new ArrayList<NameValuePair>();
		// lastid is always sent empty, so repeat filtering depends on msgMap rather than on the
		// request.
		paramers.add(new BasicNameValuePair("lastid", ""));
		paramers.add(new BasicNameValuePair("token", AppPreference
				.getUserToken(MessageService.this)));
		paramers.add(new BasicNameValuePair("sign", Tools
				.get32MD5Str(MessageService.this)));
		paramers.add(new BasicNameValuePair("type", "push"));
		String result = PostTools.getPostResult(
				"https://api.grainshop.example/api/SystemContent?action=", "mesglist", paramers);
		Tools.debug(result);
		jsonToBean(result);
	}

	/**
	 * 解析json，并判断消息是否已提示过，未提示过则发送通知
	 */
	private void jsonToBean(String result) {
		// Clearing both lists first means pushList holds only the new items from this poll.
		msgList.clear();
		pushList.clear();
		if (!TextUtils.isEmpty(result)) {
			Gson gson = new Gson();
			Bean_MsgList bean_MsgList = new Bean_MsgList();
			try {
				// If parsing fails, bean_MsgList stays the empty instance created above, which
				// then fails the result check below.
				bean_MsgList = gson.fromJson(result, Bean_MsgList.class);
			} catch (JsonSyntaxException e) {
				// 返回的不是json，本次不处理
			}
			// Only a result of "0" with a non-empty content list is processed; anything else
			// leaves both lists empty.
			if (bean_MsgList != null
					&& TextUtils.equals(bean_MsgList.result, "0")
					&& bean_MsgList.content != null
					&& bean_MsgList.content.size() > 0) {
				msgList = bean_MsgList.content;
				for (int i = 0; i < msgList.size(); i++) {
					// 未记录过的消息取值为null，拆箱时抛出异常，从而加入待通知列表
					try {
						// msgMap is never cleared, so if one poll returns ids a and b, both are
						// pushed; if the next returns a, b and c, only c is pushed.
						msgMap.get(msgList.get(i).id).booleanValue();
					} catch (Exception e) {
						msgMap.put(msgList.get(i).id, true);
						pushList.add(msgList.get(i));
					}
				}
				if (pushList.size() > 0){
					notifyMsg();
					AppPreference.setIsRead(MessageService.this, true);
					try {
						Home.setRedPoint();
					} catch (Exception e) {
						// 忽略红点更新失败
					}
				}
			}
		}
	}

	/**
	 * 发送Notification
	 */
	private void notifyMsg() {
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		notification.icon = R.drawable.zaltetro_notification_icon;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// 当list中的内容大于1个的时候，跳转到列表界面，否则跳转到详情界面
		if (pushList.size() > 1) {
			Intent intent = new Intent(this, MessageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, 0);

			// With three new items the title reads "3新消息".
			notification.setLatestEventInfo(this, pushList.size() + "新消息",
					"点击查看详情", contentIntent);
			// Both branches post with id 0, so each new notification replaces the previous one.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// 通过通知管理器发送这条通知
			manager.notify(0, notification);
		} else {
			Intent intent = new Intent(this, MessageDetialActivity.class);
			intent.putExtra("TITLE", pushList.get(0).title);
			intent.putExtra("URL", pushList.get(0).link_url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, pushList.get(0).title,
					pushList.get(0).zhaiyao, contentIntent);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			// 通过通知管理器发送这条通知
			manager.notify(0, notification);
		}
	}

	@Override
	public void onDestroy() {
		// timer is always set in onCreate, so it is non-null here; cancelling it stops further
		// polls.
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
