/*
 * Only declares a callback type for page changes and reaching the end.
 */
package com.cysazo.stly.view;

/**
 * 上下滑动翻页的回调；页面只实现了这个接口，商品图片的翻页由VerticalViewPager完成
 */
public class VerticalSlidingView {

	public interface OnPageScrollListener {
		void onPageChanged(int position);

		void isEnd(boolean isEnd);
	}
}
