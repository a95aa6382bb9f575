/*
 * Feeds a list of search results, each row showing a product photo sized from the screen width,
 * the title, and either a plain price or a struck-through market price beside a sale price. Rows
 * are recycled through a Holder stored in the view tag, so each price branch must undo what the
 * other one sets.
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
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysazo.stly.R;
import com.cysazo.stly.bean.Bean_Search;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter {

	private Context c;
	private List<Bean_Search.Content> data = new ArrayList<Bean_Search.Content>();
	private BitmapUtils bitmapUtils;

	public SearchListAdapter(Context c, List<Bean_Search.Content> data) {
		this.c = c;
		this.data = data;
		bitmapUtils = new BitmapUtils(c);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		float wide = Tools.getScreenWide(c);
		Holder holder;
		// Only new rows look up their views and size the photo; a recycled row brings its Holder
		// back from the tag, already sized.
		if (convertView == null) {
			convertView = LayoutInflater.from(c).inflate(R.layout.detial_list_item, null);
			holder = new Holder();
			holder.goodsPhoto = (ImageView) convertView.findViewById(R.id.img_goods_photo);

			ViewGroup.LayoutParams param = holder.goodsPhoto.getLayoutParams();
			// On a 1080-pixel-wide screen the photo is (int)(1080/2.1)=514 wide and
			// (int)(514.28*1.2)=617 tall.
			param.width = (int) (wide / 2.1);
			param.height = (int) ((wide / 2.1) * 1.2);
			holder.goodsPhoto.setLayoutParams(param);

			holder.goodsName = (TextView) convertView.findViewById(R.id.txt_goods_name);
			holder.goodsPrice = (TextView) convertView.findViewById(R.id.txt_goods_price);
			holder.offPrice = (TextView) convertView.findViewById(R.id.txt_goods_off_price);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.goodsName.setText(data.get(position).title);

		String offPrice = data.get(position).sell_price;
		// A sale price counts only when it is non-empty and not the literal "0"; otherwise only
		// the market price shows.
		if (!TextUtils.isEmpty(offPrice) && !TextUtils.equals(offPrice, "0")) {
			holder.goodsPrice.setText(data.get(position).market_price);
			holder.goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.offPrice.setVisibility(View.VISIBLE);
			holder.offPrice.setText(offPrice);
		} else {
			holder.goodsPrice.setText(data.get(position).market_price);
			// setFlags replaces the whole flag set, so 0 clears a strike-through left behind by a
			// recycled row.
			holder.goodsPrice.getPaint().setFlags(0);
			holder.offPrice.setVisibility(View.GONE);
		}

		// The image address is a fixed host prefix plus img_url, loaded by BitmapUtils over the
		// white background set just before.
		String url = "http://app.shop.example" + data.get(position).img_url;
		holder.goodsPhoto.setBackgroundDrawable(c.getResources().getDrawable(R.drawable.white_bg));
		if (!TextUtils.isEmpty(url)) {
			bitmapUtils.display(holder.goodsPhoto, url);
		}
		return convertView;
	}

	class Holder {
		ImageView goodsPhoto;
		TextView goodsName;
		TextView goodsPrice;
		TextView offPrice;

	}
}
