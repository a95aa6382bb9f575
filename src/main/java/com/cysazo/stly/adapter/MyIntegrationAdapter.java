/*
 * Renders each points record as remark, time and a signed value, reusing rows through a Holder
 * kept in the row tag. The sign and the colour come from the record's type alone.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.bean.Bean_MyIntegration;

import java.util.List;

/**
 * 积分记录列表适配器：说明、时间，以及收入(type 1)记"+"、支出(type 2)记"-"的积分值
 */
public class MyIntegrationAdapter extends MyBaseAdapter {

	public MyIntegrationAdapter(Activity ctx, List<Bean_MyIntegration.ContentIntegra> data) {
		super(ctx, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.my_integration_item, null);
			holder = new Holder();
			holder.remark = (TextView) convertView.findViewById(R.id.txt_info);
			holder.time = (TextView) convertView.findViewById(R.id.txt_date);
			holder.value = (TextView) convertView.findViewById(R.id.txt_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Bean_MyIntegration.ContentIntegra content = (Bean_MyIntegration.ContentIntegra) data.get(position);
		holder.remark.setText(content.remark);
		holder.time.setText(content.add_time);
		// Only type 2 counts as spending and shows "-", so type 2 with value 100 shows -100, while
		// every other type, not just 1, shows "+".
		holder.value.setText((content.type == 2 ? "-" : "+") + content.value);
		// Colour is set on every bind, because a recycled row may still carry the previous
		// record's colour.
		holder.value.setTextColor(ctx.getResources().getColor(
				content.type == 2 ? R.color.gray : R.color.integra_color));
		return convertView;
	}

	class Holder {
		TextView remark;
		TextView time;
		TextView value;
	}
}
