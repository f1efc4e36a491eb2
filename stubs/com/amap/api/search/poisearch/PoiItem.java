// Stand-in for the AMap search SDK class com.amap.api.search.poisearch.PoiItem.
package com.amap.api.search.poisearch;

import com.amap.api.search.core.LatLonPoint;

/**
 * 一个兴趣点:名称和位置;toString()返回名称。
 */
public class PoiItem {

	private String title;
	private LatLonPoint point;

	PoiItem(String title, LatLonPoint point) {
		this.title = title;
		this.point = point;
	}

	LatLonPoint getPoint() {
		return point;
	}

	@Override
	public String toString() {
		return title;
	}
}
