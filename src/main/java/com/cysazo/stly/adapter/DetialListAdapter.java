/*
 * Binds a list of products to rows that each show a photo sized from the screen width, a title and
 * a price pair. getView inflates a row only when no recycled view is given, keeps its child views
 * in a Holder stored as the view's tag, and rebinds every field from the product at that position
 * on each call.
 */
package com.cysazo.stly.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cysazo.stly.R;
import com.cysazo.stly.bean.Bean_DetialList;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

public class DetialListAdapter extends BaseAdapter {
	private Context c;
	private List<Bean_DetialList.productList> data = new ArrayList<Bean_DetialList.productList>();
	private BitmapUtils bitmapUtils;
	
	
	public DetialListAdapter(Context c ,List<Bean_DetialList.productList> data){
		this.c=c;
		this.data=data;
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
		Holder holder ;
		float wide = Tools.getScreenWide(c);
		// Photo size is set only at inflation, because a recycled row keeps the layout params it
		// already has.
		if(convertView == null){
			convertView  = LayoutInflater.from(c).inflate(R.layout.detial_list_item, null);
			holder = new Holder();
			holder.goodsPhoto = (ImageView)convertView.findViewById(R.id.img_goods_photo);
			LayoutParams params  = holder.goodsPhoto.getLayoutParams();
			// Width is the screen width divided by 2.1, and height is 1.2 times that: a 1080-pixel
			// screen gives 514 by 617.
			params.width = (int)(wide/2.1);
			params.height = (int)((wide/2.1)*1.2);
			holder.goodsPhoto.setLayoutParams(params);
			holder.goodsName = (TextView)convertView.findViewById(R.id.txt_goods_name);
			holder.goodsPrice = (TextView)convertView.findViewById(R.id.txt_goods_price);
			holder.offPrice = (TextView)convertView.findViewById(R.id.txt_goods_off_price);
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		holder.goodsName.setText(data.get(position).title);
		String offPrice = data.get(position).sell_price;
		String price = data.get(position).market_price;
		// An empty or "0" sale price means no discount, so the market price is shown plain and the
		// second price is hidden; otherwise the market price is struck through and the sale price
		// is shown. Paint flags are reset to 0 here because a recycled row may still carry the
		// strike-through.
		if(TextUtils.isEmpty(offPrice)||TextUtils.equals(offPrice, "0")){
			holder.goodsPrice.setText("\u00a5"+price);
			holder.goodsPrice.getPaint().setFlags(0);
			holder.offPrice.setVisibility(View.GONE);
		}else{
			holder.goodsPrice.setText("\u00a5"+price);
			holder.goodsPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			holder.offPrice.setVisibility(View.VISIBLE);
			holder.offPrice.setText("\u00a5"+offPrice);
		}
		// The relative img_url is joined to the image host, and the result goes on the photo's tag
		// before the load starts.
		String url ="http://app.shop.example"+ data.get(position).img_url;
		holder.goodsPhoto.setTag(url);
		if(!TextUtils.isEmpty(url))
			bitmapUtils.display(holder.goodsPhoto, url);
		return convertView;
	}
	
	class Holder{
		ImageView goodsPhoto;
		TextView goodsName;
		TextView goodsPrice;
		TextView offPrice;
	}

}
