/*
 * Sends form-encoded HTTP requests with 15-second connect and read timeouts and reads the whole
 * response as UTF-8 text. Every address first passes through toServer, so one system property can
 * redirect all traffic. getData throws on failure, while getPostResult logs the error and returns
 * an empty string.
 */
package com.cysazo.stly.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 网络请求：url + method 为完整地址（url以"?action="结尾），参数为表单字段
 */
public class PostTools {

	private static final int TIMEOUT = 15000;

	/**
	 * 设置了系统属性server（如 http://127.0.0.1:8123）时，用它替换url的协议和主机(端口)；未设置时原样返回
	 */
	public static String toServer(String url) {
		String server = System.getProperty("server");
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int end = url.indexOf('/', start + 3);
		return end < 0 ? server : server + url.substring(end);
	}

	/** GET请求 */
	public static String getData(String url, String method, List<NameValuePair> params) throws Exception {
		String address = url + method;
		String query = encode(params);
		if (query.length() > 0) {
			// Urls already carry "?action=", so parameters are joined with "&": a url ending
			// ?action= with method list and params a=1, b=2 gives ?action=list&a=1&b=2; with no
			// parameters nothing is appended.
			address += (address.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(toServer(address)).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			return read(conn);
		} finally {
			conn.disconnect();
		}
	}

	/** POST表单请求，失败返回"" */
	public static String getPostResult(String url, String method, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			byte[] body = encode(params).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(toServer(url + method)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return read(conn);
		} catch (Exception e) {
			Tools.debug("请求失败：" + url + method + " " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(List<NameValuePair> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Names and values are UTF-8 url-encoded, and a null value is sent as an empty
				// field rather than the text null; a null list yields an empty string.
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		}
		return sb.toString();
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// getInputStream throws for HTTP error statuses, so callers see an exception rather than
		// an error body.
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
