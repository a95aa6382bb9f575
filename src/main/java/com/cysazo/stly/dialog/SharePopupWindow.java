/*
 * Builds a grid of share platforms and, on a tap, sends the stored share content to that platform
 * through ShareSDK with the caller's listener. Three parallel arrays give each grid position its
 * platform name, title and icon, so they must stay the same length and order. Callers set the
 * listener and call initShareParams before any tap, since share reads both; showShareWindow only
 * builds and configures the window, leaving display to the caller.
 */
package com.cysazo.stly.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.cysazo.stly.R;
import com.cysazo.stly.bean.Bean_ShareData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享面板：列出各分享平台，点击后把分享内容交给该平台，结果回调给设置的监听器
 */
public class SharePopupWindow extends PopupWindow {
	private static final String[] PLATFORMS = { "Wechat", "WechatMoments", "QQ", "QZone", "SinaWeibo", "TencentWeibo" };
	private static final String[] TITLES = { "微信好友", "微信朋友圈", "QQ好友", "QQ空间", "新浪微博", "腾讯微博" };
	private static final int[] ICONS = { R.drawable.btn_wechat_friend, R.drawable.btn_wechat_circle, R.drawable.btn_qq,
			R.drawable.btn_qzone, R.drawable.btn_webo_sina, R.drawable.btn_webo_tecent };

	private Context context;
	private PlatformActionListener platformActionListener;
	private Bean_ShareData shareData;

	public SharePopupWindow(Context context) {
		super(context);
		this.context = context;
	}

	public void setPlatformActionListener(PlatformActionListener platformActionListener) {
		this.platformActionListener = platformActionListener;
	}

	public void initShareParams(Bean_ShareData shareData) {
		this.shareData = shareData;
	}

	/**
	 * 生成分享面板（只生成一次）
	 */
	public void showShareWindow() {
		// A content view means the panel was already built, so repeat calls return without
		// rebuilding the grid.
		if (getContentView() != null) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.share_activity, null);
		GridView gridView = (GridView) view.findViewById(R.id.grid_share);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < PLATFORMS.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("icon", ICONS[i]);
			item.put("title", TITLES[i]);
			items.add(item);
		}
		// The "icon" and "title" keys map each item to share_icon and share_title in share_item,
		// in that order.
		gridView.setAdapter(new SimpleAdapter(context, items, R.layout.share_item, new String[] { "icon", "title" },
				new int[] { R.id.share_icon, R.id.share_title }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes PLATFORMS directly, matching the order the items were
				// added.
				share(PLATFORMS[position]);
			}
		});
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A non-null, fully transparent background lets outside touches dismiss the focusable
		// popup.
		setBackgroundDrawable(new ColorDrawable(0));
	}

	private void share(String name) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(shareData.getTitle());
		sp.setText(shareData.getText());
		sp.setUrl(shareData.getUrl());
		sp.setImageUrl(shareData.getImageUrl());
		Platform platform = ShareSDK.getPlatform(name);
		// Each share attaches the listener current at that moment, so changing it affects later
		// shares only.
		platform.setPlatformActionListener(platformActionListener);
		platform.share(sp);
	}
}
