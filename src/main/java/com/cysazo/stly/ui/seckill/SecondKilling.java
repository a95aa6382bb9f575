/*
 * Shows time-limited sale products on a two-page ViewPager: page 0 lists items now on sale and
 * page 1 lists items not yet started. Tapping a tab header or swiping to a page recolours the
 * headers and posts a fresh gettimeproducts request with status jinxingzhong or weikaishi. The
 * matching Handler parses the JSON and swaps a new list and adapter into that page's ListView.
 * Item taps open ScanGoodsDetial with the product and sale ids, and the cart icon opens
 * ShoppingCart, whose count is reread on every resume.
 */
package com.cysazo.stly.ui.seckill;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.SeckillBeginAdapter;
import com.cysazo.stly.adapter.SeckillGoingAdapter;
import com.cysazo.stly.adapter.ViewPagerAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_Seckill_Begin;
import com.cysazo.stly.bean.Bean_Seckill_OnGoing;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.cart.ShoppingCart;
import com.cysazo.stly.ui.index.ScanGoodsDetial;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 秒杀
 * 正在进行的和即将开始的
 *
 */
public class SecondKilling extends ActivityBasic implements View.OnClickListener {
	
	/**
	 * The two page views are inflated directly and handed to ViewPagerAdapter in viewList order,
	 * so index 0 is the ongoing page and index 1 is the upcoming page.
	 */
	private View ongoingView, beginView;
	private LayoutInflater inflater;
	private List<View> viewList = new ArrayList<View>();
	private ViewPager viewPager;
	private ViewPagerAdapter viewpagerAdapter;
	private LinearLayout llOngoing, llBegin;
	private ListView onGoingList, beginList;
	private ImageView shopCart;
	private TextView shopCount;
	
	private SeckillGoingAdapter goingAdapter;
	private SeckillBeginAdapter beginAdapter;
	
	/**
	 * Both lists are replaced wholesale by the handlers. The item click listeners read these
	 * fields at tap time, so they always index the latest reply.
	 */
	private List<Bean_Seckill_OnGoing.OnGoing> onDataList = new ArrayList<Bean_Seckill_OnGoing.OnGoing>();
	private List<Bean_Seckill_Begin.Begin> beginDataList = new ArrayList<Bean_Seckill_Begin.Begin>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.second_killing);
		initView();
	}
	
	private void getBegin() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		// The status value selects which list the server returns, and the reply is read from the
		// field of the same name, weikaishi.
		paramars.add(new BasicNameValuePair("status", "weikaishi"));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData begin = new AsyncPostData(instance, paramars,
				beginHandler, true);
		begin.execute(new String[] { "https://api.shop.example/api/Products?action=",
				"gettimeproducts" });
	}
	
	private void getOnGoing() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("status", "jinxingzhong"));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData onGoing = new AsyncPostData(instance, paramars,
				onGoingHandler, true);
		onGoing.execute(new String[] { "https://api.shop.example/api/Products?action=",
				"gettimeproducts" });
	}

	private void initView() {
		inflater = LayoutInflater.from(instance);
		ongoingView = inflater.inflate(R.layout.second_killing_viewpager_ongoing, null);
		beginView = inflater.inflate(R.layout.second_killing_viewpager_begin, null);
		
		shopCart = (ImageView) findViewById(R.id.img_shop_cart);
		shopCart.setOnClickListener(this);
		
		shopCount = (TextView) findViewById(R.id.txt_shop_count);
		
		initOnView();
		initBeginView();
		
		viewList.add(ongoingView);
		viewList.add(beginView);
		
		viewPager = (ViewPager) findViewById(R.id.vpager_seckill);
		viewpagerAdapter = new ViewPagerAdapter(viewList);
		viewPager.setAdapter(viewpagerAdapter);
		viewPager.setOnPageChangeListener(new MyListener());
		viewPager.setCurrentItem(0);
		
		llOngoing = (LinearLayout) findViewById(R.id.ll_onGoing);
		llOngoing.setOnClickListener(this);
		llBegin = (LinearLayout) findViewById(R.id.ll_begin);
		llBegin.setOnClickListener(this);
		
		// Highlights the ongoing header and fetches its list, so the first page has data as soon
		// as the screen opens.
		goingClicked();
	}

	private void initBeginView() {
		beginList = (ListView) beginView.findViewById(R.id.list_begin);
		// The upcoming page gets an adapter over the initial empty list straight away, while the
		// ongoing page has none until its first reply arrives.
		beginAdapter = new SeckillBeginAdapter(instance, beginDataList);
		beginList.setAdapter(beginAdapter);
		
		beginList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(instance,ScanGoodsDetial.class);
				intent.putExtra("TITLE", beginDataList.get(position).title);
				intent.putExtra("SKILL", true);
				// ISBEGIN is only sent from the upcoming list; the ongoing click handler leaves it
				// out.
				intent.putExtra("ISBEGIN", true);
				intent.putExtra("ID", beginDataList.get(position).article_id);
				intent.putExtra("KILLID", beginDataList.get(position).id);
				startActivity(intent);
			}
		});
	}

	private void initOnView() {
		onGoingList = (ListView) ongoingView.findViewById(R.id.list_ongoing);
		
		onGoingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(instance,ScanGoodsDetial.class);
				intent.putExtra("TITLE", onDataList.get(position).title);
				intent.putExtra("SKILL", true);
				intent.putExtra("ID", onDataList.get(position).article_id);
				intent.putExtra("KILLID", onDataList.get(position).id);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume so the badge picks up changes made while another screen was in
		// front.
		shopCount.setText(String.valueOf(AppPreference.getShopCount(instance)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_shop_cart:
			startActivity(new Intent(instance, ShoppingCart.class));
			break;
			
		case R.id.ll_onGoing:
			viewPager.setCurrentItem(0);
			goingClicked();
			break;
			
		case R.id.ll_begin:
			viewPager.setCurrentItem(1);
			beginClicked();
			break;

		default:
			break;
		}
	}
	
	private void beginClicked() {
		// The selected header uses integra_color and the other uses integra_color_light. Each
		// selection refetches its list, so switching back and forth reloads from the server every
		// time.
		llBegin.setBackgroundColor(getResources().getColor(R.color.integra_color));
		llOngoing.setBackgroundColor(getResources().getColor(R.color.integra_color_light));
		getBegin();
	}
	
	private void goingClicked() {
		llBegin.setBackgroundColor(getResources().getColor(R.color.integra_color_light));
		llOngoing.setBackgroundColor(getResources().getColor(R.color.integra_color));
		getOnGoing();
	}

	class MyListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Reached both by swiping and by the header clicks' setCurrentItem calls. Position 0
			// maps to the ongoing list and any other position to the upcoming list.
			viewPager.setCurrentItem(position);
			if (position == 0) {
				goingClicked();
			}else {
				beginClicked();
			}
		}
	}
	
	Handler onGoingHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("onGoing===" + data);
			// An empty reply is treated as a network failure, and the current list is left on
			// screen.
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance,
						getResources().getString(R.string.check_netword));
			} else {
				Bean_Seckill_OnGoing onGoingBean = new Bean_Seckill_OnGoing();
				onGoingBean = getOnGoingBean(data);
				if (onGoingBean != null) {
					// Only a result of "0" replaces the data; any other result leaves the old list
					// and adapter in place.
					if (TextUtils.equals(onGoingBean.result, "0")) {
						onDataList.clear();
						onDataList = onGoingBean.jinxingzhong;
						// A new adapter is built over the new list each time instead of updating
						// the old one, since onDataList now points to a different object.
						goingAdapter = new SeckillGoingAdapter(instance, onDataList);
						goingAdapter.notifyDataSetChanged();
						onGoingList.setAdapter(goingAdapter);
					}
				}
			}
		};

		// On a parse exception the freshly constructed bean is returned rather than null. The
		// caller's null check then passes, and the outcome falls to the result comparison.
		private Bean_Seckill_OnGoing getOnGoingBean(String data) {
			Bean_Seckill_OnGoing bean = new Bean_Seckill_OnGoing();
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(data, Bean_Seckill_OnGoing.class);
			} catch (Exception e) {
			}
			return bean;
		}
	};
	
	Handler beginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("begin===" + data);
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance,
						getResources().getString(R.string.check_netword));
			} else {
				Bean_Seckill_Begin beginBean = new Bean_Seckill_Begin();
				beginBean = getBeginBean(data);
				if (beginBean != null) {
					if (TextUtils.equals(beginBean.result, "0")) {
						beginDataList.clear();
						beginDataList = beginBean.weikaishi;
						beginAdapter = new SeckillBeginAdapter(instance, beginDataList);
						beginAdapter.notifyDataSetChanged();
						beginList.setAdapter(beginAdapter);
					}
				}
			}
		};

		private Bean_Seckill_Begin getBeginBean(String data) {
			Bean_Seckill_Begin bean = new Bean_Seckill_Begin();
			try {
				Gson gson = new Gson();
				bean = gson.fromJson(data, Bean_Seckill_Begin.class);
			} catch (Exception e) {
			}
			return bean;
		}
	};

}
