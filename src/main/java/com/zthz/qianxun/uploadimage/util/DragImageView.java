/*
 * Image view for full-size viewing that applies its own Matrix. setImageBitmap and size changes
 * re-center the bitmap at natural size, and onTouchEvent turns one-finger moves into translation
 * and two-finger spreads into scaling about the fingers' midpoint. Each gesture step rebuilds
 * matrix from savedMatrix, the snapshot taken when the gesture began, so steps don't compound. A
 * release with no movement beyond TAP_SLOP finishes the activity given to setmActivity, and screen
 * sizes from setScreen_W/H bound the zoom.
 */
package com.zthz.qianxun.uploadimage.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 看大图用的 ImageView: 单指拖动, 双指缩放, 单击 (没有移动) 关闭所在的界面.
 * 图片开始时在控件里居中; 缩放的范围由屏幕尺寸 (setScreen_W/H) 限定.
 */
public class DragImageView extends ImageView {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	// 手指移动不超过这个距离 (像素) 算单击
	private static final float TAP_SLOP = 10f;

	private Activity mActivity;
	private int screen_W, screen_H;
	private Bitmap bitmap;

	/**
	 * matrix is what is drawn; savedMatrix holds its value at the start of the current drag or
	 * pinch.
	 */
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private float startX, startY;
	private float startDistance;
	private float midX, midY;
	private boolean moved;

	public DragImageView(Context context) {
		super(context);
		// The MATRIX scale type is needed for setImageMatrix to have any effect.
		setScaleType(ScaleType.MATRIX);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		center();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		center();
	}

	/** 图片原大小居中 */
	private void center() {
		if (bitmap == null) {
			return;
		}
		matrix.reset();
		// Example: a 200×100 bitmap in a 400×300 view is offset by (100, 100); any zoom is
		// discarded.
		matrix.postTranslate((getWidth() - bitmap.getWidth()) / 2f, (getHeight() - bitmap.getHeight()) / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a bitmap, touches fall through to ImageView's own handling.
		if (bitmap == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			startX = event.getX();
			startY = event.getY();
			moved = false;
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			// Dividing by a near-zero starting distance would give huge scales, so pinches that
			// start closer than TAP_SLOP are ignored and the previous mode stays.
			if (startDistance > TAP_SLOP) {
				savedMatrix.set(matrix);
				midX = (event.getX(0) + event.getX(1)) / 2;
				midY = (event.getY(0) + event.getY(1)) / 2;
				// A pinch never counts as a tap, so lifting the last finger afterwards does not
				// close the screen.
				moved = true;
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				float dx = event.getX() - startX;
				float dy = event.getY() - startY;
				if (Math.abs(dx) > TAP_SLOP || Math.abs(dy) > TAP_SLOP) {
					moved = true;
				}
				matrix.set(savedMatrix);
				matrix.postTranslate(dx, dy);
			} else if (mode == ZOOM && event.getPointerCount() >= 2) {
				// Scale is relative to the pinch start: fingers 100 px apart spreading to 150 px
				// give 1.5 before limiting.
				float scale = limitScale(distance(event) / startDistance);
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, midX, midY);
			}
			setImageMatrix(matrix);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下一个手指时不再拖动, 等下一次按下
			mode = NONE;
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && mActivity != null) {
				mActivity.finish();
			}
			mode = NONE;
			break;
		}
		// Consuming every event keeps the following MOVE and UP events coming to this view.
		return true;
	}

	/** 限制缩放: 图片宽不小于屏幕宽的 1/2, 宽高都不大于屏幕的 3 倍 */
	private float limitScale(float scale) {
		// Without screen sizes, any scale passes.
		if (screen_W <= 0 || screen_H <= 0) {
			return scale;
		}
		float[] values = new float[9];
		savedMatrix.getValues(values);
		float width = bitmap.getWidth() * values[Matrix.MSCALE_X];
		float height = bitmap.getHeight() * values[Matrix.MSCALE_Y];
		// Example: screen 1080×1920 and bitmap shown at 540×960 give max = min(3240/540, 5760/960)
		// = 6 and min = 540/540 = 1.
		float max = Math.min(screen_W * 3 / width, screen_H * 3 / height);
		float min = screen_W / 2f / width;
		return Math.max(Math.min(scale, max), min);
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
