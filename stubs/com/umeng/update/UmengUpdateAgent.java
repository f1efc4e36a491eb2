// Stand-in for the Umeng update SDK class com.umeng.update.UmengUpdateAgent.
package com.umeng.update;

import android.content.Context;

/**
 * 友盟自动更新。这里没有更新服务器,不显示更新对话框。
 */
public class UmengUpdateAgent {

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
