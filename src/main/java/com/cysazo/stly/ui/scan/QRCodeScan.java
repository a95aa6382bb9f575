/*
 * Scanner page that decodes QR codes from camera preview frames and opens the scanned product. The
 * camera opens in onResume and is released in onPause, and the preview starts once both the camera
 * and the surface exist, whichever comes last. setOneShotPreviewCallback requests only one frame
 * at a time. Each frame is decoded on a new thread and the result posted to scanHandler, which
 * either asks for the next frame or stops scanning to look up the product. A found product opens
 * ScanGoodsDetial; otherwise restartScan waits two seconds before scanning resumes.
 */
package com.cysazo.stly.ui.scan;

import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.cysazo.stly.R;
import com.cysazo.stly.asynctask.AsyncPostData;
import com.cysazo.stly.baseactivity.ActivityBasic;
import com.cysazo.stly.bean.Bean_GoodsDetial;
import com.cysazo.stly.common.CommonUntilities;
import com.cysazo.stly.common.Tools;
import com.cysazo.stly.ui.index.ScanGoodsDetial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 扫一扫（首页的标签页）：相机预览帧逐帧解码，扫到商品二维码（商品id，或带id参数的链接）后取商品详情并打开扫码详情页
 */
public class QRCodeScan extends ActivityBasic implements SurfaceHolder.Callback, Camera.PreviewCallback {
	@ViewInject(R.id.preview_view)
	private SurfaceView previewView;
	@ViewInject(R.id.txt_scan)
	private TextView txtScan;
	private Camera camera;
	/**
	 * Tracks the surface so that onResume and surfaceCreated each start the preview only when the
	 * other half is ready.
	 */
	private boolean hasSurface = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.code_scan);
		ViewUtils.inject(this);
		initTitleView("扫一扫");
		previewView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// When Camera.open throws, camera stays null and the page only shows a message.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			txtScan.setText("无法打开相机");
			return;
		}
		txtScan.setText("将二维码放入框内，即可自动扫描");
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		// Drops a pending delayed restart so it cannot reach the camera after release.
		scanHandler.removeMessages(R.id.restart_preview);
		if (camera != null) {
			// Clears the callback before release so no further frame arrives for a released
			// camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(previewView.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Rotates only the on-screen preview for portrait; the frames given to onPreviewFrame keep
		// the sensor's orientation.
		camera.setDisplayOrientation(90);
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// Continuous focus is set only when the device lists it; otherwise the default parameters
		// stay.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		camera.startPreview();
		// Requests a single frame; scanHandler asks for the next one after each failed decode.
		camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 一帧预览数据（YUV）放到子线程里解码，结果发给 scanHandler
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		// The size is read before the worker thread starts, so the worker uses only data and size.
		final Camera.Size size = cam.getParameters().getPreviewSize();
		new Thread() {
			@Override
			public void run() {
				// Defaults to decode_failed, so every frame ends in exactly one message and the
				// one-frame loop keeps going.
				Message msg = scanHandler.obtainMessage(R.id.decode_failed);
				try {
					// Uses the whole frame as the luminance area, with no crop and no horizontal
					// flip.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false);
					Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
					msg = scanHandler.obtainMessage(R.id.decode_succeeded, result.getText());
				} catch (Exception e) {
					// 本帧没有可识别的码
				}
				msg.sendToTarget();
			}
		}.start();
	}

	Handler scanHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages still queued after onPause find camera null and are ignored, so nothing
			// asks a released camera for frames.
			if (camera == null) {
				return;
			}
			switch (msg.what) {
			case R.id.decode_succeeded:
				String text = ((String) msg.obj).trim();
				Tools.debug("扫描结果---》" + text);
				// A network link supplies its "id" query parameter, so a link ending in "?id=12"
				// yields "12". Any other text is used whole as the id, and a link without an id is
				// rejected.
				String id = URLUtil.isNetworkUrl(text) ? Uri.parse(text).getQueryParameter("id") : text;
				if (TextUtils.isEmpty(id)) {
					restartScan("无法识别的二维码");
				} else {
					// No new frame is requested here, so scanning pauses until the lookup ends.
					getGoodsData(id);
				}
				break;
			case R.id.decode_failed:
			case R.id.restart_preview:
				txtScan.setText("将二维码放入框内，即可自动扫描");
				camera.setOneShotPreviewCallback(QRCodeScan.this);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 提示后过一会儿再继续扫描，免得同一个码反复提示
	 */
	private void restartScan(String tip) {
		Tools.toastMsg(instance, tip);
		txtScan.setText(tip);
		// After 2 seconds, the delayed restart_preview makes scanHandler request a new frame.
		scanHandler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
	}

	/**
	 * 按扫到的商品id取商品详情
	 */
	private void getGoodsData(String id) {
		txtScan.setText("正在查询商品…");
		List<NameValuePair> paramarDetial = new ArrayList<NameValuePair>();
		paramarDetial.add(new BasicNameValuePair("aid", id));
		paramarDetial.add(new BasicNameValuePair("sign", Tools.get32MD5Str(instance)));
		// killid is always sent empty from this page.
		paramarDetial.add(new BasicNameValuePair("killid", ""));
		AsyncPostData getDetialData = new AsyncPostData(instance, paramarDetial, detialHandler, true);
		getDetialData.execute(new String[] { CommonUntilities.PRODUCT_URL, "productsdetail" });
	}

	Handler detialHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String data = (String) msg.obj;
			Tools.debug("扫描商品详情---》" + data);
			if (TextUtils.isEmpty(data)) {
				restartScan(getResources().getString(R.string.check_netword));
				return;
			}
			Bean_GoodsDetial goodsDetial = null;
			try {
				goodsDetial = new Gson().fromJson(data, Bean_GoodsDetial.class);
			} catch (Exception e) {
			}
			// Success needs result "0" and a non-empty productdetail list. The first entry's title
			// becomes the page title, and the raw JSON travels along with the SCAN flag.
			if (goodsDetial != null && TextUtils.equals(goodsDetial.result, "0")
					&& goodsDetial.productdetail != null && goodsDetial.productdetail.size() > 0) {
				// 扫码详情页直接用这份详情数据显示，不再请求
				Intent intent = new Intent(instance, ScanGoodsDetial.class);
				intent.putExtra("TITLE", goodsDetial.productdetail.get(0).title);
				intent.putExtra("SCAN", true);
				intent.putExtra("DATA", data);
				// Scanning stays stopped after the page opens and resumes only when onResume
				// reopens the camera.
				startActivity(intent);
			} else {
				restartScan("未找到该商品");
			}
		}
	};
}
