/*
 * Lets the user pick a refund reason from a drop-down and submit a refund request. onCreate
 * injects the annotated views, builds a ListView of six fixed reasons backed by MyListAdapter, and
 * wires the arrow icon. The first arrow tap builds a PopupWindow around that list, and picking an
 * item writes the reason into tv_choose_reason and closes the popup. The submit button only shows
 * a toast.
 */
package com.cysazo.stly.ui.personal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.MyBaseAdapter;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

public class ApplicationMoneyBack extends ActivityBasic implements
		OnClickListener {
	@ViewInject(R.id.iv_select_arrow)
	private ImageView iv_select_arrow;
	@ViewInject(R.id.tv_choose_reason)
	private TextView tv_choose_reason;
	@ViewInject(R.id.tv_money_back)
	private TextView tv_money_back;
	@ViewInject(R.id.et_reason_description)
	private EditText et_reason_description;
	@ViewInject(R.id.btn_submit_application)
	private Button btn_submit_application;

	private List<String> reasonList;
	private ApplicationMoneyBack act;
	private ListView contentView;
	private PopupWindow popupWindow;
	private MyListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_application_moneyback);
		this.act = this;
		initTitleView("申请退款");
		// This call fills the @ViewInject fields from the inflated layout, so it must run after
		// setContentView and before any of those fields is used, or they stay null.
		ViewUtils.inject(this);
		iv_select_arrow.setOnClickListener(this);

		// 初始化下拉列表
		setDropDownList();
		// 取内容
		getContent();
		// 提交申请
		btn_submit_application.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Tools.toastMsg(act, "申请退款");
			}
		});
	}

	// 取内容
	private void getContent() {
		// 退款原因
		String choose_reason = tv_choose_reason.getText().toString().trim();
		// 退款金额
		String money_back = tv_money_back.getText().toString().trim();
		// 退款描述
		String reason_description = et_reason_description.getText().toString()
				.trim();
	}

	// 初始化下拉列表
	private void setDropDownList() {
		// The order here is the display order, because the adapter and the click listener both
		// index this list by item position.
		reasonList = new ArrayList<String>();
		reasonList.add("买错了，我要重新买");
		reasonList.add("不想要了");
		reasonList.add("认为是假货");
		reasonList.add("发货问题");
		reasonList.add("是三无产品");
		reasonList.add("其他");

		contentView = new ListView(act);
		contentView.setBackgroundResource(R.drawable.listview_background);
		adapter = new MyListAdapter(act, reasonList);
		contentView.setAdapter(adapter);
		contentView.setOnItemClickListener(listener);
	}

	private OnItemClickListener listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			tv_choose_reason.setText(reasonList.get(position));
			// popupWindow cannot be null here, because the list is only visible inside the popup
			// that onClick created.
			popupWindow.dismiss();
		}
	};

	@Override
	public void onClick(View v) {
		// The popup is built once and reused, so later taps only show it again.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this);
			// The width is read at tap time, after layout, so the popup matches the reason field's
			// width on screen; before layout getWidth would return 0.
			popupWindow.setWidth(tv_choose_reason.getWidth());
			// The height is a fixed 500 pixels, so the six rows scroll if they do not fit.
			popupWindow.setHeight(500);
			popupWindow.setContentView(contentView);
			popupWindow.setFocusable(true);
		}
		popupWindow.showAsDropDown(tv_choose_reason);
	}

	private class MyListAdapter extends MyBaseAdapter {

		public MyListAdapter(Activity ctx, List data) {
			super(ctx, data);
			ctx = act;
			data = reasonList;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is made for every row and convertView is ignored; the text size 18 is
			// in scaled pixels.
			TextView t = new TextView(act);
			t.setTextSize(18);
			t.setText(reasonList.get(position));
			return t;
		}
	}

}
