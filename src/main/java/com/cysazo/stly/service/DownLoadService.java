/*
 * Downloads an APK whose address comes in the start intent's "url" extra, then opens
 * InstallApkActivity to install it. onStartCommand checks the extras and runs download on the
 * AsyncTask thread pool. onPostExecute then runs on the main thread and either shows a failure
 * toast or forwards the file path along with the "versionOnServer" and "downloadFileLength"
 * extras, unchanged. Each start request stops only its own startId once it finishes.
 */
package com.cysazo.stly.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.cysazo.stly.common.PostTools;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.personal.InstallApkActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk，完成后打开安装提示页
 */
public class DownLoadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or a missing "url" ends this start request at once, and START_NOT_STICKY
		// stops the system from restarting the service with a null intent.
		final Bundle bundle = intent == null ? null : intent.getExtras();
		if (bundle == null || bundle.getString("url") == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new AsyncTask<String, Integer, File>() {
			@Override
			protected File doInBackground(String... params) {
				return download(params[0]);
			}

			@Override
			protected void onPostExecute(File file) {
				if (file == null) {
					Toast.makeText(DownLoadService.this, "新版本下载失败", Toast.LENGTH_SHORT).show();
				} else {
					Intent installIntent = new Intent(DownLoadService.this, InstallApkActivity.class);
					// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
					// Service context rather than from an activity.
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					installIntent.putExtra("filePath", file.getAbsolutePath());
					installIntent.putExtra("versionOnServer", bundle.getString("versionOnServer"));
					installIntent.putExtra("downloadFileLength", bundle.getString("downloadFileLength"));
					startActivity(installIntent);
				}
				// Stopping with this request's startId means a later download that is still
				// running keeps the service alive.
				stopSelf(startId);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle.getString("url"));
		return START_NOT_STICKY;
	}

	/** 下载到外部存储的下载目录，失败返回null */
	private File download(String url) {
		HttpURLConnection conn = null;
		try {
			// Only the connection goes through PostTools.toServer; the file name below is taken
			// from the raw url.
			conn = (HttpURLConnection) new URL(PostTools.toServer(url)).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			InputStream in = conn.getInputStream();
			// The last path segment becomes the file name, so ".../shop-2.apk" gives "shop-2.apk".
			// Anything not ending in ".apk" is saved as "update.apk", and an existing file of the
			// same name is overwritten.
			String name = url.substring(url.lastIndexOf('/') + 1);
			if (!name.endsWith(".apk")) {
				name = "update.apk";
			}
			File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			Tools.debug("apk下载失败：" + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
