// Stand-in for the AMap location SDK interface com.amap.api.location.AMapLocationListener.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * 定位结果的回调。
 */
public interface AMapLocationListener extends LocationListener {

	public void onLocationChanged(AMapLocation location);
}
