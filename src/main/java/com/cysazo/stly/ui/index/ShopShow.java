/*
 * Shows a company's photo album. The company id from the "ID" extra is sent to the "zone" action,
 * and handler turns each returned photo into an ImageView loaded by xUtils BitmapUtils, then pages
 * through the views in a ViewPager. The views are built only after the reply, so bitmapUtils must
 * exist before getPhotoList runs.
 */
package com.cysazo.stly.ui.index;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.ViewPagerAdapter;
import com.cysazo.stly.asynctask.AsyncGetData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_ShopList;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 企业相册
 */
public class ShopShow extends ActivityBasic {

	private ViewPager showPager;
	/**
	 * One ImageView per photo, in the order of the reply, handed to ViewPagerAdapter.
	 */
	private List<View> viewList = new ArrayList<View>();
	private List<Bean_ShopList.Content> photoList = new ArrayList<Bean_ShopList.Content>();
	private Bean_ShopList shopList = new Bean_ShopList();
	private BitmapUtils bitmapUtils;
	private String id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_show);
		
		id = getIntent().getStringExtra("ID");
		Tools.debug("idididi---" + id);
		initView();
		
		// Created before the request is sent so handler can use it when the reply arrives.
		bitmapUtils = new BitmapUtils(instance);
		
		// 获取相册数据
		getPhotoList();
	}
	
	/**
	 * 获取相册数据 
	 */
	private void getPhotoList() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		// Only the company id is sent, with no sign parameter.
		paramars.add(new BasicNameValuePair("cid", id));
		
		AsyncGetData getData = new AsyncGetData(instance, paramars, handler, true);
		getData.execute(new String[] {"https://api.shop.example/api/index?action=", "zone"});
	}
	
	/**
	 * 初始化控件 
	 */
	private void initView() {
		initTitleView("企业相册");
		setTitleBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		
		showPager = (ViewPager) findViewById(R.id.pager_photo_show);
		showPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) { }
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			@Override
			public void onPageScrollStateChanged(int arg0) { }
		});		
	}

	Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug(data);
			
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
			} else {
				shopList = getShopBean(data);
				if (shopList != null) {
					// Pages are built only when result is "0" and content is non-empty; otherwise
					// the pager gets no adapter.
					if (TextUtils.equals(shopList.result, "0")) {
						photoList = shopList.content;
						if (photoList != null && photoList.size() > 0) {
							for (int i = 0; i < photoList.size(); i++) {
								ImageView imageView = new ImageView(instance);
								// Photo paths are relative and are joined to the fixed host to
								// make the load URL.
								String imgUrl = "http://app.shop.example" + photoList.get(i).original_path;
								imageView.setTag(imageView);
								bitmapUtils.display(imageView, imgUrl);
								viewList.add(imageView);
							}
							// The adapter is set once, after all pages exist, and paging starts at
							// the first photo.
							showPager.setAdapter(new ViewPagerAdapter(viewList));
							showPager.setCurrentItem(0);
						}
					}
				}
			}
		}
	};
	
	private Bean_ShopList getShopBean(String data) {
		// If Gson throws, this empty bean is returned instead of null.
		Bean_ShopList shopList = new Bean_ShopList();
		try {
			Gson gson = new Gson();
			shopList = gson.fromJson(data, Bean_ShopList.class);
		} catch (Exception e) {}
		
		return shopList;
	}
}
