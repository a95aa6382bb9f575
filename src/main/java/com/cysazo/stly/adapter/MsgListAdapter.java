/*
 * Feeds a list of messages into row views, showing a title, a summary, a time and a remote image
 * per row, plus a red dot whose visibility comes from a map of booleans keyed by position. The
 * message list and that map are static, so every instance shares them, and the latest constructor
 * call replaces the list for all instances. Callers build the map with initMap after supplying
 * data, and may flip single rows with changeState before the list redraws.
 */
package com.cysazo.stly.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.bean.Bean_MsgList;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgListAdapter extends BaseAdapter {

	private Context context;
	private static List<Bean_MsgList.Content> datas = new ArrayList<Bean_MsgList.Content>();
	private static Map<Integer, Boolean> isRead = new HashMap<Integer, Boolean>();
	

	public MsgListAdapter(Context context, List<Bean_MsgList.Content> data) {
		super();
		this.context = context;
		datas = data;
	}
	
	/**
	 * Stores true for each position whose is_read, turned into text, equals "0", and false
	 * otherwise. For example, is_read 0 at position 2 makes the dot visible there. Old keys are
	 * never removed, so a shorter new list leaves stale entries beyond its size.
	 */
	public void initMap(){
		
		for(int i = 0; i < datas.size(); i++){
			if(TextUtils.equals(datas.get(i).is_read+"", "0")){
				isRead.put(i, true);
			}else{
				isRead.put(i, false);
			}
		}
	}
	
	public void changeState(int pos, boolean state){
		isRead.put(pos, state);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.message_activity_item, null);
			holder = new Holder();
			holder.photo = (ImageView)convertView.findViewById(R.id.img_photo);
			holder.title = (TextView)convertView.findViewById(R.id.txt_title);
			holder.info = (TextView)convertView.findViewById(R.id.txt_info);
			holder.date = (TextView)convertView.findViewById(R.id.txt_date);
			holder.redPoint = (ImageView)convertView.findViewById(R.id.img_red_point);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		Bean_MsgList.Content msgList = datas.get(position);
		
		// The map value is unboxed here, so a position that initMap never filled makes this line
		// throw; initMap has to run after each data change.
		if(isRead.get(position)){
			holder.redPoint.setVisibility(View.VISIBLE);
		}else{
			holder.redPoint.setVisibility(View.GONE);
		}
		
		holder.title.setText(msgList.title);
		holder.info.setText(msgList.zhaiyao);
		holder.date.setText(msgList.add_time);
		String photoUrl = "http://app.shop.example"+msgList.img_url;
		Tools.setBitmapWithUrl(context, photoUrl, holder.photo);
		return convertView;
	}
	
	class Holder{
		
		ImageView photo;
		TextView title;
		TextView info;
		TextView date;
		ImageView redPoint;
	}

}
