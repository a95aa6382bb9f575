package com.zaltetro.lib.a.a;

import android.content.Context;

import java.io.File;

/**
 * 文件缓存：图片存放在应用缓存目录的 images 下，文件名取 url 的哈希值
 */
class b extends a {

	private File a;

	b(Context context) {
		a = new File(context.getCacheDir(), "images");
		if (!a.exists())
			a.mkdirs();
	}

	@Override
	File a(String url) {
		return new File(a, String.valueOf(url.hashCode()));
	}
}
