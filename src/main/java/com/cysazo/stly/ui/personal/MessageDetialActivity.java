/*
 * Shows a WebView titled by the "TITLE" extra, with content from the "URL" extra, which may hold
 * either a link or raw HTML text.
 */
package com.cysazo.stly.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.R;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.common.PostTools;

/**
 * 消息详情及商品说明（成分和保养、尺寸指南、购买指南）：URL 为消息的链接或商品详情里的说明文本
 */
public class MessageDetialActivity extends ActivityBasic {
	@ViewInject(R.id.webview)
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		ViewUtils.inject(this);
		initTitleView(getIntent().getStringExtra("TITLE"));
		setTitleBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		String url = getIntent().getStringExtra("URL");
		// An empty or missing value shows a placeholder. An http or https link is loaded through
		// PostTools.toServer. Any other value is rendered directly as HTML text in utf-8.
		if (TextUtils.isEmpty(url)) {
			webView.loadDataWithBaseURL(null, "暂无内容", "text/html", "utf-8", null);
		} else if (URLUtil.isNetworkUrl(url)) {
			webView.loadUrl(PostTools.toServer(url));
		} else {
			webView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		}
	}
}
