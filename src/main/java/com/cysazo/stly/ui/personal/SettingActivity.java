/*
 * Shows the settings screen with three rows: check for updates, version introduction and usage
 * help. The two text rows open WebViewActivity with a title and an action key. The update row
 * posts the token, the sign and the installed versionCode through AsyncPostData. The reply arrives
 * on versionCommitHandler, which Gson parses into UpdateGoodsNum. A result of 0 stores the
 * returned link and offers a dialog whose confirm button starts DownLoadService. mVersionCode must
 * already be filled in by onCreate before any update click can use it.
 */
package com.cysazo.stly.ui.personal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cysazo.stly.R;
import com.cysazo.stly.StartActivity;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.UpdateGoodsNum;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.service.DownLoadService;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 系统设置—--系统选项
 * 
 */
public class SettingActivity extends ActivityBasic implements View.OnClickListener {
	private LinearLayout llUpdate;
	private LinearLayout llHelp;
	private LinearLayout llIntroduce;

	private TextView version;

	/**
	 * Installed versionCode, read once in onCreate and sent to the server as the "version"
	 * parameter.
	 */
	private int mVersionCode;
	
	/**
	 * Set only by versionCommitHandler when the server reports result 0, and read by downAPK, so
	 * it always holds the msg from the latest successful check.
	 */
	private String download_link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		initView();

		// Looks up this app's own package to read its versionCode; flag 0 asks for no extra
		// package details.
		PackageManager manager = getPackageManager();
		PackageInfo info = null;
		try {
			info = manager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		mVersionCode = info.versionCode;
	}

	private void initView() {
		initTitleView("设置");
		setTitleBackBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				instance.finish();
				
			}
		});
		llUpdate = (LinearLayout) findViewById(R.id.ll_update);
		llUpdate.setOnClickListener(this);
		llHelp = (LinearLayout) findViewById(R.id.ll_help);
		llHelp.setOnClickListener(this);
		llIntroduce = (LinearLayout) findViewById(R.id.ll_introduction);
		llIntroduce.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatch by view id; both web rows reuse startWebView and differ only in title and
		// action key.
		switch (v.getId()) {
			case R.id.ll_update:
				obtainVersion();
				break;
			case R.id.ll_introduction:
				startWebView("版本介绍", "version");
				break;
	
			case R.id.ll_help:
				startWebView("使用帮助", "help");
				break;
			default:
				break;
		}
	}
	/**
	 * 启动WebView
	 * @param title
	 * @param action
	 */
	private void startWebView(String title,String action){
		// WebViewActivity receives a short action key such as "help" in the "URL" extra, not a
		// full address.
		Intent intent = new Intent(instance, WebViewActivity.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("URL", action);
		startActivity(intent);
	}

	private void obtainVersion() {
		// Parameters are the stored token, the sign from Tools.get32MD5Str and the version as a
		// decimal string, e.g. versionCode 12 is sent as "12".
		List<NameValuePair> paramars = new ArrayList<NameValuePair>();
		paramars.add(new BasicNameValuePair("Token", AppPreference.getUserToken(instance)));
		paramars.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		paramars.add(new BasicNameValuePair("version", mVersionCode + ""));
		// AsyncPostData sends the request and hands the raw response string to
		// versionCommitHandler as msg.obj.
		AsyncPostData obtainVersionCommitData = new AsyncPostData(instance, paramars,
				versionCommitHandler, true);
		obtainVersionCommitData.execute(new String[] { "https://api.shop.example/api/version?action=", "getVersion" });
	}

	/**
	 * 获取版本号后处理
	 */
	private Handler versionCommitHandler = new Handler() {
		public void handleMessage(Message msg) {
			Tools.debug("获取版本号---》" + msg.obj);
			// A null or empty response is treated as a network failure: the check_netword text is
			// shown and nothing is parsed.
			if (TextUtils.isEmpty((String) msg.obj)) {
				Tools.toastMsg(instance, getResources().getString(R.string.check_netword));
				return;
			}
			Gson gson = new Gson();
			UpdateGoodsNum gsonResult = gson.fromJson((String) msg.obj, UpdateGoodsNum.class);
			// Result 0 means a newer build exists and msg carries its download link; any other
			// value, e.g. 1, is reported as already up to date.
			if (gsonResult.result == 0) {
				download_link = gsonResult.msg;
				showDownloadDialog();
			} else {
				Tools.toastMsg(instance, "您所使用的已是最新版本");
			}
		}

	};

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setTitle("提示");
		builder.setMessage("发现新版本，请点击确定下载");
		// Dismissing with back only closes the dialog; no download starts.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		// The positive button is the only path that starts a download.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downAPK(SettingActivity.this);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.show();
	}

	private void downAPK(Context context) {
		// The download starts only when the external storage state is MEDIA_MOUNTED; otherwise a
		// short toast says there is no SD card.
		if (android.os.Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent downloadIntent = new Intent(context, DownLoadService.class);
			Bundle bundle = new Bundle();
			// These bundle keys are read by DownLoadService; the two fixed strings below are
			// passed as they are.
			bundle.putString("url", download_link);// 下载路径
			bundle.putString("versionOnServer", "2");
			bundle.putString("downloadFileLength","100");
			downloadIntent.putExtras(bundle);
			context.startService(downloadIntent);
		} else {
			Toast.makeText(context, "您手机没有SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		goHome();
	}

	/**
	 * 回到首页
	 */
	private void goHome() {
		// StartActivity is launched and then this screen is finished, so settings does not stay in
		// the back stack.
		Intent intent = new Intent(this, StartActivity.class);
		startActivity(intent);
		finish();
	}
}
