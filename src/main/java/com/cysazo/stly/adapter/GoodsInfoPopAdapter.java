/*
 * Lists fixed option strings for the product-info popup, one text row per item, over a fixed-size
 * list backed by the given array.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.stly.R;

import java.util.Arrays;

/**
 * 商品信息弹窗的选项列表（分享、成份和保养、尺寸指南、购买指南）
 */
public class GoodsInfoPopAdapter extends MyBaseAdapter {

	public GoodsInfoPopAdapter(Activity ctx, String[] items) {
		super(ctx, Arrays.asList(items));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Hiding happens only at inflation, so recycled rows keep the stock and status labels
		// hidden without repeating it.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.goods_info_pop_item, null);
			// 该行布局与尺码列表共用，库存和售罄标签在这里不显示
			convertView.findViewById(R.id.txt_stock).setVisibility(View.GONE);
			convertView.findViewById(R.id.txt_statue).setVisibility(View.GONE);
		}
		TextView name = (TextView) convertView.findViewById(R.id.txt_name);
		name.setText((String) data.get(position));
		return convertView;
	}
}
