/*
 * Feeds a list of seckill items currently on sale; each row shows a full-width photo, the title,
 * both prices, a sold-percentage label, a progress bar of units sold against total stock, and a
 * TimeTextView countdown. convertView is ignored, so every call builds and binds a new row from
 * scratch.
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
import com.cysazo.stly.bean.Bean_Seckill_OnGoing;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.view.TimeTextView;

import java.util.ArrayList;
import java.util.List;

public class SeckillGoingAdapter extends BaseAdapter {

	private Context c;
	private List<Bean_Seckill_OnGoing.OnGoing> datas = new ArrayList<Bean_Seckill_OnGoing.OnGoing>();
	private BitmapUtils bitmapUtils;

	public SeckillGoingAdapter(Context c, List<Bean_Seckill_OnGoing.OnGoing> datas) {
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
		convertView = LayoutInflater.from(c).inflate(R.layout.seckill_list_item, null);
		holder.time = (TimeTextView) convertView.findViewById(R.id.txt_left_time);
		holder.name = (TextView) convertView.findViewById(R.id.txt_goods_name);
		holder.price = (TextView) convertView.findViewById(R.id.txt_price);
		holder.priceOff = (TextView) convertView.findViewById(R.id.txt_price_off);
		holder.saled = (TextView) convertView.findViewById(R.id.txt_saled);
		holder.photo = (ImageView) convertView.findViewById(R.id.img_goods_photo);
		ViewGroup.LayoutParams param = holder.photo.getLayoutParams();
		// Same 3:2 full-width photo as the other seckill list: 1080 by 720 on a 1080-pixel-wide
		// screen.
		param.width = (int) (wide);
		param.height = (int) (wide / 1.5);
		holder.photo.setLayoutParams(param);
		holder.pdBar = (ProgressBar) convertView.findViewById(R.id.pb_goods_left);
		holder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		convertView.setTag(holder);
		
		Bean_Seckill_OnGoing.OnGoing bean = datas.get(position);

		// These defaults stand when the percentage cannot be computed: a count of 0 makes the int
		// division throw ArithmeticException, which is caught, leaving saledFloat at 0.0.
		int total = 0;
		float saledFloat = 0.0f;
		int count = bean.sell_count;
		{
			try {
				total = bean.count;
				// The division is done in int before widening to float, so 7 sold of 20 gives
				// 700/20 = 35 and shows as "35.0%", while 7 of 30 gives 23.
				saledFloat = count * 100 / total;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			holder.pdBar.setVisibility(View.VISIBLE);
			// The bar's maximum is the stock total and its progress the units sold, so 7 of 20
			// fills it to 35%.
			holder.pdBar.setMax(total);
			holder.pdBar.setProgress(count);
			holder.name.setText(bean.title);
			String url = "";
			Tools.setBitmapWithUrl(c, url, holder.photo);
			holder.priceOff.setText("¥"+bean.seckillPrice);
			holder.price.setText("¥"+bean.market_price);
			holder.saled.setText("已售" + saledFloat + "%");
			long time;
			// bean.time must be empty or a decimal integer, else parseLong throws; the value
			// divided by 1000 goes to the countdown, and empty gives 0.
			if(!TextUtils.isEmpty(bean.time)){
				time = Long.parseLong(bean.time)/1000;
				Tools.debug("time----"+time);
			}else{
				time = 0 ;
			}
			holder.time.setTime(time);
			Tools.debug("settime---"+time);
			if (!holder.time.isRun()) {
				holder.time.run();
			}
			// The displayed photo comes from the fixed host prefix plus bean.img, drawn over the
			// white background set first.
			String url2 = "http://app.shop.example" + bean.img;
			holder.photo.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.white_bg));
			if (!TextUtils.isEmpty(url2)) {
				bitmapUtils.display(holder.photo, url2);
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
