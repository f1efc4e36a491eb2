// Stand-in for the AMap search SDK class com.amap.api.search.core.LatLonPoint.
package com.amap.api.search.core;

/**
 * 搜索用的经纬度点(度)。
 */
public class LatLonPoint {

	private double latitude;
	private double longitude;

	public LatLonPoint(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
