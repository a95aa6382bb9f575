/*
 * Counts down by reposting itself every second and showing the remainder as days, hours, minutes
 * and seconds; run stays true until zero has been shown.
 */
package com.cysazo.stly.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 秒杀倒计时：setTime(秒)后调用run()开始，每秒刷新一次显示的剩余时间
 */
public class TimeTextView extends TextView implements Runnable {

	private long time; // 剩余秒数
	private boolean run;

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTime(long seconds) {
		time = seconds;
	}

	public boolean isRun() {
		return run;
	}

	@Override
	public void run() {
		run = true;
		// Negative times show as zero; 90061 shows as 1天1时1分1秒.
		long second = Math.max(0, time);
		setText(second / 86400 + "天" + second % 86400 / 3600 + "时" + second % 3600 / 60 + "分"
				+ second % 60 + "秒");
		if (time > 0) {
			time--;
			postDelayed(this, 1000);
		} else {
			run = false;
		}
	}
}
