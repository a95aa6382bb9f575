/*
 * Loads images by url through a process-wide memory cache, downloading misses on the background
 * thread pool. loadImage returns a cached bitmap at once; otherwise it returns null and later sets
 * the image as the view's background, but only if the view's tag still equals the url, so callers
 * must set that tag before calling. getBitmap fetches through PostTools.toServer and is shared
 * with Tools.
 */
package com.cysazo.stly.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.cysazo.stly.common.PostTools;
import com.cysazo.stly.common.Tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载：有缓存时直接返回；否则返回null并在后台下载，下载完成后设为tag仍是该url的imageView的背景
 */
public class LoadImageView {

	/**
	 * Capacity is one eighth of the maximum heap in bytes, and sizeOf reports bytes so entries
	 * count against it; with a 64 MB heap the cache holds 8 MB of bitmaps.
	 */
	private static LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private Context context;

	public LoadImageView(Context context) {
		this.context = context;
	}

	public Bitmap loadImage(final ImageView imageView, final String url) {
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				return getBitmap(params[0]);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result == null) {
					return;
				}
				cache.put(url, result);
				if (url.equals(imageView.getTag())) {
					imageView.setBackgroundDrawable(Tools.bitmapToDrawble(result, context));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
		return null;
	}

	/** 下载图片，失败返回null */
	public static Bitmap getBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(PostTools.toServer(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			Tools.debug("图片加载失败：" + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
