/*
 * Downloads an image over HTTP on a background thread and hands the decoded bitmap to a callback
 * on the main thread. The whole response is buffered in memory, and its byte count picks a sample
 * size so large downloads decode smaller. beforeImageLoad runs before the download and
 * afterImageLoad after it, receiving null when anything failed.
 */
package cn.lanvenix.qianxun.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImageAsyncTask extends AsyncTask<String, Void, Bitmap>{

	private BufferedInputStream inputStream;
	private Object bitmap;
	private LoadImageCallback mLoadImageCallback ;
	public LoadImageAsyncTask(LoadImageCallback mLoadImageCallback) {
		this.mLoadImageCallback = mLoadImageCallback;
	}
	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bm = null;
		HttpURLConnection conn = null;
		try {
			// Only the first argument passed to execute is used.
			URL aURL = new URL(params[0]);
			conn = (HttpURLConnection) aURL.openConnection();
			// Only the connect timeout is set here; reading the body uses the connection's
			// default.
			conn.setConnectTimeout(5000);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			is.close();
			byte[] result = baos.toByteArray();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// E.g. a 60000-byte body is at least 51200 but under 307200, so sample size 8 decodes
			// it at one eighth of its width and height.
			if (result.length < 20480) { // 0-20k
				opts.inSampleSize = 1;
			} else if (result.length < 51200) { // 20-50k
				opts.inSampleSize = 2;
			}else if (result.length < 307200) { // 50-300k
				opts.inSampleSize = 8;
			} else if (result.length < 819200) { // 300-800k
				opts.inSampleSize = 12;
			} else if (result.length < 1048576) { // 800-1024k
				opts.inSampleSize = 16;
			} else { // 1024k-
				opts.inSampleSize = 20;
			}
			bm = BitmapFactory.decodeByteArray(result, 0, result.length,opts);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Also closes the body's stream when reading it failed.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bm;
	}
	@Override
	protected void onPreExecute() {
		// Runs on the main thread before doInBackground starts.
		mLoadImageCallback.beforeImageLoad();
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(Bitmap result) {
		// result is null when the download or decode failed.
		mLoadImageCallback.afterImageLoad(result);		
		super.onPostExecute(result);
	}
	public interface LoadImageCallback{
		void beforeImageLoad();
		void afterImageLoad(Bitmap result);
	}

}
