/*
 * Lets a caller react once the paging layout has switched items.
 */
package com.cysazo.stly.view;

import android.view.View;

/**
 * PullToNextLayout翻到另一项时的回调：position为新的位置，v为该项的内容
 */
public interface OnItemSelectListener {
	void onSelectItem(int position, View v);
}
