/*
 * Shows one picture full screen in a draggable image view. Its URL comes in the "mainPicture"
 * extra, and an optional "flag" of 1 scales it to fit. The bitmap is downloaded on a background
 * thread and then shown. On the first layout the view is given the screen size. The downloaded
 * bitmap is recycled when the activity is destroyed.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import cn.lanvenix.qianxun.R;

import com.tysci.util.bitmap.ImageCache;
import com.tysci.util.bitmap.ImageFetcher;
import com.tysci.util.bitmap.ImageResizer;
import com.tysci.util.bitmap.Utils;
import com.zthz.qianxun.uploadimage.util.BitmapUtil;
import com.zthz.qianxun.uploadimage.util.DragImageView;

public class PictureActivity extends Activity {
	
	private DragImageView picture_imageView;
	private int window_width, window_height;// 屏幕宽高
	private int state_height;// 状态栏的高度
	private ViewTreeObserver viewTreeObserver;
	private Context mContext;
	private Bitmap bitmap;
	private ImageResizer mImageWorker;
	/**
	 * How the picture is sized: -1 (no extra) and 0 show it as downloaded, 1 scales it with
	 * getMatrixBitmap.
	 */
	private int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.picture_activity);
		flag = this.getIntent().getIntExtra("flag", -1);
		picture_imageView = (DragImageView) findViewById(R.id.picture_imageView);
		Bundle bundle = getIntent().getExtras();
		String mainPicture = bundle.getString("mainPicture");
		// An empty URL skips loading, and the view stays blank.
		if (!"".equals(mainPicture)) {
			final ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("jiankr");
			// The memory cache gets a third of the app's memory class, which is given in MB. For
			// example, a class of 48 gives 1024·1024·48/3 = 16 MiB.
			cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(mContext) / 3;
			mImageWorker = new ImageFetcher(mContext, 120);
			mImageWorker.setImageCache(new ImageCache(mContext, cacheParams));
			WindowManager wm = this.getWindowManager();
			window_width = wm.getDefaultDisplay().getWidth();
			window_height = wm.getDefaultDisplay().getHeight();
			// The download runs in the background: a network call on the main thread fails or
			// stalls the screen. The picture is shown on the main thread when it has arrived.
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... params) {
					return BitmapUtil.getHttpBitmap(params[0]);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					bitmap = result;
					if(bitmap != null){
						switch (flag) {
						case -1:
						case 0:
	
							break;
						case 1:
							bitmap = getMatrixBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), window_height, window_height);
							break;
						default:
							break;
						}
						picture_imageView.setImageBitmap(bitmap);
						picture_imageView.setmActivity(PictureActivity.this);
						viewTreeObserver = picture_imageView.getViewTreeObserver();
						viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// state_height starts at 0, so the body runs on layout passes
								// until a non-zero status bar top is recorded. After that, later
								// layouts skip it and the screen size is not passed again.
								if (state_height == 0) {
									// 获取状况栏高度
									Rect frame = new Rect();
									PictureActivity.this.getWindow();
									getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
									state_height = frame.top;
									picture_imageView.setScreen_H(window_height);
									picture_imageView.setScreen_W(window_width);
								}
	
							}
						});
					}
				}
			}.execute(mainPicture);
		}
	}
	
	/**
	 * Scales uniformly by the smaller of the two ratios so the whole picture fits inside
	 * screenW×screenH. For example, an 800×600 bitmap in 1280×1280 gives ratios 1.6 and 2.13; 1.6
	 * is used, producing 1280×960.
	 */
	private Bitmap getMatrixBitmap(Bitmap bitmap, int bitmapW, int bitmapH, int screenW, int screenH){
		float scaleWid = (float) screenW / bitmapW;
		float scaleHeight = (float) screenH / bitmapH;
		float scale;
		Matrix matrix = new Matrix();
		if(scaleWid > scaleHeight){
			scale = scaleHeight;
		}else{
			scale = scaleWid;
		}
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmapW, bitmapH, matrix, true);
	}

	@Override
	protected void onDestroy() {
		// Recycling frees the pixel memory at once instead of waiting for garbage collection; the
		// isRecycled check stops a second recycle.
		if (bitmap != null && !bitmap.isRecycled()) {
			// 回收并且置为null
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}
}
