// Stand-in for the AMap SDK class com.amap.api.maps.model.LatLng.
package com.amap.api.maps.model;

/**
 * 地图上的经纬度(度)。
 */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
