/*
 * Stand-in: the "index" and "Products" controllers of the shop server replacement (categories, search,
 * shop album, goods lists and details, size guides, flash sales). Written from the app's calls, not the
 * shop's own server.
 */
package server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Api.Fail;
import server.Api.Json;
import server.Api.Req;
import server.State.Category;
import server.State.Goods;
import server.State.Opt;
import server.State.Seckill;

/**
 * Reads the catalogue in State for the app's browsing screens. search counts hits per category
 * before any cid filter narrows the goods, so those counts ignore cid. detail builds one
 * specification row per colour and size, with stock floored at 0, and an album of g.photos images
 * per colour, or per empty code when the goods has no colours. price() drops the decimals of whole
 * amounts, so 199.0 becomes "199" and 199.5 becomes "199.50". seckills splits flash sales into
 * ongoing and not yet started by comparing their start and end with the current time.
 */
class CatalogApi {
	static void register(ShopServer s) {
		s.on("index", "searchcategory", CatalogApi::categories, "content");
		s.on("index", "search", CatalogApi::search, "category", "content");
		s.on("index", "zone", CatalogApi::zone, "content");
		s.on("Products", "productslist", CatalogApi::list, "productslist");
		s.on("Products", "productsdetail", CatalogApi::detail, "productdetail");
		s.on("Products", "chicunzhinan", CatalogApi::sizeGuide);
		s.on("Products", "gettimeproducts", CatalogApi::seckills, "jinxingzhong", "weikaishi");
	}

	static List<Json> tree(List<Category> cats, int parent, boolean top) {
		List<Json> list = new ArrayList<>();
		for (Category c : cats) {
			Json j = Json.of("cname", c.cname, "id", String.valueOf(c.id), "parent_id", String.valueOf(parent));
			if (top) {
				j.put("type", String.valueOf(c.type));
			}
			list.add(j.with("cimg", c.cimg).with("item", tree(c.item, c.id, false)));
		}
		return list;
	}

	static Json categories(Req r) {
		return Json.ok("获取成功").with("content", tree(r.state.categories, 0, true));
	}

	static Category category(Req r, String name) {
		Category c = r.state.category(r.state.categories, r.intParam(name));
		if (c == null) {
			throw new Fail("分类不存在");
		}
		return c;
	}

	/** goods of a category and its sub-categories */
	static List<Goods> goodsIn(Req r, Category c) {
		List<Integer> ids = r.state.subtree(c, new ArrayList<>());
		List<Goods> list = new ArrayList<>();
		for (Goods g : r.state.goods) {
			if (ids.contains(g.cid)) {
				list.add(g);
			}
		}
		return list;
	}

	static String price(double v) {
		return v == Math.rint(v) ? String.valueOf((long) v) : Api.money(v);
	}

	/** by keyword (title or goods number), within cid when given; category counts are for the keyword alone */
	static Json search(Req r) {
		String key = r.param("keyword").trim();
		List<Goods> found = new ArrayList<>();
		for (Goods g : r.state.goods) {
			if (g.title.contains(key) || g.goods_no.equalsIgnoreCase(key)) {
				found.add(g);
			}
		}
		Map<Integer, int[]> counts = new LinkedHashMap<>();
		for (Goods g : found) {
			counts.computeIfAbsent(g.cid, k -> new int[1])[0]++;
		}
		List<Json> cats = new ArrayList<>();
		for (Map.Entry<Integer, int[]> e : counts.entrySet()) {
			Category c = r.state.category(r.state.categories, e.getKey());
			cats.add(Json.of("id", String.valueOf(e.getKey()), "title", c != null ? c.cname : "", "ccount",
					String.valueOf(e.getValue()[0])));
		}
		if (!r.param("cid").trim().isEmpty()) {
			found.retainAll(goodsIn(r, category(r, "cid")));
		}
		List<Json> content = new ArrayList<>();
		for (Goods g : found) {
			content.add(Json.of("id", String.valueOf(g.id), "title", g.title, "market_price", price(g.market_price),
					"sell_price", price(g.sell_price), "img_url", g.img()));
		}
		return Json.ok("搜索成功").with("category", cats).with("content", content);
	}

	static Json zone(Req r) {
		Category c = category(r, "cid");
		List<Json> list = new ArrayList<>();
		for (String p : c.photos) {
			list.add(Json.of("original_path", p));
		}
		return Json.ok("获取成功").with("content", list);
	}

	static Json list(Req r) {
		List<Json> list = new ArrayList<>();
		for (Goods g : goodsIn(r, category(r, "cid"))) {
			list.add(Json.of("article_id", String.valueOf(g.id), "title", g.title, "img_url", g.img(), "market_price",
					price(g.market_price), "sell_price", price(g.sell_price), "category_id", String.valueOf(g.cid)));
		}
		return Json.ok("获取成功").with("productslist", list);
	}

	/** one goods with its colour × size stock, photos per colour and related goods; a flash-sale price with killid */
	static Json detail(Req r) {
		Goods g = r.state.goods(r.intParam("aid"));
		if (g == null) {
			return Json.fail("商品不存在");
		}
		Seckill k = r.param("killid").trim().isEmpty() ? null : r.state.seckill(r.intParam("killid"));
		double sell = k != null && k.goods == g.id ? k.price : g.sell_price;
		List<Json> spec = new ArrayList<>(), album = new ArrayList<>(), rel = new ArrayList<>();
		for (Opt c : g.colors) {
			String swatch = "/upload/goods/" + g.id + "_" + c.code + ".jpg";
			for (Opt s : g.sizes) {
				spec.add(Json.of("color_code", c.code, "color_value", c.value, "size_code", s.code, "size_value",
						s.value, "thumb_path", swatch, "stock", String.valueOf(Math.max(0, g.stock(c.code, s.code)))));
			}
		}
		for (Opt c : g.colors.isEmpty() ? List.of(new Opt()) : g.colors) {
			String code = c.code == null ? "" : c.code;
			for (int n = 1; n <= g.photos; n++) {
				String photo = "/upload/goods/" + g.id + "_" + code + "_" + n + ".jpg";
				album.add(Json.of("color_code", code, "thumb_path", photo.replace(".jpg", "_s.jpg"), "original_path", photo));
			}
		}
		for (int id : g.relevance) {
			Goods o = r.state.goods(id);
			if (o != null) {
				rel.add(Json.of("id", String.valueOf(o.id), "img_url", o.img(), "title", o.title));
			}
		}
		Json d = Json.of("id", g.id, "title", g.title, "season", g.season, "zhaiyao", g.zhaiyao, "baoyang", g.baoyang,
				"chengfen", g.chengfen, "year", g.year, "goods_no", g.goods_no, "img_url", g.img(), "market_price",
				price(g.market_price), "sell_price", price(sell), "chicunzhinan", guide(r, g.sizeguide).content,
				"specification", spec, "album", album, "relevance", rel);
		return Json.ok("获取产品详细成功").with("productdetail", List.of(d));
	}

	static State.SizeGuide guide(Req r, int id) {
		for (State.SizeGuide s : r.state.sizeguides) {
			if (s.id == id) {
				return s;
			}
		}
		State.SizeGuide none = new State.SizeGuide();
		none.content = "";
		return none;
	}

	static Json sizeGuide(Req r) {
		State.SizeGuide s = guide(r, r.intParam("zhinan"));
		if (s.title == null) {
			return Json.fail("尺寸指南不存在");
		}
		return Json.ok("获取成功").with("title", s.title).with("content", s.content);
	}

	/** status jinxingzhong: ongoing, time = ms until the end; weikaishi: not started, time = ms until the start */
	static Json seckills(Req r) {
		String status = r.param("status");
		boolean going = status.equals("jinxingzhong");
		if (!going && !status.equals("weikaishi")) {
			return Json.fail("参数错误：status");
		}
		long now = System.currentTimeMillis();
		List<Json> list = new ArrayList<>();
		for (Seckill k : r.state.seckills) {
			Goods g = r.state.goods(k.goods);
			boolean started = k.startMs(r.state) <= now, ended = k.endMs(r.state) <= now;
			if (g != null && !ended && started == going) {
				long left = (going ? k.endMs(r.state) : k.startMs(r.state)) - now;
				list.add(Json.of("id", String.valueOf(k.id), "count", k.count, "img", g.img(), "time", String.valueOf(left),
						"market_price", price(g.market_price), "title", g.title, "seckillPrice", price(k.price),
						"sell_count", k.sell_count, "article_id", String.valueOf(g.id)));
			}
		}
		return Json.ok("获取成功").with(status, list);
	}
}
