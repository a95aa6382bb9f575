/*
 * Creates the Baidu LocationClient when the process starts and rebroadcasts the city of each fix
 * as a Home.LOCATION_BCR broadcast in the "address" extra. The client is a public field, and
 * nothing in this class starts it.
 */
package com.cysazo.stly.service;

import android.app.Application;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.cysazo.stly.Home;

/**
 * 应用入口：持有百度定位客户端，定位结果以广播发给Home
 */
public class LocationApplication extends Application {

	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	/** 定位回调：把定位到的城市发给Home */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes without a city are dropped, so receivers never get a null "address".
			if (location == null || location.getCity() == null) {
				return;
			}
			Intent intent = new Intent(Home.LOCATION_BCR);
			intent.putExtra("address", location.getCity());
			sendBroadcast(intent);
		}
	}
}
