package com.cysazo.stly.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.R;

/**
 * Holds one row's views: a guide icon, a reserve button, and name, order number, guide number,
 * order time and arrival time labels; xUtils view injection fills each field from the view
 * carrying its annotated id.
 */
class ViewHolder {
	@ViewInject(R.id.iv_shopping_guide_icon)
	ImageView iv_shopping_guide_icon;
	@ViewInject(R.id.btn_reserve)
	Button btn_reserve;
	@ViewInject(R.id.tv_shopping_guide_name)
	TextView tv_shopping_guide_name;
	@ViewInject(R.id.tv_shopping_order_number)
	TextView tv_shopping_order_number;
	@ViewInject(R.id.tv_shopping_guide_number)
	TextView tv_shopping_guide_number;
	@ViewInject(R.id.tv_shopping_order_time)
	TextView tv_shopping_order_time;
	@ViewInject(R.id.tv_arrive_time)
	TextView tv_arrive_time;
}
