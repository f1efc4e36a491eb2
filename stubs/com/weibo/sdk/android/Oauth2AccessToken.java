// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.Oauth2AccessToken.
package com.weibo.sdk.android;

import android.text.TextUtils;

/**
 * 微博的access token和它的过期时间(毫秒)。expiresIn是秒数,和真SDK一样用Long.parseLong解析。
 */
public class Oauth2AccessToken {

	private String mAccessToken = "";
	private long mExpiresTime = 0;

	public Oauth2AccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	/**
	 * token不为空并且没有过期时有效。
	 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken)
				&& (mExpiresTime == 0 || System.currentTimeMillis() < mExpiresTime);
	}

	public String getToken() {
		return mAccessToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
