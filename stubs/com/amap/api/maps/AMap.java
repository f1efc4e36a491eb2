// Stand-in for the AMap SDK class com.amap.api.maps.AMap (the map object).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * 地图。地图是渲染器,这里不绘制:只保存标记、视角、地图类型和设置的监听。
 * 地图载入(SupportMapFragment的视图创建后)时调用OnMapLoadedListener。
 */
public class AMap {

	public interface OnMapLoadedListener {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng latLng);
	}

	private ArrayList<Marker> markers = new ArrayList<Marker>();
	/** 没有移动过时是真SDK的默认视角:北京,缩放级别10 */
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
	private int mapType;
	private UiSettings uiSettings = new UiSettings();
	private OnMapLoadedListener onMapLoadedListener;
	private OnMapClickListener onMapClickListener;
	private boolean loaded = false;

	AMap() {
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener) {
		onMapLoadedListener = listener;
	}

	/**
	 * The listener is only stored and never called, since nothing here takes taps; the SDK calls
	 * it with the tapped point when the user clicks the map.
	 */
	public void setOnMapClickListener(OnMapClickListener listener) {
		onMapClickListener = listener;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void clear() {
		markers.clear();
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.cameraPosition;
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/**
	 * 地图载入完成(只一次),通知载入监听。
	 */
	void onLoaded() {
		if (loaded) {
			return;
		}
		loaded = true;
		if (onMapLoadedListener != null) {
			onMapLoadedListener.onMapLoaded();
		}
	}
}
