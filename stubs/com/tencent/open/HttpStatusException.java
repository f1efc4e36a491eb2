// Stand-in for the Tencent QQ SDK class com.tencent.open.HttpStatusException.
package com.tencent.open;

/**
 * QQ开放接口返回了非200的HTTP状态。
 */
public class HttpStatusException extends Exception {

	private static final long serialVersionUID = 1L;

	public HttpStatusException(String message) {
		super(message);
	}
}
