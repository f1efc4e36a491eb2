// Stand-in for the image-loading library class com.tysci.util.bitmap.ImageFetcher.
package com.tysci.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从HTTP地址取图的ImageResizer;imageSize是要显示的边长(像素)。
 */
public class ImageFetcher extends ImageResizer {

	public ImageFetcher(Context context, int imageSize) {
		super(context, imageSize);
	}

	/**
	 * 下载图片并缩小解码;下载失败(非200、网络错误、地址不对)时返回null。
	 */
	@Override
	protected Bitmap processBitmap(Object data) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(data.toString()).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return decodeSampledBitmapFromBytes(out.toByteArray(), mImageWidth, mImageHeight);
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
