/*
 * Shows the finished reservation list as a paged XListView. Each load posts lastid, astate 1,
 * token and sign to the appointmentlist action. getAppointmentHandler parses the JSON reply,
 * appends the page to allFinishAppoint and stores the last aid in commitAid as the cursor for the
 * next onLoadMore. Pull-to-refresh is off, so only load-more asks for more rows. Tapping an item's
 * action opens ReservationEvaluate for that aid and closes the host activity.
 */
package com.cysazo.stly.ui.reservation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.adapter.MyReservationAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.bean.AppointmentBean;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.reservation.MyReservation;
import com.cysazo.stly.ui.reservation.ReservationEvaluate;
import com.cysazo.stly.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 已经完成 Fragment
 */
public class ReservationFinishFragment extends Fragment implements XListView.IXListViewListener{
	private XListView lv_fragment_desc;
	private Activity activity;
	private AppointmentBean appointmentBean;
	private List<AppointmentBean.AppointContent> finishAppointList;
	private MyReservationAdapter adapter;
	private String commitAid;
	private ArrayList<AppointmentBean.AppointContent> allFinishAppoint;
	
	/**
	 * Public no-argument constructor the framework uses when it recreates the fragment; activity
	 * is then filled in by onCreateView through getActivity().
	 */
	public ReservationFinishFragment(){
	}

	public ReservationFinishFragment(MyReservation activity){
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		adapter = null;
		commitAid = "";
		View view = inflater.inflate(R.layout.finish_fragment, null);
		 allFinishAppoint = new ArrayList<AppointmentBean.AppointContent>();
		getAppointmentData(commitAid);
		lv_fragment_desc = (XListView)view.findViewById(R.id.lv_fragment_desc);
		 lv_fragment_desc.setPullRefreshEnable(false);
		 lv_fragment_desc.setPullLoadEnable(true);
		 lv_fragment_desc.setXListViewListener(this);
		 
		return view;
	}
	
	/*
	 * 获取预约列表
	 */
	public void getAppointmentData(String aid){
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("lastid", aid));
		paramars.add(new BasicNameValuePair("astate", "1"));
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(activity)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(activity)));
		AsyncPostData appointmentListData = new AsyncPostData(activity, paramars, getAppointmentHandler, false);
		appointmentListData.execute(new String[]{"https://api.shop.example/api/SystemContent?action=","appointmentlist"});
	}
	
	public Handler getAppointmentHandler = new Handler(){
		public void handleMessage(Message msg) {
			  Tools.debug("msg.obj-已完成-------"+msg.obj);
			  appointmentBean = null;
			  finishAppointList = new ArrayList<AppointmentBean.AppointContent>();
			  Gson gson = new Gson();
			  try {
				  appointmentBean = gson.fromJson((String) msg.obj, AppointmentBean.class);
			  } catch (Exception e) {
			  }
			 // A parse failure is swallowed and leaves appointmentBean null, so nothing is
			 // appended, but the adapter step and stopLoadMore below still run.
			 if (appointmentBean != null){
				 finishAppointList = appointmentBean.content;
				 if (finishAppointList == null || finishAppointList.size() == 0){
					 Tools.toastMsg(activity, "没有可加载的数据了");
					 lv_fragment_desc.setPullLoadEnable(false);
				 }else{
					 for (AppointmentBean.AppointContent c : finishAppointList){
						 allFinishAppoint.add(c);
					 }
					 // The check uses the running total, not the page size. A first page of 3 rows
					 // disables load-more at once. Pages of 5 and then 2 give 7, which leaves it
					 // on until a later empty reply turns it off.
					 if (allFinishAppoint.size() < 5){
							lv_fragment_desc.setPullLoadEnable(false);
						}
					 commitAid = allFinishAppoint.get(allFinishAppoint.size()-1).aid;
				 } 
			 }
			 // The adapter is built once over allFinishAppoint. Later pages are appended to that
			 // same list object and only need notifyDataSetChanged.
			 if (adapter == null){
				 adapter = new MyReservationAdapter( activity, allFinishAppoint,"评价");
				 adapter.setClickListener(new MyReservationAdapter.IOnclickListener() {
					 @Override
					 public void jumpListener(int position) {
					 	Intent intent = new Intent(activity,ReservationEvaluate.class);
						intent.putExtra("AID",allFinishAppoint.get(position).aid);
						startActivity(intent);
						// The host activity is finished after starting the evaluation screen, so
						// going back does not return to this list.
						activity.finish();
					 }
				 });
				lv_fragment_desc.setAdapter(adapter);
			 }else{
				 adapter.notifyDataSetChanged();
			 }
			 lv_fragment_desc.stopLoadMore();
		};
	};

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		getAppointmentData(commitAid);
	}
}
