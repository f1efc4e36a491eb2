// Stand-in for the Tencent QQ SDK class com.tencent.tauth.Tencent (QQ sign-in and open API).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ登录和开放接口。这里没有腾讯的服务器:login在主线程上把UiError交给listener.onError;
 * requestAsync像真SDK一样在工作线程上回调:"user/get_simple_userinfo"答一份由openid做出的简单资料
 * (nickname "QQ用户"+openid,没有头像),别的接口像连不上服务器时一样调用listener.onIOException。
 */
public class Tencent {

	private String mAppId;
	private String mAccessToken;
	private String mExpiresIn;
	private String mOpenId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpiresIn = expiresIn;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(-1, "QQ登录服务在此不可用", null));
			}
		});
		return 0;
	}

	/**
	 * 登录界面的结果在这里交给login的listener;这里的login不打开界面,所以没有要处理的结果。
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * Unlike the QQ SDK, no HTTP request is made: params, httpMethod and the token from
	 * setAccessToken are all ignored.
	 */
	public void requestAsync(final String graphPath, Bundle params, String httpMethod,
			final IRequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				if ("user/get_simple_userinfo".equals(graphPath)) {
					JSONObject info = new JSONObject();
					try {
						info.put("nickname", "QQ用户" + mOpenId);
					} catch (JSONException e) {
					}
					listener.onComplete(info, state);
				} else {
					listener.onIOException(new IOException("QQ服务在此不可用"), state);
				}
			}
		}.start();
	}
}
