/*
 * Lists the sizes of one product, each row showing the size name and, when that size is in stock,
 * an accept button that adds the size to the cart. initShow must run before the list is drawn,
 * because getView reads a show flag for every in-stock row; setVisiable(pos) then picks the one
 * row whose button is visible. The caller sets the product id, kill id and isSkill flag before any
 * button is pressed, because addGoodsToCart sends them along with the size and color codes
 * gathered from the rows. Login and profile checks come before the request, and when either fails
 * a popup is shown centred on the view passed to the constructor.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.bean.Bean_SizeStock;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.dialog.PersonalInfoPopWind;
import com.cysazo.stly.dialog.ReminderPopWind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoodsSizePopAdapter extends BaseAdapter {
	private Activity c;
	private List<Bean_SizeStock> datas = new ArrayList<Bean_SizeStock>();
	/**
	 * Maps row position to whether that row's accept button is shown; after setVisiable at most
	 * one entry is true.
	 */
	private HashMap<Integer, Boolean> isShowing = new HashMap<Integer, Boolean>();
	private Handler handler;
	private View view;
	private String productid;
	private String killid;
	/**
	 * Not set by the caller: sizeCode is overwritten with the pressed row's size just before a
	 * request, and colorCode with the color of each row as it is bound.
	 */
	private String sizeCode;
	private String colorCode;
	/**
	 * Switches the cart request's producttype from 1 to 2.
	 */
	private boolean isSkill = false;

	public GoodsSizePopAdapter(Activity c, List<Bean_SizeStock> data,
			Handler handler, View view) {
		this.c = c;
		datas = data;
		this.handler = handler;
		this.view = view;
	}

	public void initShow() {
		for (int i = 0; i < datas.size(); i++) {
			isShowing.put(i, false);
		}
	}

	/**
	 * Marks only pos as shown and clears every other row, so a pos outside 0 to size-1 clears them
	 * all. Nothing is redrawn here, so the caller has to refresh the list.
	 */
	public void setVisiable(int pos) {
		for (int i = 0; i < datas.size(); i++) {
			if (i == pos) {
				isShowing.put(i, true);
			} else {
				isShowing.put(i, false);
			}
		}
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

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getKillid() {
		return killid;
	}

	public void setKillid(String killid) {
		this.killid = killid;
	}

	public boolean isSkill() {
		return isSkill;
	}

	public void setSkill(boolean isSkill) {
		this.isSkill = isSkill;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(c).inflate(
					R.layout.goods_info_pop_item, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.accept = (Button) convertView.findViewById(R.id.btn_accept);
			holder.stock = (TextView) convertView.findViewById(R.id.txt_stock);
			holder.statue = (TextView) convertView
					.findViewById(R.id.txt_statue);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
	
		final Bean_SizeStock bean_SizeStock = datas.get(position);
		// colorCode ends up as the color of whichever row was bound last, and that value is sent
		// with the cart request.
		colorCode = bean_SizeStock.getColorCode();
		holder.name.setText(bean_SizeStock.getSizeValue());
		// The stock number is set but kept invisible; it only drives the sold-out test below.
		holder.stock.setVisibility(View.INVISIBLE);
		holder.stock.setText(bean_SizeStock.getStock());
		final String stock = bean_SizeStock.getStock();
		// A stock of exactly "0" marks the size as sold out: the name turns grey, the status text
		// shows and the button is removed. An empty stock counts as available.
		if (!TextUtils.isEmpty(stock) && TextUtils.equals(stock, "0")) {
			holder.name.setTextColor(c.getResources().getColor(R.color.gray));
			holder.statue.setVisibility(View.VISIBLE);
			holder.accept.setVisibility(View.GONE);
		} else {
			holder.statue.setVisibility(View.GONE);
			holder.name.setTextColor(c.getResources().getColor(R.color.black));
			// Unboxing a missing entry throws, so this needs initShow to have filled every
			// position first.
			if (isShowing.get(position)) {
				holder.accept.setVisibility(View.VISIBLE);
			} else {
				holder.accept.setVisibility(View.GONE);
			}
		}
		// The listener is replaced on every bind and captures this row's position and stock, so a
		// recycled view always acts for the row it currently shows.
		holder.accept.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                sizeCode = datas.get(position).getSizeCode();
                Tools.debug("sizecode===="+sizeCode);
				// Repeats the sold-out test, so a "0" row never reaches the cart. A logged-in user
				// with a complete profile triggers the request; anyone else sees the matching
				// reminder popup.
				if (TextUtils.isEmpty(stock) || !TextUtils.equals(stock, "0")) {
					if (AppPreference.getIsLogin(c)) {
						if (AppPreference.getIsComplete(c)) {
							addGoodsToCart();
						} else {
							PersonalInfoPopWind personalInfoPopWind = new PersonalInfoPopWind(
									c,"请先完善个人信息");
							personalInfoPopWind.showAtLocation(view,
									Gravity.CENTER, 0, 0);
						}
					} else {
						ReminderPopWind reminderPopWind = new ReminderPopWind(
								c, "未登录不能添加购物车");
						reminderPopWind.showAtLocation(view, Gravity.CENTER, 0,
								0);
					}
				}
			}
		});
		return convertView;
	}

	protected void createPop(final int position, View v) {
		PopupWindow buttonWindow = null;
		Button button = null;
		if (buttonWindow == null) {
			View view = LayoutInflater.from(c).inflate(
					R.layout.goods_size_button_pop, null);
			button = (Button) view.findViewById(R.id.btn_accept);
			buttonWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
		}
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// A background drawable is needed for setOutsideTouchable to dismiss the popup on outside
		// taps on older platform versions.
		buttonWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
		buttonWindow.setOutsideTouchable(true);
		buttonWindow.showAsDropDown(v, 0, 0);
	}

	class Holder {
		TextView name;
		Button accept;
		TextView stock;
		TextView statue;

	}

	/**
	 * Sends a request for one unit of the chosen size, with the product type set to 1, or 2 when
	 * isSkill is set, and killid included either way. The constructor's handler is passed to
	 * AsyncPostData, which is started with the endpoint and the action name as two separate
	 * arguments.
	 */
	private void addGoodsToCart() {
		List<NameValuePair> paramarDetial = new ArrayList<NameValuePair>();
		String type = "1";
		if (isSkill) {
			type = "2";
		}
		paramarDetial.add(new BasicNameValuePair("productid", productid));
		paramarDetial.add(new BasicNameValuePair("quantity", "1"));
		paramarDetial.add(new BasicNameValuePair("token", AppPreference
				.getUserToken(c)));
		paramarDetial.add(new BasicNameValuePair("sizecode", sizeCode));
		paramarDetial.add(new BasicNameValuePair("colorcode", colorCode));
		paramarDetial.add(new BasicNameValuePair("producttype", type));
		paramarDetial.add(new BasicNameValuePair("killid", killid));
		paramarDetial.add(new BasicNameValuePair("sign", Tools.get32MD5Str(c)));
		AsyncPostData addGoods = new AsyncPostData(c, paramarDetial, handler,
				true);
		addGoods.execute("https://api.shop.example/api/shopingcart?action=",
				"addcartgoods");
	}
}
