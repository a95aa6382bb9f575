/*
 * GridView that always measures its height with AT_MOST and the largest size a MeasureSpec can
 * hold, so it grows to fit all rows and the scrolling parent does the scrolling.
 */
package com.cysazo.stly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 嵌在可滚动布局里的GridView：按全部内容的高度显示，不再自己滚动
 */
public class GridViewNestification extends GridView {

	public GridViewNestification(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by 2 because the top two bits of a MeasureSpec hold the mode.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
