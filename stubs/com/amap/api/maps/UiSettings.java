// Stand-in for the AMap SDK class com.amap.api.maps.UiSettings.
package com.amap.api.maps;

/**
 * 地图上的控件设置。
 */
public class UiSettings {

	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
