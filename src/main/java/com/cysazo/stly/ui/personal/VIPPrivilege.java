/*
 * Membership page. When logged in, it shows the user's level and discount from AppPreference, then
 * requests the level list and fills ll_vip_content with one inflated row per level. The request is
 * made once per creation, and each successful response replaces the tip text and all rows.
 */
package com.cysazo.stly.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_VipPrivilege;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 会员特权：我的等级与折扣，以及各等级的折扣和升级所需消费
 */
public class VIPPrivilege extends ActivityBasic {
	@ViewInject(R.id.txt_user_vip)
	private TextView txtUserVip;
	@ViewInject(R.id.ll_vip_content)
	private LinearLayout llVipContent;
	@ViewInject(R.id.txt_main_tip)
	private TextView txtTip;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_privilege);
		ViewUtils.inject(this);
		initTitleView("会员特权");
		setTitleBackBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				instance.finish();
			}
		});
		if (AppPreference.getIsLogin(instance)) {
			// Level and discount come from local preferences, not from this page's request.
			txtUserVip.setText("我的等级:" + AppPreference.getUserLev(instance) + "  享受" + AppPreference.getDisCount(instance) + "折");
		} else {
			txtUserVip.setText("登录后查看我的等级");
		}
		getVipData();
	}

	/**
	 * 获取会员等级列表
	 */
	private void getVipData() {
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		AsyncPostData postData = new AsyncPostData(instance, paramars, vipHandler, true);
		postData.execute(new String[] { CommonUntilities.VIP_CONTENT, "vipprivilege" });
	}

	Handler vipHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("会员特权---》" + data);
			if (TextUtils.isEmpty(data)) {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
				return;
			}
			Bean_VipPrivilege bean = null;
			try {
				bean = new Gson().fromJson(data, Bean_VipPrivilege.class);
			} catch (Exception e) {
			}
			// Shows the server message when the response parsed, or a fixed message when parsing
			// failed; any rows already present stay in place.
			if (bean == null || !TextUtils.equals(bean.result, "0")) {
				Tools.toastMsg(instance, bean == null ? "获取会员特权失败" : bean.msg);
				return;
			}
			txtTip.setText(bean.content);
			// Old rows are removed before new ones are added, so a repeated response does not
			// duplicate them; a null list leaves the area empty.
			llVipContent.removeAllViews();
			if (bean.list == null) {
				return;
			}
			for (Bean_VipPrivilege.Info info : bean.list) {
				// Inflating with the parent but attachToRoot false keeps the row's layout params
				// until addView attaches it. The discount is divided by 10 as a float, so 85 is
				// shown as "8.5折".
				View item = LayoutInflater.from(instance).inflate(R.layout.vip_content_item, llVipContent, false);
				((TextView) item.findViewById(R.id.txt_title)).setText(info.title);
				((TextView) item.findViewById(R.id.txt_discount)).setText(info.discount / 10f + "折");
				((TextView) item.findViewById(R.id.txt_info)).setText("累计消费满" + info.upgrade_exp + "元");
				llVipContent.addView(item);
			}
		}
	};
}
