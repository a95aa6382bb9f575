/*
 * Robolectric tests that drive the personal-center screens through the Phone helper and check what
 * the user sees against the server's State. Each test or helper stores the Phone it opens in the
 * phone field so that the @After method can close it, even when an assertion fails first. The
 * helpers settings, service, page and personal all overwrite that field, so a test calls one of
 * them once, or closes the earlier phone itself before reusing the field. Tests that change the
 * shared server State or the JVM property "server" put the old value back in finally blocks.
 */
package com.cysazo.stly.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.cysazo.stly.AboutCompany;
import com.cysazo.stly.AfterSaleService;
import com.cysazo.stly.Phone;
import com.cysazo.stly.problem.ServiceMain;
import com.cysazo.stly.ui.personal.InstallApkActivity;
import com.cysazo.stly.ui.personal.MyAccount;
import com.cysazo.stly.ui.personal.PersonalCenter;
import com.cysazo.stly.ui.personal.ReChargeRecord;
import com.cysazo.stly.ui.personal.SettingActivity;
import com.cysazo.stly.ui.personal.VIPPrivilege;
import com.cysazo.stly.ui.personal.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.State;

/** Settings, update, content pages, customer service, VIP and my account. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private Phone phone;

	@After
	public void close() {
		// Null when a test failed before opening a screen; the check keeps close() from hiding
		// that failure behind a NullPointerException.
		if (phone != null)
			phone.close();
	}

	private void settings() {
		// Overwrites the phone field. The instanceof check stops the test here if the settings row
		// opened anything else, so later clicks always run on SettingActivity.
		phone = Phone.open(PersonalCenter.class).click("ll_settings");
		assertTrue(phone.top() instanceof SettingActivity);
	}

	private void confirmDialog(String message) {
		// Takes the most recent dialog Robolectric recorded, so it must run right after the click
		// that raises the expected dialog. An older dialog would fail the message check instead.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// The positive button starts the follow-up work; settle lets that work finish before the
		// caller checks toasts or the top activity.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
	}

	/** An older app finds the new version, downloads it (not without an SD card) and installs it. */
	@Test
	public void updateIsFoundDownloadedAndInstalled() throws Exception {
		settings();
		State state = Phone.server().state;
		// Kept so the finally block can restore the server's real version; only the block below
		// sees version 1.
		int code = state.version.code;
		try {
			// With the server offering version 1 the installed app counts as current, so the check
			// ends in the up-to-date toast and raises no dialog.
			state.version.code = 1;
			phone.click("ll_update");
			assertEquals("您所使用的已是最新版本", phone.toast());
		} finally {
			state.version.code = code;
		}
		// With the card removed, confirming the dialog must end in the no-SD-card toast instead of
		// the install screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		phone.click("ll_update");
		confirmDialog("发现新版本，请点击确定下载");
		assertEquals("您手机没有SD卡", phone.toast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		phone.click("ll_update");
		confirmDialog("发现新版本，请点击确定下载");
		// With a mounted card the download completes and InstallApkActivity opens, given the
		// file's path as its filePath extra.
		assertTrue(phone.top() instanceof InstallApkActivity);
		assertEquals("2", phone.text("new_version_tv"));
		assertEquals("100", phone.text("new_app_size_tv"));
		String path = phone.top().getIntent().getStringExtra("filePath");
		// The file is read as a zip, and its version.txt must name the same versionCode the server
		// offers, which ties the download to the version that was checked. A missing entry makes
		// getInputStream throw; try-with-resources still closes the file.
		try (ZipFile apk = new ZipFile(path)) {
			assertTrue(new String(apk.getInputStream(apk.getEntry("version.txt")).readAllBytes())
					.contains("versionCode=" + code));
		}

		// The install is checked through standard output: the test expects the VIEW intent for the
		// package archive to be printed while ok_tv is handled. The true argument flushes each
		// println into the buffer at once.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			phone.click("ok_tv");
		} finally {
			// Restored in finally so that a click that throws does not leave all later output
			// swallowed by the buffer.
			System.setOut(out);
		}
		// (?s) lets .* cross line breaks, so the intent may appear anywhere in the captured text.
		// The whole capture is the failure message.
		assertTrue(log.toString(), log.toString().matches(
				"(?s).*act=android.intent.action.VIEW dat=file:///\\S* typ=application/vnd.android.package-archive.*"));
		// The install screen has finished and settings are back on top.
		assertTrue(phone.top() instanceof SettingActivity);
	}

	/** Offline, the update check tells the network failed. */
	@Test
	public void updateCheckOffline() {
		settings();
		try {
			// Points the app at a local port the test server does not use, so the update request
			// cannot succeed.
			System.setProperty("server", "http://127.0.0.1:1");
			phone.click("ll_update");
		} finally {
			// Set back to the running server's address rather than cleared, because other code
			// reads this property too; BitmapUtils rewrites image URLs with it. The toast is
			// checked only after this line, so the test relies on the address being read while the
			// click is handled.
			System.setProperty("server", Phone.server().url());
		}
		assertEquals("网络连接失败，请检查网络", phone.toast());
		assertTrue(phone.top() instanceof SettingActivity);
	}

	/**
	 * Opens settings, taps the given row and returns the web screen's title and HTML joined by a
	 * colon, so one assertEquals checks both. The HTML comes from the last loadDataWithBaseURL
	 * call that the WebView shadow recorded; a page loaded any other way fails here.
	 */
	private String page(String row) {
		settings();
		phone.click(row);
		assertTrue(phone.top() instanceof WebViewActivity);
		WebView web = phone.find("webview");
		return phone.text("title") + ":" + shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void usageHelp() {
		// Example: help content X must give 使用帮助:X, which is the title followed by the server's
		// stored text, unchanged.
		assertEquals("使用帮助:" + Phone.server().state.texts.get("help").content, page("ll_help"));
	}

	@Test
	public void versionIntroduction() {
		assertEquals("版本介绍:" + Phone.server().state.texts.get("version").content, page("ll_introduction"));
	}

	/** Opened directly, nothing opens them. */
	@Test
	public void aboutCompanyAndAfterSaleTerms() {
		phone = Phone.open(AboutCompany.class);
		assertEquals("关于公司", phone.text("title"));
		assertEquals("品牌介绍详细内容", phone.text("about_brand_detail"));
		assertEquals("公司介绍详细内容", phone.text("about_company_detail"));
		// The first phone is closed before the field is reused, because @After only closes the one
		// left in the field.
		phone.close();
		phone = Phone.open(AfterSaleService.class);
		assertEquals("售后服务", phone.text("title"));
		assertEquals("售后服务条款的详细内容", phone.text("after_sale_service_detail"));
	}

	private void service() {
		// Same pattern as settings(): it overwrites the field and fails at once if the service row
		// opens another screen.
		phone = Phone.open(PersonalCenter.class).click("ll_sale_service");
		assertTrue(phone.top() instanceof ServiceMain);
	}

	/** Visitor login, both workgroups shown offline, a tap opens the (offline) chat. */
	@Test
	public void customerServiceShowsWorkgroupsOffline() {
		service();
		// The expected strings show that texts() joins the screen's texts with " | ", so the order
		// of the rows is checked as well: pre-sales, after-sales, robot, clear.
		String texts = phone.texts();
		assertTrue(texts, texts.contains("在线客服-售前(离线) | 在线客服-售后(离线) | 在线机器人 | 清空聊天记录"));
		// List positions count from 0 in that order, so 1 is the after-sales row; with no agent
		// online, the tap ends in the offline toast.
		phone.item("list_problem", 1);
		assertEquals("在线客服-售后：客服不在线", phone.toast());
	}

	@Test
	public void robotChat() {
		service();
		// Position 2 is the robot row, and it answers offline the same way as the human
		// workgroups.
		phone.item("list_problem", 2);
		assertEquals("机器人客服：客服不在线", phone.toast());
	}

	/** The records of each workgroup the screen chats with are cleared. */
	@Test
	public void clearChatHistory() {
		service();
		// Position 3 clears the records; only the KFLog entries show which workgroups were
		// cleared.
		phone.item("list_problem", 3);
		assertEquals("聊天记录清除成功", phone.toast());
		String log = ShadowLog.getLogsForTag("KFLog").toString();
		// All three workgroup names, as they stand, must follow clearMessageRecords somewhere in
		// the log.
		for (String workgroup : new String[] { "stly01", "stly02", "reboot" })
			assertTrue(log, log.contains("clearMessageRecords " + workgroup));
	}

	/** My grade from the login, every grade the server has. */
	@Test
	public void vipPrivileges() {
		// This account's grade on the server decides the header, here 中级会员 with 9.8折. Note the two
		// spaces before 享受.
		personal("13800000000");
		phone.click("txt_level");
		assertTrue(phone.top() instanceof VIPPrivilege);
		assertEquals("我的等级:中级会员  享受9.8折", phone.text("txt_user_vip"));
		String texts = phone.texts();
		// Each grade shows its name, discount and threshold in that order; the two lowest grades
		// and the top one with the closing note are checked.
		assertTrue(texts, texts.contains("低级会员 | 9.9折 | 累计消费满0元 | 中级会员 | 9.8折 | 累计消费满5000元"));
		assertTrue(texts, texts.contains("金牌会员 | 8.0折 | 累计消费满1000000元 | 以上权益无叠加效应"));
	}

	/** Home (splash run to its end) › Personal, logged in */
	private void personal(String user) {
		// The login is stored first so that the home screen opens with it.
		Phone.login(user, "123456");
		phone = Phone.home().click("ll_personal");
	}

	private State.Account account() {
		// A fresh account on the shared server state; the tests below expect it to start with no
		// recharges and its balance as they set it.
		return Phone.server().state.newAccount("1360");
	}

	/** The balance, a wrong amount refused, an alipay recharge left unpaid. */
	@Test
	public void myAccountBalanceAndUnpaidRecharge() {
		State.Account a = account();
		personal(a.phone);
		a.amount = 12.5; // credited after the login (a refund): MyAccount asks the server
		phone.click("ll_my_account");
		assertTrue(phone.top() instanceof MyAccount);
		// 12.5 is shown with two decimals: 12.50.
		assertEquals("12.50", phone.text("txt_account_money"));
		// An amount of 0 is refused before any recharge exists, which is why the list later holds
		// only the 50 one.
		phone.type("edt_money", "0").click("btn");
		assertEquals("请输入正确的充值金额", phone.toast());
		// waitMs gives the payment time to answer. The PayTask stub answers 6001 unless told
		// otherwise, so the app reports the recharge as unfinished.
		phone.type("edt_money", "50").click("btn").waitMs(200);
		assertEquals("充值未完成", phone.toast());
		// The server keeps the order as a single unpaid alipay recharge of 50, and the shown
		// balance stays 12.50.
		assertEquals(1, a.recharges.size());
		// A delta of 0 requires exactly 50.0.
		assertEquals(50, a.recharges.get(0).amount, 0);
		assertEquals("alipay", a.recharges.get(0).payment);
		assertFalse(a.recharges.get(0).paid);
		assertEquals("12.50", phone.text("txt_account_money"));
	}

	private static void scrollTo(ListView list, int position) {
		// setSelection only requests the row; idling the main looper for 50 ms lets the list lay
		// out, so the footer below it is attached and can be found.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** MyAccount › 充值记录 shows 15 records, "查看更多" loads the rest. */
	@Test
	public void rechargeRecordsLoadMore() {
		State.Account a = account();
		// Seventeen recharges, two more than a page of 15. Recharge i has amount i and a time
		// whose day grows with i, so i=17 is the newest.
		for (int i = 1; i <= 17; i++) {
			State.Recharge r = new State.Recharge();
			// Ids are drawn from the state's shared sequence, so each is new beyond every id
			// handed out before.
			r.id = ++Phone.server().state.seq;
			r.amount = i;
			r.time = "2017-04-" + (10 + i) + " 10:00:00";
			a.recharges.add(r);
		}
		personal(a.phone);
		phone.click("ll_my_account").click("txt_record");
		assertTrue(phone.top() instanceof ReChargeRecord);
		ListView list = phone.find("list_record");
		// The adapter counts a header and a footer besides the records, hence minus 2. Example: 15
		// loaded records make getCount() 17.
		assertEquals(15, list.getAdapter().getCount() - 2);
		// The list is newest first: the i=17 row, at ¥17.00, is on the first page.
		assertTrue(phone.texts(), phone.texts().contains("2017-04-27 10:00:00 | ¥17.00"));
		scrollTo(list, 15); // the last row, the footer below it shows "查看更多"
		assertEquals("查看更多", phone.text("xlistview_footer_hint_textview"));
		((View) phone.find("xlistview_footer_content").getParent()).performClick();
		phone.settle();
		// All 17 are loaded now: a count of 19, less the two wrappers.
		assertEquals(17, list.getAdapter().getCount() - 2);
		scrollTo(list, 17);
		// The oldest recharge, i=1 at ¥1.00, ends the list.
		assertTrue(phone.texts(), phone.texts().endsWith("2017-04-11 10:00:00 | ¥1.00"));
		// With nothing left to load, the footer content is gone from the view tree.
		assertTrue(phone.find("xlistview_footer_content") == null);
	}
}
