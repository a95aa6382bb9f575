/*
 * Renders search categories with name and product count, reusing rows through a Holder kept in the
 * row tag.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.bean.Bean_Search;

import java.util.List;

/**
 * 搜索结果分类弹窗的列表适配器：每行显示分类名和商品数，分类名控件的tag为分类id
 */
public class SearchClassPopAdapter extends MyBaseAdapter {

	public SearchClassPopAdapter(Activity ctx, List<Bean_Search.Category> data) {
		super(ctx, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.search_class_list_item, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.txt_search_name);
			holder.count = (TextView) convertView.findViewById(R.id.txt_all_count);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Bean_Search.Category category = (Bean_Search.Category) data.get(position);
		holder.name.setText(category.title);
		// The category id rides on the name view's tag so a click handler can read it from the row
		// without going back to the list; rebinding on every call keeps a recycled row from
		// reporting the previous category's id.
		holder.name.setTag(category.id);
		holder.count.setText(category.ccount);
		return convertView;
	}

	class Holder {
		TextView name;
		TextView count;
	}
}
