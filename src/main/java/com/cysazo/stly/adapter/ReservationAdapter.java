/*
 * Inflates appointment rows and sets their button text from btnTextDesc, but binds no appointment
 * data, so rows show the layout's own content. A recycled view is returned unchanged. The list
 * goes to MyBaseAdapter's constructor, and ctx is inherited.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.cysazo.stly.R;

import java.util.List;

public class ReservationAdapter extends MyBaseAdapter{

	public String btnTextDesc;
	
	public ReservationAdapter(Activity ctx, List data, String btnTextDesc) {
		super(ctx, data);
		this.btnTextDesc = btnTextDesc;
	}
	
	public ReservationAdapter(Activity ctx, List data) {
		super(ctx, data);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder vh ;
		if(convertView == null){
			view = View.inflate(ctx, R.layout.my_reservation_item, null);
			vh = new ViewHolder();
			
			ViewUtils.inject(vh , view);
			Button btn_reserve = (Button)view.findViewById(R.id.btn_reserve);
			// The text is set only when the row is first inflated; the two-argument constructor
			// leaves it null, which gives an empty button.
			btn_reserve.setText(btnTextDesc);
			TextView tv_arrive_time = (TextView)view.findViewById(R.id.tv_arrive_time);
			view.setTag(vh);
		}else{
			view = convertView;
			vh = (ViewHolder)view.getTag();
		}
		return view;
	}
}
