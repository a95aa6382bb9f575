/*
 * Supplies count and item lookup from the list passed to the constructor, leaving getView to
 * subclasses.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有传入的列表本身（调用方直接增删后通知刷新），子类只需实现getView
 */
public abstract class MyBaseAdapter extends BaseAdapter {
	protected Activity ctx;
	protected List data;

	public MyBaseAdapter(Activity ctx, List data) {
		this.ctx = ctx;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift when items are inserted or removed ahead of
		// a row.
		return position;
	}
}
