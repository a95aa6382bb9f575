/*
 * Shows a plain list of strings, one per row in spinner_list_item, reusing recycled rows. The list
 * must hold only String elements, since getView casts each item, and SpinnerAdapter reuses this
 * row for its arrays.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.stly.R;

import java.util.List;

/**
 * DropListPop的文字列表适配器
 */
public class DropListAdapter extends MyBaseAdapter {

	public DropListAdapter(Activity ctx, List<String> data) {
		super(ctx, data);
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
