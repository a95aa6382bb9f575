/*
 * Groups stateless helpers used across screens: debug-only logging, toasts, daily request
 * signatures, pixel conversions, phone-number checks, network and keyboard helpers, and background
 * image loading that reuses LoadImageView's downloader. The signature helpers hash the current
 * local date, so a signature made before midnight differs from one made after.
 */
package com.cysazo.stly.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.cysazo.stly.BuildConfig;
import com.cysazo.stly.asynctask.LoadImageView;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 公共工具类：日志、提示、签名、尺寸换算、图片、输入法和网络
 */
public class Tools {

	private static final String TAG = "stly";
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 取出异步请求放在msg.obj中的返回数据 */
	public static String getWebData(Message msg) {
		// Returns an empty string when the message or its obj is missing, so callers can parse
		// without null checks.
		return msg == null || msg.obj == null ? "" : msg.obj.toString();
	}

	public static void toastMsg(Activity activity, String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	public static void debug(String msg) {
		if (BuildConfig.DEBUG) {
			// Appending "" turns a null message into the text null, so Log.d always receives a
			// non-null string.
			Log.d(TAG, msg + "");
		}
	}

	/** 请求签名：MD5KEY加当天日期的32位MD5 */
	public static String get32MD5Str() {
		return md5(CommonUntilities.MD5KEY + new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	/** 登录后的请求签名：带上用户Token */
	public static String get32MD5Str(Context c) {
		return md5(AppPreference.getUserToken(c) + CommonUntilities.MD5KEY
				+ new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	private static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes in the range 00 to ff and %02x pads to
				// two digits, so the 16-byte digest always becomes 32 lowercase hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static int dip2px(Context c, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10.3 dp at density 2.0 is 20.6
		// and becomes 21.
		return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 屏幕宽度(px) */
	public static float getScreenWide(Context c) {
		return c.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isMobileNum(String mobile) {
		// Matches exactly 11 digits: a 1, then a digit from 3 to 9, then nine more; null returns
		// false.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isNetworkConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 隐藏软键盘 */
	public static void closeInput(View v, Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/** 后台加载网络图片并显示到imageView */
	public static void setBitmapWithUrl(Context c, final String url, final ImageView imageView) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		// Tagging the view before the download starts lets onPostExecute, which runs on the main
		// thread, drop a result once the view has been given another url. Each call downloads anew
		// without consulting LoadImageView's cache.
		imageView.setTag(url);
		new AsyncTask<String, Integer, Bitmap>() {
			@Override
			protected Bitmap doInBackground(String... params) {
				return LoadImageView.getBitmap(params[0]);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// 列表复用时只显示当前行的图片
				if (bitmap != null && url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	public static Drawable bitmapToDrawble(Bitmap bitmap, Context c) {
		return bitmap == null ? null : new BitmapDrawable(c.getResources(), bitmap);
	}

	/** 列表缩略图：宽为屏幕的1/4，宽高比3:4 */
	public static void scaleImageWidthHeight(Context c, ImageView imageView) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		int width = (int) (getScreenWide(c) / 4);
		if (params == null) {
			// Width is a quarter of the screen and height is 4/3 of that with integer division, so
			// a 1080 px screen gives 270 by 360; a view without layout params gets new ones.
			params = new ViewGroup.LayoutParams(width, width * 4 / 3);
		} else {
			params.width = width;
			params.height = width * 4 / 3;
		}
		imageView.setLayoutParams(params);
	}
}
