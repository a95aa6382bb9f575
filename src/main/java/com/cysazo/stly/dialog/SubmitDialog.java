/*
 * Creates, without showing it, a progress dialog with the given message, or a default loading
 * message when that is empty or null, that outside touches cannot cancel.
 */
package com.cysazo.stly.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

/**
 * 提交数据时的等待对话框
 */
public class SubmitDialog {

	public static ProgressDialog getProgressDialog(Activity activity, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(TextUtils.isEmpty(message) ? "正在加载，请稍候..." : message);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
