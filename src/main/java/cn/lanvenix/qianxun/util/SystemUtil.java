/*
 * Turns a picked-image Uri into a local file path. A file Uri gives its path directly; otherwise
 * the media store's data column is queried, and when that yields no existing file the content is
 * streamed into the app cache. A failed copy makes getPath return null.
 */
package cn.lanvenix.qianxun.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 系统相关: 把相册等返回的 Uri 转成文件路径
 */
public class SystemUtil {

	/**
	 * file:// 直接取路径; content:// 先查媒体库的 _data 列, 查不到时把内容拷到缓存目录再返回那个文件的路径
	 */
	public static String getPath(Context context, Uri uri) {
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// index is -1 when the provider lacks the column, and an empty cursor fails
			// moveToFirst; either case leaves path null.
			if (index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(index);
			}
			cursor.close();
		}
		// A reported data path can be stale, so the file's existence is checked before it is
		// trusted.
		if (path == null || !new File(path).exists()) {
			path = copyToCache(context, uri);
		}
		return path;
	}

	private static String copyToCache(Context context, Uri uri) {
		// A millisecond timestamp names each copy, so repeated picks write new files; the .jpg
		// suffix is used whatever the content type.
		File file = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
		} catch (IOException e) {
			LogUtil.i("SystemUtil", "读取图片失败:" + e.getLocalizedMessage());
			// null tells getPath's caller that no path could be produced.
			return null;
		}
		return file.getAbsolutePath();
	}
}
