/*
 * Shows a help screen with a titled back bar and a list of entries, and on creation posts the
 * user's token and a sign value through AsyncPostData, whose reply is delivered to handler.
 * Tapping any entry opens WebViewActivity.
 */
package com.cysazo.stly.ui.index;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.personal.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BuyHelper extends ActivityBasic {
	private ListView helpList;
	/**
	 * Receives the reply string from AsyncPostData as msg.obj on the main thread and logs it
	 * through Tools.debug.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String dataString = (String) msg.obj;
			Tools.debug(dataString);
			TextUtils.isEmpty(dataString);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_helper);
		// initView runs before the request starts, so the title bar and the list are already wired
		// when the request begins.
		initView();
		getHelpData();
	}

	private void getHelpData() {
		// The two form pairs are the stored user token and the value from Tools.get32MD5Str. The
		// endpoint and the action name "help" are passed to execute as two separate arguments.
		List<NameValuePair> paramers = new ArrayList<NameValuePair>();
		paramers.add(new BasicNameValuePair("token", AppPreference
				.getUserToken(instance)));
		paramers.add(new BasicNameValuePair("sign", Tools
				.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramers, handler,
				true);
		postData.execute(
				"https://api.shop.example/api/SystemContent?action=",
				"help");

	}

	private void initView() {
		initTitleView("购买指南");
		setTitleBackBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		helpList = (ListView) findViewById(R.id.list_helper);
		// Every entry opens the same WebViewActivity with no extras, whatever position was tapped.
		helpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(instance, WebViewActivity.class);
				startActivity(intent);
			}
		});
	}
}
