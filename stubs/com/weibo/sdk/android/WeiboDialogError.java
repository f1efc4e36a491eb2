// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.WeiboDialogError.
package com.weibo.sdk.android;

/**
 * 授权页面出错(例如页面打不开)时交给WeiboAuthListener.onError的错误。
 */
public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public WeiboDialogError(String message) {
		super(message);
	}
}
