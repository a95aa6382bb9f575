/*
 * Stand-in: the "shopingcart" controller of the shop server replacement (cart rows per account, the
 * order confirmation data). Written from the app's calls, not the shop's own server.
 */
package server;

import java.util.ArrayList;
import java.util.List;

import server.Api.Fail;
import server.Api.Json;
import server.Api.Req;
import server.State.Account;
import server.State.Address;
import server.State.CartRow;
import server.State.Goods;
import server.State.Seckill;

/**
 * Keeps each account's cart as CartRow entries priced through price(), which takes the flash-sale
 * price whenever killId is not -1. add merges a request into the row with the same goods, killId,
 * colour and size. Before it stores the summed units, it checks stock and, for a flash-sale row,
 * the sale window and sell_count against that sum; update checks a new quantity the same way.
 * confirm totals the chosen rows and takes the member discount only off rows without a flash sale
 * (cut). For example, a 200.00 total at grade discount 90 gives cutMoney 20.00 and totalPrice
 * 180.00.
 */
class CartApi {
	static void register(ShopServer s) {
		s.on("shopingcart", "GetList", CartApi::list);
		s.on("shopingcart", "GetCart", CartApi::confirm, "cartList", "lstExpress", "lstPayment");
		s.on("shopingcart", "addcartgoods", CartApi::add);
		s.on("shopingcart", "UpdateCartGoods", CartApi::update);
		s.on("shopingcart", "DeleteCartGoods", CartApi::delete);
	}

	/** unit price of a row: the flash-sale price for a flash-sale row */
	static double price(State s, CartRow row) {
		Seckill k = row.killId == -1 ? null : s.seckill(row.killId);
		return k != null ? k.price : s.goods(row.goods).price();
	}

	static Json row(State s, CartRow row) {
		Goods g = s.goods(row.goods);
		double price = price(s, row);
		return Json.of("Id", row.id, "productType", row.killId == -1 ? 1 : 2, "aid", g.id, "title", g.title, "color",
				g.name(g.colors, row.colorCode), "size", g.name(g.sizes, row.sizeCode), "Quantity", row.quantity,
				"killId", row.killId, "img_url", g.img(), "sell_price", price, "goodsTotalPrice",
				Api.round(price * row.quantity));
	}

	/** the cart; an empty one carries no cartList, which the app reads as empty */
	static Json list(Req r) {
		Account a = r.user();
		List<Json> rows = new ArrayList<>();
		double total = 0;
		for (CartRow row : a != null ? a.cart : new ArrayList<CartRow>()) {
			rows.add(row(r.state, row));
			total += price(r.state, row) * row.quantity;
		}
		return (a != null ? Json.ok("获取成功") : Json.fail("请先登录")).with("totalCount", a != null ? r.state.cartUnits(a) : 0)
				.with("totalPrice", Api.round(total)).with("cartList", rows.isEmpty() ? null : rows)
				.with("Token", a != null ? a.token : "");
	}

	/** the rows named by ids (comma-separated), or the whole cart without ids */
	static List<CartRow> selected(Req r, Account a) {
		if (r.param("ids").trim().isEmpty()) {
			return new ArrayList<>(a.cart);
		}
		List<CartRow> rows = new ArrayList<>();
		for (String id : r.param("ids").split(",")) {
			rows.add(row(a, parse(id)));
		}
		return rows;
	}

	static int parse(String id) {
		try {
			return Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			throw new Fail("参数错误");
		}
	}

	static CartRow row(Account a, int id) {
		for (CartRow row : a.cart) {
			if (row.id == id) {
				return row;
			}
		}
		throw new Fail("购物车中没有该商品");
	}

	static double total(State s, List<CartRow> rows, boolean withSeckill) {
		double t = 0;
		for (CartRow row : rows) {
			t += row.killId == -1 || withSeckill ? price(s, row) * row.quantity : 0;
		}
		return Api.round(t);
	}

	/** member discount on the goods total (flash-sale rows excluded) */
	static double cut(State s, Account a, List<CartRow> rows) {
		return Api.round(total(s, rows, false) * (100 - s.grade(a).discount) / 100);
	}

	/** most points these rows may be paid with */
	static int usablePoints(State s, List<CartRow> rows) {
		return (int) (total(s, rows, false) * s.pointShare / 100 * s.percent);
	}

	/** totalPrice is after the member discount (cutMoney), as the app adds only the fee and points to it */
	static Json confirm(Req r) {
		Account a = r.need();
		List<CartRow> rows = selected(r, a);
		if (rows.isEmpty()) {
			return Json.fail("请选择要结算的商品");
		}
		List<Json> list = new ArrayList<>();
		for (CartRow row : rows) {
			list.add(row(r.state, row));
		}
		Json reply = Json.ok("获取成功").with("totalPrice", Api.round(total(r.state, rows, true) - cut(r.state, a, rows)))
				.with("discount", r.state.discountText(a)).with("cutMoney", cut(r.state, a, rows))
				.with("point", a.points).with("usePoint", usablePoints(r.state, rows)).with("percent", r.state.percent)
				.with("lstPayment", r.state.payments).with("lstExpress", r.state.express).with("cartList", list)
				.with("Token", a.token);
		Address ad = MemberApi.defaultAddress(a);
		if (ad != null) {
			reply.put("defaultAddress", Json.of("id", ad.id, "consignee", ad.consignee, "area", area(r.state, ad),
					"address", ad.address, "zipcode", ad.zipcode, "mobile", ad.mobile));
		}
		return reply;
	}

	/** province + city + district names of an address */
	static String area(State s, Address ad) {
		String[] reg = s.region(ad.regionId);
		return reg == null ? "" : reg[0] + reg[1] + reg[2];
	}

	/** a flash sale that is on and not sold out, else Fail */
	static Seckill ongoing(State s, int killId, int goodsId, int units) {
		Seckill k = s.seckill(killId);
		long now = System.currentTimeMillis();
		if (k == null || k.goods != goodsId) {
			throw new Fail("秒杀活动不存在");
		}
		if (k.startMs(s) > now) {
			throw new Fail("秒杀还未开始");
		}
		if (k.endMs(s) <= now) {
			throw new Fail("秒杀已结束");
		}
		if (k.sell_count + units > k.count) {
			throw new Fail("库存不足");
		}
		return k;
	}

	static Json add(Req r) {
		Account a = r.need();
		Goods g = r.state.goods(r.intParam("productid"));
		if (g == null) {
			return Json.fail("商品不存在");
		}
		String color = r.param("colorcode"), size = r.param("sizecode");
		if (g.name(g.colors, color) == null || g.name(g.sizes, size) == null) {
			return Json.fail("请选择颜色和尺寸");
		}
		int killId = r.param("producttype").equals("2") ? r.intParam("killid") : -1;
		int quantity = Math.max(1, r.intParam("quantity", 1));
		CartRow row = null;
		for (CartRow x : a.cart) {
			if (x.goods == g.id && x.killId == killId && x.colorCode.equals(color) && x.sizeCode.equals(size)) {
				row = x;
			}
		}
		int units = quantity + (row != null ? row.quantity : 0);
		if (killId != -1) {
			ongoing(r.state, killId, g.id, units);
		}
		if (g.stock(color, size) < units) {
			return Json.fail("库存不足");
		}
		if (row == null) {
			row = new CartRow();
			row.id = ++r.state.seq;
			row.goods = g.id;
			row.killId = killId;
			row.colorCode = color;
			row.sizeCode = size;
			a.cart.add(row);
		}
		row.quantity = units;
		return Json.ok("添加购物车成功").with("Token", a.token);
	}

	static Json update(Req r) {
		Account a = r.need();
		CartRow row = row(a, r.intParam("cartid"));
		int quantity = r.intParam("quantity");
		if (quantity < 1) {
			return Json.fail("数量不能小于1");
		}
		Goods g = r.state.goods(row.goods);
		if (g.stock(row.colorCode, row.sizeCode) < quantity) {
			return Json.fail("库存不足");
		}
		if (row.killId != -1) {
			ongoing(r.state, row.killId, g.id, quantity);
		}
		row.quantity = quantity;
		return Json.ok("修改成功").with("Token", a.token);
	}

	static Json delete(Req r) {
		Account a = r.need();
		a.cart.remove(row(a, r.intParam("cartid")));
		return Json.ok("删除成功").with("Token", a.token);
	}
}
