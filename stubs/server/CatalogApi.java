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
import server.Api.J;
import server.Api.Req;
import server.State.Category;
import server.State.Goods;
import server.State.Opt;
import server.State.Seckill;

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

	static List<J> tree(List<Category> cats, int parent, boolean top) {
		List<J> list = new ArrayList<>();
		for (Category c : cats) {
			J j = J.of("cname", c.cname, "id", String.valueOf(c.id), "parent_id", String.valueOf(parent));
			if (top) {
				j.put("type", String.valueOf(c.type));
			}
			list.add(j.with("cimg", c.cimg).with("item", tree(c.item, c.id, false)));
		}
		return list;
	}

	static J categories(Req r) {
		return J.ok("获取成功").with("content", tree(r.state.categories, 0, true));
	}

	static Category category(Req r, String name) {
		Category c = r.state.category(r.state.categories, r.i(name));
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
	static J search(Req r) {
		String key = r.p("keyword").trim();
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
		List<J> cats = new ArrayList<>();
		for (Map.Entry<Integer, int[]> e : counts.entrySet()) {
			Category c = r.state.category(r.state.categories, e.getKey());
			cats.add(J.of("id", String.valueOf(e.getKey()), "title", c != null ? c.cname : "", "ccount",
					String.valueOf(e.getValue()[0])));
		}
		if (!r.p("cid").trim().isEmpty()) {
			found.retainAll(goodsIn(r, category(r, "cid")));
		}
		List<J> content = new ArrayList<>();
		for (Goods g : found) {
			content.add(J.of("id", String.valueOf(g.id), "title", g.title, "market_price", price(g.market_price),
					"sell_price", price(g.sell_price), "img_url", g.img()));
		}
		return J.ok("搜索成功").with("category", cats).with("content", content);
	}

	static J zone(Req r) {
		Category c = category(r, "cid");
		List<J> list = new ArrayList<>();
		for (String p : c.photos) {
			list.add(J.of("original_path", p));
		}
		return J.ok("获取成功").with("content", list);
	}

	static J list(Req r) {
		List<J> list = new ArrayList<>();
		for (Goods g : goodsIn(r, category(r, "cid"))) {
			list.add(J.of("article_id", String.valueOf(g.id), "title", g.title, "img_url", g.img(), "market_price",
					price(g.market_price), "sell_price", price(g.sell_price), "category_id", String.valueOf(g.cid)));
		}
		return J.ok("获取成功").with("productslist", list);
	}

	/** one goods with its colour × size stock, photos per colour and related goods; a flash-sale price with killid */
	static J detail(Req r) {
		Goods g = r.state.goods(r.i("aid"));
		if (g == null) {
			return J.fail("商品不存在");
		}
		Seckill k = r.p("killid").trim().isEmpty() ? null : r.state.seckill(r.i("killid"));
		double sell = k != null && k.goods == g.id ? k.price : g.sell_price;
		List<J> spec = new ArrayList<>(), album = new ArrayList<>(), rel = new ArrayList<>();
		for (Opt c : g.colors) {
			String swatch = "/upload/goods/" + g.id + "_" + c.code + ".jpg";
			for (Opt s : g.sizes) {
				spec.add(J.of("color_code", c.code, "color_value", c.value, "size_code", s.code, "size_value",
						s.value, "thumb_path", swatch, "stock", String.valueOf(Math.max(0, g.stock(c.code, s.code)))));
			}
		}
		for (Opt c : g.colors.isEmpty() ? List.of(new Opt()) : g.colors) {
			String code = c.code == null ? "" : c.code;
			for (int n = 1; n <= g.photos; n++) {
				String photo = "/upload/goods/" + g.id + "_" + code + "_" + n + ".jpg";
				album.add(J.of("color_code", code, "thumb_path", photo.replace(".jpg", "_s.jpg"), "original_path", photo));
			}
		}
		for (int id : g.relevance) {
			Goods o = r.state.goods(id);
			if (o != null) {
				rel.add(J.of("id", String.valueOf(o.id), "img_url", o.img(), "title", o.title));
			}
		}
		J d = J.of("id", g.id, "title", g.title, "season", g.season, "zhaiyao", g.zhaiyao, "baoyang", g.baoyang,
				"chengfen", g.chengfen, "year", g.year, "goods_no", g.goods_no, "img_url", g.img(), "market_price",
				price(g.market_price), "sell_price", price(sell), "chicunzhinan", guide(r, g.sizeguide).content,
				"specification", spec, "album", album, "relevance", rel);
		return J.ok("获取产品详细成功").with("productdetail", List.of(d));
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

	static J sizeGuide(Req r) {
		State.SizeGuide s = guide(r, r.i("zhinan"));
		if (s.title == null) {
			return J.fail("尺寸指南不存在");
		}
		return J.ok("获取成功").with("title", s.title).with("content", s.content);
	}

	/** status jinxingzhong: ongoing, time = ms until the end; weikaishi: not started, time = ms until the start */
	static J seckills(Req r) {
		String status = r.p("status");
		boolean going = status.equals("jinxingzhong");
		if (!going && !status.equals("weikaishi")) {
			return J.fail("参数错误：status");
		}
		long now = System.currentTimeMillis();
		List<J> list = new ArrayList<>();
		for (Seckill k : r.state.seckills) {
			Goods g = r.state.goods(k.goods);
			boolean started = k.startMs(r.state) <= now, ended = k.endMs(r.state) <= now;
			if (g != null && !ended && started == going) {
				long left = (going ? k.endMs(r.state) : k.startMs(r.state)) - now;
				list.add(J.of("id", String.valueOf(k.id), "count", k.count, "img", g.img(), "time", String.valueOf(left),
						"market_price", price(g.market_price), "title", g.title, "seckillPrice", price(k.price),
						"sell_count", k.sell_count, "article_id", String.valueOf(g.id)));
			}
		}
		return J.ok("获取成功").with(status, list);
	}
}
