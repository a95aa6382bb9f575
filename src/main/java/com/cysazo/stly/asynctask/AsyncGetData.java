/*
 * Runs a request off the UI thread and hands the reply to a Handler. execute takes the url as its
 * first argument and a method name as its second, which together with the stored parameter list go
 * to PostTools.getData; any exception is printed and the empty string is returned instead.
 * onPostExecute then sends a Message with what 0 and the reply text as obj.
 */
package com.cysazo.stly.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cysazo.stly.common.PostTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/** 异步获取数据各方法 */
public class AsyncGetData extends AsyncTask<String, Integer, String> {

	private Activity context;
	private boolean isRunBack;
	private ProgressDialog pd;
	private Handler handler;
	private List<NameValuePair> paramMap = new ArrayList<NameValuePair>();

	public AsyncGetData(Activity context, List<NameValuePair> paramMap, Handler handler, boolean isRunBack) {
		this.context = context;
		this.handler = handler;
		this.paramMap = paramMap;
		if (isRunBack) {
			pd = null;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isRunBack) {
			pd.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (isRunBack) {
			pd.dismiss();
		}
		if (handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		String url = params[0];
		String method = params[1];
		String data = "";
		try {
			data = PostTools.getData(url, method, paramMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
}
