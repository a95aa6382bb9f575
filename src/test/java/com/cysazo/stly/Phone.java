package com.cysazo.stly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.shadows.ShadowWebView;

import server.ShopServer;

/**
 * Walks the app as a phone would, for the tests and the start: opens screens under Robolectric against the
 * shop server replacement, follows every activity a screen starts (and its finish and result), starts the
 * services it asks for, and finds views by id name in the top window (a popup or dialog over the screen first).
 */
public class Phone {
	private static ShopServer server;
	/** AsyncTasks handed out and not yet run to their end. */
	private static final AtomicInteger pending = new AtomicInteger();
	/** Intents that no screen of the app takes (an installer, a browser): another app would open them. */
	public final List<Intent> outside = new ArrayList<Intent>();
	private final Deque<Screen> stack = new ArrayDeque<Screen>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	private static class Screen {
		ActivityController<? extends Activity> controller;
		Activity requester;
		int requestCode;
	}

	/** The shop server replacement, one per JVM; the `server` property points the app at it. */
	public static ShopServer server() {
		if (server == null) {
			server = ShopServer.start();
			System.setProperty("server", server.url());
		}
		return server;
	}

	/** Logs in through the login screen over Home as a user would; the stored login stays for the next screens. */
	public static void login(String user, String password) {
		Phone phone = open(Home.class);
		phone.current().startActivity(new Intent(phone.current(), com.cysazo.stly.ui.login.LoginActivity.class));
		phone.settle().type("edt_user_name", user).type("edt_user_pwd", password).click("txt_login");
		phone.close();
	}

	/** Home, as after a tap on the app's icon, once its splash has closed (it fades for about 4 s). */
	public static Phone home() {
		Phone phone = open(Home.class);
		for (long end = System.currentTimeMillis() + 20000; phone.top() instanceof StartActivity
				&& System.currentTimeMillis() < end;)
			phone.waitMs(200);
		return phone;
	}

	public static Phone open(Class<? extends Activity> screen) {
		return open(new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	public static Phone open(Intent intent) {
		server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's SD card
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			pending.incrementAndGet();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> {
				try {
					command.run();
				} finally {
					pending.decrementAndGet();
				}
			});
		});
		Phone phone = new Phone();
		phone.push(intent, null, -1);
		phone.settle();
		return phone;
	}

	@SuppressWarnings("unchecked")
	private void push(Intent intent, Activity requester, int requestCode) {
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (Exception e) {
			System.out.println("[phone] to another app: " + intent);
			outside.add(intent);
			return;
		}
		if (!stack.isEmpty())
			stack.peek().controller.pause();
		Screen s = new Screen();
		s.requester = requester;
		s.requestCode = requestCode;
		stack.push(s);
		s.controller = Robolectric.buildActivity(cls, intent).setup();
		if (!stack.isEmpty() && stack.size() > 1)
			stack.toArray(new Screen[0])[1].controller.stop();
	}

	/** Follows what the screens did: started activities and services, finished activities and their results. */
	private boolean follow() {
		boolean moved = false;
		ShadowActivity.IntentForResult next;
		while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
			push(next.intent, current(), next.requestCode);
			moved = true;
		}
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			startService(service);
			moved = true;
		}
		// a tab's activity that finishes finishes its TabActivity (the framework's finishFromChild, which the shadow skips)
		if (!stack.isEmpty() && current() != top() && current().isFinishing() && !top().isFinishing())
			top().finishFromChild(current());
		while (!stack.isEmpty() && top().isFinishing()) {
			Screen done = stack.pop();
			Activity finished = done.controller.get();
			done.controller.pause().stop().destroy();
			if (done.requester != null && done.requestCode >= 0)
				shadowOf(done.requester).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
						shadowOf(finished).getResultIntent());
			if (!stack.isEmpty()) {
				stack.peek().controller.restart().resume();
				// shown again: the window server would tell its view root, which then lays it out again
				View decor = top().getWindow().getDecorView();
				if (decor.getViewRootImpl() != null) {
					decor.getViewRootImpl().dispatchAppVisibility(true);
					decor.getViewRootImpl().requestLayout();
				}
			}
			moved = true;
		}
		return moved;
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> c = Robolectric.buildService(cls, intent).create();
			c.startCommand(0, services.size() + 1);
			services.add(c);
		} catch (ClassNotFoundException e) {
			System.out.println("[phone] no service for " + intent);
		}
	}

	/** Runs the main looper (and the next frame where a layout is due) until no AsyncTask (the app's requests) is under way and nothing is left to follow (at most 15 s). */
	public Phone settle() {
		long end = System.currentTimeMillis() + 15000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (top() != null && top().getWindow().getDecorView().isLayoutRequested())
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // the next frame lays it out
			boolean busy = follow() || pending.get() > 0;
			quiet = busy ? 0 : quiet + 1;
			sleep(15);
		}
		return this;
	}

	/** Lets real time pass (timers, countdowns) with the main looper and its clock running. */
	public Phone waitMs(long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			follow();
			sleep(20);
		}
		return settle();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The activity on top of the stack (a TabActivity, not its tab). */
	public Activity top() {
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** The screen the user sees: the current tab's activity inside a TabActivity. */
	public Activity current() {
		Activity a = top();
		if (a instanceof TabActivity && ((TabActivity) a).getCurrentActivity() != null)
			return ((TabActivity) a).getCurrentActivity();
		return a;
	}

	/** Window roots of the top activity and the popups and dialogs over it, topmost first. */
	private List<View> windows() {
		ArrayList<View> all = WindowManagerGlobal.getInstance().getWindowViews();
		List<View> result = new ArrayList<View>();
		if (top() == null)
			return result;
		View decor = top().getWindow().getDecorView();
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).getVisibility() == View.VISIBLE || all.get(i) == decor)
				result.add(all.get(i));
			if (all.get(i) == decor)
				break;
		}
		return result;
	}

	/** The id of a name of the app's ("btn_ok") or the platform's ("android:button1", a dialog's button). */
	public int id(String name) {
		boolean system = name.startsWith("android:");
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(system ? name.substring(8) : name, "id",
				system ? "android" : "com.cysazo.stly");
		if (id == 0)
			throw new IllegalArgumentException("no id " + name);
		return id;
	}

	/** The shown view with this id name, looked for in the topmost window first; null when none. */
	@SuppressWarnings("unchecked")
	public <T extends View> T find(String name) {
		int id = id(name);
		for (View root : windows()) {
			View v = findShown(root, id);
			if (v != null)
				return (T) v;
		}
		return null;
	}

	private static View findShown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v.getId() == id)
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findShown(((ViewGroup) v).getChildAt(i), id);
				if (found != null)
					return found;
			}
		return null;
	}

	private View must(String name) {
		View v = find(name);
		if (v == null)
			throw new AssertionError("no view " + name + " shown on " + current().getClass().getSimpleName() + ": " + texts());
		return v;
	}

	/** Clicks the view, as a tap on it would: nothing happens when it is disabled or not clickable. */
	public Phone click(String name) {
		View v = must(name);
		if (v.isEnabled() && v.isClickable())
			v.performClick();
		return settle();
	}

	/** A finger on the screen, as `adb shell input swipe`: down at (x1, y1), moved to (x2, y2) over ms, up; the topmost window there takes it. */
	public Phone swipe(float x1, float y1, float x2, float y2, long ms) {
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x1, y1);
		for (int i = 1; i <= 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms / 10));
			touch(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
		}
		touch(down, MotionEvent.ACTION_UP, x2, y2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // a fling or a page settles
		return settle();
	}

	/** A tap on the screen, as `adb shell input tap`. */
	public Phone tap(float x, float y) {
		return swipe(x, y, x, y, 50);
	}

	private static void touch(long down, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		e.setSource(InputDevice.SOURCE_TOUCHSCREEN);
		ShadowUiAutomation.injectInputEvent(e);
	}

	/** The camera's preview shows a QR code that holds text: the scan screen gets its frames. */
	public Phone scan(String text) {
		SurfaceView preview = (SurfaceView) must("preview_view");
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(preview.getHolder());
		try {
			Field field = current().getClass().getDeclaredField("camera");
			field.setAccessible(true);
			Camera camera = (Camera) field.get(current());
			Camera.Size size = camera.getParameters().getPreviewSize();
			shadowOf(camera).invokePreviewCallback(frame(text, size.width, size.height));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Activity scanning = current();
		for (int i = 0; i < 20 && current() == scanning; i++)
			waitMs(200);
		return this;
	}

	/** A camera preview frame (NV21: luminance, then chroma) showing the QR code of text. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		int side = Math.min(width, height) * 3 / 4;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		byte[] nv21 = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++) {
				int cx = x - (width - side) / 2, cy = y - (height - side) / 2;
				boolean dark = cx >= 0 && cy >= 0 && cx < side && cy < side && code.get(cx, cy);
				nv21[y * width + x] = (byte) (dark ? 0 : 255);
			}
		return nv21;
	}

	/** Clicks row `position` of the list or grid with this id name. */
	public Phone item(String name, int position) {
		AdapterView<?> list = (AdapterView<?>) must(name);
		shadowOf(Looper.getMainLooper()).idle();
		View row = null;
		int first = list.getFirstVisiblePosition();
		if (position - first >= 0 && position - first < list.getChildCount())
			row = list.getChildAt(position - first);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
		return settle();
	}

	public Phone type(String name, String text) {
		((TextView) must(name)).setText(text);
		return settle();
	}

	/** Types into the field the latest SMS code that the server replacement sent to this phone number. */
	public Phone sms(String name, String phone) {
		return type(name, server().lastCode(phone));
	}

	/** Types into the field and presses the keyboard's search key. */
	public Phone search(String name, String text) {
		TextView field = (TextView) must(name);
		shadowOf(current()).setCurrentFocus(field);
		field.setText(text);
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		return settle();
	}

	public Phone back() {
		View target = null;
		for (View root : windows()) {
			WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
			if (lp == null || (lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
				target = root;
				break;
			}
		}
		if (target == null)
			target = top().getWindow().getDecorView();
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return settle();
	}

	/** Picks a tab of the TabActivity on top by its tag. */
	public Phone tab(String tag) {
		((TabActivity) top()).getTabHost().setCurrentTabByTag(tag);
		return settle();
	}

	public String text(String name) {
		return ((TextView) must(name)).getText().toString();
	}

	public String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What each shown web view was given to display (its data, or else its URL), topmost window first. */
	public List<String> pages() {
		List<String> pages = new ArrayList<String>();
		for (View root : windows())
			pages(root, pages);
		return pages;
	}

	private static void pages(View v, List<String> pages) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) v);
			pages.add(web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
					: web.getLastLoadData() != null ? web.getLastLoadData().data : web.getLastLoadedUrl());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				pages(((ViewGroup) v).getChildAt(i), pages);
	}

	/** Every text shown, topmost window first, joined by " | ". */
	public String texts() {
		StringBuilder sb = new StringBuilder();
		for (View root : windows())
			collect(root, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Draws the top activity and the windows over it into a PNG. */
	public Phone shot(String file) {
		View decor = top().getWindow().getDecorView();
		if (decor.getWidth() == 0)
			return this;
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		List<View> roots = windows();
		for (int i = roots.size() - 1; i >= 0; i--) {
			int[] at = new int[2];
			roots.get(i).getLocationOnScreen(at);
			canvas.save();
			canvas.translate(at[0], at[1]);
			roots.get(i).draw(canvas);
			canvas.restore();
		}
		try {
			new File(file).getAbsoluteFile().getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return this;
	}

	/** One step of the start's script: click:ID, tap:X:Y, swipe:X1:Y1:X2:Y2[:MS], item:ID:N, text:ID=value, sms:ID=PHONE, search:ID=value, scan:TEXT, tab:TAG, back, wait:MS, shot:FILE. */
	public Phone act(String step) {
		String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
		String arg = step.substring(verb.length()).replaceFirst("^:", "");
		String[] at = arg.split(":");
		if (verb.equals("click"))
			click(arg);
		else if (verb.equals("tap"))
			tap(Float.parseFloat(at[0]), Float.parseFloat(at[1]));
		else if (verb.equals("swipe"))
			swipe(Float.parseFloat(at[0]), Float.parseFloat(at[1]), Float.parseFloat(at[2]), Float.parseFloat(at[3]),
					at.length > 4 ? Long.parseLong(at[4]) : 300);
		else if (verb.equals("sms"))
			sms(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		else if (verb.equals("scan"))
			scan(arg);
		else if (verb.equals("item"))
			item(arg.substring(0, arg.lastIndexOf(':')), Integer.parseInt(arg.substring(arg.lastIndexOf(':') + 1)));
		else if (verb.equals("text"))
			type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		else if (verb.equals("search"))
			search(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
		else if (verb.equals("tab"))
			tab(arg);
		else if (verb.equals("back"))
			back();
		else if (verb.equals("wait"))
			waitMs(Long.parseLong(arg));
		else if (verb.equals("shot"))
			shot(arg);
		else
			throw new IllegalArgumentException("unknown step " + step);
		return this;
	}

	/** Finishes every screen and service, so the next test starts clean. */
	public void close() {
		while (!stack.isEmpty())
			stack.pop().controller.pause().stop().destroy();
		for (ServiceController<? extends Service> s : services)
			s.destroy();
	}
}
