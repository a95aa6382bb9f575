/*
 * Lists a user's shop-guide appointments with arrival time, guide number and name, order time and
 * the guide's photo, in one of two modes chosen by the button text. When the text is 完成, the
 * button marks the appointment finished on the server and drops it from the list at once.
 * Otherwise, rows without a remark offer a button that hands the position to a listener registered
 * with setClickListener. Rows with a remark show an evaluated label instead.
 */
package com.cysazo.stly.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.bean.AppointmentBean;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyReservationAdapter extends MyBaseAdapter{

	private IOnclickListener clickListener;
	private Activity ctx;
	private List<AppointmentBean.AppointContent> content;
	private BitmapUtils bitmapUtils;
	/**
	 * Holds only the button of the most recently inflated row; the row code reads the holder's
	 * button instead.
	 */
	private Button btn_reserve;
	public String btnTextDesc;
	
	public MyReservationAdapter(Activity ctx, List<AppointmentBean.AppointContent> data, String btnTextDesc) {
		super(ctx, data);
		this.ctx = ctx;
		this.btnTextDesc = btnTextDesc;
		content = data;
		bitmapUtils = new BitmapUtils(ctx);
	}
	
	/**
	 * Leaves btnTextDesc null, so the button text is empty and the non-完成 mode applies.
	 */
	public MyReservationAdapter(Activity ctx, List<AppointmentBean.AppointContent> data) {
		super(ctx, data);
		this.ctx = ctx;
		content = data;
		bitmapUtils = new BitmapUtils(ctx);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final ViewHolder vh ;
		if(convertView == null){
			view = View.inflate(ctx, R.layout.my_reservation_item, null);
			vh = new ViewHolder();
			
			// Fills the holder fields marked with ViewInject from the inflated row.
			ViewUtils.inject(vh , view);
			btn_reserve = (Button)view.findViewById(R.id.btn_reserve);
			// The button text and the arrival-time visibility are set only at inflate time;
			// recycled rows keep what they got then.
			btn_reserve.setText(btnTextDesc);
			TextView tv_arrive_time = (TextView)view.findViewById(R.id.tv_arrive_time);
			tv_arrive_time.setVisibility(View.VISIBLE);
			view.setTag(vh);
		}else{
			view = convertView;
			vh = (ViewHolder)view.getTag();
		}
		
		if(content == null){
			content = new ArrayList<AppointmentBean.AppointContent>();
		}
		vh.tv_arrive_time.setText("到店时间:"+content.get(position).aarrive);
		vh.tv_shopping_order_number.setText("导购编号:"+content.get(position).asguide);
		vh.tv_shopping_order_time.setText(content.get(position).aaddtime);
		vh.tv_shopping_guide_name.setText("服务导购："+content.get(position).nickName);
		vh.tv_shopping_guide_number.setText(content.get(position).sname);
		Tools.scaleImageWidthHeight(ctx, vh.iv_shopping_guide_icon);
		bitmapUtils.display(vh.iv_shopping_guide_icon, "http://app.shop.example"+content.get(position).seImg);
		if("完成".equals(btnTextDesc)){
			// The request is sent without waiting for its reply, and the row is removed straight
			// away. The position used is the one captured at this bind, and notifyDataSetChanged
			// rebinds every row, so later rows get their new positions.
			vh.btn_reserve.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updateAppointmentData(content.get(position));
					content.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		else{
			
			Tools.debug("adapter---else---content====>>>"+content.get(position).aremark);
			// Only an exactly empty remark counts as not yet evaluated; a null remark shows the
			// evaluated label.
			if("".equals(content.get(position).aremark)){
				vh.btn_reserve.setVisibility(View.VISIBLE);
				vh.tv_evaluated.setVisibility(View.GONE);
				vh.btn_reserve.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// clickListener has to be set before a tap, because it is read here
						// without a check.
						clickListener.jumpListener(position);
					}
				});
				
			}else{
				vh.btn_reserve.setVisibility(View.GONE);
				vh.tv_evaluated.setVisibility(View.VISIBLE);
			}
		}
		
				
		return view;
	}

	public void setClickListener(IOnclickListener clickListener) {
		this.clickListener = clickListener;
	}
	public interface IOnclickListener{
		public void jumpListener(int position);
	}
	
	class ViewHolder{
		// 服务导购的图标
		@ViewInject(R.id.iv_shopping_guide_icon)
		ImageView iv_shopping_guide_icon;
		// 到店时间
		@ViewInject(R.id.tv_arrive_time)
		TextView tv_arrive_time;
		// 导购订单号
		@ViewInject(R.id.tv_shopping_order_number)
		TextView tv_shopping_order_number;
		// 下单时间
		@ViewInject(R.id.tv_shopping_order_time)
		TextView tv_shopping_order_time;
		// 服务导购名字
		@ViewInject(R.id.tv_shopping_guide_name)
		TextView tv_shopping_guide_name;
		// 服务导购人员编号
		@ViewInject(R.id.tv_shopping_guide_number)
		TextView tv_shopping_guide_number;
		// 立即评价
		@ViewInject(R.id.btn_reserve)
		Button btn_reserve;
		// 已完成评价
		@ViewInject(R.id.tv_evaluated)
		TextView tv_evaluated;
	}
	/**
	 * The update reply is only logged; a failed update does not bring the removed row back.
	 */
	private Handler updateAppointmentHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Tools.debug("更改预约状态接口：：："+msg.obj);
		};
	};
	
	private void updateAppointmentData(AppointmentBean.AppointContent content){
		
		List<NameValuePair> paramars = new ArrayList<NameValuePair>(); 
		paramars.add(new BasicNameValuePair("aid", content.aid));
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(ctx)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(ctx)));
		AsyncPostData commitAppointmentData = new AsyncPostData(ctx, paramars, updateAppointmentHandler, true);
		commitAppointmentData.execute("https://api.shop.example/api/SystemContent?action=", "updateappointment");
	}
}
