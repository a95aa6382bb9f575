/*
 * Feeds a list of seckill entries, each row showing a full-width photo, the title, a
 * struck-through market price, the seckill price and a TimeTextView countdown. getView ignores
 * convertView and inflates a fresh row on every call, so no recycled state ever has to be reset.
 */
package com.cysazo.stly.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysazo.stly.R;
import com.cysazo.stly.bean.Bean_Seckill_Begin;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.view.TimeTextView;

import java.util.ArrayList;
import java.util.List;

public class SeckillBeginAdapter extends BaseAdapter {

	private Context c;
	private List<Bean_Seckill_Begin.Begin> datas = new  ArrayList<Bean_Seckill_Begin.Begin>();
	BitmapUtils bitmapUtils;

	public SeckillBeginAdapter(Context c, List<Bean_Seckill_Begin.Begin> datas) {
		this.c = c;
		this.datas = datas;
		bitmapUtils = new BitmapUtils(c);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		float wide = Tools.getScreenWide(c);
		Holder holder = new Holder();
		// A new row per call means each TimeTextView receives its own setTime value instead of
		// inheriting another position's countdown.
		convertView = LayoutInflater.from(c).inflate(R.layout.seckill_list_begin_item, null);
		holder.time = (TimeTextView) convertView.findViewById(R.id.txt_left_time);
		holder.name = (TextView) convertView.findViewById(R.id.txt_goods_name);
		holder.price = (TextView) convertView.findViewById(R.id.txt_price);
		holder.priceOff = (TextView) convertView.findViewById(R.id.txt_price_off);
		holder.saled = (TextView) convertView.findViewById(R.id.txt_saled);
		holder.photo = (ImageView) convertView.findViewById(R.id.img_goods_photo);
		ViewGroup.LayoutParams param = holder.photo.getLayoutParams();
		// The photo spans the screen width at a 3:2 ratio, so a 1080-pixel-wide screen gives 1080
		// by 720.
		param.width = (int) (wide);
		param.height = (int) (wide / 1.5);
		holder.photo.setLayoutParams(param);
		// Strike-through is set once at creation because price always holds the market price.
		holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		convertView.setTag(holder);
		
		Bean_Seckill_Begin.Begin begin = datas.get(position);
		{
			holder.name.setText(begin.title);
			holder.price.setText("¥" + begin.market_price);
			holder.priceOff.setText("¥"+ begin.seckillPrice);
			String url = "http://app.shop.example" + begin.img;
			holder.photo.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.white_bg));
			if (!TextUtils.isEmpty(url)) {
				bitmapUtils.display(holder.photo, url);
			}
			// begin.time must be empty or a decimal integer, else parseLong throws out of getView;
			// its value divided by 1000, e.g. "90000" to 90, is what the countdown receives, and
			// empty gives 0.
			long leftTime;
			if(!TextUtils.isEmpty(begin.time)){
				leftTime = Long.parseLong(begin.time)/1000;
			}else{
				leftTime = 0 ;
			}
			holder.time.setTime(leftTime);
			// run is called only when this countdown is not already running.
			if (!holder.time.isRun()) {
				holder.time.run();
			}
		}
		return convertView;
	}

	class Holder {
		TextView name;
		TextView price;
		TextView priceOff;
		ImageView photo;
		ProgressBar pdBar;
		TimeTextView time;
		TextView saled;
	}
}
