// Stand-in for the Tencent QQ SDK interface com.tencent.tauth.IRequestListener.
package com.tencent.tauth;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

/**
 * QQ开放接口异步请求(Tencent.requestAsync)的回调,每种失败一个方法,state是请求时传入的对象。
 */
public interface IRequestListener {

	public void onComplete(JSONObject response, Object state);

	public void onIOException(IOException e, Object state);

	public void onMalformedURLException(MalformedURLException e, Object state);

	public void onJSONException(JSONException e, Object state);

	public void onConnectTimeoutException(ConnectTimeoutException e, Object state);

	public void onSocketTimeoutException(SocketTimeoutException e, Object state);

	public void onUnknowException(Exception e, Object state);

	public void onHttpStatusException(HttpStatusException e, Object state);

	public void onNetworkUnavailableException(NetworkUnavailableException e, Object state);
}
