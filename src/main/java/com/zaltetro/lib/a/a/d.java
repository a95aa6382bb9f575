package com.zaltetro.lib.a.a;

import android.graphics.Bitmap;

/**
 * 在 UI 线程中显示下载好的图片，ImageView 已被复用或图片为空时不显示
 */
class d implements Runnable {

	final c c;
	Bitmap a;
	e b;

	d(c loader, Bitmap bmp, e photo) {
		this.c = loader;
		this.a = bmp;
		this.b = photo;
	}

	@Override
	public void run() {
		if (c.a(b) || a == null)
			return;
		b.b.setImageBitmap(a);
	}
}
