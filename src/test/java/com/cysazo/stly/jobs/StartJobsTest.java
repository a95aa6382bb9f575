/*
 * Robolectric tests of the app's start and of the work it does without the user: the splash and
 * tabs, quitting, message notifications from MessageService, the location fix, the stored login
 * and the version check. Screens are driven through Phone, and results are read from the
 * notification manager's shadow and from AppPreference on the application Robolectric built. The
 * phone field holds the screen a test opened so that @After can close it. Tests that only build
 * MessageService leave the field null.
 */
package com.cysazo.stly.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.cysazo.stly.Home;
import com.cysazo.stly.Phone;
import com.cysazo.stly.R;
import com.cysazo.stly.StartActivity;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.service.LocationApplication;
import com.cysazo.stly.service.MessageService;
import com.cysazo.stly.ui.cart.ShoppingCart;
import com.cysazo.stly.ui.index.HomePage;
import com.cysazo.stly.ui.personal.PersonalCenter;
import com.cysazo.stly.ui.scan.QRCodeScan;
import com.cysazo.stly.ui.seckill.SecondKilling;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The start, quitting, and what runs without the user. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Phone phone;

	@After
	public void close() {
		if (phone != null)
			phone.close();
	}

	@Test
	public void startShowsSplashThenCategoriesAndTheTabsSwitch() {
		phone = Phone.open(Home.class);
		assertTrue(phone.top() instanceof StartActivity);
		// Waits at most 100 × 200 ms = 20 s for the splash to leave, and stops early once
		// something else is on top.
		for (int i = 0; i < 100 && phone.top() instanceof StartActivity; i++)
			phone.waitMs(200);
		assertTrue(phone.current() instanceof HomePage);
		assertTrue(phone.texts(), phone.texts().contains("女装"));
		// The cart badge starts at 0.
		assertEquals("0", phone.text("txt_shop_count"));

		String[] tabs = { "ll_seckill", "ll_scan", "ll_cart", "ll_personal", "ll_index" };
		Class<?>[] screens = { SecondKilling.class, QRCodeScan.class, ShoppingCart.class, PersonalCenter.class, HomePage.class };
		// Tabs and screens pair by index. The last tab returns to the index, so the colour check
		// below expects the index label in black and the cart label in gray.
		for (int i = 0; i < tabs.length; i++) {
			phone.click(tabs[i]);
			assertEquals(screens[i], phone.current().getClass());
		}
		int black = app.getResources().getColor(R.color.black);
		assertEquals(black, ((TextView) phone.find("txt_index")).getCurrentTextColor());
		assertEquals(app.getResources().getColor(R.color.gray), ((TextView) phone.find("txt_cart")).getCurrentTextColor());
	}

	@Test
	public void tapOnTheListHeadBesideTheSearchBoxKeepsHome() {
		phone = Phone.home();
		View head = ((ListView) phone.find("list_home")).getChildAt(0);
		int[] at = new int[2];
		head.getLocationOnScreen(at);
		// Taps 3 px in from the header's left edge, at half its height, beside the search box; the
		// app must stay on HomePage with its categories.
		phone.tap(at[0] + 3, at[1] + head.getHeight() / 2);
		assertTrue(phone.current() instanceof HomePage);
		assertTrue(phone.texts(), phone.texts().contains("女装"));
	}

	@Test
	public void backAsksBeforeQuitting() {
		phone = Phone.home();
		phone.back();
		assertTrue(phone.texts(), phone.texts().contains("确定要退出程序吗?"));
		// btn_cancle is the id as it stands. Cancelling removes the question, and Home stays open.
		phone.click("btn_cancle");
		assertFalse(phone.texts().contains("确定要退出程序吗?"));
		// Kept before the second back so that its finishing state can be read after the confirm.
		Home home = (Home) phone.top();
		phone.back().click("btn_confirm");
		assertTrue(home.isFinishing());
	}

	@Test
	public void newMessageRaisesNotificationAndRedPoint() {
		// The message exists before Home opens, and the test expects it to be handled during the
		// open without any extra wait.
		Phone.server().state.addMessage("新品上架", "夏装新品已上架", "");
		phone = Phone.home();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// One message gives exactly one notification; getIsRead must then answer true, and the red
		// point view must exist.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(AppPreference.getIsRead(app));
		assertNotNull(phone.find("img_red_point"));
	}

	@Test
	public void destroyedMessageServiceNoLongerPolls() throws Exception {
		// Reaches the server so that a poll would have one to ask.
		Phone.server();
		// Created and then destroyed at once, before any poll is due.
		Robolectric.buildService(MessageService.class).create().destroy();
		Thread.sleep(4000); // its first poll was due after 3 s
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void eachSingleMessageNotificationOpensItsOwnMessage() throws Exception {
		Phone.server();
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
		Method poll = MessageService.class.getDeclaredMethod("getPushData"); // the next poll, not 5 minutes later
		poll.setAccessible(true);
		// A first poll before any message is added, so that the loop starts from the server's
		// current messages.
		poll.invoke(service.get());
		for (String title : new String[] { "新品上架", "夏装特价" }) {
			Phone.server().state.addMessage(title, "点击查看", "");
			poll.invoke(service.get());
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			// Index 0 is taken as the notification for the newest message; the test fails if the
			// second one's tap still carries the first title.
			PendingIntent tap = shadowOf(nm).getAllNotifications().get(0).contentIntent;
			assertEquals(title, shadowOf(tap).getSavedIntent().getStringExtra("TITLE"));
		}
		service.destroy();
	}

	@Test
	public void locationFixIsStoredAsTheCity() {
		phone = Phone.open(Home.class);
		BDLocation fix = new BDLocation();
		fix.setCity("广州市");
		((LocationApplication) app).mLocationClient.deliver(fix);
		// settle lets the listener's work finish before the preference is read.
		phone.settle();
		assertEquals("广州市", AppPreference.getLocationCity(app));
	}

	@Test
	public void storedLoginLogsInAgainAndARefusedOneLogsOut() {
		Phone.login("13800000000", "123456");
		// An empty token forces the open to log in again with the stored phone and password.
		AppPreference.setUserToken(app, "");
		phone = Phone.open(Home.class);
		assertTrue(AppPreference.getIsLogin(app));
		assertFalse(AppPreference.getUserToken(app).isEmpty());
		phone.close();

		// With a wrong stored password the server refuses the login, and the app must end up
		// logged out.
		AppPreference.setUserPwd(app, "wrong");
		phone = Phone.open(Home.class);
		assertFalse(AppPreference.getIsLogin(app));
	}

	@Test
	public void versionCheckStoresTheDownloadUrl() {
		phone = Phone.open(Home.class);
		assertNotNull(AppPreference.getDownUrl(app));
		// The URL doubles as the failure message, so a wrong value is shown.
		assertTrue(AppPreference.getDownUrl(app), AppPreference.getDownUrl(app).endsWith(".apk"));
	}
}
