/*
 * Walks the personal-centre screens through Phone: logging in from the Personal tab, viewing and
 * completing the profile, the daily sign-in, the points history and rules, the messages and the
 * logged-out prompts. Tests that need a clean account make one with account. Its completed flag
 * decides whether the profile entry opens the editor or the read-only view. personal then logs in
 * through the real login screen. The static helpers rows, pages and texts flatten lists and view
 * trees into strings, so whole rows can be compared or matched with regular expressions. Server
 * state is read or changed only while holding its monitor.
 */
package com.cysazo.stly.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cysazo.stly.Phone;
import com.cysazo.stly.R;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.ui.personal.MessageActivity;
import com.cysazo.stly.ui.personal.MessageDetialActivity;
import com.cysazo.stly.ui.personal.MyIntegration;
import com.cysazo.stly.ui.personal.PersonalCenter;
import com.cysazo.stly.ui.personal.PersonalInfo;
import com.cysazo.stly.ui.personal.PersonalInfoEdit;
import com.cysazo.stly.ui.personal.UserInfo;
import com.cysazo.stly.ui.personal.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;

/** Personal information, sign-in, points and messages. */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {
	/**
	 * Closed after each test; the logged-out test also closes it itself before opening a second
	 * screen.
	 */
	private Phone phone;

	@After
	public void close() {
		if (phone != null)
			phone.close();
	}

	/** A new account of its own. */
	private static State.Account account(boolean completed) {
		State s = Phone.server().state;
		synchronized (s) {
			// Each call yields a fresh account, so sign-in and points tests start from no points
			// and an empty log.
			State.Account a = s.newAccount("1369");
			// With false, the profile entry opens PersonalInfoEdit until a profile is saved; with
			// true it opens PersonalInfo.
			a.completed = completed;
			return a;
		}
	}

	/** Home › the Personal tab › its header › the login screen: logged in, back on the Personal tab. */
	private Phone personal(String user) {
		// Tapping the header while logged out opens the login screen, which returns to the
		// Personal tab after a successful login.
		phone = Phone.home().click("ll_personal").click("fl_user_info");
		phone.type("edt_user_name", user).type("edt_user_pwd", "123456").click("txt_login");
		// The message carries the screen, toast and texts, so a failed login shows why.
		assertTrue(phone.current() + " " + phone.toast() + " " + phone.texts(), phone.current() instanceof PersonalCenter);
		return phone;
	}

	/** The texts of a list's rows, one string a row. */
	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		// Gives an empty string when the list has no adapter yet. Each row is built fresh with
		// getView, so rows scrolled out of view are included too.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(i > 0 ? "; " : "").append(texts(row));
		}
		return sb.toString();
	}

	/** The rows of each page of a pager of lists, each page in brackets. */
	private static String pages(ViewGroup pager) {
		String all = "";
		for (int i = 0; i < pager.getChildCount(); i++)
			all += "[" + rows((ListView) pager.getChildAt(i)) + "]";
		return all;
	}

	private static String texts(View v) {
		// A TextView yields its text. Any other view yields its children's texts, depth first and
		// joined by spaces, and a leaf that is neither gives an empty string.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			sb.append(sb.length() > 0 ? " " : "").append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString().trim();
	}

	@Test
	public void personalInfoShowsTheServersProfile() {
		// 13800000000 logs in to a completed profile, so the header opens UserInfo and the entry
		// opens the read-only PersonalInfo.
		personal("13800000000").click("fl_user_info");
		assertTrue(phone.top() instanceof UserInfo);
		phone.click("ll_user_info");
		assertTrue(phone.top() instanceof PersonalInfo);
		assertEquals("张三", phone.text("txt_name"));
		// The id number comes back masked, keeping only its first four and last four characters.
		assertEquals("4401**********1234", phone.text("txt_identify"));
		assertEquals("175 CM", phone.text("txt_height"));
		assertEquals("70 Kg", phone.text("txt_weight"));
		assertEquals("6k-8k", phone.text("txt_income"));
		assertEquals("1990-01-01", phone.text("txt_birthday"));
	}

	@Test
	public void completeThenEditPersonalInfo() {
		State.Account a = account(false);
		personal(a.phone).click("fl_user_info").click("ll_user_info");
		assertTrue(phone.top() instanceof PersonalInfoEdit);
		phone.click("btn_save");
		// Saving the empty form stops at the name check.
		assertEquals("姓名不能为空", phone.toast());
		// This id has only 17 characters, so the next save stops at the id check.
		phone.type("edt_name", "王五").type("edt_identify", "33010619920506123").type("edt_age", "25")
				.type("edt_address", "西湖路5号").type("edt_height", "168").type("edt_weight", "55").type("edt_waistline", "62");
		phone.click("txt_pro").item("listview", 2).click("btn_save");
		assertEquals("身份证号码错误", phone.toast());
		// With an 18th character the id is accepted. Income picker item 3 is saved as 4 and shown
		// as 8k-10k.
		phone.type("edt_identify", "33010619920506123X").click("txt_income").item("listview", 3).click("rbt_weman");
		phone.click("btn_save");
		assertTrue(phone.top() instanceof UserInfo);
		synchronized (Phone.server().state) {
			assertTrue(a.completed);
			assertEquals("王五", a.profile.get("RealName"));
			assertEquals("女", a.profile.get("Sex"));
			assertEquals("4", a.profile.get("Income"));
			// No birthday is typed; the saved one matches characters 7 to 14 of the id, 19920506.
			assertEquals("1992-05-06", a.profile.get("Birthday"));
			assertEquals("上班族", a.profile.get("Position"));
			assertEquals("62", a.profile.get("Waist"));
		}
		// now complete: the same entry shows the information, whose edit icon edits it
		phone.click("ll_user_info");
		assertTrue(phone.top() instanceof PersonalInfo);
		assertEquals("3301**********123X", phone.text("txt_identify"));
		assertEquals("1992-05-06", phone.text("txt_birthday"));
		assertEquals("8k-10k", phone.text("txt_income"));
		phone.click("title_right_layout");
		assertTrue(phone.top() instanceof PersonalInfoEdit);
		assertEquals("王五", phone.text("edt_name"));
		// The editor's fields come filled in, so changing only the address keeps the income and
		// sex already saved.
		phone.type("edt_address", "西湖路6号").click("btn_save");
		assertTrue(phone.top() instanceof PersonalInfo);
		assertEquals("西湖路6号", phone.text("txt_address"));
		assertEquals("8k-10k", phone.text("txt_income"));
		assertEquals("女", phone.text("txt_sex"));
	}

	@Test
	public void signInOncePerDayForPoints() {
		State.Account a = account(true);
		personal(a.phone);
		assertEquals("签到", phone.text("txt_sign"));
		phone.click("txt_sign");
		assertEquals("签到成功", phone.toast());
		assertEquals("已签到", phone.text("txt_sign"));
		synchronized (Phone.server().state) {
			// One sign-in adds signPoints to a fresh account and logs it as 每日签到.
			assertEquals(Phone.server().state.signPoints, a.points);
			assertEquals("每日签到", a.pointLog.get(0).remark);
		}
		// A second tap the same day is refused and adds no log entry.
		phone.click("txt_sign");
		assertEquals("今日已签到", phone.toast());
		synchronized (Phone.server().state) {
			assertEquals(1, a.pointLog.size());
		}
	}

	@Test
	public void pointsTotalAndHistoryInThreeTabs() {
		State.Account a = account(true);
		synchronized (Phone.server().state) {
			// A deduction of 4 made before the sign-in; with the sign-in's 10 the total shown is
			// 10 − 4 = 6.
			Phone.server().state.addPoints(a, -4, "订单抵扣", 2);
		}
		personal(a.phone).click("txt_sign");
		phone.click("ll_my_integra");
		assertTrue(phone.top() instanceof MyIntegration);
		assertEquals("6", phone.text("txt_my_integra"));
		ViewGroup pager = phone.find("pager_integration");
		// The two words between remark and amount are matched loosely. The first page lists the
		// newer sign-in before the deduction, and the second page starts empty.
		assertTrue(pages(pager), pages(pager).matches("\\[每日签到 \\S+ \\S+ \\+10; 订单抵扣 \\S+ \\S+ -4\\]\\[\\]"));
		phone.click("ll_income");
		// ll_income and ll_out filter to gains and to deductions. Which page holds them isn't
		// fixed, hence the surrounding .*.
		assertTrue(pages(pager), pages(pager).matches(".*\\[每日签到 \\S+ \\S+ \\+10\\].*"));
		phone.click("ll_out");
		assertTrue(pages(pager), pages(pager).matches(".*\\[订单抵扣 \\S+ \\S+ -4\\].*"));
	}

	@Test
	public void pointsRulesPage() {
		phone = Phone.open(MyIntegration.class).click("title_right_layout");
		assertTrue(phone.top() instanceof WebViewActivity);
		assertEquals("积分规则", phone.text("title"));
		// The rules are the server's text keyed pointsize, loaded as HTML through
		// loadDataWithBaseURL, whose last data the shadow records.
		WebView web = phone.find("webview");
		synchronized (Phone.server().state) {
			assertEquals(Phone.server().state.texts.get("pointsize").content,
					shadowOf(web).getLastLoadDataWithBaseURL().data);
		}
	}

	@Test
	public void messagesLoadMoreOpenOneAndClearTheDot() {
		State s = Phone.server().state;
		synchronized (s) {
			// Tops the message list up to at least 16, one more than a page of 15, so a second
			// page exists. total exceeds 16 if more messages were already there.
			while (s.messages.size() < 16)
				s.addMessage("新品通知" + s.messages.size(), "本周新品上架", "<p>新品详情</p>");
		}
		phone = Phone.home().click("ll_personal");
		Activity center = phone.current();
		assertTrue(center instanceof PersonalCenter);
		// The dot on the Personal tab shows while there are unread messages, and opening the list
		// hides it.
		assertEquals(View.VISIBLE, center.findViewById(R.id.img_red_point).getVisibility());
		phone.click("ll_my_message");
		assertTrue(phone.top() instanceof MessageActivity);
		assertEquals(View.GONE, center.findViewById(R.id.img_red_point).getVisibility());
		assertFalse(AppPreference.getIsRead(RuntimeEnvironment.getApplication()));
		ListView list = phone.find("list_msg");
		// The ListView wraps its rows with header and footer views; the wrapped adapter counts
		// messages only.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		int total;
		String newest;
		synchronized (s) {
			total = s.messages.size();
			newest = s.messages.get(total - 1).title;
		}
		assertEquals(15, rows.getCount());
		// Scrolls near the end so the footer is laid out and can be found and tapped.
		list.setSelection(list.getCount() - 2);
		phone.settle();
		((View) phone.find("xlistview_footer_content").getParent()).performClick();
		phone.settle();
		// The second load adds at most another 15, so 30 caps the count.
		assertEquals(Math.min(total, 30), rows.getCount());
		// With everything loaded, the footer content leaves the view tree.
		assertEquals(null, phone.find("xlistview_footer_content"));
		// The newest message comes first, unread, and its title is the row's first word.
		assertEquals(newest, texts(rows.getView(0, null, list)).split(" ")[0]);
		assertEquals(View.VISIBLE, rows.getView(0, null, list).findViewById(R.id.img_red_point).getVisibility());
		// Position 1, because position 0 of the ListView is its header.
		phone.item("list_msg", 1);
		assertTrue(phone.top() instanceof MessageDetialActivity);
		assertEquals(newest, phone.text("title"));
		phone.back();
		// Reading the message clears that row's dot once back in the list.
		assertEquals(View.GONE, rows.getView(0, null, list).findViewById(R.id.img_red_point).getVisibility());
	}

	@Test
	public void loggedOutSignInAndInfoAskForALogin() {
		// Opened logged out, so sign-in shows a reminder instead of signing in.
		phone = Phone.open(PersonalCenter.class).click("txt_sign");
		assertEquals("登录后签到获取积分", phone.text("txt_reminder_msg"));
		phone.close();
		phone = Phone.open(UserInfo.class).click("ll_user_info");
		assertEquals("登录后才能查看个人信息", phone.text("txt_reminder_msg"));
		phone.click("txt_now_login");
		// Compared by simple name, as the login activity's class isn't imported here.
		assertTrue(phone.top().getClass().getSimpleName(), phone.top().getClass().getSimpleName().equals("LoginActivity"));
	}
}
