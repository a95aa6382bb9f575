package com.zaltetro.lib.a.a;

import android.app.Activity;
import android.graphics.Bitmap;

class f implements Runnable {
	final c b;
	e a;

	f(c imageLoader, e photoToLoad) {
		this.b = imageLoader;
		this.a = photoToLoad;
	}

	@Override
	public void run() {
		// Checked both before and after the download, because the view can be rebound while it
		// runs.
		if (b.a(a))
			return;
		Bitmap bmp = b.a(a.a);
		b.a.a(a.a, bmp);
		if (b.a(a))
			return;
		d bd = new d(b, bmp, a);
		Activity activity = (Activity) a.b.getContext();
		activity.runOnUiThread(bd);
	}

}
