/*
 * Stand-in: the "member" controller of the shop server replacement (profile, delivery addresses, balance).
 * Written from the app's calls, not the shop's own server.
 */
package server;

import java.util.ArrayList;
import java.util.List;

import server.Api.Fail;
import server.Api.Json;
import server.Api.Req;
import server.State.Account;
import server.State.Address;

class MemberApi {
	static final String[] PROFILE = { "RealName", "Sex", "IdCard", "Birthday", "Age", "Income", "Address", "Height",
			"Weight", "Waist", "Shoes", "Position", "jacketsize", "pantssize", "RegionId" };

	static void register(ShopServer s) {
		s.on("member", "info", MemberApi::info);
		s.on("member", "edit", MemberApi::edit);
		s.on("member", "useraddresslist", MemberApi::addresses, "content");
		s.on("member", "adduseraddress", r -> saveAddress(r, false));
		s.on("member", "edituseraddress", r -> saveAddress(r, true));
		s.on("member", "deleteuseraddress", MemberApi::deleteAddress);
		s.on("member", "setdefaultaddress", MemberApi::setDefault);
		s.on("member", "myaccount", r -> Json.ok("获取成功").with("content", Api.money(r.need().amount)));
	}

	/** takes the profile fields the request carries; the profile is then complete */
	static void saveProfile(Req r, Account a) {
		for (String k : PROFILE) {
			if (r.has(k)) {
				a.profile.put(k, r.param(k).trim());
			}
		}
		String name = a.profile.getOrDefault("RealName", "");
		a.name = name.isEmpty() ? (a.name != null ? a.name : a.phone) : name;
		a.completed = true;
	}

	static Json info(Req r) {
		Account a = r.need();
		String sex = a.profile.getOrDefault("Sex", "");
		sex = sex.equals("1") ? "男" : sex.equals("2") || sex.equals("0") ? "女" : sex;
		int income;
		try {
			income = Math.max(0, Math.min(4, Integer.parseInt(a.profile.getOrDefault("Income", "1")) - 1));
		} catch (NumberFormatException e) {
			income = 0;
		}
		Json c = Json.of("id", a.id, "realName", prof(a, "RealName"), "age", prof(a, "Age"), "sex", sex, "address",
				prof(a, "Address"), "idCard", prof(a, "IdCard"), "birthday", prof(a, "Birthday"), "height",
				prof(a, "Height"), "weight", prof(a, "Weight"), "waist", prof(a, "Waist"), "jacketsize",
				prof(a, "jacketsize"), "pantssize", prof(a, "pantssize"), "shoes", prof(a, "Shoes"), "income",
				String.valueOf(income), "position", prof(a, "Position"));
		return Json.ok("获取成功").with("content", c);
	}

	private static String prof(Account a, String k) {
		return a.profile.getOrDefault(k, "");
	}

	/** authorised by the token, or (token lost after a password reset) by phone and password */
	static Json edit(Req r) {
		Account a = r.user();
		if (a == null) {
			a = r.state.byPhone(r.param("Phone"));
			if (a == null || !a.password.equals(r.param("Password"))) {
				return Json.fail("请先登录");
			}
		}
		saveProfile(r, a);
		return Json.ok("保存成功").with("Token", r.state.token(a));
	}

	static Json addresses(Req r) {
		Account a = r.need();
		List<Json> list = new ArrayList<>();
		for (Address ad : a.addresses) {
			String[] reg = r.state.region(ad.regionId);
			reg = reg != null ? reg : new String[] { "", "", "" };
			list.add(Json.of("id", ad.id, "uid", a.id, "consignee", ad.consignee, "province", reg[0], "city", reg[1],
					"area", reg[2], "address", ad.address, "isdefault", ad.isdefault, "zipcode", ad.zipcode, "mobile",
					ad.mobile, "email", ad.email));
		}
		return Json.ok("获取成功").with("Token", a.token).with("content", list);
	}

	static Address address(Account a, int id) {
		for (Address ad : a.addresses) {
			if (ad.id == id) {
				return ad;
			}
		}
		throw new Fail("收货地址不存在");
	}

	static Address defaultAddress(Account a) {
		for (Address ad : a.addresses) {
			if (ad.isdefault == 1) {
				return ad;
			}
		}
		return null;
	}

	static Json saveAddress(Req r, boolean edit) {
		Account a = r.need();
		Address ad = edit ? address(a, r.intParam("AddressId")) : new Address();
		if (r.state.region(r.param("RegionId")) == null) {
			return Json.fail("请选择所在地区");
		}
		if (r.param("Consignee").trim().isEmpty() || r.param("Address").trim().isEmpty()
				|| !r.param("Mobile").trim().matches("1\\d{10}")) {
			return Json.fail("请填写收货人、手机号码和详细地址");
		}
		ad.regionId = r.param("RegionId");
		ad.consignee = r.param("Consignee").trim();
		ad.mobile = r.param("Mobile").trim();
		ad.zipcode = r.param("ZipCode").trim();
		ad.address = r.param("Address").trim();
		ad.email = r.param("Email").trim();
		if (!edit) {
			ad.id = ++r.state.seq;
			ad.isdefault = a.addresses.isEmpty() ? 1 : 0;
			a.addresses.add(ad);
		}
		return Json.ok(edit ? "修改成功" : "添加成功").with("Token", a.token);
	}

	static Json deleteAddress(Req r) {
		Account a = r.need();
		Address ad = address(a, r.intParam("AddressId"));
		a.addresses.remove(ad);
		if (ad.isdefault == 1 && !a.addresses.isEmpty()) {
			a.addresses.get(0).isdefault = 1;
		}
		return Json.ok("删除成功").with("Token", a.token);
	}

	static Json setDefault(Req r) {
		Account a = r.need();
		Address ad = address(a, r.intParam("AddressId"));
		for (Address x : a.addresses) {
			x.isdefault = x == ad ? 1 : 0;
		}
		return Json.ok("设置成功").with("Token", a.token);
	}
}
