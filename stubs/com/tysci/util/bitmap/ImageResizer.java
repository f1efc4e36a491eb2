// Stand-in for the image-loading library class com.tysci.util.bitmap.ImageResizer.
package com.tysci.util.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 把图片加载到ImageView:先查内存缓存,没有时在后台线程取图(processBitmap)并按图片尺寸缩小解码,
 * 放进缓存后在主线程设置到ImageView。同一个ImageView后来又请求了别的图片时,先前的结果不再设置。
 */
public abstract class ImageResizer {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageResizer");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** 每个ImageView最后请求的图片,只在主线程读写 */
	private static final WeakHashMap<ImageView, String> pending = new WeakHashMap<ImageView, String>();

	protected int mImageWidth;
	protected int mImageHeight;
	private ImageCache mImageCache;

	public ImageResizer(Context context, int imageSize) {
		mImageWidth = imageSize;
		mImageHeight = imageSize;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	/**
	 * 加载data(图片的地址)到imageView;data为null或空时什么也不做。
	 */
	public void loadImage(Object data, final ImageView imageView) {
		if (data == null || data.toString().length() == 0) {
			return;
		}
		final String key = data.toString();
		final ImageCache cache = mImageCache;
		Bitmap bitmap = cache == null ? null : cache.getBitmapFromMemCache(key);
		if (bitmap != null) {
			pending.remove(imageView);
			imageView.setImageBitmap(bitmap);
			return;
		}
		pending.put(imageView, key);
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap result = processBitmap(key);
				if (result == null) {
					return;
				}
				if (cache != null) {
					cache.addBitmapToCache(key, result);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(pending.get(imageView))) {
							pending.remove(imageView);
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	/**
	 * 在后台线程取得data对应的图片;取不到时返回null。
	 */
	protected abstract Bitmap processBitmap(Object data);

	/**
	 * 解码图片数据,按2的倍数缩小到不小于reqWidth×reqHeight。
	 */
	public static Bitmap decodeSampledBitmapFromBytes(byte[] bytes, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
}
