/*
 * Stand-in: small helpers of the shop server replacement (not the shop's own server code):
 * the request (parameters from query and form body), the JSON reply map and the failure exception.
 */
package server;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Gives actions their request and reply types. Req reads an absent parameter as an empty string,
 * turns a bad integer into Fail, and finds the account by a token key matched without regard to
 * case. Json builds ordered maps whose result is "0" or "1", and money and round keep two
 * decimals.
 */
public final class Api {
	private Api() {
	}

	/** One action of a controller: computes the reply from the request and the state. */
	public interface Action {
		Json run(Req r);
	}

	/** A reply (or a part of it): keys keep their order. */
	public static class Json extends LinkedHashMap<String, Object> {
		public static Json ok(String msg) {
			return new Json().with("result", "0").with("msg", msg);
		}

		public static Json fail(String msg) {
			return new Json().with("result", "1").with("msg", msg);
		}

		public static Json of(Object... kv) {
			Json j = new Json();
			for (int i = 0; i < kv.length; i += 2) {
				j.put((String) kv[i], kv[i + 1]);
			}
			return j;
		}

		public Json with(String key, Object value) {
			put(key, value);
			return this;
		}
	}

	/** Thrown by an action to answer result "1" with this msg. */
	public static class Fail extends RuntimeException {
		public Fail(String msg) {
			super(msg);
		}
	}

	public static class Req {
		public final State state;
		public final Map<String, String> params;
		/** scheme://host:port the client used, for absolute urls in replies */
		public final String base;

		public Req(State state, Map<String, String> params, String base) {
			this.state = state;
			this.params = params;
			this.base = base;
		}

		public String param(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		public boolean has(String name) {
			return params.containsKey(name);
		}

		public int intParam(String name) {
			try {
				return Integer.parseInt(param(name).trim());
			} catch (NumberFormatException e) {
				throw new Fail("参数错误：" + name);
			}
		}

		/** int parameter, or def when absent or empty */
		public int intParam(String name, int def) {
			return param(name).trim().isEmpty() ? def : intParam(name);
		}

		/** the session token, sent as Token or token */
		public String token() {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey().toLowerCase(Locale.ROOT).equals("token")) {
					return e.getValue();
				}
			}
			return "";
		}

		/** the logged-in account, or null */
		public State.Account user() {
			return state.byToken(token());
		}

		/** the logged-in account; fails with 请先登录 */
		public State.Account need() {
			State.Account a = user();
			if (a == null) {
				throw new Fail("请先登录");
			}
			return a;
		}
	}

	public static String money(double v) {
		return String.format(Locale.ROOT, "%.2f", v);
	}

	public static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
