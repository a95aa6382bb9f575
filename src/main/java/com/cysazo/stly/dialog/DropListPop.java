/*
 * Shows a list of strings as a drop-down under a TextView; tapping a row copies that text into the
 * TextView and closes the list. Creating the object does all the work: the three-argument
 * constructor stores its inputs and calls showPop. showPop then builds and shows a second
 * DropListPop using the four-argument constructor.
 */
package com.cysazo.stly.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.adapter.DropListAdapter;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

public class DropListPop extends PopupWindow {

	/**
	 * The window actually shown on screen; the outer instance is only used to build it and is
	 * never shown itself.
	 */
	private DropListPop dropListPop;
	private TextView textView = null;
	private Activity context;
	private List<String> datas = new ArrayList<String>();

	public DropListPop(Activity context, List<String> datas, TextView textView) {
		this.datas = datas;
		this.textView = textView;
		this.context = context;
		showPop();
	}

	public DropListPop(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	private void showPop() {
		View view = LayoutInflater.from(context).inflate(R.layout.listview, null);
		ListView listview = (ListView) view.findViewById(R.id.listview);
		listview.setAdapter(new DropListAdapter(context, datas));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row text replaces whatever the TextView held; datas must still hold at least
				// position + 1 entries when the tap arrives.
				textView.setText(datas.get(position).toString());
				dropListPop.dismiss();
			}
		});
		// Width comes from Tools.dip2px(context, 100) and height wraps the list. Focusable true
		// lets the list take touches and keys while it is open.
		dropListPop = new DropListPop(view, Tools.dip2px(context, 100), LayoutParams.WRAP_CONTENT, true);
		// ColorDrawable(0) is fully transparent, so only the list layout is visible; together with
		// setOutsideTouchable, a touch outside closes the drop-down.
		dropListPop.setBackgroundDrawable(new ColorDrawable(0));
		dropListPop.setOutsideTouchable(true);
		dropListPop.showAsDropDown(textView, 0, 0);
	}
}
