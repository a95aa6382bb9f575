package com.cysazo.stly;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cysazo.stly.baseactivity.ActivityBasic;

import java.util.Timer;
import java.util.TimerTask;

/**
 * App的启动页
 */
public class StartActivity extends ActivityBasic {

	ImageView startPage;
	Timer timer = new Timer();
	int i = 0;
	
	LinearLayout llCover;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_page);
		
		initView();
		
		finishPage();
		
	}

	// 每50毫秒降低遮罩透明度，降到0时关闭启动页
	private void finishPage(){
		
		// Ticks every 50 ms off the UI thread, so the alpha is applied through the handler. It
		// drops by 3 per tick: 227, 224, down to 0 clamped at tick 77, about 3.8 s after start.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				i++;
				int alpa = 230;
				if(alpa > 120){
					alpa = alpa - i * 3;
				}else{
					alpa = alpa - i*6;
				}
				if(alpa < 0){
					alpa = 0;
				}
				Message msgMessage = new Message();
				msgMessage.obj = alpa;
				handler.sendMessage(msgMessage);
				
			}
		}, 0, 50);
		
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int alpa = (Integer) msg.obj;
			llCover.getBackground().setAlpha(alpa);
			// Only an alpha of 0 stops the timer and closes this start page.
			if(alpa == 0){
				timer.cancel();
				instance.finish();
			}
		};
	};
	
	private void initView(){
		startPage = (ImageView)findViewById(R.id.img_start_page);
		llCover = (LinearLayout)findViewById(R.id.ll_cover);
		llCover.getBackground().setAlpha(230);
	}
	
}
