/*
 * Stand-in: the "order", "pay" and "returnchanging" controllers of the shop server replacement (orders
 * through their states, payment, returns). Written from the app's calls, not the shop's own server.
 * Status: 1 unpaid, 2 paid (to ship), 3 shipped, 4 received, 5 cancelled, 0 return/exchange requested,
 * 6 request refused (may re-apply), 7 request done. Shipping and settling a return are the seller's
 * side: State.ship / State.settleReturn; a third-party payment completes by State.paid.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.Api.Fail;
import server.Api.Json;
import server.Api.Req;
import server.State.Account;
import server.State.Address;
import server.State.CartRow;
import server.State.Express;
import server.State.Goods;
import server.State.Line;
import server.State.Order;

class OrderApi {
	static final String[] PAYMENTS = { "", "支付宝", "微信支付", "账户余额" };

	static void register(ShopServer s) {
		s.on("order", "submitorder", OrderApi::submit);
		s.on("order", "getmyorder", OrderApi::mine, "orders");
		s.on("order", "getorderdetail", OrderApi::detail, "goodsList");
		s.on("order", "delorder", OrderApi::delete);
		s.on("order", "cancelorder", OrderApi::cancel);
		s.on("order", "confirmrecive", OrderApi::receive);
		s.on("order", "urgedelivery", OrderApi::urge);
		s.on("pay", "order", OrderApi::pay);
		s.on("returnchanging", "returngoods", OrderApi::returnGoods);
	}

	static String statusText(Order o) {
		String kind = o.returnType == 2 ? "换货" : "退货";
		switch (o.status) {
		case 0:
			return kind + "申请处理中";
		case 1:
			return "待付款";
		case 2:
			return "待发货";
		case 3:
			return "待收货";
		case 4:
			return "已完成";
		case 5:
			return "已取消";
		case 6:
			return kind + "申请未通过";
		default:
			return kind + "完成";
		}
	}

	static Json submit(Req r) {
		Account a = r.need();
		State s = r.state;
		List<CartRow> rows = CartApi.selected(r, a);
		if (rows.isEmpty()) {
			return Json.fail("请选择要结算的商品");
		}
		Address ad = MemberApi.address(a, r.intParam("addressid"));
		Express ex = null;
		for (Express e : s.express) {
			ex = e.id == r.intParam("expressid") ? e : ex;
		}
		if (ex == null) {
			return Json.fail("请选择配送方式");
		}
		int point = r.intParam("point", 0);
		if (point < 0 || point > a.points || point > CartApi.usablePoints(s, rows)) {
			return Json.fail("积分使用超出可用范围");
		}
		Order o = new Order();
		for (CartRow row : rows) {
			Goods g = s.goods(row.goods);
			if (g.stock(row.colorCode, row.sizeCode) < row.quantity) {
				return Json.fail(g.title + " 库存不足");
			}
			if (row.killId != -1) {
				CartApi.ongoing(s, row.killId, g.id, row.quantity);
			}
			Line l = new Line();
			l.goods = g.id;
			l.killId = row.killId;
			l.quantity = row.quantity;
			l.colorCode = row.colorCode;
			l.sizeCode = row.sizeCode;
			l.color = g.name(g.colors, row.colorCode);
			l.size = g.name(g.sizes, row.sizeCode);
			l.title = g.title;
			l.img = g.img();
			l.price = CartApi.price(s, row);
			o.lines.add(l);
		}
		for (Line l : o.lines) {
			s.goods(l.goods).addStock(l.colorCode, l.sizeCode, -l.quantity);
			if (l.killId != -1) {
				s.seckill(l.killId).sell_count += l.quantity;
			}
		}
		o.id = ++s.seq;
		o.uid = a.id;
		o.status = 1;
		o.add_time = State.now();
		o.order_no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.id;
		o.paymentId = r.intParam("paymentid", 1);
		o.payment = o.paymentId > 0 && o.paymentId < PAYMENTS.length ? PAYMENTS[o.paymentId] : "";
		o.expressId = ex.id;
		o.express = ex.title;
		o.expressFee = ex.express_fee;
		o.goodsAmount = CartApi.total(s, rows, true);
		o.discount = s.discountText(a) + "折";
		o.point = point;
		o.pointMoney = Api.round((double) point / s.percent);
		o.cutMoney = Api.round(CartApi.cut(s, a, rows) + o.pointMoney);
		o.realamount = Api.round(Math.max(0, o.goodsAmount + o.expressFee - o.cutMoney));
		o.acceptName = ad.consignee;
		o.mobile = ad.mobile;
		o.area = CartApi.area(s, ad);
		o.address = ad.address;
		s.orders.add(o);
		s.addPoints(a, -point, "订单" + o.order_no + "抵扣", 2);
		a.cart.removeAll(rows);
		return Json.ok("订单提交成功").with("oid", String.valueOf(o.id)).with("Token", a.token);
	}

	static boolean listed(Order o, String filter) {
		switch (filter) {
		case "1":
		case "2":
		case "3":
		case "4":
			return o.status == Integer.parseInt(filter);
		case "5":
			return o.returnType != 0;
		default:
			return true;
		}
	}

	static Json mine(Req r) {
		Account a = r.need();
		List<Json> list = new ArrayList<>();
		for (int i = r.state.orders.size() - 1; i >= 0; i--) {
			Order o = r.state.orders.get(i);
			if (o.uid == a.id && listed(o, r.param("status"))) {
				Line first = o.lines.get(0);
				int units = 0;
				for (Line l : o.lines) {
					units += l.quantity;
				}
				list.add(Json.of("id", o.id, "order_no", o.order_no, "GoodColor", first.color, "GoodSize", first.size,
						"GoodsCount", units, "order_amount", o.realamount, "Status", o.status, "StatusStr",
						statusText(o), "add_time", o.add_time, "imgUrl", first.img, "GoodName", first.title));
			}
		}
		return Json.ok("获取成功").with("orders", list).with("Token", a.token);
	}

	static Json detail(Req r) {
		Account a = r.need();
		Order o = r.state.order(a, r.intParam("orderid"));
		List<Json> goods = new ArrayList<>();
		for (Line l : o.lines) {
			goods.add(Json.of("goods_title", l.title, "quantity", String.valueOf(l.quantity), "goodSize", l.size,
					"goodColor", l.color, "img_url", l.img, "real_price", Api.money(l.price)));
		}
		Json order = Json.of("cutMoney", Api.money(o.cutMoney), "order_no", o.order_no, "payment_time", o.payment_time,
				"express_fee", Api.money(o.expressFee), "status", statusText(o), "discount", o.discount,
				"express_time", o.express_time, "add_time", o.add_time, "point",
				o.point == 0 ? "0" : Api.money(o.pointMoney), "payment", o.payment, "realamount",
				Api.money(o.realamount), "order_amount", Api.money(o.goodsAmount));
		return Json.ok("获取成功").with("order", order)
				.with("userAddress", Json.of("area", o.area, "address", o.address, "mobile", o.mobile, "accept_name",
						o.acceptName))
				.with("goodsList", goods).with("Token", a.token);
	}

	/** the user's order, which must be in one of the states */
	static Order order(Req r, Account a, String failMsg, int... states) {
		Order o = r.state.order(a, r.intParam("orderid"));
		for (int st : states) {
			if (o.status == st) {
				return o;
			}
		}
		throw new Fail(failMsg);
	}

	static Json delete(Req r) {
		Account a = r.need();
		r.state.orders.remove(order(r, a, "该订单不能删除", 4, 5, 7));
		return Json.ok("订单删除成功").with("Token", a.token);
	}

	static Json cancel(Req r) {
		Account a = r.need();
		Order o = order(r, a, "该订单不能取消", 1);
		o.status = 5;
		for (Line l : o.lines) {
			r.state.goods(l.goods).addStock(l.colorCode, l.sizeCode, l.quantity);
			if (l.killId != -1) {
				r.state.seckill(l.killId).sell_count -= l.quantity;
			}
		}
		r.state.addPoints(a, o.point, "订单" + o.order_no + "取消退还", 2);
		return Json.ok("订单取消成功").with("Token", a.token);
	}

	/** received: the order's amount comes back as points */
	static Json receive(Req r) {
		Account a = r.need();
		Order o = order(r, a, "该订单不能确认收货", 3);
		o.status = 4;
		r.state.addPoints(a, (int) o.realamount, "订单" + o.order_no + "购物赠送", 1);
		return Json.ok("确认收货成功").with("Token", a.token);
	}

	static Json urge(Req r) {
		Account a = r.need();
		order(r, a, "该订单不是待发货状态", 2).urged = true;
		return Json.ok("已提醒卖家发货").with("Token", a.token);
	}

	/** Type blance pays from the balance at once; alipay / weixin answer the request for that app (unpaid until it reports) */
	static Json pay(Req r) {
		Account a = r.need();
		Order o = order(r, a, "该订单不是待付款状态", 1);
		String type = r.param("Type");
		if (type.equals("blance")) {
			if (a.amount < o.realamount) {
				return Json.fail("账户余额不足");
			}
			a.amount = Api.round(a.amount - o.realamount);
			r.state.paid(o.id, PAYMENTS[3]);
			return Json.ok("支付成功").with("Token", a.token);
		}
		Json req = payRequest(type, o.order_no, "订单" + o.order_no, o.realamount);
		o.payment = type.equals("weixin") ? PAYMENTS[2] : PAYMENTS[1];
		return req.with("Token", a.token);
	}

	/** what the alipay (signed order string) or weixin (request fields) app is handed */
	static Json payRequest(String type, String tradeNo, String subject, double amount) {
		if (type.equals("alipay")) {
			// The sign field here is only the trade number, and the partner is the fixed "stly".
			// Real Alipay orders are signed with an RSA signature over the order string using the
			// merchant's key. So the Alipay app would not accept this string as a payment, and the
			// order stays unpaid until State.paid is called.
			return Json.ok("获取成功").with("content", "partner=\"stly\"&out_trade_no=\"" + tradeNo + "\"&subject=\""
					+ subject + "\"&total_fee=\"" + Api.money(amount) + "\"&sign_type=\"RSA\"&sign=\"" + tradeNo + "\"");
		}
		if (type.equals("weixin")) {
			// The prepayid here is made up from the trade number, and sign is only the hex
			// String.hashCode of the trade number plus the amount. WeChat Pay issues the prepay id
			// from its own order API, and its app payment sign is an MD5 or HMAC-SHA256 over the
			// sorted fields with the merchant's API key. So the WeChat app would reject these
			// fields.
			return Json.ok("获取成功").with("content",
					Json.of("appid", "stly", "partnerid", "stly", "prepayid", "wx" + tradeNo, "bag", "Sign=WXPay",
							"timestamp", String.valueOf(System.currentTimeMillis() / 1000), "noncestr", tradeNo,
							"sign", Integer.toHexString((tradeNo + amount).hashCode())));
		}
		throw new Fail("不支持的支付方式");
	}

	static Json returnGoods(Req r) {
		Account a = r.need();
		Order o = order(r, a, "该订单不能退换货", 3, 4, 6);
		int type = r.intParam("returntype", 1);
		if (type != 1 && type != 2) {
			return Json.fail("参数错误：returntype");
		}
		if (r.param("reason").trim().isEmpty()) {
			return Json.fail("请填写退换货原因");
		}
		o.returnType = type;
		o.reason = r.param("reason").trim();
		o.status = 0;
		return Json.ok("信息提交成功").with("Token", a.token);
	}
}
