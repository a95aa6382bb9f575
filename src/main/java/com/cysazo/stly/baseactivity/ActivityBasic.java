/*
 * Base activity for the app's screens. On creation it drops the window title and caches the
 * activity and the stored user id. Its helpers then wire a shared title bar: a title, a back
 * button that calls finish, and a right-hand text or image action. A Handler toasts a request
 * reply's msg and closes the screen when the reply's id is "0". The helpers find views in the
 * content view, so call setContentView first, then initTitleView, then the other title helpers.
 */
package com.cysazo.stly.baseactivity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.io.Serializable;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBasic extends Activity implements Serializable {
	public Activity instance;
	public String userId;
	public LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
	public TextView titleView;
	public LinearLayout titleBackBtn;
	public LinearLayout titleRightView;
	public ImageView titleRightImage;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Subclasses must call setContentView only after this returns, because
		// requestWindowFeature has to run before it.
		super.onCreate(savedInstanceState);
		// 顶部没有标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 初始,此活动
		instance = this;
		// 初始,用户名
		userId = AppPreference.getUserId(this);
	}

	public void initTitleView(String title, OnClickListener listener) {
		titleView = (TextView) findViewById(R.id.title);
		if (titleView != null) {
			titleView.setText(title);
			if(listener!=null){
				titleView.setOnClickListener(listener);
			}
		}

		titleRightView = (LinearLayout) findViewById(R.id.title_right_layout);
		titleBackBtn = (LinearLayout) findViewById(R.id.title_back_btn);
		if(titleBackBtn != null){
			titleBackBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	/**
	 * This dereferences titleBackBtn, so initTitleView must already have found that view; the
	 * given listener replaces the default finish handler.
	 */
	public void setTitleBackBtnListener(OnClickListener listener){
		titleBackBtn.setVisibility(View.VISIBLE);
		titleBackBtn.setOnClickListener(listener);
	}
	public void initTitleView(String title) {
		initTitleView(title, null);
	}

	/**
	 * A non-empty rightText shows the text and hides the image. Any resourceId other than -1 then
	 * hides the text and shows the image, so ("Save", icon, 0, l) shows only the icon.
	 */
	public void setTitleRightView(String rightText, int resourceId, int height, OnClickListener listener) {
		TextView titleRightText = (TextView) findViewById(R.id.title_right_text);
		titleRightImage = (ImageView) findViewById(R.id.title_right_image);
		if (!TextUtils.isEmpty(rightText)) {
			titleRightText.setVisibility(View.VISIBLE);
			titleRightImage.setVisibility(View.GONE);
			if (titleRightText != null) {
				titleRightText.setText(rightText);
				titleRightText.setVisibility(View.VISIBLE);
			}
		}
		if(resourceId != -1){
			titleRightText.setVisibility(View.GONE);
			titleRightImage.setVisibility(View.VISIBLE);
			titleRightImage.setImageResource(resourceId);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleRightImage.setLayoutParams(p);
		}
		if (titleRightView != null) {
			titleRightView.setOnClickListener(listener);
		}
	}

	public void setTitleRightView(String rightText, OnClickListener listener) {
		setTitleRightView(rightText, -1, 0, listener);
	}
    // User request result handling class
	public Handler simpleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonData = Tools.getWebData(msg);
			if (TextUtils.isEmpty(jsonData)) {
				return;
			}
			// A missing id or msg key throws before the toast, and the exception is only printed.
			// {"id":"0","msg":"Saved"} toasts Saved and finishes the screen; any other id toasts
			// and the screen stays open.
			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				String id = jsonObject.getString("id");
				String msgStr = jsonObject.getString("msg");
				Tools.toastMsg(instance, msgStr);
				if (TextUtils.equals("0", id)) {
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
