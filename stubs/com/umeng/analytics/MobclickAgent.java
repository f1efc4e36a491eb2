// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent.
package com.umeng.analytics;

import android.content.Context;

/**
 * 友盟统计:页面的开始和结束。这里没有统计服务器,不记录。
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
