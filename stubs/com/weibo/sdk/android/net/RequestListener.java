// Stand-in for the Sina Weibo Android SDK interface com.weibo.sdk.android.net.RequestListener.
package com.weibo.sdk.android.net;

import com.weibo.sdk.android.WeiboException;

import java.io.IOException;

/**
 * 微博开放接口请求的回调(真SDK在工作线程上调用)。
 */
public interface RequestListener {

	public void onComplete(String response);

	public void onIOException(IOException e);

	public void onError(WeiboException e);
}
