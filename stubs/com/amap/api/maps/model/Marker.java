// Stand-in for the AMap SDK class com.amap.api.maps.model.Marker.
package com.amap.api.maps.model;

/**
 * 加到地图上的一个标记。
 */
public class Marker {

	private MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}
}
