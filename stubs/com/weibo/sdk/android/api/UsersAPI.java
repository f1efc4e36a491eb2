// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.api.UsersAPI (users/show).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

/**
 * 微博用户接口。这里没有新浪的服务器:show像真SDK请求失败时一样,
 * 在工作线程上把WeiboException交给listener.onError。
 */
public class UsersAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	public void show(long uid, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onError(new WeiboException("微博服务在此不可用"));
			}
		}.start();
	}
}
