// Stand-in for the AMap SDK class com.amap.api.maps.SupportMapFragment (map in a support-v4 Fragment).
package com.amap.api.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 放地图的Fragment(布局里用<fragment class=...>)。视图是一个空的View;
 * 视图创建后地图"载入",和真SDK一样在之后的主线程消息里调用OnMapLoadedListener。
 */
public class SupportMapFragment extends Fragment {

	private AMap mAMap;

	public AMap getMap() {
		if (mAMap == null) {
			mAMap = new AMap();
		}
		return mAMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final AMap map = getMap();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				map.onLoaded();
			}
		});
		// The real fragment returns a drawn map view; this bare View shows nothing.
		return new View(getActivity());
	}
}
