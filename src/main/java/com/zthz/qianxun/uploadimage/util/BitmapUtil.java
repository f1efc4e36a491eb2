/*
 * Fetches and decodes an image from a URL on the calling thread.
 */
package com.zthz.qianxun.uploadimage.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具: 从网络取图
 */
public class BitmapUtil {

	/**
	 * 下载 url 的图片并解码, 失败时返回 null. 会阻塞, 要在能联网的线程里调用.
	 */
	public static Bitmap getHttpBitmap(String url) {
		Bitmap bitmap = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			// getInputStream performs the request; any failure, including a 5 s connect or 20 s
			// read timeout, is logged and yields null, and undecodable data also leaves bitmap
			// null.
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
		} catch (Exception e) {
			Log.i("BitmapUtil", "取图片失败:" + url + " " + e.getLocalizedMessage());
		}
		return bitmap;
	}
}
