/*
 * Shows the user's points balance and three swipeable lists of point records (all, income,
 * spending) in a ViewPager whose pages are ListViews built in code. onCreate builds the three
 * lists in page order, wires the pager and the tab bar, then posts two requests: one for the
 * balance and one for the full list. The income and spending lists are fetched only when their
 * page is first selected, guarded by isIncome and isOut. Each request has its own Handler, which
 * receives the raw response string in msg.obj, parses it with Gson and fills a view only when the
 * result field equals "0".
 */
package com.cysazo.stly.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.MyIntegrationAdapter;
import com.cysazo.stly.adapter.ViewPagerAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_Integration;
import com.cysazo.stly.bean.Bean_MyIntegration;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyIntegration extends ActivityBasic implements View.OnClickListener{
	private TextView integration;
	private LinearLayout llAll,llIncome,llOut;
	private ViewPager pagerIntegra;
	private ListView allView,incomeView,outView;
	/**
	 * Pages are held in the order 0 all, 1 income, 2 spending; the indices used by onClick and
	 * MyPagerListener depend on this order, which comes from the order of the init calls in
	 * onCreate.
	 */
	private List<View> viewList = new ArrayList<View>();
	private String url ="";
	/**
	 * Stays true until a non-empty income response arrives, so an empty response (shown as a
	 * network error) lets the next visit to the page request again; isOut works the same way for
	 * spending.
	 */
	private boolean isIncome = true;
	private boolean isOut = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_integration);
		// The three list builders must run before initView, because initView hands viewList to the
		// pager adapter.
		initAllView();
		initIncomeView();
		initOutView();
		initView();
		getTotalIntegra();//我的积分总数
		getIntegraAll();//获取全部的列表信息
	}
	
	/**
	 * Receives the balance response; a null or empty string shows the network-check toast,
	 * otherwise the parsed content goes into the balance TextView when result equals "0".
	 */
	Handler integraHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String)msg.obj;
			Tools.debug("我的积分返回数据---》"+data);
			if (TextUtils.isEmpty(data)) 
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			else {
				Bean_Integration integrationBean = getIntegraBean(data);
				if (integrationBean != null) {
					if (TextUtils.equals(integrationBean.result, "0")) 
						integration.setText(integrationBean.content);
				}
			}
		}
		//把json格式的数据映射成javabean所示的格式。
		private Bean_Integration getIntegraBean(String data) {
			// The empty bean is kept if Gson throws, so a malformed reply skips the update instead
			// of crashing the handler.
			Bean_Integration integration = new Bean_Integration();
			try {
				Gson gson = new Gson();
				integration = gson.fromJson(data, Bean_Integration.class);
			}catch (Exception e) {}
			return integration;
		}
	};
	
	/**
	 * Fills page 0; it sets no flag because the full list is requested only once, from onCreate.
	 */
	Handler allHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String)msg.obj;
			Tools.debug("all===>"+data);
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}else {
				Bean_MyIntegration myIntegration = getMyIntegra(data);
				if (myIntegration != null) {
					if (TextUtils.equals(myIntegration.result, "0")) {
						allView.setAdapter(new MyIntegrationAdapter(instance, myIntegration.content));
					}
				}
			}
		}
	};
	
	/**
	 * Shared by allHandler, incomeHandler and outHandler, with the same fallback to an empty bean
	 * when parsing throws.
	 */
	protected Bean_MyIntegration getMyIntegra(String data) {
		Bean_MyIntegration myIntegration = new Bean_MyIntegration();
		try {
			Gson gson = new Gson();
			myIntegration = gson.fromJson(data, Bean_MyIntegration.class);
		}catch (Exception e) {
		}
		return myIntegration;
	}

	Handler incomeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String)msg.obj;
			Tools.debug(data);
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}else {
				// Cleared before parsing, so any non-empty reply, even one with a result other
				// than "0" or an unparseable body, stops further requests for this page.
				isIncome = false;
				Bean_MyIntegration myIntegration = getMyIntegra(data);
				if (myIntegration != null) {
					if (TextUtils.equals(myIntegration.result, "0")) {
						incomeView.setAdapter(new MyIntegrationAdapter(instance, myIntegration.content));
					}
				}
			}
		}
	};
	Handler outHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String)msg.obj;
			Tools.debug(data);
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			}else {
				isOut = false;
				Bean_MyIntegration myIntegration = getMyIntegra(data);
				if (myIntegration != null) {
					if (TextUtils.equals(myIntegration.result, "0")) {
						outView.setAdapter(new MyIntegrationAdapter(instance, myIntegration.content));
					}
				}
			}
		}
	};

	/**
	 * 获取全部的列表信息
	 */
	private void getIntegraAll() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Token", AppPreference.getUserToken(instance)));//唯一标识
		paramars.add(new BasicNameValuePair("sign",Tools.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars, allHandler,true);
		// The full list sends type "0"; getIncomeData and getOutData send the same pointlist
		// request with type "1" and "2" and differ only in the handler that receives the reply.
		paramars.add(new BasicNameValuePair("lastid",""));//分页参数
		paramars.add(new BasicNameValuePair("type","0"));
		postData.execute(new String[]{"https://api.shop.example/api/point?action=","pointlist"});
	}
	
	/**
	 * 获取我的积分总数
	 */
	private void getTotalIntegra() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Token", AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign",Tools.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars, integraHandler, false);
		postData.execute(new String[]{"https://api.shop.example/api/point?action=","mypoint"});
	}

	private void initOutView() {
		outView = new ListView(instance);
		outView.setDivider(null);//去掉分割线
		outView.setSelector(R.color.white);//去掉边框
		viewList.add(outView);
	}

	private void initIncomeView() {
		incomeView = new ListView(instance);
		incomeView.setDivider(null);
		incomeView.setSelector(R.color.white);//去掉边框
		viewList.add(incomeView);
	}

	private void initAllView() {
		allView = new ListView(instance);
		allView.setDivider(null);
		allView.setSelector(R.color.white);
		viewList.add(allView);
	}

	private void initView() {
		initTitleView("我的积分");
		setTitleBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		setTitleRightView("规则", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance,WebViewActivity.class);
				intent.putExtra("TITLE", "积分规则");
				intent.putExtra("URL", "pointsize");
				startActivity(intent);
			}
		});
		integration = (TextView)findViewById(R.id.txt_my_integra);
		llAll = (LinearLayout)findViewById(R.id.ll_all);
		llAll.setOnClickListener(this);
		llIncome = (LinearLayout)findViewById(R.id.ll_income);
		llIncome.setOnClickListener(this);
		llOut = (LinearLayout)findViewById(R.id.ll_out);
		llOut.setOnClickListener(this);
		
		pagerIntegra = (ViewPager)findViewById(R.id.pager_integration);
		pagerIntegra.setAdapter(new ViewPagerAdapter(viewList));
		// Swipes go through MyPagerListener, so swiping and tapping a tab end in the same
		// highlight-and-load methods.
		pagerIntegra.setOnPageChangeListener(new MyPagerListener());
		pagerIntegra.setCurrentItem(0);
		
		// Sets the first highlight directly, since page 0 is already current and onPageSelected
		// only runs when the page changes.
		allClicked();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_all:
			allClicked();
			// The highlight runs first; when the page actually changes, setCurrentItem also
			// triggers onPageSelected, which runs the same highlight and flag check again.
			pagerIntegra.setCurrentItem(0);
			break;
		case R.id.ll_income:
			incomeClicked();
			pagerIntegra.setCurrentItem(1);
			break;
		case R.id.ll_out:
			outClicked();
			pagerIntegra.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Gives the spending tab integra_color and the other two integra_color_light, then requests
	 * spending data only while isOut is still true.
	 */
	private void outClicked() {
		llAll.setBackgroundColor(instance.getResources().getColor(R.color.integra_color_light));
		llIncome.setBackgroundColor(instance.getResources().getColor(R.color.integra_color_light));
		llOut.setBackgroundColor(instance.getResources().getColor(R.color.integra_color));
		if (isOut) getOutData();
	}

	/**
	 * 获取积分支出信息列表
	 */
	private void getOutData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Token", AppPreference.getUserToken(instance)));//唯一标识
		paramars.add(new BasicNameValuePair("sign",Tools.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars, outHandler,true);
		paramars.add(new BasicNameValuePair("lastid",""));//分页参数
		paramars.add(new BasicNameValuePair("type","2"));
		postData.execute(new String[]{"https://api.shop.example/api/point?action=","pointlist"});
	}

	private void incomeClicked() {
		llAll.setBackgroundColor(instance.getResources().getColor(R.color.integra_color_light));
		llIncome.setBackgroundColor(instance.getResources().getColor(R.color.integra_color));
		llOut.setBackgroundColor(instance.getResources().getColor(R.color.integra_color_light));
		if (isIncome) getIncomeData();
	}
	
	/**
	 * 获取积分收入信息列表
	 */
	private void getIncomeData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Token", AppPreference.getUserToken(instance)));//唯一标识
		paramars.add(new BasicNameValuePair("sign",Tools.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars, incomeHandler,true);
		paramars.add(new BasicNameValuePair("lastid",""));//分页参数
		paramars.add(new BasicNameValuePair("type","1"));
		postData.execute(new String[]{"https://api.shop.example/api/point?action=","pointlist"});
	}

	private void allClicked() {
		llAll.setBackgroundColor(instance.getResources().getColor(R.color.integra_color));
		llIncome.setBackgroundColor(instance.getResources().getColor(R.color.integra_color_light));
		llOut.setBackgroundColor(instance.getResources().getColor(R.color.integra_color_light));
	}
	
	class MyPagerListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * Maps each position to the same tab method that onClick uses; positions outside 0 to 2
		 * are ignored.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				allClicked();
				break;
			case 1:
				incomeClicked();
				break;
			case 2:
				outClicked();
				break;
			default:
				break;
			}
		}
		
	}
}
