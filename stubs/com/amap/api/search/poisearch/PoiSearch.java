// Stand-in for the AMap search SDK class com.amap.api.search.poisearch.PoiSearch.
package com.amap.api.search.poisearch;

import android.content.Context;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;

/**
 * 兴趣点搜索。这里没有高德的服务器,搜索的是测试或运行加进来的点(addPoint):
 * 名称包含查询文字(空文字为全部)并且在范围的半径(米)之内的点,由近到远,按每页条数分页。
 * 点没有类别,查询的类别不参与筛选。测试可以让下一次搜索出错(failNext)或等着(holdNext)。
 */
public class PoiSearch {

	private static final ArrayList<PoiItem> points = new ArrayList<PoiItem>();
	/** 测试用:下一次搜索出错或等着,用过一次就清掉 */
	private static boolean failNext;
	private static CountDownLatch holdNext;

	private Query query;
	private SearchBound bound;
	private int pageSize = 20;

	/**
	 * 测试或运行用:加一个兴趣点(名称,纬度,经度)。
	 */
	public static void addPoint(String name, double lat, double lng) {
		synchronized (points) {
			points.add(new PoiItem(name, new LatLonPoint(lat, lng)));
		}
	}

	/**
	 * 测试或运行用:去掉所有加进来的兴趣点。
	 */
	public static void clearPoints() {
		synchronized (points) {
			points.clear();
		}
	}

	/**
	 * 测试用:下一次搜索像服务出错那样抛AMapException。
	 */
	public static void failNext() {
		synchronized (points) {
			failNext = true;
		}
	}

	/**
	 * 测试用:下一次搜索像很慢的网络那样,等gate打开才回结果。
	 */
	public static void holdNext(CountDownLatch gate) {
		synchronized (points) {
			holdNext = gate;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public PoiPagedResult searchPOI() throws AMapException {
		String text = query.queryString == null ? "" : query.queryString;
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		CountDownLatch gate;
		synchronized (points) {
			gate = holdNext;
			holdNext = null;
			// Only failNext makes this throw; the SDK's search throws AMapException on network or
			// service errors.
			if (failNext) {
				failNext = false;
				throw new AMapException("搜索服务出错");
			}
			for (PoiItem item : points) {
				if (!item.toString().contains(text)) {
					continue;
				}
				if (bound != null && distance(bound.center, item.getPoint()) > bound.radiusInMeters) {
					continue;
				}
				found.add(item);
			}
		}
		if (bound != null) {
			final LatLonPoint center = bound.center;
			Collections.sort(found, new Comparator<PoiItem>() {
				@Override
				public int compare(PoiItem a, PoiItem b) {
					return Double.compare(distance(center, a.getPoint()), distance(center, b.getPoint()));
				}
			});
		}
		// 和真的网络请求一样,interrupt停不下等着的搜索
		boolean interrupted = false;
		while (gate != null && gate.getCount() > 0) {
			try {
				gate.await();
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
		return new PoiPagedResult(found, pageSize);
	}

	/**
	 * 两点间的球面距离(haversine,米)。
	 */
	private static double distance(LatLonPoint a, LatLonPoint b) {
		double lat1 = Math.toRadians(a.getLatitude());
		double lat2 = Math.toRadians(b.getLatitude());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/**
	 * 查询:文字和类别(类别用"|"分隔)。
	 */
	public static class Query {
		String queryString;
		String category;

		public Query(String queryString, String category) {
			this.queryString = queryString;
			this.category = category;
		}
	}

	/**
	 * 搜索范围:中心点和半径(米)。
	 */
	public static class SearchBound {
		LatLonPoint center;
		int radiusInMeters;

		public SearchBound(LatLonPoint center, int radiusInMeters) {
			this.center = center;
			this.radiusInMeters = radiusInMeters;
		}
	}
}
