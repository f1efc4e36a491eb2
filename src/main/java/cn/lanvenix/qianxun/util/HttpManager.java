/*
 * Builds HTTP clients with fixed timeouts and sends multipart uploads. openUrl builds the whole
 * request body in memory: one text part per parameter, then an optional file part, then the
 * closing boundary. It then posts the body with a client from getNewHttpClient. A non-200 status
 * or an IOException surfaces as WeiboException, with the status code, or 0, as its code.
 */
package cn.lanvenix.qianxun.util;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 连接: 带超时的 HttpClient, 以及带文件的 multipart/form-data 上传 (头像, 语音)
 */
public class HttpManager {

	private static final String TAG = "HttpManager";
	private static final int CONNECTION_TIMEOUT = 5000;
	private static final int SOCKET_TIMEOUT = 20000;
	/**
	 * Must not appear inside any part's content, since the server splits the body on this string.
	 */
	private static final String BOUNDARY = "----qianxunFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * 5 秒连接超时, 20 秒读超时, UTF-8
	 */
	public static HttpClient getNewHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		return new DefaultHttpClient(params);
	}

	/**
	 * 以 multipart/form-data 的 POST 发出 params 的每一项, 再附上 filePath 的文件;
	 * 文件的字段名取 params 里 "fileName" 的值. 返回响应体, 失败时抛 WeiboException.
	 * 调用方只用 "POST", method 不另作处理.
	 */
	public static String openUrl(String url, String method, WeiboParameters params, String filePath) throws WeiboException {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			String fieldName = null;
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					String key = params.getKey(i);
					// The fileName entry is still sent as an ordinary text part as well; it only
					// supplies the field name of the file part.
					if ("fileName".equals(key)) {
						fieldName = params.getValue(i);
					}
					write(body, "--" + BOUNDARY + "\r\n");
					write(body, "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
					// Values are written as they are, with no escaping; a null value is written as
					// the text "null".
					write(body, params.getValue(i) + "\r\n");
				}
			}
			// The file part is added only when both a path and a fileName parameter are present;
			// otherwise the path is ignored without any error.
			if (filePath != null && fieldName != null) {
				File file = new File(filePath);
				write(body, "--" + BOUNDARY + "\r\n");
				write(body, "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + file.getName() + "\"\r\n");
				write(body, "Content-Type: application/octet-stream\r\n\r\n");
				// The whole file is copied into the in-memory body, so memory use grows with the
				// file size.
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					body.write(buffer, 0, len);
				}
				in.close();
				write(body, "\r\n");
			}
			write(body, "--" + BOUNDARY + "--\r\n");

			HttpPost post = new HttpPost(url);
			ByteArrayEntity entity = new ByteArrayEntity(body.toByteArray());
			entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
			post.setEntity(entity);
			HttpResponse response = getNewHttpClient().execute(post);
			int code = response.getStatusLine().getStatusCode();
			String result = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (code != 200) {
				// The response body is read before the status check, so the error message includes
				// it.
				throw new WeiboException("上传失败:" + code + " " + result, code);
			}
			return result;
		} catch (IOException e) {
			LogUtil.i(TAG, "上传失败:" + e.getLocalizedMessage());
			throw new WeiboException("上传失败:" + e.getLocalizedMessage(), 0);
		}
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
