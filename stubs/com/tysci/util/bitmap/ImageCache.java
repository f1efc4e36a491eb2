// Stand-in for the image-loading library class com.tysci.util.bitmap.ImageCache.
package com.tysci.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片的内存缓存(LruCache,按字节数计,大小为memCacheSize)。
 */
public class ImageCache {

	private LruCache<String, Bitmap> mMemoryCache;

	public ImageCache(Context context, ImageCacheParams cacheParams) {
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public void addBitmapToCache(String data, Bitmap bitmap) {
		if (data != null && bitmap != null && mMemoryCache.get(data) == null) {
			mMemoryCache.put(data, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return mMemoryCache.get(data);
	}

	/**
	 * 缓存的参数:名称和内存缓存的字节数(默认5MB)。
	 */
	public static class ImageCacheParams {
		public String uniqueName;
		public int memCacheSize = 1024 * 1024 * 5;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}
}
