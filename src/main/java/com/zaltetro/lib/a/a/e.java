package com.zaltetro.lib.a.a;

import android.widget.ImageView;

/**
 * 一次加载请求：图片地址和要显示它的 ImageView
 */
class e {

	String a;
	ImageView b;

	e(c loader, String url, ImageView view) {
		this.a = url;
		this.b = view;
	}
}
