/*
 * Product image pager that keeps one View per page through ViewPagerAdapter.
 */
package com.cysazo.stly.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * 商品图片垂直翻页（VerticalViewPager）的适配器：每张图片一页，相关商品为最后一页
 */
public class MyPagerAdapter extends ViewPagerAdapter {

	public MyPagerAdapter(Context context, List<View> views) {
		super(views);
	}
}
