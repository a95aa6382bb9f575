/*
 * Drives the account screens end to end against the in-process server: log in, registration,
 * forgotten and changed passwords, a changed phone number, and log out. Each test makes its own
 * account or number directly in the server's State, holding the State's lock. It then walks the
 * app through Phone and checks three things: the toasts, the screen on top, and what ended up in
 * the server account and in AppPreference. Accounts made by account() take the password 123456,
 * which the login helpers type.
 */
package com.cysazo.stly.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cysazo.stly.Phone;
import com.cysazo.stly.common.AppPreference;
import com.cysazo.stly.ui.login.ForgetPassword;
import com.cysazo.stly.ui.login.LoginActivity;
import com.cysazo.stly.ui.login.PersonalInfoRegister;
import com.cysazo.stly.ui.login.RegisterActivity;
import com.cysazo.stly.ui.personal.ChangePassword;
import com.cysazo.stly.ui.personal.ChangePasswordNext;
import com.cysazo.stly.ui.personal.ChangePhone;
import com.cysazo.stly.ui.personal.ChangePhoneNext;
import com.cysazo.stly.ui.personal.PersonalCenter;
import com.cysazo.stly.ui.personal.UserInfo;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** Log in, register, forgotten and changed passwords, a changed phone number, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Used to read the stored login from AppPreference after each flow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by whichever helper opened the screens, so close() can shut that same phone after the
	 * test.
	 */
	private Phone phone;

	@After
	public void close() {
		// A test that fails before opening a phone leaves this null, so close() is skipped.
		if (phone != null)
			phone.close();
	}

	/** A phone number no account has. */
	private static String newNumber() {
		// The sequence lives in the shared State, so every call yields a fresh eleven-digit 1375
		// number. That number cannot clash with one issued before from the same counter.
		State s = Phone.server().state;
		synchronized (s) {
			return String.format("1375%07d", ++s.seq);
		}
	}

	/** A new account of its own, password 123456, with `units` pieces in its cart. */
	private static State.Account account(int units) {
		State s = Phone.server().state;
		synchronized (s) {
			// The account comes from the server's own factory, so its phone, password, token and
			// user code are whatever State assigns.
			State.Account a = s.newAccount("1375");
			// With units of 0 the cart stays empty. Otherwise one row uses the first goods' first
			// colour and size, and its id comes from the same sequence as the numbers.
			if (units > 0) {
				State.Goods g = s.goods.get(0);
				State.CartRow row = new State.CartRow();
				row.id = ++s.seq;
				row.goods = g.id;
				row.colorCode = g.colors.get(0).code;
				row.sizeCode = g.sizes.get(0).code;
				row.quantity = units;
				a.cart.add(row);
			}
			return a;
		}
	}

	/** Home › the Personal tab › its header, logged out: the login screen. */
	private Phone loginScreen() {
		// The Personal tab's header opens the login screen only while no one is logged in, which
		// the assertion pins down.
		phone = Phone.home().click("ll_personal").click("fl_user_info");
		assertTrue(phone.top() instanceof LoginActivity);
		return phone;
	}

	/** Logged in through the login screen, then the Personal tab's header: UserInfo. */
	private Phone userInfo(State.Account a) {
		// After a good login, the app returns to PersonalCenter, so the header must be clicked
		// again to reach UserInfo.
		loginScreen().type("edt_user_name", a.phone).type("edt_user_pwd", a.password).click("txt_login");
		phone.click("fl_user_info");
		assertTrue(phone.top() instanceof UserInfo);
		return phone;
	}

	private String code(String number) {
		// Reads the last code the server issued for that number, so a test can type a wrong code
		// on purpose.
		return Phone.server().lastCode(number);
	}

	@Test
	public void logInChecksTheFieldsRefusesAWrongPasswordAndStoresTheLogin() {
		State.Account a = account(3);
		// With both fields empty, both the empty-password and the empty-username toasts must have
		// been shown.
		loginScreen().click("txt_login");
		assertTrue(ShadowToast.showedToast("密码不能为空") && ShadowToast.showedToast("用户名不能为空"));
		// A wrong password must leave the login screen on top and show the server's error text.
		phone.type("edt_user_name", a.phone).type("edt_user_pwd", "654321").click("txt_login");
		assertEquals("用户名或密码错误", phone.toast());
		assertTrue(phone.top() instanceof LoginActivity);

		phone.type("edt_user_pwd", "123456").click("txt_login");
		assertEquals("登录成功", phone.toast());
		assertTrue(phone.current() instanceof PersonalCenter);
		// A successful login stores the server's token and the typed phone number in
		// AppPreference.
		assertEquals(a.token, AppPreference.getUserToken(app));
		assertEquals(a.phone, AppPreference.getUserPhone(app));
		assertEquals("会员号:" + a.userCode, phone.text("txt_user_no"));
		// The cart badge shows the 3 units put into the account's cart by account(3).
		assertEquals("3", phone.text("txt_shop_count"));
	}

	@Test
	public void registerWithSmsCodeAndRegionThenPersonalDetails() {
		String number = newNumber();
		loginScreen().click("txt_register");
		assertTrue(phone.top() instanceof RegisterActivity);
		// Clicking with an empty number shows both the empty-number toast and the invalid-number
		// toast.
		phone.click("btn_get_msg");
		assertTrue(ShadowToast.showedToast("手机号码不能为空") && ShadowToast.showedToast("请输入正确的手机号码"));
		// Picking item 1 in each area list gives 浙江省, then 宁波市, then 江北区, and the registration
		// stores region id 330205.
		phone.click("txt_province").item("listview", 1).click("txt_city").item("listview", 1);
		phone.click("txt_country").item("listview", 1);
		assertEquals("浙江省 | 宁波市 | 江北区", phone.text("txt_province") + " | " + phone.text("txt_city") + " | "
				+ phone.text("txt_country"));
		phone.type("edt_register_name", number).type("edt_register_pwd", "abc123").click("btn_get_msg");
		// Once a code is sent, the button's text becomes a countdown ending in 秒重新获取, so its full
		// text is the failure message.
		assertTrue(phone.text("btn_get_msg"), phone.text("btn_get_msg").endsWith("秒重新获取"));
		// Prefixing "x" makes the real code wrong, so the server refuses registration.
		phone.type("edt_register_code", "x" + code(number)).click("btn_register");
		assertEquals("验证码错误", phone.toast());
		phone.sms("edt_register_code", number).click("btn_register");
		assertTrue(phone.top() instanceof PersonalInfoRegister);

		phone.click("btn_save");
		assertEquals("姓名不能为空", phone.toast());
		// A 17-digit id number is refused as 身份证号错误.
		phone.type("edt_name", "李四").type("edt_identify", "33020319900512002").click("btn_save");
		assertEquals("身份证号错误", phone.toast());
		// An 18-digit number is accepted, and txt_year is filled from its digits 19900512 as
		// 1990年05月12日, with no save needed.
		phone.type("edt_identify", "330203199005120021");
		assertEquals("1990年05月12日", phone.text("txt_year"));
		phone.type("edt_age", "26").type("edt_address", "中山东路1号").type("edt_height", "165")
				.type("edt_weight", "50").type("edt_waistline", "26").click("rbt_weman");
		// Item 2 of the job and income lists end up on the server as 上班族 and "3".
		phone.click("txt_pro").item("listview", 2).click("txt_income").item("listview", 2).click("btn_save");
		assertEquals("注册成功", phone.toast());

		State.Account a = Phone.server().state.byPhone(number);
		assertEquals("abc123", a.password);
		// Name, sex label, birthday, job, income, waist and region id are all read back from the
		// server profile in one joined string.
		assertEquals("李四 女 1990-05-12 上班族 3 26 330205",
				String.join(" ", a.name, a.profile.get("Sex"), a.profile.get("Birthday"), a.profile.get("Position"),
						a.profile.get("Income"), a.profile.get("Waist"), a.profile.get("RegionId")));
		assertTrue(phone.current() instanceof PersonalCenter);
		assertTrue(AppPreference.getIsLogin(app));
		assertEquals(a.token, AppPreference.getUserToken(app));
		assertEquals("李四", phone.text("txt_user_name"));
	}

	@Test
	public void registerWithTheSexLeftAloneSendsItAsALabel() {
		String number = newNumber();
		loginScreen().click("txt_register").click("txt_province").item("listview", 1).click("txt_city").item("listview", 1);
		phone.click("txt_country").item("listview", 1).type("edt_register_name", number).type("edt_register_pwd", "abc123");
		phone.click("btn_get_msg").sms("edt_register_code", number).click("btn_register");
		phone.type("edt_name", "王五").type("edt_identify", "330203199005120011").type("edt_age", "26")
				.type("edt_address", "中山东路1号").type("edt_height", "175").type("edt_weight", "70")
				.type("edt_waistline", "30").click("btn_save");
		assertEquals("注册成功", phone.toast());
		// With the sex radio buttons never touched, the profile still holds the label 男.
		assertEquals("男", Phone.server().state.byPhone(number).profile.get("Sex"));
	}

	@Test
	public void recoverAForgottenPasswordWithAnSmsCodeThenLogInWithIt() {
		State.Account a = account(0);
		loginScreen().click("txt_forget_pwd");
		assertTrue(phone.top() instanceof ForgetPassword);
		// Clicking next after requesting a code but leaving the field empty must show the
		// empty-code toast.
		phone.type("edt_user_phone", a.phone).click("btn_get_code").click("btn_next");
		assertEquals("验证码不能为空", phone.toast());
		phone.sms("edt_code", a.phone).click("btn_next");
		assertTrue(phone.top() instanceof com.cysazo.stly.ui.login.ForgetPasswordNext);

		// Mismatched new and confirm passwords are refused before the server is asked.
		phone.type("edt_pwd", "new123").type("edt_confirm_pwd", "new124").click("btn_confirm");
		assertEquals("两次输入的密码不一致", phone.toast());
		phone.type("edt_confirm_pwd", "new123").click("btn_confirm");
		// The account object is the server's own, so its password field shows the change directly.
		assertEquals("new123", a.password);
		assertTrue(ShadowToast.showedToast("密码找回成功"));
		// the login screen closes and the Personal tab logs in again with the new password
		assertTrue(phone.current() instanceof PersonalCenter);
		// The token does not change with a password reset, so the stored token still equals the
		// account's.
		assertEquals(a.token, AppPreference.getUserToken(app));
		assertEquals("会员号:" + a.userCode, phone.text("txt_user_no"));
	}

	@Test
	public void changeThePasswordWithAnSmsCode() {
		State.Account a = account(0);
		userInfo(a).click("ll_account_safe").click("ll_change_pwd");
		assertTrue(phone.top() instanceof ChangePassword);
		// The change-password form is filled with the logged-in phone number.
		assertEquals(a.phone, phone.text("edt_user_phone"));
		phone.click("btn_get_code").sms("edt_code", a.phone).click("btn_next");
		assertTrue(phone.top() instanceof ChangePasswordNext);
		phone.click("btn_confirm");
		assertEquals("密码不能为空", phone.toast());
		phone.type("edt_new_pwd", "pw7777").type("edt_confirm_pwd", "pw7777").click("btn_confirm");
		assertEquals("密码修改成功", phone.toast());
		assertEquals("pw7777", a.password);
		assertTrue(phone.current() instanceof PersonalCenter);
		// A password change logs the user out, leaving IsLogin false and the token empty, so the
		// new password must then work at the login screen.
		assertFalse(AppPreference.getIsLogin(app));
		assertEquals("", AppPreference.getUserToken(app));

		phone.click("fl_user_info").type("edt_user_name", a.phone).type("edt_user_pwd", "pw7777").click("txt_login");
		assertEquals("登录成功", phone.toast());
	}

	@Test
	public void changeThePhoneNumberThenLogInWithTheNewOne() {
		State.Account a = account(0);
		String old = a.phone, number = newNumber();
		userInfo(a).click("ll_account_safe").click("ll_change_phone");
		assertTrue(phone.top() instanceof ChangePhone);
		assertEquals(old, phone.text("edt_user_phone"));
		// On the change-phone screen, edt_code takes the account password: an empty entry gives
		// the empty-password toast, 111111 is refused, and 123456 passes.
		phone.click("btn_next");
		assertEquals("密码不能为空", phone.toast());
		phone.type("edt_code", "111111").click("btn_next");
		assertEquals("用户名或密码错误", phone.toast());
		phone.type("edt_code", "123456").click("btn_next");
		assertTrue(phone.top() instanceof ChangePhoneNext);

		// 13900000000 must already belong to an account in the server State, or this toast would
		// not appear.
		phone.type("edt_user_phone", "13900000000").click("btn_get_code");
		assertEquals("该手机号已注册", phone.toast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60)); // its countdown ends
		phone.type("edt_user_phone", number).click("btn_get_code").sms("edt_code", number).click("btn_next");
		assertEquals("手机号码修改成功", phone.toast());
		// The old number stops working for login, and the new number works with the unchanged
		// password.
		assertEquals(number, a.phone);
		assertTrue(phone.current() instanceof PersonalCenter);
		assertFalse(AppPreference.getIsLogin(app));

		phone.click("fl_user_info").type("edt_user_name", old).type("edt_user_pwd", "123456").click("txt_login");
		assertEquals("用户名或密码错误", phone.toast());
		phone.type("edt_user_name", number).click("txt_login");
		assertEquals("登录成功", phone.toast());
	}

	@Test
	public void logOutClearsTheStoredUserAndTheBadge() {
		State.Account a = account(2);
		loginScreen().type("edt_user_name", a.phone).type("edt_user_pwd", "123456").click("txt_login");
		// The badge shows the 2 units put into the cart by account(2).
		assertEquals("2", phone.text("txt_shop_count"));
		phone.click("fl_user_info").click("exit_login");
		assertTrue(phone.current() instanceof PersonalCenter);
		assertFalse(AppPreference.getIsLogin(app));
		// Concatenating the three strings gives "" only if each one is empty; a null would add the
		// text null.
		assertEquals("", AppPreference.getUserToken(app) + AppPreference.getUserPhone(app) + AppPreference.getUserPwd(app));
		assertEquals("请登录", phone.text("txt_user_name"));
		assertEquals("0", phone.text("txt_shop_count"));
	}

	@Test
	public void personalForgetPasswordNextOpenedDirectlyChecksItsForm() {
		// This ForgetPasswordNext is the one in the personal package, opened with no extras, so
		// only its local form checks run.
		phone = Phone.open(new Intent(app, com.cysazo.stly.ui.personal.ForgetPasswordNext.class));
		phone.click("btn_confirm");
		assertEquals("密码不能为空", phone.toast());
		phone.type("edt_pwd", "abc").type("edt_confirm_pwd", "abd").click("btn_confirm");
		assertEquals("两次输入的密码不一致", phone.toast());
		phone.click("title_right_layout");
		// title_right_layout finishes the screen, leaving no activity on top.
		assertTrue(phone.top() == null);
	}
}
