/*
 * Carries a url and its target view from loading through to display.
 */
package com.zaltetro.lib.image;

import android.widget.ImageView;

/**
 * 一次加载请求：图片地址和要显示它的 ImageView
 */
class PhotoToLoad {

	String url;
	ImageView imageView;

	PhotoToLoad(ImageLoader loader, String url, ImageView view) {
		this.url = url;
		this.imageView = view;
	}
}
