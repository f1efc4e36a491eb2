/*
 * Map view that treats a touch release directly after a press as a tap and hands the stored
 * currentPosition, not the touched point, to a registered Search listener. Every touch event is
 * still passed on to the base MapView.
 */
package cn.lanvenix.qianxun.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.lanvenix.qianxun.util.LogUtil;

import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.MapView;

public class MyMapView extends MapView {

	public static final String TAG = "MyMapView";
	/**
	 * Last non-release action seen; a release fires the search only when this is ACTION_DOWN, so a
	 * drag that produced ACTION_MOVE in between does not.
	 */
	private int lastAction = -1;
	/** MapView地图的成员变量 */
	public GeoPoint currentPosition;
	/** 当前界面上下文 */
	public Context mContext;

	public interface Search {
		void onSearch(GeoPoint point);
	}

	private Search mSearch;

	public MyMapView(Context context) {
		super(context);
	}

	public MyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public GeoPoint getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(GeoPoint currentPosition) {
		this.currentPosition = currentPosition;
	}

	public void setOnSearchListener(Search listener) {
		mSearch = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (lastAction == MotionEvent.ACTION_DOWN) {
				LogUtil.i(TAG, "地图上的点击事件");
				int x = (int) event.getX();
				int y = (int) event.getY();
				if (mSearch != null) {
					// Passes whatever setCurrentPosition last stored, which is null until it has
					// been called.
					mSearch.onSearch(currentPosition);
				}
			}
		} else {
			lastAction = event.getAction();
		}
		return super.onTouchEvent(event);
	}

}
