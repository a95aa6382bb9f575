/*
 * Pages through caller-supplied views, adding a page's view to the pager when it is created and
 * removing it when it is destroyed.
 */
package com.cysazo.stly.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 每页一个View的ViewPager适配器；持有传入的列表，调用方追加页面后调用notifyDataSetChanged
 */
public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Because instantiateItem returns the view itself as the page key, identity comparison is
		// enough to match pages.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
