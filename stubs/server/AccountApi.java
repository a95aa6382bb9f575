/*
 * Stand-in: the "account" controller of the shop server replacement (log in, SMS codes, register,
 * password and phone changes). Written from the app's calls, not the shop's own server.
 */
package server;

import server.Api.Fail;
import server.Api.Json;
import server.Api.Req;
import server.State.Account;

/**
 * Maps six account actions onto the shared State. getcode stores a code for a phone, and
 * verifycode consumes that code and marks the phone as verified. register and findpwd then require
 * that mark and clear it, while changemobile checks and consumes the code itself. Every phone
 * first passes phone(), which fails unless it is a 1 followed by ten digits.
 */
class AccountApi {
	static void register(ShopServer s) {
		s.on("account", "log", AccountApi::log);
		s.on("account", "getcode", AccountApi::getcode);
		s.on("account", "verifycode", AccountApi::verifycode);
		s.on("account", "register", AccountApi::register);
		s.on("account", "findpwd", AccountApi::findpwd);
		s.on("account", "changemobile", AccountApi::changemobile);
	}

	static Json log(Req r) {
		Account a = r.state.byPhone(r.param("Phone"));
		if (a == null || !a.password.equals(r.param("Password"))) {
			return Json.fail("用户名或密码错误");
		}
		return Json.ok("登录成功").with("Token", r.state.token(a)).with("isUserinfoCompleted", a.completed)
				.with("IsSign", State.today().equals(a.signedOn)).with("totalCount", r.state.cartUnits(a))
				.with("content", Json.of("name", a.name, "degree", r.state.grade(a).title, "headUrl", a.headUrl,
						"userCode", a.userCode, "amount", Api.money(a.amount), "discount", r.state.discountText(a)));
	}

	static String phone(Req r) {
		String phone = r.param("Phone").trim();
		if (!phone.matches("1\\d{10}")) {
			throw new Fail("请输入正确的手机号码");
		}
		return phone;
	}

	static Json getcode(Req r) {
		String phone = phone(r);
		boolean known = r.state.byPhone(phone) != null;
		if (r.param("Type").equals("reg") && known) {
			return Json.fail("该手机号已注册");
		}
		if (r.param("Type").equals("findpwd") && !known) {
			return Json.fail("该手机号未注册");
		}
		r.state.sendCode(phone);
		return Json.ok("验证码已发送").with("content", "");
	}

	static Json verifycode(Req r) {
		String phone = phone(r);
		String code = r.state.codes.get(phone);
		if (code == null || !code.equals(r.param("Code").trim())) {
			return Json.fail("验证码错误");
		}
		r.state.codes.remove(phone);
		if (!r.state.verified.contains(phone)) {
			r.state.verified.add(phone);
		}
		return Json.ok("验证成功");
	}

	static Json register(Req r) {
		String phone = phone(r);
		if (!r.state.verified.contains(phone)) {
			return Json.fail("请先验证手机号码");
		}
		if (r.state.byPhone(phone) != null) {
			return Json.fail("该手机号已注册");
		}
		if (r.param("Password").isEmpty()) {
			return Json.fail("密码不能为空");
		}
		Account a = new Account();
		a.id = ++r.state.seq;
		a.phone = phone;
		a.password = r.param("Password");
		a.userCode = String.format("ST%06d", a.id);
		MemberApi.saveProfile(r, a);
		r.state.accounts.add(a);
		r.state.verified.remove(phone);
		return Json.ok("注册成功").with("Token", r.state.token(a)).with("name", a.name)
				.with("degree", r.state.grade(a).title).with("headUrl", a.headUrl).with("userCode", a.userCode)
				.with("isUserinfoCompleted", a.completed);
	}

	static Json findpwd(Req r) {
		String phone = phone(r);
		Account a = r.state.byPhone(phone);
		if (a == null || !r.state.verified.contains(phone)) {
			return Json.fail("请先验证手机号码");
		}
		if (r.param("Password").isEmpty() || !r.param("Password").equals(r.param("ConfirmPassword"))) {
			return Json.fail("两次输入的密码不一致");
		}
		a.password = r.param("Password");
		r.state.verified.remove(phone);
		return Json.ok("密码修改成功").with("Token", r.state.token(a));
	}

	static Json changemobile(Req r) {
		Account a = r.need();
		String phone = phone(r);
		String code = r.state.codes.get(phone);
		if (code == null || !code.equals(r.param("Code").trim())) {
			return Json.fail("验证码错误");
		}
		if (r.state.byPhone(phone) != null) {
			return Json.fail("该手机号已注册");
		}
		r.state.codes.remove(phone);
		a.phone = phone;
		return Json.ok("手机号码修改成功").with("Token", a.token);
	}
}
