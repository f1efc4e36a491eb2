// Stand-in for the AMap search SDK class com.amap.api.search.poisearch.PoiPagedResult.
package com.amap.api.search.poisearch;

import com.amap.api.search.core.AMapException;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页的搜索结果,页码从1开始。
 */
public class PoiPagedResult {

	private List<PoiItem> items;
	private int pageSize;

	PoiPagedResult(List<PoiItem> items, int pageSize) {
		this.items = items;
		this.pageSize = pageSize;
	}

	public int getPageCount() {
		return (items.size() + pageSize - 1) / pageSize;
	}

	/**
	 * 第pageNumber页的兴趣点;没有这一页时返回空列表。
	 */
	public List<PoiItem> getPage(int pageNumber) throws AMapException {
		// This never throws; the SDK may throw AMapException when it fetches a page over the
		// network.
		int start = (pageNumber - 1) * pageSize;
		if (pageNumber < 1 || start >= items.size()) {
			return new ArrayList<PoiItem>();
		}
		return new ArrayList<PoiItem>(items.subList(start, Math.min(start + pageSize, items.size())));
	}
}
