/*
 * Shows the user's reservations as two tabs, unfinished and finished, hosted in fl_container. Both
 * fragments are built once in switchFragment and reused, with the unfinished tab shown first. A
 * tab tap replaces the container and swaps the row backgrounds only when that fragment is not
 * already added. The network check only shows a toast; the screen still builds without a
 * connection.
 */
package com.cysazo.stly.ui.reservation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.reservation.fragment.ReservationFinishFragment;
import com.cysazo.stly.ui.reservation.fragment.ReservationUnFinishFragment;

/**
 * 我的预约====
 * 
 */
public class MyReservation extends FragmentActivity implements View.OnClickListener {
	private LinearLayout title_back_btn;
	private TextView title;
	private TextView tv_finish,tv_unfinish;
	private LinearLayout ll_finish,ll_unfinish;
	/**
	 * Holds this activity; it is handed to both fragment constructors and to Tools.
	 */
	private MyReservation activity;
	private ReservationFinishFragment finishFragment;
	private ReservationUnFinishFragment unfinishFragment;

	//主界面切换fragment
	private FragmentManager fm;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_reservation);
		activity = this;
		if(!Tools.isNetworkConnected(activity)){
			Tools.toastMsg(activity, "请检查网络连接状况");
		}
		initTitleBar();
		switchFragment();
	}

	private void initTitleBar() {
		title_back_btn = (LinearLayout) findViewById(R.id.title_back_btn);
		title_back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.title);
		title.setText("我的预约");
	}

	private void switchFragment() {
		fm = getSupportFragmentManager();

		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_unfinish = (TextView) findViewById(R.id.tv_unfinish);

		// 初始化Fragment
		unfinishFragment = new ReservationUnFinishFragment(activity);
		finishFragment = new ReservationFinishFragment(activity);

		// The unfinished list is shown first; this code does not set the tab backgrounds at this
		// point.
		fm.beginTransaction().replace(R.id.fl_container, unfinishFragment).commit();

		tv_finish.setOnClickListener(this);
		tv_unfinish.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The tab rows are looked up on every click instead of being cached; findViewById returns
		// the same views each time.
		ll_finish = (LinearLayout) findViewById(R.id.ll_finish);
		ll_unfinish = (LinearLayout) findViewById(R.id.ll_unfinish);
		
		switch (v.getId()) {
		case R.id.tv_unfinish:
			// The isAdded check makes a tap on the active tab do nothing. replace removes the
			// other fragment, so switching back adds it again.
			if (!unfinishFragment.isAdded()) {
				ll_unfinish.setBackgroundResource(R.color.ll_backcolor_select);
				ll_finish.setBackgroundResource(R.color.ll_backcolor_unselect);
				fm.beginTransaction().replace(R.id.fl_container, unfinishFragment).commit();
			}
			break;
		case R.id.tv_finish:
			if (!finishFragment.isAdded()) {
				ll_unfinish.setBackgroundResource(R.color.ll_backcolor_unselect);
				ll_finish.setBackgroundResource(R.color.ll_backcolor_select);
				fm.beginTransaction().replace(R.id.fl_container, finishFragment).commit();
			}
			break;
		}
	}
}
