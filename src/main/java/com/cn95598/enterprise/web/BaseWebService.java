/*
 * Builds the enc check string that requests carry and performs plain GET requests. getEnc joins
 * its arguments in order and returns their MD5 as lowercase hex, or an empty string if hashing
 * fails. getWebData fetches a URL with fixed timeouts and returns the body as UTF-8 text, or null
 * on a non-200 status or any error.
 */
package com.cn95598.enterprise.web;

import com.cn95598.enterprise.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * 网络请求基础类: enc校验串与GET请求
 */
public class BaseWebService {
	private static final BaseWebService instance = new BaseWebService();

	public static BaseWebService getInstance() {
		return instance;
	}

	/**
	 * 参数按顺序拼接后的MD5(小写十六进制, UTF-8)
	 */
	public String getEnc(String... params) {
		StringBuilder sb = new StringBuilder();
		// Values are joined with no separator, so ("ab", "c") and ("a", "bc") give the same hash.
		for (String param : params) {
			sb.append(param);
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Two hex digits per byte, unsigned and zero-padded: byte 10 gives "0a" and byte
				// -1 gives "ff", so the result is always 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			LogUtil.i(e.toString());
			return "";
		}
	}

	/**
	 * GET请求, 返回响应内容; 任何失败返回null
	 */
	public static String getWebData(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any status other than 200 gives null, the same as a network error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the response declares.
			return out.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.i(e.toString());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
