/*
 * Saves a Weibo OAuth2 token and its expiry time under the keys "token" and "expiresTime" in a
 * private preferences file; commit writes synchronously, so the call blocks until stored.
 */
package cn.lanvenix.qianxun.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

/**
 * 把新浪微博授权得到的 access token 存到 SharedPreferences
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	public static void keepAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("token", token.getToken());
		editor.putLong("expiresTime", token.getExpiresTime());
		editor.commit();
	}
}
