/*
 * Shows one image full-screen with no title bar, loaded by xUtils BitmapUtils from the path or
 * address in the PHOTOPATH extra; any touch closes the screen.
 */
package com.cysazo.stly.ui.reservation;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.cysazo.stly.R;

/**
 * 图片显示界面
 * 
 */
public class ImageShower extends Activity{
	private ImageView iv_big_background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//remove title bar
		setContentView(R.layout.image_shower);
		iv_big_background = (ImageView) findViewById(R.id.iv_big_background);
		String photoPath = getIntent().getStringExtra("PHOTOPATH");
		
		BitmapUtils bitmap = new BitmapUtils(this);
		bitmap.display(iv_big_background,photoPath);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The first touch event of any kind, including ACTION_DOWN, finishes the activity;
		// returning true consumes it.
		finish();
		return true;
	}
}
