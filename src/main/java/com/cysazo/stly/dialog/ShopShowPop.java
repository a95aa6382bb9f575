/*
 * Confirmation popup for opening one column's company album: createPop fills the shared quit_pop
 * layout with its own message, covers the screen with a translucent black backdrop and shows it
 * centred. Confirm starts ShopShow with the column id and dismisses; cancel only dismisses.
 */
package com.cysazo.stly.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.ui.index.ShopShow;

/**
 * 首页企业相册栏目的弹窗：确认后进入该栏目的企业相册
 */
public class ShopShowPop extends PopupWindow implements OnClickListener {
	private Activity c;
	private String id;

	public ShopShowPop(Activity c, String id) {
		super(c);
		this.c = c;
		this.id = id;
	}

	public void createPop() {
		View view = LayoutInflater.from(c).inflate(R.layout.quit_pop, null);
		((TextView) view.findViewById(R.id.txt_reminder_msg)).setText("是否进入企业相册?");
		view.findViewById(R.id.btn_confirm).setOnClickListener(this);
		view.findViewById(R.id.btn_cancle).setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Anchoring to the decor view lets the full-screen popup cover the whole window.
		showAtLocation(c.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			Intent intent = new Intent(c, ShopShow.class);
			// The id goes under the extra key "ID", so the receiving screen must read that key.
			intent.putExtra("ID", id);
			c.startActivity(intent);
			this.dismiss();
			break;
		case R.id.btn_cancle:
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
