/*
 * Keeps decoded images by url through soft references, so the garbage collector may reclaim them
 * when memory runs short.
 */
package com.zaltetro.lib.image;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存：以 url 为键，软引用保存图片，内存紧张时可被回收
 */
class MemoryCache {

	/**
	 * Wrapped so that get and put calls from different threads do not overlap.
	 */
	private Map<String, SoftReference<Bitmap>> cache = Collections
			.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());

	/**
	 * 取缓存的图片，没有或已被回收时返回 null
	 */
	Bitmap get(String url) {
		SoftReference<Bitmap> ref = cache.get(url);
		// An entry may remain after its bitmap is cleared, which also reads as a miss.
		return ref == null ? null : ref.get();
	}

	/**
	 * 缓存图片，下载失败的空图片不缓存
	 */
	void put(String url, Bitmap bitmap) {
		if (bitmap != null)
			cache.put(url, new SoftReference<Bitmap>(bitmap));
	}
}
