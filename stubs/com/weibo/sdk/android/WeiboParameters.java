// Stand-in for the Sina Weibo Android SDK class com.weibo.sdk.android.WeiboParameters.
package com.weibo.sdk.android;

import java.util.ArrayList;

/**
 * 请求参数:有序的键值列表,按加入的顺序保存(同名的键可以出现多次)。
 */
public class WeiboParameters {

	private ArrayList<String> mKeys = new ArrayList<String>();
	private ArrayList<String> mValues = new ArrayList<String>();

	public WeiboParameters() {
	}

	public void add(String key, String value) {
		mKeys.add(key);
		mValues.add(value);
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int location) {
		return mKeys.get(location);
	}

	public String getValue(int location) {
		return mValues.get(location);
	}
}
