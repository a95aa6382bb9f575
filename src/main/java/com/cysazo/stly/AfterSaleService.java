package com.cysazo.stly;

import android.os.Bundle;
import android.widget.TextView;

import com.cysazo.stly.baseactivity.ActivityBasic;

/**
 * 售后服务条款
 */
public class AfterSaleService extends ActivityBasic {

	private TextView after_sale_service_detail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_sale_service);
		
		initTitleView("售后服务");
		
		after_sale_service_detail = (TextView)findViewById(R.id.after_sale_service_detail);
		
		// The terms text is a fixed string set in code. It is not read from resources or fetched.
		String strText = "售后服务条款的详细内容";
		after_sale_service_detail.setText(strText);
		
	}
	
}
