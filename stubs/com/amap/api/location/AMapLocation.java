// Stand-in for the AMap location SDK class com.amap.api.location.AMapLocation.
package com.amap.api.location;

import android.location.Location;

/**
 * 一次定位结果;getExtras()里的"desc"是位置的文字描述。
 */
public class AMapLocation extends Location {

	public AMapLocation(String provider) {
		super(provider);
	}
}
