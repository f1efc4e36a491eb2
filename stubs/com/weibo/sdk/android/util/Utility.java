// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.util.Utility (URL helpers).
package com.weibo.sdk.android.util;

import android.os.Bundle;

import com.weibo.sdk.android.WeiboParameters;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL参数的编码和解析。
 */
public class Utility {

	/**
	 * 把参数编成"k1=v1&k2=v2"(UTF-8 URL编码,按加入顺序,值为null的跳过);没有参数时返回""。
	 */
	public static String encodeUrl(WeiboParameters parameters) {
		if (parameters == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int loc = 0; loc < parameters.size(); loc++) {
			String value = parameters.getValue(loc);
			if (value == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("&");
			}
			sb.append(encode(parameters.getKey(loc))).append("=").append(encode(value));
		}
		return sb.toString();
	}

	/**
	 * 把URL的查询部分(?后)和片段部分(#后)的参数都放进一个Bundle;URL不合法时返回空Bundle。
	 */
	public static Bundle parseUrl(String url) {
		try {
			URL u = new URL(url);
			Bundle b = decodeUrl(u.getQuery());
			b.putAll(decodeUrl(u.getRef()));
			return b;
		} catch (MalformedURLException e) {
			return new Bundle();
		}
	}

	private static Bundle decodeUrl(String s) {
		Bundle params = new Bundle();
		if (s != null) {
			for (String parameter : s.split("&")) {
				if (parameter.length() == 0) {
					continue;
				}
				String[] v = parameter.split("=", 2);
				params.putString(decode(v[0]), v.length > 1 ? decode(v[1]) : "");
			}
		}
		return params;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
