// Stand-in for the AMap SDK class com.amap.api.maps.model.BitmapDescriptorFactory.
package com.amap.api.maps.model;

/**
 * 创建标记图标。
 */
public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
