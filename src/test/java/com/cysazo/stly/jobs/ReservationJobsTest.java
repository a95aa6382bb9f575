/*
 * Covers the fitting-reservation screens: picking a region and store, paging through its guides,
 * booking a visit time, and the open and finished tabs of my appointments, where appointments are
 * completed and evaluated. Lists are XListViews with a header and a loading footer. The helpers
 * rows, row, footer, canLoad and loadMore map data positions to ListView children and page by
 * tapping the footer. Tests put appointments for the fixed user USER straight into the server's
 * State with appointment. They open screens through Phone and check both the views and the records
 * the app's requests changed. Some tests switch the network off or point the app at an unreachable
 * server to reach the failure paths.
 */
package com.cysazo.stly.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.cysazo.stly.Phone;
import com.cysazo.stly.bean.AppointmentBean;
import com.cysazo.stly.bean.GuideListBean;
import com.cysazo.stly.bean.ShopListBean;
import com.cysazo.stly.ui.reservation.ImageShower;
import com.cysazo.stly.ui.reservation.MyReservation;
import com.cysazo.stly.ui.reservation.ReservationEvaluate;
import com.cysazo.stly.ui.reservation.ReservationService;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Stores and guides, booking a fitting, my appointments, completing and evaluating them. */
@RunWith(RobolectricTestRunner.class)
public class ReservationJobsTest {
	/**
	 * An account the server already has, logged in with the shared password; all appointments here
	 * belong to it.
	 */
	private static final String USER = "13900000000";
	private Phone phone;

	@After
	public void close() {
		if (phone != null)
			phone.close();
	}

	private ListView list(String name) {
		return phone.find(name);
	}

	private int rows(String name) {
		ListView l = list(name);
		// Data rows only: the XListView's header and footer are taken off the count.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private View row(String listName, int n) {
		ListView l = list(listName);
		// getChildAt indexes only laid-out children, so the header count is added and the first
		// visible position taken away. Row n must be on screen.
		return l.getChildAt(l.getHeaderViewsCount() + n - l.getFirstVisiblePosition());
	}

	/** Clicks the view with this id name inside row n of the list. */
	private void clickInRow(String listName, int n, String id) {
		row(listName, n).findViewById(phone.id(id)).performClick();
		phone.settle();
	}

	/** The XListView's footer ("查看更多"), shown while more can be loaded. */
	private View footer(String listName) {
		ListView l = list(listName);
		// The footer is the adapter's last position; getView builds it so it can be inspected.
		return l.getAdapter().getView(l.getCount() - 1, null, l);
	}

	private boolean canLoad(String listName) {
		// Visible footer content means the list still offers to load more.
		return footer(listName).findViewById(phone.id("xlistview_footer_content")).getVisibility() == View.VISIBLE;
	}

	/** Pulls the list up to load more (the footer's tap does the same). */
	private void loadMore(String listName) {
		// Taps the footer, then lets the request and the redraw finish before anything is read.
		footer(listName).performClick();
		phone.settle();
	}

	private Phone openReservation() {
		// Opens the reservation screen directly, with no login.
		return Phone.open(new Intent(RuntimeEnvironment.getApplication(), ReservationService.class));
	}

	/** An appointment of the user in the server's state, as addappointment keeps it. */
	private State.Appointment appointment(String arrive, int astate, String remark) {
		State state = Phone.server().state;
		synchronized (state) {
			State.Appointment ap = new State.Appointment();
			// seq gives a fresh id. Store 1 and guide 2 show in the appointment rows as 广州天河店 and
			// guide 李娜.
			ap.aid = ++state.seq;
			ap.uid = state.byPhone(USER).id;
			ap.sid = 1;
			ap.gid = 2;
			ap.aarrive = arrive;
			ap.aaddtime = State.now();
			// astate 0 is an open appointment; 1 is a completed one, listed after tapping
			// tv_finish.
			ap.astate = astate;
			// An empty remark means not yet evaluated; a completed appointment with a remark shows
			// 已评价.
			ap.aremark = remark;
			state.appointments.add(ap);
			return ap;
		}
	}

	@Test
	public void findStoreAndBrowseGuides() {
		phone = Phone.home();
		// Reached from the Personal tab without logging in; the first province, city and store are
		// chosen by default.
		phone.tab("Personal").click("ll_my_reservation");
		assertTrue(phone.top() instanceof ReservationService);
		assertEquals("广东省", phone.text("txt_province"));
		assertEquals("广州市", phone.text("txt_city"));
		assertEquals("广州天河店", phone.text("txt_country"));
		assertEquals("020-88880001", phone.text("reservation_service_phone"));
		// A page holds 5 guides. 广州天河店 has more, 广州越秀店 only 2.
		assertEquals(5, rows("lv_reservation_Service"));
		assertTrue(phone.texts(), phone.texts().contains("服务导购：王芳") && phone.texts().contains("导购编号：1"));
		phone.click("txt_country").item("listview", 1);
		assertEquals("广州越秀店", phone.text("txt_country"));
		assertEquals("020-88880002", phone.text("reservation_service_phone"));
		assertEquals(2, rows("lv_reservation_Service"));
		// A first page shorter than 5 hides the footer, since there is nothing more to load.
		assertTrue("fewer than 5: no loading", !canLoad("lv_reservation_Service"));
		phone.click("txt_country").item("listview", 0);
		assertTrue(canLoad("lv_reservation_Service"));
		loadMore("lv_reservation_Service");
		// The second page brings 5 + 2 = 7 guides.
		assertEquals(7, rows("lv_reservation_Service"));
		// Reset so the toast read next is the one this load shows.
		ShadowToast.reset();
		loadMore("lv_reservation_Service");
		assertEquals("没有可加载的数据了", phone.toast());
		assertTrue("loading stops", !canLoad("lv_reservation_Service"));

		ShadowToast.reset();
		phone.click("txt_province");
		View guides = list("lv_reservation_Service"); // drawn under the popup, as the next frame does
		// Drawn by hand before picking, so the list goes through a frame while the popup covers
		// it, as on a device.
		guides.draw(new Canvas(Bitmap.createBitmap(guides.getWidth(), guides.getHeight(), Bitmap.Config.ARGB_8888)));
		phone.item("listview", 1);
		assertEquals("浙江省", phone.text("txt_province"));
		assertEquals("杭州市", phone.text("txt_city"));
		assertEquals("杭州西湖店", phone.text("txt_country"));
		// A new province picks its first city and store. That store has no guides, and the empty
		// load shows the no-more toast.
		assertEquals(0, rows("lv_reservation_Service"));
		assertEquals("没有可加载的数据了", phone.toast());

		phone.click("txt_city").item("listview", 1);
		assertEquals("宁波市", phone.text("txt_city"));
		// 宁波市 has no store, so the store field reads 无店铺 and the phone is blank.
		assertEquals("无店铺", phone.text("txt_country"));
		assertEquals("", phone.text("reservation_service_phone"));
		assertEquals(0, rows("lv_reservation_Service"));

		phone.click("iv_back");
		assertTrue(phone.current().getClass().getSimpleName(), !(phone.top() instanceof ReservationService));
	}

	@Test
	public void pickedProvinceAsksForItsOwnCities() {
		State state = Phone.server().state;
		synchronized (state) {
			// Changing the second region's id makes the city request depend on the picked region's
			// id rather than its position. It is set back to 2 in finally, so later use of the
			// state sees the old id.
			state.regions.get(1).regionid = 33; // a server whose region ids are not list positions
		}
		try {
			phone = openReservation();
			phone.click("txt_province").item("listview", 1);
			assertEquals("浙江省", phone.text("txt_province"));
			assertEquals("杭州市", phone.text("txt_city"));
		} finally {
			synchronized (state) {
				state.regions.get(1).regionid = 2;
			}
		}
	}

	@Test
	public void cityWithoutStoreOffersNoStoreOfTheCityBefore() {
		phone = openReservation();
		phone.click("txt_province").item("listview", 1).click("txt_city").item("listview", 1);
		assertEquals("无店铺", phone.text("txt_country"));
		phone.click("txt_country");
		// The store picker is empty rather than keeping the previous city's stores.
		assertEquals(0, rows("listview"));
	}

	@Test
	public void guidePhotoFullScreen() {
		phone = openReservation();
		// Row 0's guide photo opens ImageShower, with the photo's path in PHOTOPATH ending in the
		// guide's image file.
		clickInRow("lv_reservation_Service", 0, "iv_shopping_guide_icon");
		assertTrue(phone.top() instanceof ImageShower);
		assertTrue(phone.top().getIntent().getStringExtra("PHOTOPATH").endsWith("/upload/guide/1.jpg"));
		// A single touch closes the full-screen photo.
		phone.top().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		phone.settle();
		assertTrue(phone.top() instanceof ReservationService);
	}

	@Test
	public void bookFittingWithGuide() {
		phone = Phone.home();
		phone.tab("Personal").click("ll_my_reservation");
		// Booking while logged out shows a login prompt; after logging in the app returns to the
		// same list.
		clickInRow("lv_reservation_Service", 1, "btn_reserve");
		assertEquals("您还未登录,请先登录", phone.text("txt_reminder_msg"));
		phone.click("txt_now_login").type("edt_user_name", USER).type("edt_user_pwd", "123456").click("txt_login");
		assertTrue(phone.top() instanceof ReservationService);
		clickInRow("lv_reservation_Service", 1, "btn_reserve");
		// The first tap opens the time row and turns the button into 取消, and a second tap folds
		// the row again.
		assertEquals("取消", ((TextView) row("lv_reservation_Service", 1).findViewById(phone.id("btn_reserve"))).getText());
		assertTrue(phone.find("et_arrive_time") != null);
		clickInRow("lv_reservation_Service", 1, "btn_reserve");
		assertNull("取消 folds the time row", phone.find("ll_choose_arrive_time"));
		clickInRow("lv_reservation_Service", 1, "btn_reserve");
		phone.click("et_arrive_time");
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(phone.id("np_date"))).setValue(1);
		((NumberPicker) picker.findViewById(phone.id("np_hour"))).setValue(15);
		((NumberPicker) picker.findViewById(phone.id("np_minute"))).setValue(30);
		// np_date 1 is read as tomorrow, with hour 15 and minute 30. The expected text is built
		// the same way from today's date.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		phone.settle();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		String time = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 15:30";
		assertEquals(time, phone.text("et_arrive_time"));
		phone.click("btn_commit_arrive_time");
		assertNull(phone.find("ll_choose_arrive_time"));
		State state = Phone.server().state;
		// The last appointment in the list is the one just made: USER, store 1, guide 2 from row
		// 1, the chosen time and open state 0.
		State.Appointment ap = state.appointments.get(state.appointments.size() - 1);
		assertEquals(state.byPhone(USER).id, ap.uid);
		assertEquals(1, ap.sid);
		assertEquals(2, ap.gid);
		assertEquals(time, ap.aarrive);
		assertEquals(0, ap.astate);
	}


	/** Home › 个人中心 › 预约服务 › 我的预约, logged in. */
	private void openMyReservation() {
		phone = Phone.home();
		// Logs in through the helper rather than the screen, after Home is open.
		Phone.login(USER, "123456");
		phone.tab("Personal").click("ll_my_reservation").click("tv_my_reservation");
		assertTrue(phone.top() instanceof MyReservation);
	}

	private AppointmentBean.AppointContent shown(int n) {
		// Position 0 of the ListView is the header, so item n sits at 1 + n.
		return (AppointmentBean.AppointContent) list("lv_fragment_desc").getItemAtPosition(1 + n);
	}

	@Test
	public void myAppointmentsUnfinishedAndFinished() {
		// Six open appointments, one more than a page, plus one completed.
		for (int i = 1; i <= 6; i++)
			appointment("2031-01-0" + i + " 10:00", 0, "");
		State.Appointment done = appointment("2031-02-01 11:00", 1, "");
		openMyReservation();
		assertEquals("我的预约", phone.text("title"));
		// The first page holds 5, newest first, so the first one made, 2031-01-01, is the sixth
		// row after one more load.
		assertEquals(5, rows("lv_fragment_desc"));
		assertTrue(phone.texts(), phone.texts().contains("到店时间:2031-01-06 10:00") && phone.texts().contains("导购编号:2")
				&& phone.texts().contains("服务导购：李娜") && phone.texts().contains("广州天河店")
				&& phone.texts().contains("完成"));
		loadMore("lv_fragment_desc");
		assertEquals("2031-01-01 10:00", shown(5).aarrive);
		// Loads until the footer hides, at most 5 more times, in case the state held more of
		// USER's appointments.
		for (int i = 0; i < 5 && canLoad("lv_fragment_desc"); i++)
			loadMore("lv_fragment_desc");
		assertEquals("没有可加载的数据了", phone.toast());
		assertTrue(!canLoad("lv_fragment_desc"));

		phone.click("tv_finish");
		// The finished tab lists done first and offers 评价 on it.
		assertEquals(String.valueOf(done.aid), shown(0).aid);
		assertTrue(phone.texts(), phone.texts().contains("到店时间:2031-02-01 11:00") && phone.texts().contains("评价"));
	}

	@Test
	public void myAppointmentsRebuiltAfterRotation() {
		State.Appointment ap = appointment("2031-05-01 10:00", 0, "");
		Phone.login(USER, "123456");
		phone = Phone.open(MyReservation.class);
		// A second MyReservation, built and recreated by Robolectric as a rotation does; the
		// Phone's own screen supplies only the login and the ids.
		ActivityController<MyReservation> rotated = Robolectric.buildActivity(MyReservation.class).setup().recreate();
		phone.settle();
		rotated.get().findViewById(phone.id("tv_finish")).performClick();
		phone.settle();
		rotated.recreate(); // now with the 已完成 tab shown
		phone.settle();
		ListView l = rotated.get().findViewById(phone.id("lv_fragment_desc"));
		// After the second recreation the list is rebuilt, and its first row past the header is
		// the appointment made here.
		assertEquals(String.valueOf(ap.aid), ((AppointmentBean.AppointContent) l.getItemAtPosition(1)).aid);
	}

	@Test
	public void markAppointmentCompleted() {
		State.Appointment ap = appointment("2031-03-01 09:30", 0, "");
		openMyReservation();
		assertEquals(String.valueOf(ap.aid), shown(0).aid);
		int before = rows("lv_fragment_desc");
		// The row's button sets astate 1 on the server and drops the row from the open list.
		clickInRow("lv_fragment_desc", 0, "btn_reserve");
		assertEquals(before - 1, rows("lv_fragment_desc"));
		assertTrue(!phone.texts().contains("2031-03-01 09:30"));
		assertEquals(1, ap.astate);
	}

	@Test
	public void evaluateCompletedAppointment() {
		appointment("2031-04-01 09:00", 1, "很满意");
		State.Appointment ap = appointment("2031-04-02 09:00", 1, "");
		openMyReservation();
		phone.click("tv_finish");
		// The older appointment, row 1, has a remark, so it shows 已评价 and its button is hidden;
		// row 0 is ap, which can be evaluated.
		assertEquals("已评价", ((TextView) row("lv_fragment_desc", 1).findViewById(phone.id("tv_evaluated"))).getText());
		assertEquals(View.GONE, row("lv_fragment_desc", 1).findViewById(phone.id("btn_reserve")).getVisibility());
		clickInRow("lv_fragment_desc", 0, "btn_reserve");
		assertTrue(phone.top() instanceof ReservationEvaluate);
		// The appointment id travels as the AID string extra.
		assertEquals(String.valueOf(ap.aid), phone.top().getIntent().getStringExtra("AID"));
		assertTrue(phone.texts(), phone.texts().contains("预约评价"));

		phone.click("btn_commit_evaluate");
		// An empty review is refused and the screen stays.
		assertEquals("评论不能为空", phone.toast());
		assertTrue(phone.top() instanceof ReservationEvaluate);
		phone.type("et_evaluate", " 导购很专业 ").click("btn_commit_evaluate");
		// The review is trimmed before it is saved to aremark.
		assertEquals("导购很专业", ap.aremark);
		// After saving, both the evaluation and MyReservation close, leaving ReservationService on
		// top.
		assertTrue("MyReservation was closed", phone.top() instanceof ReservationService);
	}

	@Test
	public void evaluationStaysWhenItCannotBeSent() {
		State.Appointment ap = appointment("2031-04-03 09:00", 1, "");
		Phone.login(USER, "123456");
		phone = Phone.open(new Intent(RuntimeEnvironment.getApplication(), ReservationEvaluate.class).putExtra("AID",
				String.valueOf(ap.aid)));
		String server = System.getProperty("server");
		// The app takes the server address from this property, and port 1 on the loopback refuses
		// the connection. The old value is put back in finally.
		System.setProperty("server", "http://127.0.0.1:1"); // no connection
		try {
			phone.type("et_evaluate", "导购很专业").click("btn_commit_evaluate");
		} finally {
			System.setProperty("server", server);
		}
		// A failed send keeps the screen and the typed review, so tapping again sends it once the
		// server answers.
		assertTrue("the review is still there to send", phone.top() instanceof ReservationEvaluate);
		assertEquals("", ap.aremark);
		phone.click("btn_commit_evaluate");
		assertEquals("导购很专业", ap.aremark);
	}

	@Test
	public void receivedListsCanBeSerialized() throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(new ByteArrayOutputStream());
		// Each bean is filled from minimal JSON with Gson and written out. writeObject throws
		// NotSerializableException if any object reached isn't Serializable, which fails the test.
		out.writeObject(new Gson().fromJson("{\"content\":[{\"seID\":1}]}", GuideListBean.class));
		out.writeObject(new Gson().fromJson("{\"content\":[{\"sid\":1}]}", ShopListBean.class));
		out.writeObject(new Gson().fromJson("{\"content\":[{\"aid\":\"1\"}]}", AppointmentBean.class));
	}

	@Test
	public void withoutNetworkPickersAndMyAppointmentsSayCheckNetwork() {
		phone = openReservation();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the app reports the problem before asking the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		phone.click("txt_province");
		assertEquals("请检查网络连接状况", phone.toast());
		// No province picker opens.
		assertNull("no province list", phone.find("listview"));
		ShadowToast.reset();
		phone.click("tv_my_reservation");
		assertTrue(phone.top() instanceof MyReservation);
		// My appointments still opens, but with the same network toast.
		assertTrue(ShadowToast.showedToast("请检查网络连接状况"));
	}
}
