/*
 * Lists the products of one category in a grid and lets the user search within it. onCreate reads
 * the title and category id from the Intent, wires the views and posts a product-list request; its
 * reply handler binds productslist. Submitting the search field sends a GET request, and that
 * reply handler swaps in a SearchListAdapter and sets isSearch. isSearch decides which list and
 * detail screen a grid tap uses, and Cancel clears it and restores the product adapter. A vertical
 * fling on the grid shows or hides the search bar, and onResume refreshes the cart count from
 * AppPreference.
 */
package com.cysazo.stly.ui.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.DetialListAdapter;
import com.cysazo.stly.adapter.SearchListAdapter;
import com.cysazo.stly.asynctask.AsyncGetData;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_DetialList;
import com.cysazo.stly.bean.Bean_Search;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.cart.ShoppingCart;
import com.cysazo.stly.view.DetialGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DetialList extends ActivityBasic implements View.OnClickListener,
		View.OnTouchListener, GestureDetector.OnGestureListener {

	private GestureDetector gestureDetector;
	private LinearLayout back;
	private ImageView shopCart;
	private LinearLayout llSearchBar;
	private EditText edtSearch;
	private ImageView imgDel;
	private TextView txtCancle;
	private DetialGridView gridView;
	private TextView title;
	private TextView shopCount;

	private TextView noData;

	private List<Bean_DetialList.productList> dataList = new ArrayList<Bean_DetialList.productList>();
	private List<Bean_Search.Content> allGoodsList = new ArrayList<Bean_Search.Content>();
	private DetialListAdapter detialListAdapter;
	private SearchListAdapter searchListAdapter;
	/**
	 * Starts as the TITLE extra shown in the title bar. It is then overwritten with the typed text
	 * each time a search is submitted.
	 */
	private String keyString = "";
	/**
	 * Category id from the ID extra, sent as cid by both the product-list request and the search
	 * request.
	 */
	private String idString = "";
	/**
	 * Raw product-list JSON, passed unparsed to GoodsDetial as LIST.
	 */
	private String dataString = "";
	/**
	 * Raw search reply, stored even when it is empty, and passed to SearchGoodsDetial as LIST.
	 */
	private String searchString;

	/**
	 * Set true by a successful search reply and reset only by Cancel. While true, grid taps index
	 * allGoodsList instead of dataList.
	 */
	private boolean isSearch = false;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String detialString = (String) msg.obj;
			Tools.debug("detialList===" + detialString);
			if (!TextUtils.isEmpty(detialString)) {
				dataString = detialString;
				Bean_DetialList detialList = getBeanList(detialString);
				// "0" means success and the grid is rebound to a new DetialListAdapter. Any other
				// result only toasts the server's msg.
				if (TextUtils.equals(detialList.result, "0")) {
					dataList = detialList.productslist;
					detialListAdapter = new DetialListAdapter(instance,
							dataList);
					gridView.setAdapter(detialListAdapter);
				} else {
					Tools.toastMsg(instance, detialList.msg);
				}

			} else {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}

		};

		// Any Gson exception is swallowed and a default-constructed bean is returned instead.
		private Bean_DetialList getBeanList(String detialString) {
			Bean_DetialList detialList = new Bean_DetialList();
			try {
				Gson gson = new Gson();
				detialList = gson.fromJson(detialString, Bean_DetialList.class);
			} catch (Exception e) {

			}
			return detialList;
		}
	};
	/**
	 * An empty reply toasts the network message. A reply with a null bean or a result other than
	 * "0" changes nothing and shows nothing, so the grid keeps its current adapter.
	 */
	Handler SearchHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			searchString = (String) msg.obj;
			Tools.debug("search===" + searchString);
			if (!TextUtils.isEmpty(searchString)) {
				Bean_Search bean_Search = getJsonData(searchString);
				if (bean_Search != null
						&& TextUtils.equals(bean_Search.result, "0")) {
					isSearch = true;
					allGoodsList = bean_Search.content;
					// A missing or empty content list is replaced by a new empty list, so the
					// adapter is still swapped and the grid shows noData, its empty view.
					if (allGoodsList != null && allGoodsList.size() > 0) {
						searchListAdapter = new SearchListAdapter(instance,
								allGoodsList);
						searchListAdapter.notifyDataSetChanged();
						gridView.setAdapter(searchListAdapter);
					} else {
						allGoodsList = new ArrayList<Bean_Search.Content>();
						searchListAdapter = new SearchListAdapter(instance,
								allGoodsList);
						searchListAdapter.notifyDataSetChanged();
						gridView.setAdapter(searchListAdapter);
					}

				}
			} else {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}
		};
	};

	/**
	 * Returns a default Bean_Search when Gson throws. SearchHandler still checks the result for
	 * null before reading it.
	 */
	private Bean_Search getJsonData(String result) {
		Bean_Search bean_Search = new Bean_Search();
		try {
			Gson gson = new Gson();
			bean_Search = gson.fromJson(result, Bean_Search.class);
		} catch (Exception e) {

		}
		return bean_Search;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detial_list);
		// If an extra is absent, its field becomes null. A null TITLE leaves the title blank, and
		// a null ID is sent as cid.
		keyString = getIntent().getStringExtra("TITLE");
		idString = getIntent().getStringExtra("ID");
		Tools.debug(idString);
		initView();
		getGoodsList();
	}

	private void getGoodsList() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("cid", idString));
		paramars.add(new BasicNameValuePair("sign", Tools
				.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars, handler,
				true);
		postData.execute(
				"https://api.shop.example/api/Products?action=",
				"productslist");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on every resume rather than once, so returning from another screen shows the
		// currently stored count.
		shopCount.setText(AppPreference.getShopCount(instance) + "");
	}

	private void initView() {
		// This activity is the gesture listener, and the detector is handed to the grid below. Of
		// the callbacks, only onFling acts.
		gestureDetector = new GestureDetector(this);

		llSearchBar = (LinearLayout) findViewById(R.id.ll_search_bar);
		// The bar starts hidden and reappears after a downward fling.
		llSearchBar.setVisibility(View.GONE);
		edtSearch = (EditText) findViewById(R.id.edt_search);
		edtSearch.addTextChangedListener(new TextWatcher() {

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
		edtSearch
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action runs a query: it hides the keyboard,
						// takes the typed text as keyString and calls getSearchData. Returning
						// false lets the default editor handling run as well.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							((InputMethodManager) edtSearch.getContext()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(
											instance
													.getCurrentFocus()
													.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
							keyString = edtSearch.getText().toString();
							getSearchData();
						}
						return false;
					}
				});
		imgDel = (ImageView) findViewById(R.id.img_del);
		imgDel.setVisibility(View.GONE);
		imgDel.setOnClickListener(this);
		txtCancle = (TextView) findViewById(R.id.txt_cancle);
		txtCancle.setOnClickListener(this);
		title = (TextView) findViewById(R.id.txt_title);
		title.setText(keyString);
		back = (LinearLayout) findViewById(R.id.title_back_btn);
		back.setOnClickListener(this);
		shopCart = (ImageView) findViewById(R.id.img_shop_cart);
		shopCart.setOnClickListener(this);
		shopCount = (TextView) findViewById(R.id.txt_shop_count);
		noData = (TextView) findViewById(R.id.txt_no_data);
		gridView = (DetialGridView) findViewById(R.id.grid_goods);
		gridView.setEmptyView(noData);
		gridView.setOnGestureDetector(gestureDetector);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// isSearch must match the adapter currently on the grid, or the position would
				// index the wrong list. SearchHandler and Cancel change the two together.
				if (isSearch) {
					Intent intent = new Intent(instance,
							SearchGoodsDetial.class);
					intent.putExtra("TITLE", allGoodsList.get(position).title);
					intent.putExtra("ID", allGoodsList.get(position).id);
					intent.putExtra("LIST", searchString);
					intent.putExtra("POS", position);
					intent.putExtra("ISREL", false);
					startActivity(intent);
				} else {
					Intent intent = new Intent(instance, GoodsDetial.class);
					intent.putExtra("TITLE", dataList.get(position).title);
					intent.putExtra("ID", dataList.get(position).article_id);
					intent.putExtra("LIST", dataString);
					intent.putExtra("POS", position);
					intent.putExtra("ISREL", false);
					startActivity(intent);
				}

			}
		});
	}

	/**
	 * Searches the current category (cid) for keyString. lastid is always empty and tcode always
	 * "1" here, and the request goes through AsyncGetData, unlike the product list.
	 */
	private void getSearchData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("cid", idString));
		paramars.add(new BasicNameValuePair("keyword", keyString));
		paramars.add(new BasicNameValuePair("lastid", ""));
		paramars.add(new BasicNameValuePair("tcode", "1"));
		paramars.add(new BasicNameValuePair("sign", Tools
				.get32MD5Str(instance)));
		AsyncGetData getData = new AsyncGetData(instance, paramars,
				SearchHandler, true);
		getData.execute(
				"https://api.shop.example/api/index?action=", "search");
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	// Swiping up hides the search bar, swiping down shows it
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: e1 at y 400 and e2 at y 300 give 400 − 300 = 100 > 10, so the bar hides. A
		// 5-pixel move in either direction changes nothing. Any nonzero vertical velocity passes
		// the speed test. Returning false leaves the event unconsumed.
		if (e1.getY() - e2.getY() > 10 && Math.abs(velocityY) > 0) {
			llSearchBar.setVisibility(View.GONE);
		} else if (e2.getY() - e1.getY() > 10 && Math.abs(velocityY) > 0) {
			llSearchBar.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_btn:
			instance.finish();
			break;
		case R.id.img_shop_cart:
			startActivity(new Intent(instance, ShoppingCart.class));
			break;
		case R.id.img_del:
			// Clearing the text triggers onTextChanged, which hides imgDel again. The grid keeps
			// showing whatever it showed before.
			edtSearch.setText("");
			break;
		case R.id.txt_cancle:
			// Restores the product adapter built from the first reply. The search text and
			// keyString are left as they were. If the product reply has not arrived yet,
			// detialListAdapter is still null.
			isSearch = false;
			gridView.setAdapter(detialListAdapter);
			break;
		default:
			break;
		}
	}
}
