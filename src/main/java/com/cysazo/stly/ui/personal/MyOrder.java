/*
 * Order screen built as a TabActivity that hosts six child activities, one per order filter, each
 * started from its own Intent. The tab indicators are empty because the LinearLayouts in the
 * layout serve as the tab bar. A click both switches tabHost by tag and shows the matching
 * ImageView marker while hiding the other five. Two boolean extras from the starting Intent pick
 * the first tab: ISPAY opens "pay", otherwise HASPAY opens "post", otherwise "all".
 */
package com.cysazo.stly.ui.personal;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysazo.stly.R;

@SuppressWarnings("deprecation")
public class MyOrder extends TabActivity implements View.OnClickListener {
	private LinearLayout llAll, llNoPay, llNoPost, llNoRecv, llReback,
			llReced, llBack;
	private TextView title;
	private ImageView imgAll, imgNoPay, imgNoPost, imgNoRecv, imgReback,
			imgReced;
	private TextView txtAll, txtNoPay, txtNoPost, txtNoRecv, txtReback,
			txtReced;
	private TabHost tabHost;
	private Intent allIntent, noPayIntent, noPostIntent, noRecIntent,
			rebackIntent, receIntent;
	/**
	 * Read from the ISPAY extra with false as the default; it is checked before hasPay, so when
	 * both are true the "pay" tab wins.
	 */
	private boolean isPay = false;
	private boolean hasPay = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_order);
		isPay = getIntent().getBooleanExtra("ISPAY", false);
		hasPay = getIntent().getBooleanExtra("HASPAY",false);
		// Order matters: initView fills the image fields used by the highlight methods, and
		// initIntent fills the intents used as tab content, both before initTab reads them.
		initView();
		initIntent();
		initTab();
	}

	// 初始化组件在页面布局
	private void initView() {
		llBack = (LinearLayout) findViewById(R.id.title_back_btn);
		llBack.setOnClickListener(this);
		llAll = (LinearLayout) findViewById(R.id.ll_all);
		llAll.setOnClickListener(this);
		llNoPay = (LinearLayout) findViewById(R.id.ll_no_pay);
		llNoPay.setOnClickListener(this);
		llNoPost = (LinearLayout) findViewById(R.id.ll_no_post);
		llNoPost.setOnClickListener(this);
		llNoRecv = (LinearLayout) findViewById(R.id.ll_no_receive);
		llNoRecv.setOnClickListener(this);
		llReback = (LinearLayout) findViewById(R.id.ll_reback);
		llReback.setOnClickListener(this);
		llReced = (LinearLayout) findViewById(R.id.ll_receive);
		llReced.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);
		title.setText("我的订单");
		imgAll = (ImageView) findViewById(R.id.img_all);
		imgNoPay = (ImageView) findViewById(R.id.img_no_pay);
		imgNoPost = (ImageView) findViewById(R.id.img_no_post);
		imgNoRecv = (ImageView) findViewById(R.id.img_no_receive);
		imgReback = (ImageView) findViewById(R.id.img_reback);
		imgReced = (ImageView) findViewById(R.id.img_receive);

		txtAll = (TextView) findViewById(R.id.txt_all);
		txtNoPay = (TextView) findViewById(R.id.txt_no_pay);
		txtNoPost = (TextView) findViewById(R.id.txt_no_post);
		txtNoRecv = (TextView) findViewById(R.id.txt_no_receive);
		txtReback = (TextView) findViewById(R.id.txt_reback);
		txtReced = (TextView) findViewById(R.id.txt_receive);
	}

	private void initIntent() {
		allIntent = new Intent(this, MyOrderAll.class);
		noPayIntent = new Intent(this, MyOrderNoPay.class);
		noPostIntent = new Intent(this, MyOrderNoPost.class);
		noRecIntent = new Intent(this, MyOrderNoRecv.class);
		rebackIntent = new Intent(this, MyOrderReback.class);
		receIntent = new Intent(this, MyOrderReced.class);
	}

	/**
	 * Each tab's content is a whole activity launched from its intent; tags, not positions, are
	 * used everywhere else to switch tabs, so a new tab needs a tag here and a matching case in
	 * onClick.
	 */
	private void initTab() {
		tabHost = getTabHost();
		// The indicator is an empty string because the visible tab row is the custom LinearLayout
		// bar, not the TabWidget.
		tabHost.addTab(tabHost.newTabSpec("all").setContent(allIntent)
				.setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("pay").setContent(noPayIntent)
				.setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("post").setContent(noPostIntent)
				.setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("receive").setContent(noRecIntent)
				.setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("reback").setContent(rebackIntent)
				.setIndicator(""));
		tabHost.addTab(tabHost.newTabSpec("reced").setContent(receIntent)
				.setIndicator(""));

		// Sets both the tab and its marker so they agree at start; later changes go through
		// onClick.
		if (isPay) {
			tabHost.setCurrentTabByTag("pay");
			noPayClicked();
		} else if (hasPay){
			tabHost.setCurrentTabByTag("post");
			noPostClicked();
		}else {
			tabHost.setCurrentTabByTag("all");
			allClicked();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			this.finish();
			break;
		case R.id.ll_all:
			tabHost.setCurrentTabByTag("all");
			allClicked();
			break;
		case R.id.ll_no_pay:
			tabHost.setCurrentTabByTag("pay");
			noPayClicked();
			break;
		case R.id.ll_no_post:
			tabHost.setCurrentTabByTag("post");
			noPostClicked();
			break;
		// Note the pairing: ll_no_receive opens the "receive" tag, while ll_receive opens "reced".
		case R.id.ll_no_receive:
			tabHost.setCurrentTabByTag("receive");
			noRecvClicked();
			break;
		case R.id.ll_receive:
			tabHost.setCurrentTabByTag("reced");
			recedClicked();
			break;
		case R.id.ll_reback:
			tabHost.setCurrentTabByTag("reback");
			rebackClicked();
			break;
		default:
			break;
		}
	}

	/**
	 * Each of these six methods shows exactly one marker and hides the rest with INVISIBLE, which
	 * keeps their space in the layout so the row does not shift.
	 */
	private void recedClicked() {
		imgAll.setVisibility(View.INVISIBLE);
		imgNoPay.setVisibility(View.INVISIBLE);
		imgNoPost.setVisibility(View.INVISIBLE);
		imgNoRecv.setVisibility(View.INVISIBLE);
		imgReback.setVisibility(View.INVISIBLE);
		imgReced.setVisibility(View.VISIBLE);
	}

	private void rebackClicked() {
		imgAll.setVisibility(View.INVISIBLE);
		imgNoPay.setVisibility(View.INVISIBLE);
		imgNoPost.setVisibility(View.INVISIBLE);
		imgNoRecv.setVisibility(View.INVISIBLE);
		imgReback.setVisibility(View.VISIBLE);
		imgReced.setVisibility(View.INVISIBLE);
	}

	private void noRecvClicked() {
		imgAll.setVisibility(View.INVISIBLE);
		imgNoPay.setVisibility(View.INVISIBLE);
		imgNoPost.setVisibility(View.INVISIBLE);
		imgNoRecv.setVisibility(View.VISIBLE);
		imgReback.setVisibility(View.INVISIBLE);
		imgReced.setVisibility(View.INVISIBLE);
	}

	private void noPostClicked() {
		imgAll.setVisibility(View.INVISIBLE);
		imgNoPay.setVisibility(View.INVISIBLE);
		imgNoPost.setVisibility(View.VISIBLE);
		imgNoRecv.setVisibility(View.INVISIBLE);
		imgReback.setVisibility(View.INVISIBLE);
		imgReced.setVisibility(View.INVISIBLE);
	}

	private void noPayClicked() {
		imgAll.setVisibility(View.INVISIBLE);
		imgNoPay.setVisibility(View.VISIBLE);
		imgNoPost.setVisibility(View.INVISIBLE);
		imgNoRecv.setVisibility(View.INVISIBLE);
		imgReback.setVisibility(View.INVISIBLE);
		imgReced.setVisibility(View.INVISIBLE);
	}

	private void allClicked() {
		imgAll.setVisibility(View.VISIBLE);
		imgNoPay.setVisibility(View.INVISIBLE);
		imgNoPost.setVisibility(View.INVISIBLE);
		imgNoRecv.setVisibility(View.INVISIBLE);
		imgReback.setVisibility(View.INVISIBLE);
		imgReced.setVisibility(View.INVISIBLE);
	}
}
