/*
 * Shows the goods that match a keyword from the "KEY" extra in a grid, with a popup for filtering
 * by category. A full search (getSearchData) replies to handler, which keeps the raw JSON in
 * dataString, the goods in allGoodsList and the categories in classList and allClassList, then
 * opens the category popup. Picking a category stores its name and id and runs getSearchClassData.
 * Its reply reaches classHandler, which fills goodsList and sets isAll to false. isAll decides
 * which list and which raw JSON a grid tap passes to SearchGoodsDetial, and a new keyboard search
 * resets it along with the chosen category.
 */
package com.cysazo.stly.ui.index;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.SearchClassPopAdapter;
import com.cysazo.stly.adapter.SearchListAdapter;
import com.cysazo.stly.asynctask.AsyncGetData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_Search;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 搜索结果
 */
public class SearchResult extends ActivityBasic implements View.OnClickListener {

	private EditText edtSearch;
	/**
	 * categoryId starts empty, so the first search is sent with no category; dataString and
	 * classString keep the raw JSON of the latest full search and the latest category search.
	 */
	private String keyString, categoryId = "", dataString, classString;
	private TextView cancle, txtClass, noData;
	private ImageView imgDel;
	
	private GridView gridView;
	private PopupWindow popupWindow;
	/**
	 * goodsList holds the category-filtered goods and allGoodsList the unfiltered ones; classList
	 * and allClassList play the same two roles for categories.
	 */
	private List<Bean_Search.Content> goodsList = new ArrayList<Bean_Search.Content>();
	private List<Bean_Search.Content> allGoodsList = new ArrayList<Bean_Search.Content>();
	private List<Bean_Search.Category> classList = new ArrayList<Bean_Search.Category>();
	private List<Bean_Search.Category> allClassList = new ArrayList<Bean_Search.Category>();
	private SearchListAdapter searchListAdapter;
	private SearchClassPopAdapter classPopAdapter;
	
	ListView listClass;
	private FrameLayout flSelect;
	private ImageView imgSale, imgPrice;
	private LinearLayout llSale, llPrice;
	/**
	 * Name of the picked category; when it is non-empty the popup shows it in a removable
	 * "selected" row.
	 */
	private String selectString = "";
	/**
	 * True while the grid shows allGoodsList, false once a category search has succeeded.
	 */
	private boolean isAll = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		
		// Null when the extra is absent; initView then hides the delete icon.
		keyString = getIntent().getStringExtra("KEY");
		
		// Must run before the request so gridView and noData exist when the handler replies.
		initView();
		
		// 获取搜索数据
		getSearchData();
	}

	/**
	 * 显示分类PopupWindow 
	 */
	@SuppressWarnings("deprecation")
	private void createClassPop() {
		// The popup is rebuilt each time it is shown, from the current classList and selectString.
		View view = LayoutInflater.from(instance).inflate(R.layout.search_result_pop, null);
		// Alpha runs from 0 to 255, so 220 keeps the background mostly opaque.
		view.getBackground().setAlpha(220);						// 设置背景的透明度
		
		flSelect = (FrameLayout) view.findViewById(R.id.ll_select_item);
		TextView selectView = (TextView) view.findViewById(R.id.txt_search_name);
		TextView allName = (TextView) view.findViewById(R.id.txt_search_all);
		TextView allCount = (TextView) view.findViewById(R.id.txt_all_count);
		FrameLayout flAll = (FrameLayout) view.findViewById(R.id.fl_all);
		listClass = (ListView) view.findViewById(R.id.list_search_class);
		// 设置分隔线
		listClass.setDivider(new ColorDrawable(Color.BLACK));
		listClass.setDividerHeight(1);
		ImageView close = (ImageView) view.findViewById(R.id.img_close);
		
		// The final true makes the popup focusable, so it takes touches and the back key while
		// open.
		popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, true);
		
		allName.setText("全部");
		// 设置粗体
		TextPaint tp = allName.getPaint();
		tp.setFakeBoldText(true); 
		// The "全部" row shows the sum of every category's ccount, and each ccount must be a decimal
		// integer string; for example "3" and "5" show 8.
		int count = 0;
		if (classList != null && classList.size() > 0) {
			for (int i = 0; i < classList.size(); i++) {
				count += Integer.parseInt(classList.get(i).ccount);
			}
		}
		allCount.setText(count + "");
		
		// 关闭已选择
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the filter: it hides the selected row and puts the grid and the category
				// list back on the unfiltered goods and categories, but leaves the popup open.
				flSelect.setVisibility(View.GONE);
				searchListAdapter = new SearchListAdapter(instance, allGoodsList);
				searchListAdapter.notifyDataSetChanged();
				gridView.setAdapter(searchListAdapter);
				isAll = true;
				classPopAdapter = new SearchClassPopAdapter(instance, allClassList);
				classPopAdapter.notifyDataSetChanged();
				listClass.setAdapter(classPopAdapter);
			}
		});
		
		flAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the popup and switches the grid back to allGoodsList; selectString and
				// categoryId keep their values.
				popupWindow.dismiss();
				isAll = true;
				gridView.setAdapter(searchListAdapter = new SearchListAdapter(instance, allGoodsList));
			}
		});
		
		if (TextUtils.isEmpty(selectString)) {
			flSelect.setVisibility(View.GONE);
		} else {
			flSelect.setVisibility(View.VISIBLE);
			selectView.setText(selectString);
		}
		
		classPopAdapter = new SearchClassPopAdapter(instance, classList);
		listClass.setAdapter(classPopAdapter);
		classPopAdapter.notifyDataSetChanged();
		
		// 分类选择处理
		listClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast expects the row's TextView to carry the category id as a String tag.
				TextView textView = (TextView) view.findViewById(R.id.txt_search_name);
				selectString = textView.getText().toString();
				categoryId = (String) textView.getTag();
				// The popup stays open until classHandler dismisses it after a successful reply.
				getSearchClassData();
			}
		});
		
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOutsideTouchable(false);
		// Anchored under the search box, 5 dp lower, converted to pixels by Tools.dip2px.
		popupWindow.showAsDropDown(edtSearch, 0, Tools.dip2px(instance, 5));
	}
	
	/**
	 * 获取搜索数据 
	 */
	private void getSearchData() {
		// Sends the current keyword and categoryId with an empty lastid and tcode "1"; the reply
		// goes to handler, which replaces the unfiltered lists.
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("cid", categoryId));
		paramars.add(new BasicNameValuePair("keyword", keyString));
		paramars.add(new BasicNameValuePair("lastid", ""));
		paramars.add(new BasicNameValuePair("tcode", "1"));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		
		// The URL is passed as a base and an action name in two strings, and the reply arrives at
		// handler as msg.obj.
		AsyncGetData getData = new AsyncGetData(instance, paramars, handler, true);
		getData.execute(new String[] {"https://api.shop.example/api/index?action=", "search"});
	}
	
	/**
	 * 获取分类搜索数据 
	 */
	private void getSearchClassData() {
		// Same parameters as getSearchData, but the reply is routed to classHandler, so only the
		// filtered lists change.
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("cid", categoryId));
		paramars.add(new BasicNameValuePair("keyword", keyString));
		paramars.add(new BasicNameValuePair("lastid", ""));
		paramars.add(new BasicNameValuePair("tcode", "1"));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		
		AsyncGetData getData = new AsyncGetData(instance, paramars, classHandler, true);
		getData.execute(new String[] {"https://api.shop.example/api/index?action=", "search"});
	}
	
	/**
	 * 初始化控件 
	 */
	private void initView() {
		cancle = (TextView) findViewById(R.id.txt_cancle);
		cancle.setOnClickListener(this);
		
		noData = (TextView) findViewById(R.id.txt_no_data);
		
		imgDel = (ImageView) findViewById(R.id.img_del);
		imgDel.setOnClickListener(this);
		// The delete icon shows only while there is text, both here and in the TextWatcher below.
		if (TextUtils.isEmpty(keyString)) {
			imgDel.setVisibility(View.GONE);
		} else {
			imgDel.setVisibility(View.VISIBLE);
		}
		
		txtClass = (TextView) findViewById(R.id.txt_class);
		txtClass.setOnClickListener(this);
		
		imgSale = (ImageView) findViewById(R.id.img_sale);
		imgPrice = (ImageView) findViewById(R.id.img_price);
		llSale = (LinearLayout) findViewById(R.id.ll_sale);
		llSale.setOnClickListener(this);
		llPrice = (LinearLayout) findViewById(R.id.ll_price);
		llPrice.setOnClickListener(this);
		
		edtSearch = (EditText) findViewById(R.id.edt_search);
		// Tapping the search box reopens the category popup when the last reply had categories.
		edtSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (classList != null && classList.size() > 0) {
					createClassPop();
				}
			}
		});
		edtSearch.setText(keyString);
		edtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					imgDel.setVisibility(View.GONE);
				} else {
					imgDel.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) { }
			@Override
			public void afterTextChanged(Editable s) { }
		});
		edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a new query.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) { 
					InputMethodManager imm = (InputMethodManager) edtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(instance.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// Drops the old categories and the old selection, so the new search starts
					// unfiltered with isAll true.
					if (allClassList != null && classList != null) {
						allClassList.clear();
						classList.clear();
					}
					keyString = edtSearch.getText().toString();
					categoryId = selectString = "";
					isAll = true;
					getSearchData();
				}
				// Returning false lets the default editor-action handling run as well.
				return false;
			}
		});
		
		gridView = (GridView) findViewById(R.id.grid_search);
		gridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<Bean_Search.Content> dataContents = new ArrayList<Bean_Search.Content>();
				// The tapped position is looked up in the list the grid currently shows, so isAll
				// must match the adapter that is set.
				if (isAll) {
					dataContents = allGoodsList;
				} else {
					dataContents = goodsList;
				}
					
				Intent intent = new Intent(instance, SearchGoodsDetial.class);
				intent.putExtra("TITLE", dataContents.get(position).title);
				intent.putExtra("ID", dataContents.get(position).id);
				// Passes the raw JSON of the same search that filled the grid, together with the
				// tapped position.
				intent.putExtra("LIST", isAll ? dataString : classString);
				intent.putExtra("POS", position);
				intent.putExtra("ISREL", false);
				startActivity(intent);
			}
		});
	}

	Handler classHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Keeps the raw reply in classString for grid taps made while isAll is false.
			String data = classString = (String) msg.obj;
			Tools.debug("searchClass===" + data);
			// An empty reply is treated as a network failure: a toast is shown and the grid is
			// left as it was.
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			} else {
				Bean_Search bean_Search = getJsonData(data);
				if (bean_Search != null) {
					// Only a result of "0" changes state; any other result leaves the screen
					// unchanged.
					if (TextUtils.equals(bean_Search.result, "0")) {
						isAll = false;
						goodsList = bean_Search.content;
						// 显示筛选的数据
						if (goodsList != null && goodsList.size() > 0) {
							searchListAdapter = new SearchListAdapter(instance, goodsList);
							searchListAdapter.notifyDataSetChanged();
							gridView.setAdapter(searchListAdapter);
						} else {
							// A null or empty content list becomes an empty list, so the adapter
							// and grid taps never see null.
							goodsList = new ArrayList<Bean_Search.Content>();
							searchListAdapter = new SearchListAdapter(instance, goodsList);
							searchListAdapter.notifyDataSetChanged();
							gridView.setAdapter(searchListAdapter);
						}
						// The next popup shows the categories from the filtered reply;
						// allClassList still holds the full set for the close button.
						classList = bean_Search.category;
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();									// 关闭PopupWindow
						} 
					}
				}
			}
		}
	};
	
	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Stored even when empty, because a grid tap with isAll true passes it on.
			dataString = (String) msg.obj;
			Tools.debug("search===" + dataString);
			
			if (TextUtils.isEmpty(dataString)) {
				// Shows noData in place of the grid when the request returned nothing.
				gridView.setEmptyView(noData);
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			} else {
				Bean_Search bean_Search = getJsonData(dataString);
				if (bean_Search != null) {
					if (TextUtils.equals(bean_Search.result, "0")) {
						allGoodsList = bean_Search.content;
						if (allGoodsList != null && allGoodsList.size() > 0) {		// 返回数据有数据
							searchListAdapter = new SearchListAdapter(instance, allGoodsList);
							searchListAdapter.notifyDataSetChanged();
							gridView.setAdapter(searchListAdapter);					
						} else {
							gridView.setEmptyView(noData);
							allGoodsList = new ArrayList<Bean_Search.Content>();
							searchListAdapter = new SearchListAdapter(instance, allGoodsList);
							searchListAdapter.notifyDataSetChanged();
							gridView.setAdapter(searchListAdapter);
						}
						
						// After a full search both fields point at the same list object.
						classList = bean_Search.category;
						allClassList = bean_Search.category;
						// The popup opens on its own after every full search that returns
						// categories.
						if (classList != null && classList.size() > 0) {			// 展示分类
							createClassPop();
						}
					}
				}
			}
		}
	};

	private Bean_Search getJsonData(String data) {
		// If Gson throws, this empty bean is returned, so callers get a non-null object whose
		// fields keep their defaults.
		Bean_Search bean_Search = new Bean_Search();
		try {
			Gson gson = new Gson();
			bean_Search = gson.fromJson(data, Bean_Search.class);
		} catch (Exception e) {}
		return bean_Search;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_cancle:							// 取消按钮
			finish();
			break;
		case R.id.img_del:								// 删除按钮
			// Clears the stored keyword and the box; the results on screen stay until the next
			// search.
			keyString = "";
			edtSearch.setText("");
			imgDel.setVisibility(View.GONE);
			break;
			
		default:
			break;
		}
	}
}
