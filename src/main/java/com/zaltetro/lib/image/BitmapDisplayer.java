/*
 * Runs on the UI thread to set a loaded bitmap on its ImageView, skipping requests that
 * imageViewReused reports as stale and loads that produced nothing.
 */
package com.zaltetro.lib.image;

import android.graphics.Bitmap;

/**
 * 在 UI 线程中显示下载好的图片，ImageView 已被复用或图片为空时不显示
 */
class BitmapDisplayer implements Runnable {

	final ImageLoader imageLoader;
	Bitmap bitmap;
	PhotoToLoad photoToLoad;

	BitmapDisplayer(ImageLoader loader, Bitmap bmp, PhotoToLoad photo) {
		this.imageLoader = loader;
		this.bitmap = bmp;
		this.photoToLoad = photo;
	}

	@Override
	public void run() {
		if (imageLoader.imageViewReused(photoToLoad) || bitmap == null)
			return;
		photoToLoad.imageView.setImageBitmap(bitmap);
	}
}
