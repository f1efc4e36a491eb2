// Stand-in for the AMap SDK class com.amap.api.maps.model.MarkerOptions.
package com.amap.api.maps.model;

/**
 * 标记的选项:位置和图标。
 */
public class MarkerOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
