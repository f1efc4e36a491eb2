/*
 * Pairs a map GeoPoint with a text description of the same place. The constructor sets both, and
 * the setters can later replace either one without touching the other.
 */
package cn.lanvenix.qianxun.domain;

import com.amap.api.location.core.GeoPoint;

public class LocationDesc {
	private GeoPoint currentLocation;
	private String currentLocationDesc;

	public GeoPoint getCurrentLocation() {
		return currentLocation;
	}

	/**
	 * Neither argument is checked, so either field may hold null.
	 */
	public LocationDesc(GeoPoint currentLocation, String currentLocationDesc) {
		super();
		this.currentLocation = currentLocation;
		this.currentLocationDesc = currentLocationDesc;
	}

	public void setCurrentLocation(GeoPoint currentLocation) {
		this.currentLocation = currentLocation;
	}

	public String getCurrentLocationDesc() {
		return currentLocationDesc;
	}

	public void setCurrentLocationDesc(String currentLocationDesc) {
		this.currentLocationDesc = currentLocationDesc;
	}
	
}
