package com.cysazo.stly.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.stly.R;

import java.util.Arrays;

/**
 * 下拉选择列表（省、市、区、职业、收入等）的适配器
 */
public class SpinnerAdapter extends MyBaseAdapter {

	public SpinnerAdapter(Activity ctx, String[] items) {
		super(ctx, Arrays.asList(items));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.spinner_list_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.txt_name);
		name.setText((String) data.get(position));
		return convertView;
	}
}
