/*
 * Shows the unfinished reservation list with the same paging scheme as the finished list. Requests
 * send astate 0, with lastid set to commitAid. Replies are parsed with Gson and appended to
 * allUnfinishAppoint, and onLoadMore fetches the next page after the last aid seen. Items are
 * shown through MyReservationAdapter with the label 完成, and no click listener is attached here.
 */
package com.cysazo.stly.ui.reservation.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.MyReservationAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.bean.AppointmentBean;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.reservation.MyReservation;
import com.cysazo.stly.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReservationUnFinishFragment extends Fragment implements XListView.IXListViewListener{
	private Activity activity;
	private LinearLayout llContent;
	private ArrayList<AppointmentBean.AppointContent> allUnfinishAppoint;
	private List<AppointmentBean.AppointContent> unfinishAppointList;
	private AppointmentBean appointmentBean;
	private String commitAid="";
	private XListView lv_fragment_desc;
	private MyReservationAdapter adapter;
	
	public ReservationUnFinishFragment() {
	}

	public ReservationUnFinishFragment(MyReservation activity) {
		this.activity = activity;
	}
	
	/*
	 * 获取预约列表
	 */
	public void getAppointmentData(String aid){
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("lastid", aid));
		paramars.add(new BasicNameValuePair("astate", "0"));
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(activity)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(activity)));
		AsyncPostData appointmentListData = new AsyncPostData(activity, paramars, getAppointmentHandler, false);
		appointmentListData.execute(new String[]{"https://api.shop.example/api/SystemContent?action=","appointmentlist"});
	}
	
	public Handler getAppointmentHandler = new Handler(){
		public void handleMessage(Message msg) {
			  // Fields are reset before parsing. A bad reply, which Gson throws on and the catch
			  // swallows, leaves appointmentBean null and skips the append step.
			  appointmentBean = null;
			  unfinishAppointList = new ArrayList<AppointmentBean.AppointContent>();
			  Gson gson = new Gson();
			  try {
				  appointmentBean = gson.fromJson((String) msg.obj, AppointmentBean.class);
			  } catch (Exception e) {
			  }
			 if (appointmentBean != null){
				 unfinishAppointList = appointmentBean.content;
				 // An empty or missing content array means the server has no more rows. The user
				 // is told, and load-more stays off until the view is recreated.
				 if (unfinishAppointList == null || unfinishAppointList.size() == 0){
					 Tools.toastMsg(activity, "没有可加载的数据了");
					 lv_fragment_desc.setPullLoadEnable(false);
				 }else{
					 for (AppointmentBean.AppointContent c : unfinishAppointList){
						 allUnfinishAppoint.add(c);
					 }
					 // The threshold is on the cumulative count. A first page of 4 rows gives 4 <
					 // 5 and disables load-more, while a first page of 5 or more keeps it on.
					 if (allUnfinishAppoint.size() < 5){
							lv_fragment_desc.setPullLoadEnable(false);
						}
					 // This is the cursor for the next request; for example, after rows with aids
					 // a1 to a6 the next load sends lastid a6.
					 commitAid = allUnfinishAppoint.get(allUnfinishAppoint.size()-1).aid;
				 } 
			 }
			 if (adapter == null){
				 adapter = new MyReservationAdapter( activity, allUnfinishAppoint,"完成");
				lv_fragment_desc.setAdapter(adapter);
			 }else{
				 adapter.notifyDataSetChanged();
			 }
			 lv_fragment_desc.stopLoadMore();
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		// Resetting adapter and commitAid makes a recreated view rebuild its adapter and start
		// again from the first page.
		adapter = null;
		commitAid = "";
		View view = inflater.inflate(R.layout.finish_fragment, null);
		 allUnfinishAppoint = new ArrayList<AppointmentBean.AppointContent>();
		lv_fragment_desc = (XListView)view.findViewById(R.id.lv_fragment_desc);
		 lv_fragment_desc.setPullRefreshEnable(false);
		 lv_fragment_desc.setPullLoadEnable(true);
		 lv_fragment_desc.setXListViewListener(this);
		// The first page is requested only after the list view and its listener are set up.
		getAppointmentData(commitAid);
		return view;
	}

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		getAppointmentData(commitAid);
	}

}
