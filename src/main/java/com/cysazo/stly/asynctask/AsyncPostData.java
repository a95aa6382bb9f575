/*
 * Posts a parameter list off the UI thread and hands the reply to a Handler, optionally behind a
 * progress dialog. The dialog is built in the constructor only when isRunBack is true, shown in
 * onPreExecute and dismissed in onPostExecute, both on the UI thread.
 */
package com.cysazo.stly.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cysazo.stly.common.PostTools;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.dialog.SubmitDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class AsyncPostData extends AsyncTask<String, Integer, String> {

	private Activity context;
	private boolean isRunBack;
	private ProgressDialog pd;
	private Handler handler;
	private List<NameValuePair> paramMap = new ArrayList<NameValuePair>();
	private String url = "";
	private String method = "";

	public AsyncPostData(Activity context, List<NameValuePair> paramMap, Handler handler, boolean isRunBack) {
		this.context = context;
		this.handler = handler;
		this.paramMap = paramMap;
		this.isRunBack = isRunBack;
		if (isRunBack) {
			pd = SubmitDialog.getProgressDialog(context, "");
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
		// execute must pass at least two strings, the url then a method name, or the indexing
		// throws; on any failure from getPostResult the result stays the empty string.
		url = params[0];
		method = params[1];
		String data = "";
		try {
			data = PostTools.getPostResult(url, method, paramMap);
		} catch (Exception e) {
			e.printStackTrace();
			Tools.debug(e + "");
		}
		return data;
	}
}
