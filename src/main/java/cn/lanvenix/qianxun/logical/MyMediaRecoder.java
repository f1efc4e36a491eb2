package cn.lanvenix.qianxun.logical;

import java.io.IOException;

/**
 * 录音 (语音消息) 的接口, 实现见 MyMediaRecordImpl
 */
public interface MyMediaRecoder {

	void init();

	/**
	 * 开始录音; 没有外部存储等无法录音时抛出 IOException
	 */
	void startRecord() throws IOException;

	/**
	 * 停止录音, 返回录好的文件
	 */
	FileInfo stopRecord();

	/**
	 * 停止录音并删掉录好的文件
	 */
	void cancleRecord();

	void release();

	/**
	 * 上次调用以来的最大音量, 用来显示音量大小
	 */
	int getMaxAmplitude();

	/**
	 * 录好的声音文件: 时长 (秒) 和路径
	 */
	public static class FileInfo {
		private long length;
		private String path;

		public FileInfo(long length, String path) {
			this.length = length;
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}
}
