// Stand-in for the AMap SDK class com.amap.api.maps.model.BitmapDescriptor.
package com.amap.api.maps.model;

/**
 * 标记的图标;这里只记下图片的资源id(地图不绘制)。
 */
public class BitmapDescriptor {

	private int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
