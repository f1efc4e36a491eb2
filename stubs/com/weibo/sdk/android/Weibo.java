// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.Weibo (OAuth sign-in).
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 微博授权入口(单例)。这里没有新浪的授权服务器,authorize打不开授权页面,
 * 和真SDK页面加载失败时一样,在主线程上把WeiboDialogError交给listener.onError。
 */
public class Weibo {

	private static Weibo mWeiboInstance = null;

	/**
	 * Arguments ignored here; the Weibo SDK keeps them to build the authorize page.
	 */
	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	public void authorize(Context context, final WeiboAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new WeiboDialogError("微博服务在此不可用"));
			}
		});
	}
}
