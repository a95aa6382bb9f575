/*
 * Shows the goods categories from the shared CommonUntilities.goodsClass list as a swipeable pager
 * of ClassFragment pages. It opens on the page whose cid matches the "ID" extra, and it also
 * offers a search box, a back button and a cart shortcut. onCreate reads the extras and the shared
 * list, then calls initView before initData, because initData gives the adapter to the pager that
 * initView looks up. Pages are built in list order, so the pager's selected index also indexes
 * classInfos when the title is updated.
 */
package com.cysazo.stly.ui.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.adapter.PullToNextAdapter;
import com.cysazo.stly.bean.Bean_GoodClassInfo;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.cart.ShoppingCart;
import com.cysazo.stly.view.OnItemSelectListener;
import com.cysazo.stly.view.PullToNextLayout;

import java.util.ArrayList;
import java.util.List;

public class GoodClass extends FragmentActivity implements View.OnClickListener {

	private PullToNextLayout pager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Category id from the "ID" extra; initData compares it with each entry's getCid() to choose
	 * the starting page.
	 */
	private String cid;
	private String titleString;
	private LinearLayout back;
	private TextView title;
	private String idString;
	/**
	 * Index of the page shown first; it stays 0 when no category's cid matches.
	 */
	private int position;

	private FrameLayout flShop;
	private TextView shopCount;

	private EditText searchContent;
	private LinearLayout llSearchBar;
	private TextView cancle;
	private ImageView imgDel;
	/**
	 * Text of the last search submitted, sent to SearchResult as the "KEY" extra.
	 */
	private String keyString = "";

	/**
	 * onCreate points this at the same list object as CommonUntilities.goodsClass, so nothing here
	 * is a copy.
	 */
	private List<Bean_GoodClassInfo> classInfos = new ArrayList<Bean_GoodClassInfo>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_list);
		cid = getIntent().getStringExtra("ID");
		titleString = getIntent().getStringExtra("TITLE");
		classInfos = CommonUntilities.goodsClass;
		initView();
		initData();
	};

	/**
	 * Builds one ClassFragment per category and gives each its own name, the previous category's
	 * name (empty for the first) and its cid. For categories A, B, C where B's cid equals cid,
	 * position becomes 1 and the fragments get (A, ""), (B, A), (C, B). The loop does not stop at
	 * a match, so with duplicate cids the last match wins.
	 */
	private void initData() {
		if (classInfos != null && classInfos.size() > 0) {
			for (int i = 0; i < classInfos.size(); i++) {
				if (TextUtils.equals(cid, classInfos.get(i).getCid())) {
					position = i;
				}
				ClassFragment classFragment = new ClassFragment();
				if (i == 0) {
					classFragment.setData(classInfos.get(i).getName(), "",
							classInfos.get(i).getCid(), this);
				} else {
					classFragment.setData(classInfos.get(i).getName(),
							classInfos.get(i - 1).getName(), classInfos.get(i)
									.getCid(), this);
				}

				fragments.add(classFragment);
			}
		}

		// Runs even when classInfos is null or empty, in which case the adapter gets an empty
		// fragment list and start position 0.
		pager.setAdapter(new PullToNextAdapter(getSupportFragmentManager(),
				fragments), position);
	}

	private void initView() {
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.txt_title);
		title.setText(titleString);
		shopCount = (TextView) findViewById(R.id.txt_shop_count);
		flShop = (FrameLayout) findViewById(R.id.fl_shop);
		flShop.setOnClickListener(this);
		cancle = (TextView) findViewById(R.id.txt_cancle);
		cancle.setOnClickListener(this);
		imgDel = (ImageView) findViewById(R.id.img_del);
		imgDel.setOnClickListener(this);
		searchContent = (EditText) findViewById(R.id.edt_search);
		// Shows the clear icon only while the box has text and hides it again once the text is
		// emptied.
		searchContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					imgDel.setVisibility(View.GONE);
				} else {
					imgDel.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		searchContent
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action starts a search; returning false
						// leaves the event to default handling.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							InputMethodManager imm = (InputMethodManager) searchContent
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							keyString = searchContent.getText().toString();
							Intent intent = new Intent(GoodClass.this,
									SearchResult.class);
							intent.putExtra("KEY", keyString);
							startActivity(intent);
						}
						return false;
					}
				});
		pager = (PullToNextLayout) findViewById(R.id.pager_goods);
		// The index reported here matches classInfos because initData added the fragments in the
		// same order.
		pager.setOnItemSelectListener(new OnItemSelectListener() {
			@Override
			public void onSelectItem(int position, View v) {
				Tools.debug("position" + position);
				title.setText(classInfos.get(position).getName());
			}
		});

	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		// Re-read on every resume so the badge reflects changes made on the cart screen.
		shopCount.setText(String.valueOf(AppPreference.getShopCount(this)));
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			finish();
			break;
		case R.id.fl_shop:
			startActivity(new Intent(this, ShoppingCart.class));
			break;
		case R.id.img_del:
			searchContent.setText("");
			break;
		// This view starts a search with the current text, the same way the keyboard search action
		// does.
		case R.id.txt_cancle:
			keyString = searchContent.getText().toString();
			Intent intent = new Intent(GoodClass.this, SearchResult.class);
			intent.putExtra("KEY", keyString);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
