// Stand-in for the AMap SDK class com.amap.api.maps.CameraUpdate.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * 一次视角变化:移到的视角。
 */
public class CameraUpdate {

	CameraPosition cameraPosition;

	CameraUpdate(CameraPosition cameraPosition) {
		this.cameraPosition = cameraPosition;
	}
}
