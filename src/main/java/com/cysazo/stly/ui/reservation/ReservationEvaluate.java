/*
 * Lets the user write an evaluation for one reservation, identified by the AID extra. Submit trims
 * the text and rejects empty input with a toast; otherwise it posts aid, content, token and sign.
 * The handler parses the reply as Bean_GetCode. Result "0" closes the screen, any other result
 * shows the server's message, and an empty reply is ignored.
 */
package com.cysazo.stly.ui.reservation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_GetCode;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 预约完成后评论
 * 
 */
public class ReservationEvaluate extends ActivityBasic implements View.OnClickListener {
	private EditText et_evaluate;
	private Button btn_commit_evaluate;
	private String evaluateContent = "";
	/**
	 * Read from the "AID" extra in onCreate and sent unchanged as the "aid" parameter.
	 */
	private String aid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reservation_evaluate);
		aid = (String) getIntent().getExtras().get("AID");
		Tools.debug("reservationEvaluate----aid=="+aid);
		initTitleBar();
		et_evaluate = (EditText) findViewById(R.id.et_evaluate);
		btn_commit_evaluate = (Button) findViewById(R.id.btn_commit_evaluate);
		btn_commit_evaluate.setOnClickListener(this);
	}
	private void initTitleBar() {
		initTitleView("预约评价",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit_evaluate:
			getEvaluateContent();
			break;
		}
	}
	/**
	 * 获取评论里的内容
	 */
	private void getEvaluateContent(){
		evaluateContent = et_evaluate.getText().toString().trim();
		// Trimming first means whitespace-only input such as "   " becomes "" and is rejected with
		// the toast.
		if (!TextUtils.isEmpty(evaluateContent)&&!"".equals(evaluateContent)) {
			commitContentToServer();
		}else{
			Tools.toastMsg(instance, "评论不能为空");
		}
	}
	/**
	 * 提交评论给服务器
	 */
	private void commitContentToServer(){
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("aid", aid));
		paramars.add(new BasicNameValuePair("amark", evaluateContent));
		paramars.add(new BasicNameValuePair("token", AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		// The reply string reaches getCommitEvaluateHandler as msg.obj.
		AsyncPostData commitEvaluateData = new AsyncPostData(instance, paramars, getCommitEvaluateHandler, false);
		commitEvaluateData.execute("https://api.shop.example/api/SystemContent?action=","yuyuepingjia");
	}
	/**
	 * 获取提交评论后处理
	 */
	private Handler getCommitEvaluateHandler = new Handler() {
		public void handleMessage(Message msg) {
			Tools.debug("提交评论======" + msg.obj);
			String result = (String) msg.obj;
			// A null or empty reply does nothing: no toast is shown and the screen stays open.
			if (!TextUtils.isEmpty(result)) {
				Bean_GetCode bean = new Bean_GetCode().jsonToBean(result);
				// The result is compared as the string "0"; a null result is unequal, so the
				// server's msg is shown instead.
				if (TextUtils.equals(bean.getResult(), "0")) {
					instance.finish();
				} else {
					Tools.toastMsg(instance, bean.getMsg());
				}
			}
		}

	};
}
