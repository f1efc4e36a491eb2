/*
 * Records microphone audio to an AMR-NB file and reports its length in whole seconds. startRecord
 * creates a fresh MediaRecorder, so it must run before stopRecord, cancleRecord, release or
 * getMaxAmplitude, which all use that recorder. stopRecord returns a FileInfo holding the duration
 * and path, while cancleRecord deletes the file.
 */
package cn.lanvenix.qianxun.logical;

import android.media.MediaRecorder;

import cn.lanvenix.qianxun.util.FileNameUtils;

import java.io.File;
import java.io.IOException;

public class MyMediaRecordImpl implements MyMediaRecoder {

	private MediaRecorder mMediaRecorder;
	private long mStart;
	private File mRecordSoundFile;

	@Override
	public void init() {
	}

	@Override
	public void startRecord() throws IOException {
		// A new recorder on every start; the calls below follow the order MediaRecorder requires:
		// source, output format, encoder, output file, then prepare and start.
		mMediaRecorder = new MediaRecorder();
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		String fileName = FileNameUtils.getRawAudioFileName();
		mRecordSoundFile = new File(fileName);
		mMediaRecorder.setOutputFile(mRecordSoundFile.getAbsolutePath());
		try {
			mMediaRecorder.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// A failed prepare reaches the caller as an IOException carrying a storage-related
			// message.
			throw new IOException("无外部存储设备,不可以录音");
		}
		mMediaRecorder.start();
		// Taken after start so the duration measured in stopRecord excludes setup time.
		mStart = System.currentTimeMillis();
		mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {

			}
		});
	}

	@Override
	public FileInfo stopRecord() {
		mMediaRecorder.stop();
		long time = System.currentTimeMillis();
		// Integer division truncates, e.g. 3,700 ms elapsed gives a length of 3.
		long lenth = (time - mStart) / 1000;
		FileInfo fileInfo = new FileInfo(lenth, mRecordSoundFile.getAbsolutePath());
		// Runs after the file info is built, returning the recorder to its idle state.
		mMediaRecorder.reset();
		return fileInfo;
	}

	@Override
	public void cancleRecord() {
		mMediaRecorder.stop();
		if (mRecordSoundFile.exists()) {
			mRecordSoundFile.delete();
		}
	}

	@Override
	public void release() {
		mMediaRecorder.release();
	}

	@Override
	public int getMaxAmplitude() {
		return mMediaRecorder.getMaxAmplitude();
	}

}
