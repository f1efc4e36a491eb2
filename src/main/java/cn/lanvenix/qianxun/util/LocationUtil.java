/*
 * Gets a single position fix through the AMap location library and reports it to a caller-supplied
 * callback. Loc keeps the context, callback, manager and listener in static fields, so all callers
 * share this state and a new call overwrites it. On the first fix carrying extras, the listener
 * reports it, logs the time since the request, saves latitude and longitude to the "account"
 * preferences and stops updates.
 */
package cn.lanvenix.qianxun.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;

import cn.lanvenix.qianxun.domain.LocationDesc;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.core.GeoPoint;

public class LocationUtil {

	public static final String TAG = "LocationUtil";

	/**
	 * Kept for the preferences write in the listener, so it outlives the Loc call.
	 */
	private static Context mContext;

	public interface LocationCallBack {
		public void locationCallBack(LocationDesc locDesc);
	};

	private static AMapLocationListener mAMapLocationListener;
	private static LocationManagerProxy mAMapLocManager;
	private static LocationCallBack mLocationCallBack;

	public static void Loc(Context ctx, LocationCallBack callBack) {
		mContext = ctx;
		mAMapLocManager = LocationManagerProxy.getInstance(mContext);
		mAMapLocationListener = new MyAMapLocationListener();
		mLocationCallBack = callBack;
		enableMyLocation();
	}

	/**
	 * Time the request started, read by the listener to log how long the fix took.
	 */
	private static long start = 0;

	private static void enableMyLocation() {
		start = System.currentTimeMillis();
		try {
			// Uses the "lbs" provider, at most every 5000 ms and after 10 m of movement; a failure
			// here is only logged, and no fix will arrive.
			mAMapLocManager.requestLocationUpdates(
					"lbs", 5000, 10,
					mAMapLocationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Can run again after stopping: once the fields are cleared the null check skips the manager.
	 */
	public static void disableMyLocation() {
		if (mAMapLocManager != null) {
			mAMapLocManager.removeUpdates(mAMapLocationListener);
			mAMapLocManager.destory();
		}
		 mAMapLocManager = null;
		 mAMapLocationListener = null;

	}

	private static class MyAMapLocationListener implements AMapLocationListener {

		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				Double geoLat = location.getLatitude();
				Double geoLng = location.getLongitude();
				Bundle locBundle = location.getExtras();
				String desc = "";
				// Fixes without extras are ignored and updates keep running.
				if (locBundle != null) {
					desc = locBundle.getString("desc").replace(" ", "");
					// GeoPoint takes microdegrees: 39.9 becomes 39900000, truncated by the int
					// cast.
					mLocationCallBack.locationCallBack(new LocationDesc(
							new GeoPoint((int) (geoLat * 1E6),
									(int) (geoLng * 1E6)), desc));
					long end = System.currentTimeMillis();
					LogUtil.i(TAG, "此次定位耗时:" + (end - start) + "毫秒");
					LogUtil.i(TAG, "此次定位耗时:" + ((end - start) / 1000) + "秒");
					SharedPreferences sharedPreferences = mContext
							.getSharedPreferences("account",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = sharedPreferences.edit();
					// Stored as strings, e.g. "39.9", under LAST_LAT and LAST_LNG.
					edit.putString("LAST_LAT",geoLat+"");
					edit.putString("LAST_LNG",geoLng+"");
					edit.commit();
					// Stops after the first reported fix, so each Loc call yields at most one
					// callback.
					disableMyLocation();
					
				}

			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		@Deprecated
		public void onLocationChanged(Location location) {

		}
	}
}
