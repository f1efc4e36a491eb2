/*
 * Builds and posts chat-style notifications that open MessageHistoryActivity when tapped. The
 * public method appends an optional channel to the title, derives the notification id from that
 * final title with an Adler-32 checksum, and hands the notification to a private helper that adds
 * a green LED, auto-cancel, sound and vibration before posting it. Because the id comes from the
 * title, a new notification with the same title replaces the earlier one.
 */
package cn.lanvenix.qianxun.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.activity.MessageHistoryActivity;
import cn.lanvenix.qianxun.util_jpush.StringUtils;

import java.util.zip.Adler32;

/**
 * 通知发生器
 */
public class NotificationHelper
{

	/**
	 * 显示会话消息
	 * @param context
	 *        上下文对象
	 * @param nm
	 *        通知管理器
	 * @param title
	 *        通知标题
	 * @param msgContent
	 *        消息内容
	 * @param channel
	 *        频道，非空时附加到标题后
	 */
	public static void showMessageNotification(Context context,
			NotificationManager nm, /* 通知管理器 */
			String title, String msgContent, String channel)
	{
		boolean IS_CHANNEL = true;
		if (StringUtils.isEmpty(channel))
		{
			IS_CHANNEL = false;
		}

		Intent notificationIntent = new Intent();
		notificationIntent.setClass(context, MessageHistoryActivity.class);

		Notification notification = new Notification(R.drawable.icon,
				msgContent, System.currentTimeMillis());
		if (!StringUtils.isEmpty(channel))
		{
			// For example, title "Tom" with channel "c1" becomes "Tom (c1)"; a null or empty
			// channel leaves the title unchanged.
			title = title + " (" + channel + ")";
		}
		CharSequence title_CharSequence = title;
		int notificationID = getNofiticationID(title_CharSequence.toString());
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification from here shares one
		// PendingIntent, updated in place.
		PendingIntent pi = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification = Notification.Builder.recoverBuilder(context, notification)
				.setContentTitle(title_CharSequence).setContentText(msgContent).setContentIntent(pi).build();

		showMessageNotificationLocal(context, nm, notification, notificationID);
	}

	/**
	 * 通知振动声音灯光
	 * @param context
	 *        上下文对象
	 * @param nm
	 *        通知管理器
	 * @param notification
	 *        通知
	 * @param id
	 *        标示
	 */
	private static void showMessageNotificationLocal(Context context,
			NotificationManager nm, Notification notification, int id)
	{
		// The LED blinks green, on for 300 ms and off for 1000 ms.
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		boolean newMsgSound = true;
		boolean newMsgVibrate = true;

		// Both switches are fixed to true, so the first branch always runs and the defaults are
		// sound plus vibration.
		if (newMsgSound && newMsgVibrate)
		{
			notification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
		} else
		{
			if (newMsgSound)
			{
				notification.defaults = Notification.DEFAULT_SOUND;
			} else
			{
				if (newMsgVibrate)
				{
					notification.defaults = Notification.DEFAULT_VIBRATE;
				}
			}
		}

		nm.notify(id, notification);
	}

	/**
	 * The Adler-32 value is a long that may exceed the int range, so the cast can go negative and
	 * is flipped; e.g. 0xFFFFFFFF casts to -1 and returns 1, and an empty or null title returns 0.
	 */
	public static int getNofiticationID(String friend)
	{
		int threadId = 0;
		if (TextUtils.isEmpty(friend))
		{

		} else
		{
			Adler32 adler32 = new Adler32();
			adler32.update(friend.getBytes());
			threadId = (int) adler32.getValue();
			if (threadId < 0)
			{
				threadId = Math.abs(threadId);
			}
			if (threadId < 0)
			{
				threadId = Math.abs(threadId);
			}
		}
		return threadId;
	}
}
