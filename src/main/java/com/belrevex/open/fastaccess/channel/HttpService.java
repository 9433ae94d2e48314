package com.belrevex.open.fastaccess.channel;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking HTTP over HttpURLConnection. Each request is tried up to triedCount times; the body of
 * the first answer is returned, or null once every try has failed.
 */
public class HttpService {

	private int readTimeout;
	private int connectTimeout;
	private int triedCount;

	public HttpService(int readTimeout, int connectTimeout, int triedCount) {
		this.readTimeout = readTimeout;
		this.connectTimeout = connectTimeout;
		this.triedCount = triedCount;
	}

	/**
	 * The url is sent as it is given.
	 */
	public String doGet(String url, Map<String, String> headers) {
		return request("GET", url, null, headers);
	}

	/**
	 * The params are URL-encoded as UTF-8 and appended to the url's query.
	 */
	public String doGet(String url, Map<String, String> params, Map<String, String> headers) {
		return doGet(appendQuery(url, encode(params)), headers);
	}

	/**
	 * The url with the query (already encoded) appended to its own, if it has one.
	 */
	public static String appendQuery(String url, String query) {
		return query == null || query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
	}

	public String doPost(String url, String postData, Map<String, String> headers) {
		return request("POST", url, postData, headers);
	}

	/**
	 * The params are sent URL-encoded as UTF-8 in the body.
	 */
	public String doPost(String url, Map<String, String> params, Map<String, String> headers) {
		return doPost(url, encode(params), headers);
	}

	private static String encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			try {
				for (Map.Entry<String, String> param : params.entrySet()) {
					if (sb.length() != 0) {
						sb.append("&");
					}
					sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
							.append(param.getValue() == null ? "" : URLEncoder.encode(param.getValue(), "UTF-8"));
				}
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private String request(String method, String url, String postData, Map<String, String> headers) {
		for (int i = 0; i < triedCount; i++) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setRequestMethod(method);
				conn.setReadTimeout(readTimeout);
				conn.setConnectTimeout(connectTimeout);
				if (headers != null) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				if (postData != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(postData.getBytes("UTF-8"));
					out.close();
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				in.close();
				return body.toString("UTF-8");
			} catch (IOException e) {
				Log.w("fastaccess", method + " " + url + " failed, try " + (i + 1) + "/" + triedCount + ": " + e);
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
		return null;
	}

}
