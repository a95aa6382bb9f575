/*
 * Renders each recharge record as its time and a yuan-prefixed amount, reusing recycled rows
 * through a Holder kept in the row's tag. Rows read the shared list from MyBaseAdapter at draw
 * time, so appended pages appear once the caller notifies the adapter.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.bean.Bean_RechargeRecord;

import java.util.List;

/**
 * 充值记录列表适配器（列表由调用方追加分页数据后刷新）
 */
public class AccountRecordAdapter extends MyBaseAdapter {

	public AccountRecordAdapter(Activity ctx, List<Bean_RechargeRecord.Content> data) {
		super(ctx, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only a freshly inflated row looks up its views; a recycled row gets them back from the
		// tag, which is why setTag must follow the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.my_account_record_item, null);
			holder = new Holder();
			holder.time = (TextView) convertView.findViewById(R.id.txt_date);
			holder.amount = (TextView) convertView.findViewById(R.id.txt_money);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Bean_RechargeRecord.Content content = (Bean_RechargeRecord.Content) data.get(position);
		holder.time.setText(content.time);
		holder.amount.setText("\u00a5" + content.amount);
		return convertView;
	}

	class Holder {
		TextView time;
		TextView amount;
	}
}
