package cn.lanvenix.qianxun.version_check;

/**
 * 下载进度的回调
 */
public interface DownloadProgressListener {
	/**
	 * @param size 已经下载的总字节数
	 */
	void onDownloadSize(int size);
}
