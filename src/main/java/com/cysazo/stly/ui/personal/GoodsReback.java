/*
 * Collects a return or exchange request for one order. The order id and refund amount arrive as
 * intent extras, the user picks a type and a reason from drop-down lists and can add free text,
 * and the commit button posts everything to the return endpoint. Each drop-down is a PopupWindow
 * built on the first tap and reused after that, and each writes its choice into typeInt or the
 * reason label's text. The response handler closes the screen on success and otherwise shows the
 * server message.
 */
package com.cysazo.stly.ui.personal;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cysazo.stly.R;
import com.cysazo.stly.adapter.RebackAdapter;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GoodsReback extends ActivityBasic implements OnClickListener{
	
	private TextView type,reason,money;
	private PopupWindow proPopupWindow,typePopupWindow;
	private String reasonString,infoString;
	private EditText info;
	private Button commit;
	private String orderId,rebackMoney;
	/**
	 * Return type sent to the server as a 1-based index into CommonUntilities.TYPE. The value 1
	 * matches the first entry and is used if the user never opens the type list.
	 */
	private int typeInt = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_reback);
		orderId = getIntent().getStringExtra("NO");
		// String.valueOf accepts any extra type, so a numeric amount is shown as its plain text.
		rebackMoney = String.valueOf(getIntent().getExtras().get("MONEY"));
		initView();
	}

	private void initView() {
		initTitleView("退/换货");
		setTitleBackBtnListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
		}});
		type = (TextView)findViewById(R.id.txt_type);
		type.setOnClickListener(this);
		reason = (TextView)findViewById(R.id.txt_reason);
		// The reason label starts with the first entry, so submitting without opening the list
		// still sends a reason.
		reason.setText(CommonUntilities.REASON[0]);
		reason.setOnClickListener(this);
		money = (TextView)findViewById(R.id.txt_money);
		money.setText(rebackMoney);
		commit = (Button)findViewById(R.id.btn_commit);
		info = (EditText)findViewById(R.id.edt_reback_info);
		commit = (Button)findViewById(R.id.btn_commit);
		commit.setOnClickListener(this);
	}
	
	private void createReason() {
        // The popup and its list are built only on the first tap; later taps reuse the same window
        // and adapter.
        if (proPopupWindow == null) { 
            // 显示内容
            LayoutInflater layoutInflater = LayoutInflater.from(instance);
            View menuView = layoutInflater.inflate(R.layout.listview, null);
            ListView listView = (ListView) menuView.findViewById(R.id.listview);
            proPopupWindow = new PopupWindow(menuView,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            listView.setAdapter(new RebackAdapter(instance,CommonUntilities.REASON));
            listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					reasonString = CommonUntilities.REASON[position];
					reason.setText(reasonString);
					proPopupWindow.dismiss();
				}
			});
        }
        // A background together with outside touchable lets a tap outside the popup dismiss it.
        // The drop-down is shifted 100 px to the right of the reason label.
        proPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        proPopupWindow.setOutsideTouchable(true);
        proPopupWindow.showAsDropDown(reason, 100, 0);
    }
	
	private void createType() {
        if (typePopupWindow == null) { 
            // 显示内容
            LayoutInflater layoutInflater = LayoutInflater.from(instance);
            View menuView = layoutInflater.inflate(R.layout.listview, null);
            ListView listView = (ListView) menuView.findViewById(R.id.listview);
            typePopupWindow = new PopupWindow(menuView,
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            listView.setAdapter(new RebackAdapter(instance, CommonUntilities.TYPE));
            listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// List positions start at 0 while the server type starts at 1, so picking the
					// third entry (position 2) sends returntype "3".
					typeInt = position + 1;
					type.setText(CommonUntilities.TYPE[position]);
					typePopupWindow.dismiss();
				}
			});
        }
        typePopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        typePopupWindow.setOutsideTouchable(true);
        typePopupWindow.showAsDropDown(type, 0, 0);
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.txt_type:
			createType();
			break;
		case R.id.txt_reason:
			createReason();
			break;
		case R.id.btn_commit:
			// The reason text and the extra info are joined with a space. For example, reason A
			// and info broken gives "A broken", and empty info leaves a trailing space.
			reasonString = reason.getText().toString();
			infoString = info.getText().toString();
			reasonString = reasonString+" "+infoString;
			commitData();
			break;
		}
	}

	private void commitData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("orderid", orderId));
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("returntype", typeInt+""));
		paramars.add(new BasicNameValuePair("reason", reasonString));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars, handler, true);
		postData.execute("https://api.store.example/api/returnchanging?action=","returngoods");
	}

	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String)msg.obj;
			// An empty response is treated as a network failure, and the screen stays open so the
			// user can send again.
			if(TextUtils.isEmpty(data)){
				Tools.toastMsg(instance,getResources().getString(R.string.check_netword));
			}else{
				Bean_GetCode getCode = new Bean_GetCode().jsonToBean(data);
				// Result "0" means the request was accepted.
				if(TextUtils.equals(getCode.getResult(), "0")){
					Tools.toastMsg(instance, "信息提交成功,请等待处理");
					instance.finish();
				}else{
					Tools.toastMsg(instance, getCode.getMsg());
				}
				
			}
		}
	};
}
