// Stand-in for the AMap SDK class com.amap.api.location.core.GeoPoint.
package com.amap.api.location.core;

/**
 * 经纬度点,以微度(度×1E6)的整数保存。
 */
public class GeoPoint {

	private int latitudeE6;
	private int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
