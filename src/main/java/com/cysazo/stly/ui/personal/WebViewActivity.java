/*
 * Shows a system content page. The "URL" extra holds an action name, not an address, and it is
 * sent with APPOINT_URL through AsyncPostData. The handler then loads the returned content either
 * as a link or as HTML. An empty action falls back to "help", and an empty title falls back to the
 * help title.
 */
package com.cysazo.stly.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_GetUrl;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.PostTools;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 系统内容页（积分规则、使用帮助、版本介绍）：URL 传的是内容的 action，按它取系统内容并显示
 */
public class WebViewActivity extends ActivityBasic {
	@ViewInject(R.id.webview)
	private WebView webView;
	/**
	 * Set once in onCreate before getContent runs, and sent as the second element of the execute
	 * array.
	 */
	private String action;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		ViewUtils.inject(this);
		String title = getIntent().getStringExtra("TITLE");
		action = getIntent().getStringExtra("URL");
		// 购买指南列表进入时不带参数，显示使用帮助
		if (TextUtils.isEmpty(action)) {
			action = "help";
		}
		initTitleView(TextUtils.isEmpty(title) ? "使用帮助" : title);
		setTitleBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		getContent();
	}

	/**
	 * 获取系统内容
	 */
	private void getContent() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars, handler, true);
		postData.execute(new String[] { CommonUntilities.APPOINT_URL, action });
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("系统内容---》" + data);
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
				return;
			}
			Bean_GetUrl bean = null;
			try {
				bean = new Gson().fromJson(data, Bean_GetUrl.class);
			} catch (Exception e) {
			}
			// Needs result "0" and non-empty content. A parsed failure shows the server message,
			// while an unparseable response shows nothing.
			if (bean != null && TextUtils.equals(bean.result, "0") && !TextUtils.isEmpty(bean.content)) {
				// 内容是链接时打开链接，否则按网页文本显示
				if (URLUtil.isNetworkUrl(bean.content)) {
					// Links go through PostTools.toServer before loading, as in
					// MessageDetialActivity.
					webView.loadUrl(PostTools.toServer(bean.content));
				} else {
					webView.loadDataWithBaseURL(null, bean.content, "text/html", "utf-8", null);
				}
			} else if (bean != null) {
				Tools.toastMsg(instance, bean.msg);
			}
		}
	};
}
