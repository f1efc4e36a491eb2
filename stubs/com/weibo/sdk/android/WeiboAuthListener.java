// Stand-in for the Sina Weibo Android SDK interface com.weibo.sdk.android.WeiboAuthListener.
package com.weibo.sdk.android;

import android.os.Bundle;

/**
 * 授权结果的回调:成功时values里有access_token、expires_in、uid。
 */
public interface WeiboAuthListener {

	public void onComplete(Bundle values);

	public void onError(WeiboDialogError e);

	public void onCancel();

	public void onWeiboException(WeiboException e);
}
