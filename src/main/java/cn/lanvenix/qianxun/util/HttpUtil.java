/*
 * Connectivity check plus GET and form POST helpers that share execute. execute uses a fresh
 * timeout-configured client from HttpManager, logs the request and the response, and returns the
 * body as UTF-8 text. Any status other than 200 becomes a plain Exception carrying the code.
 */
package cn.lanvenix.qianxun.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 网络状态判断和简单的 GET/POST 请求, 返回响应体
 */
public class HttpUtil {

	private static final String TAG = "HttpUtil";

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null and is reported as unavailable; a network that exists but
		// is still connecting also counts as unavailable.
		return info != null && info.isConnected();
	}

	/**
	 * 表单 POST (UTF-8), 返回响应体; 连接失败或状态码不是 200 时抛出异常
	 */
	public static String postRequest(String url, Map<String, String> params) throws Exception {
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
		return execute(post);
	}

	/**
	 * GET, 参数按原样拼在 url 后面 (不做编码, 值里可以带好的 %xx 和 &fl=...), 返回响应体;
	 * 连接失败或状态码不是 200 时抛出异常
	 */
	public static String getRequest(String url, Map<String, String> params) throws Exception {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The first pair gets ? and later pairs get &, in the map's iteration order: {q=a,
			// rows=10} gives url?q=a&rows=10. An empty map leaves the url unchanged.
			query.append(query.length() == 0 ? "?" : "&");
			query.append(entry.getKey()).append("=").append(entry.getValue());
		}
		return execute(new HttpGet(url + query));
	}

	private static String execute(HttpUriRequest request) throws Exception {
		LogUtil.i(TAG, request.getMethod() + " " + request.getURI());
		HttpResponse response = HttpManager.getNewHttpClient().execute(request);
		int code = response.getStatusLine().getStatusCode();
		// The body is consumed before the status check; on failure only the status code goes into
		// the exception.
		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		if (code != 200) {
			throw new Exception("请求失败:" + code);
		}
		LogUtil.i(TAG, result);
		return result;
	}
}
