/*
 * Builds path strings for audio files in a jiankr folder under the public Alarms directory,
 * creating folders as needed but never the files. Names come either from the current time to the
 * second, or from a given name hashed into one of 256 nested subfolders.
 */
package cn.lanvenix.qianxun.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileNameUtils {

	/**
	 * Second resolution: two calls within the same second return the same name.
	 */
	public static String getAudioTimeStampName(String endFix) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return format.format(new Date())+endFix;
	}

	public static String getRawAudioFileName() {
		String path = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File storePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) + File.separator + "jiankr", "audio");
			// Yields null when storage isn't mounted or the folder can't be made; otherwise a .mp3
			// path that doesn't exist yet.
			if (storePath.exists() || storePath.mkdirs()) {
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String timeStamp = format.format(new Date());
				File mediaFile = new File(storePath.getPath() + File.separator + timeStamp + ".mp3");
				path = mediaFile.getAbsolutePath();
			}
		}
		return path;
	}

	public static String getRawAudioPath(String fileName) {
		String path = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File storePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) + File.separator + "jiankr", "audio");
			String audioPath = storePath.getAbsolutePath();
			// genDir's mkdirs also creates the audio folder and its parents.
			path = genDir(audioPath, fileName);
		}
		return path;
	}

	public static String getSpeexName(String mp3ReceivePath) {
		String voicePath = null;
		// Text after the last '/'; with no '/', lastIndexOf gives -1 and the whole string is kept.
		String name = mp3ReceivePath.substring(mp3ReceivePath.lastIndexOf("/") + 1,
				mp3ReceivePath.length());
		File storePath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) + File.separator + "jiankr", "speexFile");
		if(storePath.exists() || storePath.mkdirs()){
			// replace swaps every "mp3" in the name, not only the extension: "a.mp3" gives
			// "a.speex".
			voicePath = storePath.getAbsolutePath()+File.separator+name.replace("mp3", "speex");
		}
		return voicePath;
	}

	private static String genDir(String storeDirectory, String fileName) {
		// E.g. a hash whose low byte is 0xAB gives subfolders "10/11"; each level ranges 0-15, for
		// 256 folders in all.
		int hashCode = fileName.hashCode();
		// two-level directory from the low byte of the hash code
		String newPath = String.valueOf((hashCode & 0xF0) >> 4) + File.separator + (hashCode & 0xF);
		File file = new File(storeDirectory, newPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// ".amr" is appended whatever the name already ends with.
		String filePath = file.getAbsolutePath() + File.separator + fileName + ".amr";
		LogUtil.i("filePath", filePath + "::" + fileName);
		return filePath;
	}

}
