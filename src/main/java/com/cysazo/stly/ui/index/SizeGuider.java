/*
 * Fetches size-guide data for the product id in the "ID" extra by POSTing it with a sign to the
 * "chicunzhinan" action. The reply is only written to the debug log, and nothing on screen depends
 * on it.
 */
package com.cysazo.stly.ui.index;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 尺寸指南
 */
public class SizeGuider extends ActivityBasic {

	private String idString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.size_guide);
		initView();
		// Read after initView, which does not use it, and before getSizeInfo, which sends it.
		idString = getIntent().getStringExtra("ID");
		
		// 获取尺寸信息
		getSizeInfo();
	}
	
	/**
	 * 获取尺寸信息 
	 */
	private void getSizeInfo() {
		List<NameValuePair> paramar = new ArrayList<NameValuePair>();
		// "zhinan" carries the product id, and the sign comes from Tools.get32MD5Str.
		paramar.add(new BasicNameValuePair("zhinan", idString));
		paramar.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		
		AsyncPostData postData = new AsyncPostData(instance, paramar, handler, true);
		postData.execute(new String[] {"https://api.shop.example/api/Products?action=", "chicunzhinan"});
	}
	
	private void initView() {
		initTitleView("尺寸指南");
		setTitleBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The response string arrives in msg.obj and is only passed to Tools.debug.
			String data = (String) msg.obj;
			Tools.debug(data);
		}
	};
}
