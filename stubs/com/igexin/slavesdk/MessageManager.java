// Stand-in for the Getui push SDK class com.igexin.slavesdk.MessageManager.
package com.igexin.slavesdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * 个推推送的入口(单例)。这里没有个推的服务器,不会有透传消息;initialize像真SDK注册成功后一样,
 * 把本进程的ClientID用广播交给应用的接收器(action 10002, "clientid")。
 */
public class MessageManager {

	/** 真SDK的action是"com.igexin.sdk.action."加应用的appid,清单里的接收器用的是qianxun */
	private static final String ACTION = "com.igexin.sdk.action.qianxun";
	/** 每个进程生成一次的ClientID(32位十六进制,和个推的格式一样) */
	private static final String CLIENT_ID = UUID.randomUUID().toString().replace("-", "");

	private static MessageManager instance;

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	/**
	 * No push service is started here, unlike the Getui SDK; the ClientID broadcast is sent
	 * straight away.
	 */
	public void initialize(Context context) {
		Intent intent = new Intent(ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", CLIENT_ID);
		context.sendBroadcast(intent);
	}

	/**
	 * 停止推送服务;这里没有推送服务在运行,什么也不用做。
	 */
	public void stopService(Context context) {
	}
}
