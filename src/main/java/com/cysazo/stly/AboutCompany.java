package com.cysazo.stly;

import android.os.Bundle;
import android.widget.TextView;

import com.cysazo.stly.baseactivity.ActivityBasic;

/**
 * 关于公司
 */
public class AboutCompany extends ActivityBasic {

	private TextView about_brand_detail;
	private TextView about_company_detail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_company);
		initTitleView("关于公司");
		
		about_brand_detail = (TextView)findViewById(R.id.about_brand_detail);
		about_company_detail = (TextView)findViewById(R.id.about_company_detail);
		
		// Both texts are fixed strings set in code. They are not read from resources or fetched
		// from the server.
		String strBrandText = "品牌介绍详细内容";
		about_brand_detail.setText(strBrandText);
		
		String strCompanyText = "公司介绍详细内容";
		about_company_detail.setText(strCompanyText);
		
	}
}
