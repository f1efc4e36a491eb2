/*
 * Sends the app's HTTP requests, each described by a RequestVo holding a Context, a string
 * resource id for the URL, a map of form or query values and a parser, and returns the parsed
 * result or null. post and postNew send requests with a fileName key to postAndUpload, send a few
 * resource ids to the GET helpers, and turn any other id into a form POST to app_host plus the
 * resource path. The POST body is checked for a server error before it is parsed. Caught network
 * and JSON errors are logged or printed and leave the result null. downLoad saves a response body
 * to a file, and hasNetwork reports connectivity.
 */
package cn.lanvenix.qianxun.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.EasyInfo;
import cn.lanvenix.qianxun.domain.ErrorInfo;
import cn.lanvenix.qianxun.domain.RequestVo;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.util.Utility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class NetUtil {

	private static final String TAG = "NetUtil";

	/**
	 * Timeouts in milliseconds for the form POSTs in post, postNew and downLoad: 5 seconds to
	 * connect and 20 seconds of waiting for data on the socket.
	 */
	private static final int SET_CONNECTION_TIMEOUT = 5000;
	private static final int SET_SOCKET_TIMEOUT = 20000;

	public static BasicHeader[] headers = new BasicHeader[10];

	/**
	 * Returns postAndUpload's result when the map holds a fileName key; if that throws
	 * ClientProtocolException, the request falls through to the routing below instead. The map is
	 * read here before any null check, so callers pass a non-null map. On the POST path the result
	 * is an ErrorInfo when checkResponse reports a non-empty error, otherwise whatever parseJSON
	 * returns.
	 */
	public static Object post(RequestVo vo) {
		if(vo.requestDataMap.containsKey("fileName")){
			try {
				return postAndUpload(vo);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			}

		}

		Object result = null;
		// Resource ids are compared as ints, not as URL text; the matching ids go to GET helpers
		// instead of the form POST below.
		if(vo.requestUrl==R.string.getSimpleInfo){
			result = getQQSimpleInfo(vo);
		}else if(vo.requestUrl==R.string.userRequirmentSearch||vo.requestUrl==R.string.userServiceSearch ){
			result = getSearchResult(vo);
		}else if(vo.requestUrl==R.string.getQQtoken){
			result = get(vo);
		}else if(vo.requestUrl==R.string.getQQUID){
			result = get(vo);
		}else{
			HttpClient client = new DefaultHttpClient();
			LogUtil.i("URL:", vo.context.getString(R.string.app_host)
					.concat(vo.context.getString(vo.requestUrl)));
			
			// 取得发送请求毫秒
			long startTime = System.currentTimeMillis();

			// concat joins host and path with no separator, so one of the two resource strings
			// must supply the slash between them.
			HttpPost request = new HttpPost(vo.context
					.getString(R.string.app_host)
					.concat(vo.context.getString(vo.requestUrl)));

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					SET_CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SET_SOCKET_TIMEOUT);
			request.setParams(httpParams);

			try {
				String responseString = null;
				// With a null map the POST is sent with no body.
				if (vo.requestDataMap != null) {
					// 添加参数
					ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					for (Map.Entry<String, String> entry : vo.requestDataMap.entrySet()) {
						BasicNameValuePair nameValuePair = new BasicNameValuePair(
								entry.getKey(), entry.getValue());
						LogUtil.i(TAG, nameValuePair.toString());
						nameValuePairs.add(nameValuePair);
					}
					// Each map entry becomes one form field; HashMap gives no fixed field order.
					HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8");
					request.setEntity(entity);
				}
				HttpResponse response;

				response = client.execute(request);

				// Only a 200 reads the body; any other status leaves responseString null, and that
				// null is still passed to checkResponse below.
				if (response.getStatusLine().getStatusCode() == 200) {

					// UTF-8 is used only when the response declares no charset of its own.
					responseString = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					LogUtil.i(NetUtil.class.getSimpleName(), responseString);
				}
				// 取得结果接收结束毫秒
				long endTime = System.currentTimeMillis();
				// 取得耗时(毫秒
				long allTime = endTime - startTime;
				// allTime / 1000 is integer division, so 1999 ms logs as 1 second.
				LogUtil.i("网络请求耗时", String.valueOf(allTime / 1000) + "秒");
				LogUtil.i("网络请求耗时", String.valueOf(allTime) + "毫秒");
				try {
					// checkResponse runs first so that an error body is returned as an ErrorInfo
					// instead of being parsed as data; a JSONException from either call leaves
					// result null.
					ErrorInfo errorInfo = vo.jsonParser
							.checkResponse(responseString);

					if(!TextUtils.isEmpty(errorInfo.getError())){
						result =  errorInfo;
					}else{
						result = vo.jsonParser.parseJSON(responseString);
					}
				} catch (JSONException e) {
					LogUtil.i(NetUtil.class.getSimpleName(),
							e.getLocalizedMessage());
				}
			} catch (ConnectTimeoutException e) {
				// Catch order matters: ConnectTimeoutException and ClientProtocolException both
				// extend IOException, so they must come before the IOException clause or the code
				// will not compile.
				LogUtil.i(NetUtil.class.getSimpleName(),
						e.getLocalizedMessage());
				System.out.println("连接超时");
			} catch (ClientProtocolException e) {
				LogUtil.i(NetUtil.class.getSimpleName(),
						e.getLocalizedMessage());
				System.out.println("客户端协议异常");
			} catch (IOException e) {
				LogUtil.i(NetUtil.class.getSimpleName(),
						e.getLocalizedMessage());
				System.out.println("客户端IO异常");
			} finally {
				// Each call has its own client; its connections are closed here.
				client.getConnectionManager().shutdown();
			}
		}
		
		return result;
	}
	
	/**
	 * Copies every map entry except filePath into WeiboParameters, then sends them with the
	 * filePath value through HttpManager.openUrl as a POST to app_host plus the resource path. The
	 * reply goes through the same checkResponse and parseJSON split as post. JSONException and
	 * WeiboException are logged and leave the result null.
	 */
	public static Object postAndUpload(RequestVo vo) throws ClientProtocolException {
		Object result = null;
		WeiboParameters bundle = null;
		if (vo.requestDataMap != null) {
			// 添加参数
			HashMap<String, String> map = vo.requestDataMap;
			bundle = new WeiboParameters();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				// The key is skipped case-insensitively, while the path itself is later read with
				// the exact key filePath.
				if(entry.getKey().equalsIgnoreCase("filePath")){
					continue;
				}
				bundle.add(entry.getKey(),entry.getValue());
				LogUtil.i("NetUtil",entry.getKey()+"="+entry.getValue());
			}
		}
		String rlt = null;
		try {
			rlt = HttpManager.openUrl(vo.context.getString(R.string.app_host)
                    .concat(vo.context.getString(vo.requestUrl)), "POST", bundle,vo.requestDataMap.get("filePath"));
			LogUtil.i("网路请求结果:", rlt);
			ErrorInfo errorInfo = null;
			errorInfo = vo.jsonParser.checkResponse(rlt);
			if(!TextUtils.isEmpty(errorInfo.getError())){
				result =  errorInfo;
			}else{
				result = vo.jsonParser.parseJSON(rlt);
			}
		} catch (JSONException e) {
			LogUtil.i(NetUtil.class.getSimpleName(),e.getLocalizedMessage());
		} catch (WeiboException e) {
			LogUtil.i(NetUtil.class.getSimpleName(),e.getLocalizedMessage());
		}

		return result;
	}
	
	/**
	 * Sends getSimpleInfo to getQQSimpleInfo and POSTs every other id, with 8 seconds to connect
	 * and 5 seconds socket timeout. A 200 body goes straight to parseJSON without the
	 * checkResponse step, so an error body is parsed as data.
	 */
	public static Object post1(RequestVo vo) {
		Object result = null;
		if(vo.requestUrl==R.string.getSimpleInfo){
			result = getQQSimpleInfo(vo);
		}else{
			HttpClient client = new DefaultHttpClient();
			LogUtil.i("URL:", vo.context.getString(R.string.app_host)
					.concat(vo.context.getString(vo.requestUrl)));
			HttpPost request = new HttpPost(vo.context
					.getString(R.string.app_host)
					.concat(vo.context.getString(vo.requestUrl)));
			
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					8000);
			HttpConnectionParams.setSoTimeout(httpParams, 5000);
			request.setParams(httpParams);
			try {
				String responseString = null;
				if (vo.requestDataMap != null) {
					// 添加参数
					ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					for (Map.Entry<String, String> entry : vo.requestDataMap.entrySet()) {
						BasicNameValuePair nameValuePair = new BasicNameValuePair(
								entry.getKey(), entry.getValue());
						nameValuePairs.add(nameValuePair);
					}
					HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8");
					request.setEntity(entity);
				}
				HttpResponse response;

				response = client.execute(request);

				if (response.getStatusLine().getStatusCode() == 200) {
					
					responseString = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					LogUtil.i(NetUtil.class.getSimpleName(), responseString);
					
					try {
						result = vo.jsonParser.parseJSON(responseString);
					} catch (JSONException e) {
						LogUtil.i(NetUtil.class.getSimpleName(),
								e.getLocalizedMessage());
					}
				}
			} catch (ClientProtocolException e) {
				LogUtil.i(NetUtil.class.getSimpleName(),
						e.getLocalizedMessage());
			} catch (IOException e) {
				LogUtil.i(NetUtil.class.getSimpleName(),
						e.getLocalizedMessage());
			}
		}
		
		return result;
	}
	
	/**
	 * Follows the same routing, timeouts and error check as post. Here a connect timeout is caught
	 * without any logging.
	 */
	public static Object postNew(RequestVo vo) {
		Object result = null;
		
		if(vo.requestDataMap.containsKey("fileName")){
			try {
				return postAndUpload(vo);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			}

		}
		
		
		if(vo.requestUrl==R.string.getSimpleInfo){
			
			result = getQQSimpleInfo(vo);
		}else if(vo.requestUrl==R.string.userRequirmentSearch||vo.requestUrl==R.string.userServiceSearch ){
			
			result = getSearchResult(vo);
		}else if(vo.requestUrl==R.string.getQQtoken){
			
			result = get(vo);
		}else if(vo.requestUrl==R.string.getQQUID){
			
			result = get(vo);
		}
		else{
			DefaultHttpClient client = new DefaultHttpClient();
			LogUtil.i("URL:", vo.context.getString(R.string.app_host)
					.concat(vo.context.getString(vo.requestUrl)));
			
			// 取得发送请求毫秒
			long startTime = System.currentTimeMillis();

			HttpPost request = new HttpPost(vo.context
					.getString(R.string.app_host)
					.concat(vo.context.getString(vo.requestUrl)));

			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams,
					SET_CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, SET_SOCKET_TIMEOUT);
			request.setParams(httpParams);

			try {
				String responseString = null;
				if (vo.requestDataMap != null) {
					// 添加参数
					ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
					for (Map.Entry<String, String> entry : vo.requestDataMap.entrySet()) {
						BasicNameValuePair nameValuePair = new BasicNameValuePair(
								entry.getKey(), entry.getValue());
						LogUtil.i(TAG, nameValuePair.toString());
						nameValuePairs.add(nameValuePair);
					}
					HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs,
							"UTF-8");
					request.setEntity(entity);
					
				}
				
				HttpResponse response;

				response = client.execute(request);

				if (response.getStatusLine().getStatusCode() == 200) {

					responseString = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					LogUtil.i(NetUtil.class.getSimpleName(), responseString);
				}
				// 取得结果接收结束毫秒
				long endTime = System.currentTimeMillis();
				// 取得耗时(毫秒
				long allTime = endTime - startTime;
				LogUtil.i("网络请求耗时", String.valueOf(allTime / 1000) + "秒");
				LogUtil.i("网络请求耗时", String.valueOf(allTime) + "毫秒");
				try {
					ErrorInfo errorInfo = vo.jsonParser
							.checkResponse(responseString);

					if(!TextUtils.isEmpty(errorInfo.getError())){
						result =  errorInfo;
					}else{
						result = vo.jsonParser.parseJSON(responseString);
					}
					
				} catch (JSONException e) {
					LogUtil.i(NetUtil.class.getSimpleName(),
							e.getLocalizedMessage());
				}
			} catch (ConnectTimeoutException e) {
				
			} catch (ClientProtocolException e) {
			
				LogUtil.i(NetUtil.class.getSimpleName(),
						e.getLocalizedMessage());
			} catch (IOException e) {
			
				LogUtil.i(NetUtil.class.getSimpleName(),
						e.getLocalizedMessage());
			}
		}
		
		return result;
	}

	
	/**
	 * POSTs the map as form fields and, on status 200, streams the body in 1024-byte chunks to the
	 * file path that FileNameUtils.getRawAudioPath builds from the map's id value. It then returns
	 * EasyInfo.SUCCESS. Any other status or any caught error returns null.
	 */
	public static Object downLoad(RequestVo vo){
		Object result = null;
		
		DefaultHttpClient client = new DefaultHttpClient();
		LogUtil.i("URL:", vo.context.getString(R.string.app_host)
				.concat(vo.context.getString(vo.requestUrl)));
		
		// 取得发送请求毫秒
		long startTime = System.currentTimeMillis();

		HttpPost request = new HttpPost(vo.context
				.getString(R.string.app_host)
				.concat(vo.context.getString(vo.requestUrl)));

		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams,
				SET_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SET_SOCKET_TIMEOUT);
		request.setParams(httpParams);

		try {
			if (vo.requestDataMap != null) {
				// 添加参数
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				for (Map.Entry<String, String> entry : vo.requestDataMap.entrySet()) {
					BasicNameValuePair nameValuePair = new BasicNameValuePair(
							entry.getKey(), entry.getValue());
					LogUtil.i(TAG, nameValuePair.toString());
					nameValuePairs.add(nameValuePair);
				}
				HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8");
				request.setEntity(entity);
				
			}
			
			HttpResponse response;

			response = client.execute(request);

			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream in = response.getEntity().getContent();
				// The file is opened only after the 200 check, so a failed request creates no
				// file.
				FileOutputStream outputStream = new FileOutputStream(FileNameUtils.getRawAudioPath(vo.requestDataMap.get("id")));
				byte[] buffer = new byte[1024];
	   			int len;
				// Both streams are closed also when the copy fails midway.
				try {
					while((len=in.read(buffer))!=-1){
						outputStream.write(buffer, 0, len);
					}
				} finally {
					outputStream.close();
					in.close();
				}
   			 
                // Reached only when the copy and both closes finish; an IOException during the
                // copy skips this and the method returns null.
                result = EasyInfo.SUCCESS;

			}

		} catch (ConnectTimeoutException e) {
			
		} catch (ClientProtocolException e) {
		
			LogUtil.i(NetUtil.class.getSimpleName(),
					e.getLocalizedMessage());
		} catch (IOException e) {
		
			LogUtil.i(NetUtil.class.getSimpleName(),
					e.getLocalizedMessage());
		}
		
		return result;
	}

	/**
	 * Sends a GET to the request's resource string used as a full URL, not prefixed with app_host.
	 * The query carries access_token, oauth_consumer_key and openid, taken from the map keys
	 * mQQAccessToken, mAppid and mQQOpenId, plus format=json. It returns the parsed 200 body with
	 * no checkResponse step, or null.
	 */
	public static Object getQQSimpleInfo(RequestVo vo) {
		HttpClient client = HttpManager.getNewHttpClient();
		String url = "";
		if (vo.requestDataMap != null) {
			HashMap<String, String> map = vo.requestDataMap;
			String token = map.get("mQQAccessToken");
			String uid = map.get("mQQOpenId");
			String appid = map.get("mAppid");
			// Each value is URL encoded so that characters such as & or = inside a token cannot
			// split the query.
			String access_token = URLEncoder.encode(token);
			String openId = URLEncoder.encode(uid);
			String oauth_consumer_key = URLEncoder.encode(appid);
			url = vo.context.getString(vo.requestUrl)+"?"+"access_token="+access_token+"&oauth_consumer_key="+oauth_consumer_key+"&openid="+openId+"&format=json";
		}
		LogUtil.i("URL:",url);
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				String responseString = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				LogUtil.i(NetUtil.class.getSimpleName(), responseString);
				Object result = null;
				try {
					result = vo.jsonParser.parseJSON(responseString);
				} catch (JSONException e) {
					LogUtil.i(NetUtil.class.getSimpleName(),
							e.getLocalizedMessage());
				}
				return result;
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;

	}
	
/**
 * Builds a GET URL from the request's resource string, used as is, and a query made by
 * Utility.encodeUrl from every map entry except filePath. It returns the parsed 200 body or null,
 * without the checkResponse step.
 */
public static Object get(RequestVo vo) {
		
		HttpClient client = HttpManager.getNewHttpClient();
		String url = "";
		if (vo.requestDataMap != null) {
			// 添加参数
			HashMap<String, String> map = vo.requestDataMap;
			WeiboParameters bundle= new WeiboParameters();
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if(entry.getKey().equalsIgnoreCase("filePath")){
					continue;
				}
				bundle.add(entry.getKey(),entry.getValue());
				LogUtil.i("NetUtil",entry.getKey()+"="+entry.getValue());
			}
			url = vo.context.getString(vo.requestUrl)+"?"+Utility.encodeUrl(bundle);
		}
		LogUtil.i("URL:",url);
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			Object result = null;
			if (response.getStatusLine().getStatusCode() == 200) {
				String responseString = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				LogUtil.i(NetUtil.class.getSimpleName(), responseString);
				try {
					result = vo.jsonParser.parseJSON(responseString);
				} catch (JSONException e) {
					LogUtil.i(NetUtil.class.getSimpleName(),
							e.getLocalizedMessage());
				}
				return result;
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;

	}

	/**
	 * Sends a GET to app_host plus the resource path plus a query built from the map, and returns
	 * the parsed 200 body or null.
	 */
	public static Object getSearchResult(RequestVo vo) {
		HttpClient client = HttpManager.getNewHttpClient();
		// Values are appended in HashMap iteration order; only the keyword q is URL encoded, the
		// sort values are written already encoded.
		String url = "?";
		if (vo.requestDataMap != null) {
			HashMap<String, String> map = vo.requestDataMap;
			for(String key:map.keySet()){
				// Example: the map {q=red shoe, page=2} yields ?q=red+shoe&page=2& or
				// ?page=2&q=red+shoe& before the trim below.
				url+= key+"="+(key.equals("q")?URLEncoder.encode(map.get(key)):map.get(key))+"&";
			}
			// Drops the trailing &; with an empty map it instead drops the ? itself, leaving an
			// empty suffix.
			url = url.substring(0, url.length()-1);
		}

		// Unlike get and getQQSimpleInfo, this URL is prefixed with app_host.
		LogUtil.i("URL:",vo.context.getResources().getString(R.string.app_host)+vo.context.getResources().getString(vo.requestUrl)+url);
		HttpGet get = new HttpGet(vo.context.getResources().getString(R.string.app_host)+vo.context.getResources().getString(vo.requestUrl)+url);
		try {
			HttpResponse response = client.execute(get);
			if(response==null){
				return null;
			}
			if (response.getStatusLine().getStatusCode() == 200) {
				
				String responseString = EntityUtils.toString(response.getEntity(),
						"UTF-8");
				LogUtil.i(NetUtil.class.getSimpleName(), responseString);
				Object result = null;
				try {
					result = vo.jsonParser.parseJSON(responseString);
				} catch (JSONException e) {
					LogUtil.i(NetUtil.class.getSimpleName(),
							e.getLocalizedMessage());
				}
				return result;
			}
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return null;

	}
	
	/**
	 * Returns true only when there is an active network and its NetworkInfo reports isAvailable;
	 * with no active network it returns false.
	 */
	public static boolean hasNetwork(Context cxt){
		ConnectivityManager con=(ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo workinfo = con.getActiveNetworkInfo();  
		return workinfo == null || !workinfo.isAvailable() ?  false : true;
	}

}
