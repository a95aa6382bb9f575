/*
 * Stand-in: replacement of the shop's HTTP server for local runs and tests (written from the app's calls,
 * not the shop's own server). Serves /api/<controller>?action=<action> on any host with the state in
 * memory (State, seeded from seed.json beside this file), generated placeholder images for any image
 * path, and the APK of the current version. Start in-process with ShopServer.start(), or alone with main.
 */
package server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import server.Api.Action;
import server.Api.Fail;
import server.Api.Json;
import server.Api.Req;

public class ShopServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public final State state;
	private final HttpServer http;
	/** "controller/action" → action */
	private final Map<String, Action> actions = new HashMap<>();
	/** "controller/action" → list keys every reply of it carries */
	private final Map<String, String[]> lists = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final ExecutorService pool = Executors.newFixedThreadPool(4);

	private ShopServer(int port) throws IOException {
		state = GSON.fromJson(new InputStreamReader(ShopServer.class.getResourceAsStream("seed.json"),
				StandardCharsets.UTF_8), State.class);
		state.init();
		AccountApi.register(this);
		MemberApi.register(this);
		CatalogApi.register(this);
		CartApi.register(this);
		OrderApi.register(this);
		ContentApi.register(this);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	/** starts on a free loopback port */
	public static ShopServer start() {
		return start(0);
	}

	public static ShopServer start(int port) {
		try {
			return new ShopServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** http://127.0.0.1:PORT */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdown();
	}

	/** the last SMS code sent to the phone (also printed as "[sms] PHONE -> CODE") */
	public String lastCode(String phone) {
		synchronized (state) {
			return state.lastCode(phone);
		}
	}

	/** adds or replaces an action; lists = keys of the lists its replies always carry */
	public void on(String controller, String action, Action a, String... lists) {
		actions.put(controller + "/" + action, a);
		this.lists.put(controller + "/" + action, lists);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String lower = path.toLowerCase();
			if (path.startsWith("/api/")) {
				api(ex, path.substring(5).replaceAll("/+$", ""));
			} else if (lower.matches(".*\\.(png|jpe?g|gif|bmp|webp)$")) {
				send(ex, 200, "image/png", image(path));
			} else if (lower.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk());
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void api(HttpExchange ex, String controller) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), params);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String key = controller + "/" + params.get("action");
		Action a = actions.get(key);
		Json reply;
		if (a == null) {
			reply = Json.fail("未知接口：" + key);
		} else {
			String host = ex.getRequestHeaders().getFirst("Host");
			Req r = new Req(state, params, "http://" + (host != null ? host : url().substring(7)));
			synchronized (state) {
				try {
					reply = a.run(r);
				} catch (Fail f) {
					reply = Json.fail(f.getMessage());
				} catch (RuntimeException e) {
					e.printStackTrace();
					reply = Json.fail("服务器错误");
				}
				for (String list : lists.get(key)) {
					reply.putIfAbsent(list, List.of());
				}
			}
		}
		send(ex, a == null ? 404 : 200, "application/json; charset=utf-8",
				GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static void parse(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			if (!k.isEmpty()) {
				into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** a small solid-colour PNG, the colour taken from the path */
	private synchronized byte[] image(String path) throws IOException {
		byte[] png = images.get(path);
		if (png == null) {
			BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					img.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			images.put(path, png = out.toByteArray());
		}
		return png;
	}

	/** the current version's package: a placeholder archive naming the version */
	private byte[] apk() throws IOException {
		// The archive holds only version.txt, with no manifest, code or signature. Android cannot
		// install it, unlike a real APK, so it only helps tests that check the download and the
		// version it names.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(("versionCode=" + state.version.code + "\nversionName=" + state.version.name + "\n")
					.getBytes(StandardCharsets.UTF_8));
		}
		return out.toByteArray();
	}

	/** runs alone: java server.ShopServer [port] (default 8123) */
	public static void main(String[] args) {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
		System.out.println("shop server replacement at " + s.url() + " (run the app with -Dserver=" + s.url() + ")");
	}
}
