/*
 * Downloads one file over HTTP into saveDir, named after the last path segment of the URL. The
 * constructor sends a HEAD request to learn the size; download then streams the body with a GET
 * while reporting cumulative bytes. pause, called from another thread, flips the volatile state so
 * the read loop stops after its current chunk. State moves from READY to DOWNLOADING, then to
 * FINISH, to PAUSE, or back to READY on a non-200 reply.
 */
package cn.lanvenix.qianxun.version_check;

import android.content.Context;

import cn.lanvenix.qianxun.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包: 把 url 的内容存到 saveDir 下 (文件名取 url 最后一段), 边下边报告进度
 */
public class FileDownloader {

	public static final int STATE_READY = 0;
	public static final int STATE_DOWNLOADING = 1;
	public static final int STATE_PAUSE = 2;
	public static final int STATE_FINISH = 3;

	private static final String TAG = "FileDownloader";

	private String downloadUrl;
	private File saveFile;
	private int fileSize;
	/**
	 * volatile so a pause() from another thread is seen by the download loop.
	 */
	private volatile int state = STATE_READY;

	/**
	 * 构造时先连一次服务器取得文件大小 (取不到时为 0).
	 * threadNum 是调用方希望的下载线程数; 这里只用一个连接顺序下载.
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("HEAD");
			if (conn.getResponseCode() == 200) {
				// getContentLength gives -1 when the server sends no length, so fileSize may be
				// non-positive here.
				fileSize = conn.getContentLength();
			}
			conn.disconnect();
		} catch (IOException e) {
			LogUtil.i(TAG, "取文件大小失败:" + e.getLocalizedMessage());
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getState() {
		return state;
	}

	/**
	 * 暂停: 正在进行的下载在下一块数据前停下
	 */
	public void pause() {
		state = STATE_PAUSE;
	}

	/**
	 * 下载文件, 每写一块就把已下载的字节数告诉 listener; 失败时抛出异常
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		state = STATE_DOWNLOADING;
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(20000);
		if (conn.getResponseCode() != 200) {
			state = STATE_READY;
			throw new IOException("下载失败:" + conn.getResponseCode());
		}
		// Falls back to the GET response's length when the HEAD request gave none.
		if (fileSize <= 0) {
			fileSize = conn.getContentLength();
		}
		InputStream in = conn.getInputStream();
		FileOutputStream out = new FileOutputStream(saveFile);
		byte[] buffer = new byte[8192];
		int downloaded = 0;
		int len;
		// State is checked before each read, so a pause takes effect between chunks and whatever
		// was written so far stays in saveFile.
		while (state == STATE_DOWNLOADING && (len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
			downloaded += len;
			listener.onDownloadSize(downloaded);
		}
		out.close();
		in.close();
		conn.disconnect();
		// Only an uninterrupted run reaches FINISH; a paused one stays PAUSE.
		if (state == STATE_DOWNLOADING) {
			state = STATE_FINISH;
		}
	}
}
