/*
 * Maps each image url to a file under the app's cache directory, creating the folder when the
 * cache is built.
 */
package com.zaltetro.lib.image;

import android.content.Context;

import java.io.File;

/**
 * 文件缓存：图片存放在应用缓存目录的 images 下，文件名取 url 的哈希值
 */
class CacheDirFileCache extends FileCache {

	private File cacheDir;

	CacheDirFileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		if (!cacheDir.exists())
			cacheDir.mkdirs();
	}

	@Override
	File getFile(String url) {
		// hashCode can be negative, giving names such as "-1234".
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}
}
