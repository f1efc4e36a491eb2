// Stand-in for the AMap SDK class com.amap.api.maps.MapView.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 地图视图。地图是渲染器,这里是一个空的FrameLayout。
 */
public class MapView extends FrameLayout {

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
