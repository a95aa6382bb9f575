/*
 * Shows each customer-service menu entry's name in a single text view. The name is read from the
 * entity on every getView, so after setApiName the caller only needs notifyDataSetChanged to show
 * the new name.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.bean.ApiEntity;

import java.util.List;

/**
 * 客服咨询菜单列表适配器（条目名称会随客服在线状态更新）
 */
public class ApiAdapter extends MyBaseAdapter {

	public ApiAdapter(Activity ctx, List<ApiEntity> data) {
		super(ctx, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.api_item_layout, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.api_function);
		name.setText(((ApiEntity) data.get(position)).getApiName());
		return convertView;
	}
}
