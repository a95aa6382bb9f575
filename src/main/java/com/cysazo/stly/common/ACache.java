/*
 * Hands out one instance per cache subdirectory, keyed by absolute path so repeated names share an
 * instance; the synchronized lookup keeps concurrent first calls from creating two, and creating
 * an instance makes the directory.
 */
package com.cysazo.stly.common;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 按名称存放在应用缓存目录下的文件缓存
 */
public class ACache {

	private static Map<String, ACache> instances = new HashMap<String, ACache>();
	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static synchronized ACache get(Context c, String cacheName) {
		File dir = new File(c.getCacheDir(), cacheName);
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}
}
