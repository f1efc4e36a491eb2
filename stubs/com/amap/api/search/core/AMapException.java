// Stand-in for the AMap search SDK class com.amap.api.search.core.AMapException.
package com.amap.api.search.core;

/**
 * 搜索出错。
 */
public class AMapException extends Exception {

	private static final long serialVersionUID = 1L;

	public AMapException(String message) {
		super(message);
	}
}
