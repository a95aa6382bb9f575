/*
 * Asks the user to confirm leaving. Confirm finishes the host Activity and empties the shared
 * goods class list, while cancel just closes the prompt. The caller must show the window after
 * building it.
 */
package com.cysazo.stly.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.common.CommonUntilities;

public class QuitProgramPop extends PopupWindow implements OnClickListener {
	
	Button confirm;
	Button cancle;
	TextView msgView;
	private Context c;
	private String msg;

	/**
	 * The no-argument PopupWindow constructor is used, so the window gets its content and size
	 * only from createPop.
	 */
	public QuitProgramPop(Context c, String msg) {
		this.c = c;
		this.msg = msg;
		createPop(msg);
	}

	public void createPop(String msg) {
		View view = LayoutInflater.from(c).inflate(R.layout.quit_pop, null);
		confirm = (Button) view.findViewById(R.id.btn_confirm);
		confirm.setOnClickListener(this);
		cancle = (Button) view.findViewById(R.id.btn_cancle);
		cancle.setOnClickListener(this);
		msgView = (TextView) view.findViewById(R.id.txt_reminder_msg);
		msgView.setText(msg);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// Neither focus nor outside touches are turned on, so the prompt stays open until one of
		// its buttons is tapped.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			((Activity) c).finish();
			CommonUntilities.goodsClass.clear();
			break;
		case R.id.btn_cancle:
			this.dismiss();
			break;
		default:
			break;
		}
	}

}
