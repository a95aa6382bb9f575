/*
 * GridView that lets an optional GestureDetector see every touch event before normal dispatch. The
 * detector's result is ignored, so scrolling and item clicks work as usual, and with no detector
 * set it behaves as a plain GridView.
 */
package com.cysazo.stly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 把触摸事件同时交给页面的GestureDetector（上滑隐藏、下滑显示搜索栏）的GridView
 */
public class DetialGridView extends GridView {

	private GestureDetector gestureDetector;

	public DetialGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
