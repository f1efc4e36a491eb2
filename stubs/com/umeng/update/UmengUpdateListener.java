// Stand-in for the Umeng update SDK interface com.umeng.update.UmengUpdateListener.
package com.umeng.update;

/**
 * 检查更新的回调:updateStatus 0有更新,1没有更新。
 */
public interface UmengUpdateListener {

	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
