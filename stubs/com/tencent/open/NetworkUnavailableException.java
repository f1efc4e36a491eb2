// Stand-in for the Tencent QQ SDK class com.tencent.open.NetworkUnavailableException.
package com.tencent.open;

/**
 * 请求QQ开放接口时没有网络。
 */
public class NetworkUnavailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkUnavailableException(String message) {
		super(message);
	}
}
