// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.api.UsersAPI (users/show).
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

/**
 * 微博用户接口。这里没有新浪的服务器:show像真SDK一样在工作线程上把用户资料交给listener.onComplete,
 * 资料是由uid做出的一份简单资料(id, name "微博用户"+uid, gender),没有头像。
 */
public class UsersAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	public void show(final long uid, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				listener.onComplete("{\"id\":\"" + uid + "\",\"name\":\"微博用户" + uid + "\",\"gender\":\"m\"}");
			}
		}.start();
	}
}
