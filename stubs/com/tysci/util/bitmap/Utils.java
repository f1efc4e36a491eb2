// Stand-in for the image-loading library class com.tysci.util.bitmap.Utils.
package com.tysci.util.bitmap;

import android.app.ActivityManager;
import android.content.Context;

/**
 * 图片加载用的工具方法。
 */
public class Utils {

	/**
	 * 本应用的内存级别(MB)。
	 */
	public static int getMemoryClass(Context context) {
		return ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
	}
}
