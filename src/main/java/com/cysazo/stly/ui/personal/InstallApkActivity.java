/*
 * Shows a dialog-style prompt with the new version name and download size, both passed in as
 * string extras. On confirm it hands the downloaded file at filePath to the system package
 * installer, and either button closes the prompt.
 */
package com.cysazo.stly.ui.personal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.cysazo.stly.R;

public class InstallApkActivity extends Activity implements OnClickListener {
	private String newVersion, newFileLength,filePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_installapk);
		Bundle bundle = getIntent().getExtras();

		newVersion = bundle.getString("versionOnServer");
		newFileLength = bundle.getString("downloadFileLength");
		filePath = bundle.getString("filePath");

		TextView versionTv = (TextView) findViewById(R.id.new_version_tv);
		TextView newAppSizeTv = (TextView) findViewById(R.id.new_app_size_tv);
		TextView cancleTv = (TextView) findViewById(R.id.cancle_tv);
		TextView okTv = (TextView) findViewById(R.id.ok_tv);

		versionTv.setText(newVersion);
		newAppSizeTv.setText(newFileLength);
		cancleTv.setOnClickListener(this);
		okTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancle_tv:
			finish();
			break;
		case R.id.ok_tv:
			installApk();
			// The prompt finishes right after launching the installer, so returning from the
			// installer does not show this dialog again.
			finish();
			break;
		default:
			break;
		}
	}

	protected void installApk() {

		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.parse("file://" + filePath),"application/vnd.android.package-archive");
		startActivity(installIntent);

	}

}
