// Stand-in for the AMap location SDK class com.amap.api.location.LocationManagerProxy.
package com.amap.api.location;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * 定位管理(单例)。定位是设备的事,这里报告的是测试或运行设置的位置(setTestLocation):
 * 有位置又有监听时,在主线程上把一个AMapLocation(extras里有"desc")交给每个监听。
 * 没有设置位置时不报告。
 */
public class LocationManagerProxy {

	private static LocationManagerProxy instance;
	private static final ArrayList<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private static boolean hasLocation = false;
	private static double latitude;
	private static double longitude;
	private static String desc;

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	/**
	 * 测试或运行用:设置设备的当前位置并报告给已登记的监听。
	 */
	public static void setTestLocation(double lat, double lng, String description) {
		synchronized (LocationManagerProxy.class) {
			latitude = lat;
			longitude = lng;
			desc = description;
			hasLocation = true;
			for (AMapLocationListener listener : listeners) {
				deliver(listener);
			}
		}
	}

	/**
	 * 测试或运行用:清除设置的位置,之后不再报告。
	 */
	public static synchronized void clearTestLocation() {
		hasLocation = false;
	}

	/**
	 * The provider, minTime and minDistance are ignored: a report goes out only on registration or
	 * on setTestLocation, not at the interval or distance asked for as in the SDK.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		synchronized (LocationManagerProxy.class) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
			if (hasLocation) {
				deliver(listener);
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (LocationManagerProxy.class) {
			listeners.remove(listener);
		}
	}

	/**
	 * 销毁定位管理(方法名和真SDK一样拼作destory):去掉所有监听,下次getInstance重新创建。
	 */
	public void destory() {
		synchronized (LocationManagerProxy.class) {
			listeners.clear();
			if (instance == this) {
				instance = null;
			}
		}
	}

	/**
	 * 在主线程上报告当前位置;报告时监听已去掉或位置已清除则不报告。
	 */
	private static void deliver(final AMapLocationListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AMapLocation location;
				synchronized (LocationManagerProxy.class) {
					if (!hasLocation || !listeners.contains(listener)) {
						return;
					}
					location = new AMapLocation("lbs");
					location.setLatitude(latitude);
					location.setLongitude(longitude);
					location.setTime(System.currentTimeMillis());
					Bundle extras = new Bundle();
					extras.putString("desc", desc);
					location.setExtras(extras);
				}
				listener.onLocationChanged(location);
			}
		});
	}
}
