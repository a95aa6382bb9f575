/*
 * Loads one request's bitmap, caches it in memory and posts its display to the UI thread, checking
 * before and after the fetch whether the view still wants it.
 */
package com.zaltetro.lib.image;

import android.app.Activity;
import android.graphics.Bitmap;

class PhotosLoader implements Runnable {
	final ImageLoader imageLoader;
	PhotoToLoad photoToLoad;

	PhotosLoader(ImageLoader imageLoader, PhotoToLoad photoToLoad) {
		this.imageLoader = imageLoader;
		this.photoToLoad = photoToLoad;
	}

	@Override
	public void run() {
		if (imageLoader.imageViewReused(photoToLoad))
			return;
		Bitmap bmp = imageLoader.getBitmap(photoToLoad.url);
		imageLoader.memoryCache.put(photoToLoad.url, bmp);
		// Checked again because the fetch is slow and the view may have been given another url
		// meanwhile.
		if (imageLoader.imageViewReused(photoToLoad))
			return;
		BitmapDisplayer bd = new BitmapDisplayer(imageLoader, bmp, photoToLoad);
		// Requires the ImageView to belong to an Activity, since the cast fails otherwise.
		Activity activity = (Activity) photoToLoad.imageView.getContext();
		activity.runOnUiThread(bd);
	}

}
