// Stand-in for the Tencent QQ SDK interface com.tencent.tauth.IUiListener.
package com.tencent.tauth;

import org.json.JSONObject;

/**
 * QQ登录的回调:成功时response里有openid、access_token、expires_in。
 */
public interface IUiListener {

	public void onComplete(JSONObject response);

	public void onError(UiError e);

	public void onCancel();
}
