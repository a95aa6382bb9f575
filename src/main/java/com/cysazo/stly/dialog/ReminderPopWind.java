/*
 * Shows a full-screen reminder with a message and two buttons: one closes it and the other opens
 * LoginActivity. Like PersonalInfoPopWind, it only prepares its content in the constructor, and
 * the caller has to show it.
 */
package com.cysazo.stly.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.ui.login.LoginActivity;

public class ReminderPopWind extends PopupWindow implements OnClickListener {
	private Button nowLogin;
	private Button waitLogin;
	private TextView msgTextView;
	private Context c;
	private String msg;

	public ReminderPopWind(Context context, String msg) {
		super(context);
		this.c = context;
		this.msg = msg;
		showPop(msg);
	}

	/**
	 * Inflates reminder_pop, whose button ids match the ones the onClick switch checks; if the
	 * layout ids change, taps fall through to the default case and nothing happens.
	 */
	public void showPop(String msg) {
		View view = LayoutInflater.from(c).inflate(R.layout.reminder_pop,
				null);
		msgTextView = (TextView) view.findViewById(R.id.txt_reminder_msg);
		msgTextView.setText(msg);
		waitLogin = (Button) view.findViewById(R.id.txt_wait_login);
		waitLogin.setOnClickListener(this);
		nowLogin = (Button) view.findViewById(R.id.txt_now_login);
		nowLogin.setOnClickListener(this);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setFocusable(true);
		// 0xb0000000 gives a semi-opaque black backdrop, and focus plus outside touch let the user
		// close the reminder without choosing a button.
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_wait_login:
			this.dismiss();
			break;
		case R.id.txt_now_login:
			// Opens the login screen and then closes the reminder, so nothing stays on top when
			// the user returns.
			c.startActivity(new Intent(c, LoginActivity.class));
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
