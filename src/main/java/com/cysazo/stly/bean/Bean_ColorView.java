/*
 * Pairs a colour option's position with its image view and surrounding view; only the two views
 * are exposed by getters.
 */
package com.cysazo.stly.bean;

import android.view.View;
import android.widget.ImageView;

/** 颜色选择项的序号与其视图 */
public class Bean_ColorView {
	private int index;
	private ImageView imageView;
	private View view;

	public Bean_ColorView(int index, ImageView imageView, View view) {
		this.index = index;
		this.imageView = imageView;
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public ImageView getImageView() {
		return imageView;
	}
}
