// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.WeiboException.
package com.weibo.sdk.android;

/**
 * 微博SDK和HTTP请求的异常,message是错误的文字(错误码没有人读,不保存)。
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(String message, int statusCode) {
		super(message);
	}
}
