/*
 * Stand-in: the in-memory state of the shop server replacement (not the shop's own server code).
 * Gson fills it from seed.json (catalogue, accounts, texts); regions come from src/main/assets/area.xml
 * when present (else from the seed). Public so that tests can read and change it; the server holds
 * the lock on this object while an action runs, so tests should do the same.
 */
package server;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class State {
	// ---- catalogue and texts (seed) ----
	public List<Category> categories = new ArrayList<>();
	public List<Goods> goods = new ArrayList<>();
	public List<Seckill> seckills = new ArrayList<>();
	public List<SizeGuide> sizeguides = new ArrayList<>();
	public List<Shop> shops = new ArrayList<>();
	public List<Guide> guides = new ArrayList<>();
	public List<Express> express = new ArrayList<>();
	public List<Payment> payments = new ArrayList<>();
	public List<Grade> grades = new ArrayList<>();
	public Map<String, Text> texts = new LinkedHashMap<>();
	public List<Message> messages = new ArrayList<>();
	public List<Province> regions = new ArrayList<>();
	public Version version = new Version();
	/** points worth 1 yuan */
	public int percent = 100;
	/** share (in %) of an order's price that may be paid with points */
	public int pointShare = 10;
	public int signPoints = 10;
	// ---- users and their data ----
	public List<Account> accounts = new ArrayList<>();
	public List<Order> orders = new ArrayList<>();
	public List<Appointment> appointments = new ArrayList<>();
	/** phone → SMS code waiting for verifycode / changemobile */
	public Map<String, String> codes = new LinkedHashMap<>();
	/** phone → last SMS code sent (kept after use, for tests) */
	public Map<String, String> sentCodes = new LinkedHashMap<>();
	/** phones whose code was verified; register / findpwd use this up */
	public List<String> verified = new ArrayList<>();
	public transient long startedAt = System.currentTimeMillis();
	public int seq = 1000;

	public static class Category {
		public int id, type;
		public String cname, cimg = "";
		public List<Category> item = new ArrayList<>();
		/** album photos of a type 1 (shop album) category */
		public List<String> photos = new ArrayList<>();
	}

	public static class Opt {
		public String code, value;
	}

	public static class Goods {
		public int id, cid, sizeguide, photos = 2, stock = 10;
		public String title, goods_no = "", season = "", year = "", zhaiyao = "", baoyang = "", chengfen = "";
		public double market_price, sell_price;
		public List<Opt> colors = new ArrayList<>(), sizes = new ArrayList<>();
		/** "colorcode/sizecode" → stock, where it differs from stock */
		public Map<String, Integer> stocks = new LinkedHashMap<>();
		public List<Integer> relevance = new ArrayList<>();

		public String img() {
			return "/upload/goods/" + id + ".jpg";
		}

		public double price() {
			return sell_price > 0 ? sell_price : market_price;
		}

		public int stock(String color, String size) {
			Integer s = stocks.get(color + "/" + size);
			return s == null ? stock : s;
		}

		public void addStock(String color, String size, int n) {
			stocks.put(color + "/" + size, stock(color, size) + n);
		}

		public String name(List<Opt> opts, String code) {
			for (Opt o : opts) {
				if (o.code.equals(code)) {
					return o.value;
				}
			}
			return null;
		}
	}

	public static class Seckill {
		public int id, goods, count, sell_count;
		public double price;
		/** minutes after the server start */
		public long start, end;

		public long startMs(State s) {
			return s.startedAt + start * 60000;
		}

		public long endMs(State s) {
			return s.startedAt + end * 60000;
		}
	}

	public static class SizeGuide {
		public int id;
		public String title, content;
	}

	public static class Shop {
		public int sid;
		public String scode, sname, city, saddress, sphone;
	}

	public static class Guide {
		public int seID, shopid;
		public String seNum, seName, seImg, sephone, seaddTime = "";
	}

	public static class Express {
		public int id;
		public String title;
		public double express_fee;
	}

	public static class Payment {
		public int id;
		public String title;
	}

	public static class Grade {
		public String title;
		public int grade, discount;
		public String upgrade_exp;
	}

	public static class Text {
		public String title, content;
	}

	public static class Message {
		public int id, is_read;
		public String title, zhaiyao = "", link_url = "", img_url = "", add_time;
	}

	public static class Version {
		public int code = 2;
		public String name = "", apk = "/download/stly.apk";
	}

	public static class Province {
		public int regionid;
		public String name;
		public List<City> cities = new ArrayList<>();
	}

	public static class City {
		public int regionid;
		public String name;
		public List<District> districts = new ArrayList<>();
	}

	public static class District {
		public String name, zipcode;
	}

	public static class Account {
		public int id, points;
		public String phone, password, token, name, userCode, headUrl = "";
		/** register / edit fields as sent (RealName, Sex, IdCard, …, RegionId) */
		public Map<String, String> profile = new LinkedHashMap<>();
		public boolean completed;
		public double amount;
		/** sum paid, decides the VIP grade */
		public double exp;
		/** yyyy-MM-dd of the last sign-in */
		public String signedOn = "";
		/** seed only: [city, district] of the profile region */
		public String[] region;
		public List<Address> addresses = new ArrayList<>();
		public List<CartRow> cart = new ArrayList<>();
		public List<PointEntry> pointLog = new ArrayList<>();
		public List<Recharge> recharges = new ArrayList<>();
	}

	public static class Address {
		public int id, isdefault;
		public String consignee, mobile, zipcode = "", address, email = "", regionId;
		/** seed only: [city, district] */
		public String[] region;
	}

	public static class CartRow {
		public int id, goods, killId = -1, quantity;
		public String colorCode, sizeCode;
	}

	public static class PointEntry {
		public int id, type, point_type, value;
		public String remark, add_time;
	}

	public static class Recharge {
		public int id;
		public double amount;
		public String time, payment = "";
		public boolean paid = true;
	}

	public static class Order {
		public int id, uid, status, paymentId, expressId, point, returnType;
		public String order_no, add_time, payment = "", payment_time = "", express_time = "", express, discount, reason = "";
		public double goodsAmount, expressFee, cutMoney, pointMoney, realamount;
		public String acceptName, mobile, area, address;
		public boolean urged;
		public List<Line> lines = new ArrayList<>();
	}

	public static class Line {
		public int goods, killId = -1, quantity;
		public String colorCode, sizeCode, color, size, title, img;
		public double price;
	}

	public static class Appointment {
		public int aid, uid, sid, gid, astate;
		public String aarrive, aaddtime, aremark = "";
	}

	// ---- start ----

	/** regions from area.xml when found, then ids and seed references resolved */
	void init() {
		String path = System.getProperty("server.area", "src/main/assets/area.xml");
		if (new File(path).isFile()) {
			regions = readArea(new File(path));
		}
		for (int p = 0; p < regions.size(); p++) {
			Province pr = regions.get(p);
			pr.regionid = p + 1;
			for (int c = 0; c < pr.cities.size(); c++) {
				pr.cities.get(c).regionid = pr.regionid * 100 + c + 1;
			}
		}
		for (Account a : accounts) {
			if (a.region != null) {
				a.profile.put("RegionId", zipcode(a.region));
			}
			for (Address ad : a.addresses) {
				ad.id = ad.id == 0 ? ++seq : ad.id;
				ad.regionId = ad.region != null ? zipcode(ad.region) : ad.regionId;
			}
		}
	}

	private static List<Province> readArea(File f) {
		List<Province> list = new ArrayList<>();
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(f, new DefaultHandler() {
				@Override
				public void startElement(String uri, String local, String q, Attributes at) {
					if (q.equals("province")) {
						Province p = new Province();
						p.name = at.getValue("name");
						list.add(p);
					} else if (q.equals("city")) {
						City c = new City();
						c.name = at.getValue("name");
						list.get(list.size() - 1).cities.add(c);
					} else if (q.equals("district")) {
						District d = new District();
						d.name = at.getValue("name");
						d.zipcode = at.getValue("zipcode");
						List<City> cs = list.get(list.size() - 1).cities;
						cs.get(cs.size() - 1).districts.add(d);
					}
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException("area.xml: " + e, e);
		}
		return list;
	}

	// ---- look-ups ----

	public Account byToken(String token) {
		for (Account a : accounts) {
			if (token != null && !token.isEmpty() && token.equals(a.token)) {
				return a;
			}
		}
		return null;
	}

	public Account byPhone(String phone) {
		for (Account a : accounts) {
			if (a.phone.equals(phone)) {
				return a;
			}
		}
		return null;
	}

	/** the account's token, made once and kept (re-logins must not invalidate earlier ones) */
	public String token(Account a) {
		if (a.token == null) {
			a.token = UUID.randomUUID().toString().replace("-", "");
		}
		return a.token;
	}

	public Goods goods(int id) {
		for (Goods g : goods) {
			if (g.id == id) {
				return g;
			}
		}
		return null;
	}

	public Seckill seckill(int id) {
		for (Seckill k : seckills) {
			if (k.id == id) {
				return k;
			}
		}
		return null;
	}

	public Category category(List<Category> list, int id) {
		for (Category c : list) {
			Category f = c.id == id ? c : category(c.item, id);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/** ids of a category and everything below it */
	public List<Integer> subtree(Category c, List<Integer> into) {
		into.add(c.id);
		for (Category s : c.item) {
			subtree(s, into);
		}
		return into;
	}

	public Order order(Account a, int id) {
		for (Order o : orders) {
			if (o.id == id && o.uid == a.id) {
				return o;
			}
		}
		throw new Api.Fail("订单不存在");
	}

	public Order order(int id) {
		for (Order o : orders) {
			if (o.id == id) {
				return o;
			}
		}
		throw new Api.Fail("订单不存在");
	}

	public City city(int regionid) {
		for (Province p : regions) {
			for (City c : p.cities) {
				if (c.regionid == regionid) {
					return c;
				}
			}
		}
		return null;
	}

	/** {province, city, district} names of a district zipcode, or null */
	public String[] region(String zipcode) {
		for (Province p : regions) {
			for (City c : p.cities) {
				for (District d : c.districts) {
					if (d.zipcode != null && d.zipcode.equals(zipcode)) {
						return new String[] { p.name, c.name, d.name };
					}
				}
			}
		}
		return null;
	}

	/** zipcode of [city, district]; the first district when the names are not in the regions */
	public String zipcode(String[] cityDistrict) {
		String first = null;
		for (Province p : regions) {
			for (City c : p.cities) {
				for (District d : c.districts) {
					first = first == null ? d.zipcode : first;
					if (c.name.equals(cityDistrict[0]) && d.name.equals(cityDistrict[1])) {
						return d.zipcode;
					}
				}
			}
		}
		return first;
	}

	/** the VIP grade reached by the account's spending */
	public Grade grade(Account a) {
		Grade g = grades.get(0);
		for (Grade x : grades) {
			if (a.exp >= Double.parseDouble(x.upgrade_exp)) {
				g = x;
			}
		}
		return g;
	}

	/** grade discount as 折 text, e.g. 99 → "9.9" */
	public String discountText(Account a) {
		int d = grade(a).discount;
		return d % 10 == 0 ? String.valueOf(d / 10) : (d / 10) + "." + (d % 10);
	}

	public int cartUnits(Account a) {
		int n = 0;
		for (CartRow r : a.cart) {
			n += r.quantity;
		}
		return n;
	}

	// ---- changes ----

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static String today() {
		return LocalDate.now().toString();
	}

	/** sends (logs) a new random SMS code for the phone and keeps it */
	public String sendCode(String phone) {
		String code = String.format("%06d", new Random().nextInt(1000000));
		codes.put(phone, code);
		sentCodes.put(phone, code);
		System.out.println("[sms] " + phone + " -> " + code);
		return code;
	}

	/** type 1 income / 2 spending */
	public void addPoints(Account a, int value, String remark, int pointType) {
		if (value == 0) {
			return;
		}
		PointEntry e = new PointEntry();
		e.id = ++seq;
		e.type = value > 0 ? 1 : 2;
		e.value = Math.abs(value);
		e.remark = remark;
		e.point_type = pointType;
		e.add_time = now();
		a.points += value;
		a.pointLog.add(e);
	}

	/** the seller ships a paid order: 2 → 3 */
	public void ship(int orderId) {
		Order o = order(orderId);
		if (o.status != 2) {
			throw new Api.Fail("订单不是待发货状态");
		}
		o.status = 3;
		o.express_time = now();
	}

	/** a third-party payment (alipay / weixin) of an unpaid order completed: 1 → 2 */
	public void paid(int orderId, String payment) {
		Order o = order(orderId);
		if (o.status != 1) {
			throw new Api.Fail("订单不是待付款状态");
		}
		o.status = 2;
		o.payment = payment;
		o.payment_time = now();
		for (Account a : accounts) {
			a.exp += a.id == o.uid ? o.realamount : 0;
		}
	}

	/** the seller settles a return / exchange request: accepted → 7 (a return refunds to the balance), else 6 */
	public void settleReturn(int orderId, boolean accepted) {
		Order o = order(orderId);
		if (o.status != 0 || o.returnType == 0) {
			throw new Api.Fail("订单没有待处理的退换货申请");
		}
		o.status = accepted ? 7 : 6;
		for (Account a : accounts) {
			if (accepted && o.returnType == 1 && a.id == o.uid) {
				a.amount = Api.round(a.amount + o.realamount);
			}
		}
	}

	/** a third-party payment of a recharge completed: credits the balance */
	public void recharged(int rechargeId) {
		for (Account a : accounts) {
			for (Recharge r : a.recharges) {
				if (r.id == rechargeId && !r.paid) {
					r.paid = true;
					r.time = now();
					a.amount = Api.round(a.amount + r.amount);
				}
			}
		}
	}

	/** a new account with password 123456, its phone number the prefix and then its id (for tests) */
	public synchronized Account newAccount(String prefix) {
		Account a = new Account();
		a.id = ++seq;
		a.phone = a.name = a.userCode = prefix + String.format("%0" + (11 - prefix.length()) + "d", a.id);
		a.password = "123456";
		accounts.add(a);
		return a;
	}

	/** a new system message (newest first in mesglist) */
	public Message addMessage(String title, String zhaiyao, String linkUrl) {
		Message m = new Message();
		m.id = ++seq;
		m.title = title;
		m.zhaiyao = zhaiyao;
		m.link_url = linkUrl;
		m.add_time = now();
		messages.add(m);
		return m;
	}

	public String lastCode(String phone) {
		return sentCodes.get(phone);
	}
}
