/*
 * Shows the goods of one order as read-only rows with a photo, title, labelled size and colour,
 * price and quantity. Rows are built from the layout once, with their views kept in a Holder in
 * the tag, and refilled from the list on each bind; there are no click handlers.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.bean.Bean_OrderDetial;
import com.cysazo.stly.common.Tools;

import java.util.List;

public class OrderDetialAdapter extends BaseAdapter {

	private Activity activity;
	private List<Bean_OrderDetial.GoodsList> data;

	public OrderDetialAdapter(Activity activity, List<Bean_OrderDetial.GoodsList> data) {
		super();
		this.activity = activity;
		this.data = data;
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
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.order_detial_item, null);

			holder = new Holder();
			holder.goodsPhoto = (ImageView) convertView.findViewById(R.id.img_goods_photo);

			holder.goodsName = (TextView) convertView.findViewById(R.id.txt_goods_name);
			holder.goodsPrice = (TextView) convertView.findViewById(R.id.txt_goods_price);
			holder.goodsColor = (TextView) convertView.findViewById(R.id.txt_goods_color);
			holder.goodsSize = (TextView) convertView.findViewById(R.id.txt_goods_size);
			holder.goodsCount = (TextView) convertView.findViewById(R.id.txt_goods_count);

			// Bold text is set on the views' paints at inflate time and stays with the recycled
			// row.
			TextPaint gs = holder.goodsSize.getPaint();
			gs.setFakeBoldText(true);
			TextPaint gc = holder.goodsCount.getPaint();
			gc.setFakeBoldText(true);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Bean_OrderDetial.GoodsList orders = data.get(position);

		// img_url is appended directly to a fixed host prefix, and the image is fetched through
		// Tools.setBitmapWithUrl.
		String imgUrl = "http://app.shop.example" + orders.img_url;
		Tools.setBitmapWithUrl(activity, imgUrl, holder.goodsPhoto);
		holder.goodsName.setText(orders.goods_title);
		holder.goodsSize.setText("尺寸:"+orders.goodSize);
		holder.goodsColor.setText("颜色:"+orders.goodColor);
		// Appending to an empty string turns the price into text, so setText receives a
		// CharSequence rather than a number.
		holder.goodsPrice.setText(orders.real_price+"");
		// Quantity shows with an x prefix; for example, 2 becomes x2.
		holder.goodsCount.setText("x" + orders.quantity);
		
		return convertView;
	}

	class Holder {

		ImageView goodsPhoto;
		TextView goodsName;
		TextView goodsSize;
		TextView goodsColor;
		TextView goodsPrice;
		TextView goodsCount;

	}

}
