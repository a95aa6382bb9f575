/*
 * Stand-in: the "SystemContent", "region", "point", "sign", "version" and "recharge" controllers of the
 * shop server replacement (shops, guides, appointments, messages, texts, VIP grades, regions, points,
 * sign-in, version, balance). Written from the app's calls, not the shop's own server.
 */
package server;

import java.util.ArrayList;
import java.util.List;

import server.Api.Fail;
import server.Api.Json;
import server.Api.Req;
import server.State.Account;
import server.State.Appointment;
import server.State.City;
import server.State.Guide;
import server.State.Message;
import server.State.PointEntry;
import server.State.Province;
import server.State.Recharge;
import server.State.Shop;

/**
 * Serves shop, guide, appointment, message, text, region, point, sign-in, version and recharge
 * actions from State. Appointments, messages and recharges are paged from the end of their list,
 * take ids below lastid and stop at the page size. Guides are paged forward and take ids above
 * lastid instead. An appointment moves from astate 0 to 1 through updateappointment and only then
 * accepts a remark. sign allows one call per State.today() and adds signPoints. recharge stores an
 * unpaid Recharge with an id from the shared seq and returns the payment request built by
 * OrderApi.payRequest.
 */
class ContentApi {
	static void register(ShopServer s) {
		s.on("SystemContent", "getshoplist", ContentApi::shops, "content");
		s.on("SystemContent", "guidlist", ContentApi::guides, "content");
		s.on("SystemContent", "addappointment", ContentApi::addAppointment);
		s.on("SystemContent", "appointmentlist", ContentApi::appointments, "content");
		s.on("SystemContent", "updateappointment", ContentApi::completeAppointment);
		s.on("SystemContent", "yuyuepingjia", ContentApi::evaluate);
		s.on("SystemContent", "mesglist", ContentApi::messages, "content");
		for (String key : new String[] { "help", "version", "pointsize" }) {
			s.on("SystemContent", key, r -> text(r, key));
		}
		s.on("SystemContent", "vipprivilege", ContentApi::vip, "list");
		s.on("region", "getallprovicen", ContentApi::provinces, "content");
		s.on("region", "getcitybyprovicen", ContentApi::cities, "content");
		s.on("point", "mypoint", r -> Json.ok("获取成功").with("content", String.valueOf(r.need().points)));
		s.on("point", "pointlist", ContentApi::points, "content");
		s.on("sign", "sign", ContentApi::sign);
		s.on("version", "getVersion", ContentApi::version);
		s.on("recharge", "list", ContentApi::recharges, "content");
		s.on("recharge", "recharge", ContentApi::recharge);
	}

	static Json shops(Req r) {
		List<Json> list = new ArrayList<>();
		for (Province p : r.state.regions) {
			for (City c : p.cities) {
				for (Shop sh : r.state.shops) {
					if (c.regionid == r.intParam("cid") && c.name.equals(sh.city)) {
						list.add(Json.of("sid", sh.sid, "scode", sh.scode, "sname", sh.sname, "sprovice", p.regionid,
								"scity", c.regionid, "sarea", 0, "saddress", sh.saddress, "sphone", sh.sphone,
								"sstate", 1));
					}
				}
			}
		}
		return Json.ok("获取成功").with("content", list);
	}

	static Shop shop(Req r) {
		for (Shop sh : r.state.shops) {
			if (sh.sid == r.intParam("sid")) {
				return sh;
			}
		}
		throw new Fail("店铺不存在");
	}

	static Guide guide(State s, int id) {
		for (Guide g : s.guides) {
			if (g.seID == id) {
				return g;
			}
		}
		return null;
	}

	/** the shop's guides after lastid, 5 a page */
	static Json guides(Req r) {
		Shop sh = shop(r);
		int last = r.intParam("lastid", 0);
		List<Json> list = new ArrayList<>();
		for (Guide g : r.state.guides) {
			if (g.shopid == sh.sid && g.seID > last && list.size() < 5) {
				list.add(Json.of("seID", g.seID, "seNum", g.seNum, "seName", g.seName, "seImg", g.seImg, "shopid",
						g.shopid, "sephone", g.sephone, "sestate", 1, "seaddTime", g.seaddTime));
			}
		}
		return Json.ok("获取成功").with("content", list);
	}

	static Json addAppointment(Req r) {
		Account a = r.need();
		Shop sh = shop(r);
		Guide g = guide(r.state, r.intParam("gid"));
		if (g == null || g.shopid != sh.sid) {
			return Json.fail("导购不存在");
		}
		Appointment ap = new Appointment();
		ap.aid = ++r.state.seq;
		ap.uid = a.id;
		ap.sid = sh.sid;
		ap.gid = g.seID;
		ap.aarrive = r.param("dttime");
		ap.aaddtime = State.now();
		r.state.appointments.add(ap);
		return Json.ok("预约成功");
	}

	/** the user's appointments in state astate, newest first, after lastid, 5 a page */
	static Json appointments(Req r) {
		Account a = r.need();
		int last = r.intParam("lastid", Integer.MAX_VALUE), state = r.intParam("astate");
		List<Json> list = new ArrayList<>();
		for (int i = r.state.appointments.size() - 1; i >= 0 && list.size() < 5; i--) {
			Appointment ap = r.state.appointments.get(i);
			if (ap.uid == a.id && ap.astate == state && ap.aid < last) {
				Guide g = guide(r.state, ap.gid);
				String shop = "";
				for (Shop sh : r.state.shops) {
					shop = sh.sid == ap.sid ? sh.sname : shop;
				}
				list.add(Json.of("aid", String.valueOf(ap.aid), "auid", String.valueOf(a.id), "nickName", g.seName,
						"sname", shop, "aaddtime", ap.aaddtime, "asguide", String.valueOf(g.seID), "astate",
						String.valueOf(ap.astate), "aremark", ap.aremark, "aarrive", ap.aarrive, "seImg", g.seImg,
						"seName", g.seName, "seNum", g.seNum));
			}
		}
		return Json.ok("获取成功").with("content", list).with("Token", a.token);
	}

	static Appointment appointment(Req r, Account a) {
		for (Appointment ap : r.state.appointments) {
			if (ap.aid == r.intParam("aid") && ap.uid == a.id) {
				return ap;
			}
		}
		throw new Fail("预约不存在");
	}

	static Json completeAppointment(Req r) {
		Appointment ap = appointment(r, r.need());
		if (ap.astate != 0) {
			return Json.fail("该预约已完成");
		}
		ap.astate = 1;
		return Json.ok("操作成功");
	}

	static Json evaluate(Req r) {
		Appointment ap = appointment(r, r.need());
		if (ap.astate != 1) {
			return Json.fail("预约完成后才能评价");
		}
		if (r.param("amark").trim().isEmpty()) {
			return Json.fail("请填写评价内容");
		}
		ap.aremark = r.param("amark").trim();
		return Json.ok("评价成功");
	}

	/** system messages, newest first, before lastid, 15 a page */
	static Json messages(Req r) {
		int last = r.intParam("lastid", Integer.MAX_VALUE);
		List<Json> list = new ArrayList<>();
		for (int i = r.state.messages.size() - 1; i >= 0 && list.size() < 15; i--) {
			Message m = r.state.messages.get(i);
			if (m.id < last) {
				list.add(Json.of("id", m.id, "title", m.title, "zhaiyao", m.zhaiyao, "link_url", m.link_url, "is_read",
						m.is_read, "img_url", m.img_url, "add_time", m.add_time));
			}
		}
		return Json.ok("获取成功").with("content", list);
	}

	static Json text(Req r, String key) {
		State.Text t = r.state.texts.get(key);
		return t == null ? Json.fail("内容不存在") : Json.ok("获取成功").with("title", t.title).with("content", t.content);
	}

	static Json vip(Req r) {
		return Json.ok("获取成功").with("list", r.state.grades).with("content", "以上权益无叠加效应，选择享有更高折扣权益");
	}

	static Json provinces(Req r) {
		List<Json> list = new ArrayList<>();
		for (Province p : r.state.regions) {
			list.add(Json.of("regionid", p.regionid, "name", p.name));
		}
		return Json.ok("获取成功").with("content", list);
	}

	static Json cities(Req r) {
		for (Province p : r.state.regions) {
			if (p.regionid == r.intParam("province")) {
				List<Json> list = new ArrayList<>();
				for (City c : p.cities) {
					list.add(Json.of("regionid", c.regionid, "name", c.name));
				}
				return Json.ok("获取成功").with("content", list);
			}
		}
		return Json.fail("省份不存在");
	}

	/** type 0 all, 1 income, 2 spending; newest first */
	static Json points(Req r) {
		Account a = r.need();
		int type = r.intParam("type", 0);
		List<Json> list = new ArrayList<>();
		for (int i = a.pointLog.size() - 1; i >= 0; i--) {
			PointEntry e = a.pointLog.get(i);
			if (type == 0 || e.type == type) {
				list.add(Json.of("id", e.id, "type", e.type, "remark", e.remark, "point_type", e.point_type, "value",
						e.value, "add_time", e.add_time));
			}
		}
		return Json.ok("获取成功").with("content", list).with("Token", a.token);
	}

	static Json sign(Req r) {
		Account a = r.need();
		if (State.today().equals(a.signedOn)) {
			return Json.fail("今日已签到");
		}
		a.signedOn = State.today();
		r.state.addPoints(a, r.state.signPoints, "每日签到", 1);
		return Json.ok("签到成功，获得" + r.state.signPoints + "积分").with("Token", a.token);
	}

	/** result 0 with the APK url when the sent version is older (or not sent), else 1 */
	static Json version(Req r) {
		int sent = r.intParam("version", 0);
		if (sent >= r.state.version.code) {
			return Json.fail("已是最新版本");
		}
		return Json.ok(r.base + r.state.version.apk).with("Token", r.token());
	}

	/** paid recharges, newest first, before lastid, 15 a page */
	static Json recharges(Req r) {
		Account a = r.need();
		int last = r.intParam("lastid", Integer.MAX_VALUE);
		List<Json> list = new ArrayList<>();
		for (int i = a.recharges.size() - 1; i >= 0 && list.size() < 15; i--) {
			Recharge x = a.recharges.get(i);
			if (x.paid && x.id < last) {
				list.add(Json.of("id", x.id, "time", x.time, "amount", Api.money(x.amount)));
			}
		}
		return Json.ok("获取成功").with("content", list).with("Token", a.token);
	}

	/** a recharge of amount by Type alipay / weixin: pending until that app reports (State.recharged) */
	static Json recharge(Req r) {
		Account a = r.need();
		double amount;
		try {
			amount = Api.round(Double.parseDouble(r.param("amount").trim()));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			return Json.fail("请输入充值金额");
		}
		Recharge x = new Recharge();
		x.id = ++r.state.seq;
		x.amount = amount;
		x.time = State.now();
		x.paid = false;
		x.payment = r.param("Type");
		Json reply = OrderApi.payRequest(x.payment, "R" + x.id, "账户充值", amount);
		a.recharges.add(x);
		return reply.with("rid", String.valueOf(x.id)).with("Token", a.token);
	}
}
