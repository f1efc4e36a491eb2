/*
 * Keeps the signed-in user's local message store in step with the server and tells the UI when new
 * messages arrive. On creation it pulls all unread messages on a worker thread, then registers an
 * inner receiver for the "cn.lanvenix.jianke" action. Each broadcast starts another worker thread
 * that picks a request by the intent's "messageType" extra, stores the results through MessageDao,
 * fills in missing sender avatars and sends the UI broadcasts. The shared unread count set by
 * those broadcasts decides whether a status-bar notification and vibration follow, and onDestroy
 * unregisters the receiver and removes that notification.
 */
package cn.lanvenix.qianxun.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.activity.MessageHistoryActivity;
import cn.lanvenix.qianxun.db.MessageDao;
import cn.lanvenix.qianxun.domain.EasyInfo;
import cn.lanvenix.qianxun.domain.LoginedRequestVo;
import cn.lanvenix.qianxun.domain.Message;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.parser.InstantMessageParser;
import cn.lanvenix.qianxun.parser.SucessParser;
import cn.lanvenix.qianxun.parser.SystemMessageParser;
import cn.lanvenix.qianxun.parser.UnReadMessageParser;
import cn.lanvenix.qianxun.parser.UseInfoParser;
import cn.lanvenix.qianxun.util.CommonUtil;
import cn.lanvenix.qianxun.util.Constant;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.util.NetUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 消息服务，负责各种消息的推送
 */
public class MessageService extends Service
{
	private static final String TAG = "MessageService";
	private MessageReceiver messageReceiver;
	private NotificationManager notificationManager;
	private MessageDao mMessageDao;
	public String[] systemMessage = new String[] {
			"11",
			"12",
			"13",
			"14",
			"15",
			"16",
			"20",
			"31" };
	/**
	 * Latest unread total, refreshed only by the two broadcast helpers below and read by the
	 * receiver to decide on notifying; it is written and read from worker threads.
	 */
	private int mAllUnReadMessage;
	private SharedPreferences mSharedPreference;
	protected static final int MESSAGE_RECEIVED = 11;

	@Override
	public IBinder onBind(Intent intent)
	{

		return null;
	}

	@Override
	public void onCreate()
	{
		LogUtil.i(TAG, "消息服务创建了onCreate");
		messageReceiver = new MessageReceiver();
		mSharedPreference = getSharedPreferences("account",
				Context.MODE_PRIVATE);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The DAO is bound to the userId saved when the service starts; an absent account gives
		// the empty string.
		mMessageDao = new MessageDao(this, mSharedPreference.getString("userId", ""));
		// The initial pull runs before the receiver is registered, but on its own thread, so the
		// two can overlap.
		pullMessage();
		/**
		 * 在服务内部定义一个广播接受者（生命周期可以很长）
		 */
		IntentFilter localFilter = new IntentFilter("cn.lanvenix.jianke");
		registerReceiver(messageReceiver, localFilter);
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{

		LogUtil.i(TAG, "消息服务启动了onStart");
		super.onStart(intent, startId);
	}

	/**
	 * 拉取未读消息
	 */
	private void pullMessage()
	{
		// Android forbids network calls on the main thread, so the pull and all of its per-sender
		// lookups run here.
		new Thread()
		{
			public void run()
			{
				RequestVo requestVo = new RequestVo();
				requestVo.context = MessageService.this;
				requestVo.requestDataMap = new HashMap<String, String>();
				requestVo.requestDataMap.put("userId", mSharedPreference.getString("userId", ""));
				requestVo.requestDataMap.put("userToken", mSharedPreference
						.getString("userToken", ""));
				requestVo.jsonParser = new UnReadMessageParser(mSharedPreference
						.getString("userId", ""));
				requestVo.requestUrl = R.string.unreadMessage;
				@SuppressWarnings("unchecked")
				List<Message> mList = (List<Message>) NetUtil.post(requestVo);
				// A null result leaves the store untouched and nothing is broadcast from this
				// path.
				if (mList != null)
				{
					LogUtil.i(TAG, mList.toString());
					for (Message message : mList)
					{
						MessageService.this.mMessageDao.addMessage(message);
						// 每次一条消息添加时需要更新一次用户头像
						String userId = message.getFromUser();
						User fromUser = mMessageDao.findUser(userId);
						boolean isNull = TextUtils.isEmpty(fromUser
								.getIconurl());
						// Sender details are fetched only for senders whose stored icon URL is
						// empty and whose id is not "system" in any letter case.
						if ((!fromUser.getId().equalsIgnoreCase("system")) & isNull)
						{
							// 每次从中读取message.指定fromUser.然后去获取数据
							RequestVo rv = new RequestVo();
							rv.context = MessageService.this;
							rv.jsonParser = new UseInfoParser();
							rv.requestDataMap = new HashMap<String, String>();
							rv.requestDataMap.put("userId", mSharedPreference
									.getString("userId", ""));
							rv.requestDataMap.put("userToken", mSharedPreference
									.getString("userToken", ""));
							rv.requestDataMap.put("targetUserId", fromUser
									.getId());
							// Only the picture and name fields are asked for, which is all
							// updateUser is given here.
							rv.requestDataMap
									.put("names", "mainPicture,name");
							rv.requestUrl = R.string.userInfoParts;
							Object info = NetUtil.post(rv);
							// 取不到资料（请求失败或出错）时只是不更新头像，其余消息照样处理
							if (info instanceof User)
							{
								User user = (User) info;
								// The parsed user gets the sender's id stamped on it before the
								// DAO update, so the update is tied to that sender.
								user.setId(message.getFromUser());
								mMessageDao.updateUser(user);
							}
						}
					}
				}
			};
		}.start();
	}

	/**
	 * 消息的广播接收者（外部激活）
	 */
	class MessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			LogUtil.i("消息服务内部的广播接受者", "收到消息");
			new Thread()
			{
				@Override
				public void run()
				{
					RequestVo requestVo = new RequestVo();
					requestVo.context = MessageService.this;
					requestVo.requestDataMap = new HashMap<String, String>();
					requestVo.requestDataMap.put("userId", mSharedPreference.getString("userId", ""));
					requestVo.requestDataMap.put("userToken", mSharedPreference.getString(
							"userToken", ""));
					String messageType = intent.getStringExtra("messageType");
					if ("1".equals(messageType))
					{
						String messageId = intent.getStringExtra("messageId");
						requestVo.requestUrl = R.string.getMessageById;
						requestVo.requestDataMap.put("id", messageId);
						requestVo.jsonParser = new InstantMessageParser();
						@SuppressWarnings("unchecked")
						List<Message> mList = (List<Message>) NetUtil.post(requestVo);
						if (mList != null)
						{
							for (Message message : mList)
							{
								mMessageDao.addMessage(message);
								// 每次一条消息添加时需要更新一次用户头像
								String userId = message.getFromUser();
								User fromUser = mMessageDao.findUser(userId);
								boolean isNull = TextUtils.isEmpty(fromUser.getIconurl());
								// Unlike the pull paths, this branch has no "system" exclusion, so
								// any sender with an empty icon URL is looked up.
								if (isNull)
								{
									// 每次从中读取message.指定fromUser.然后去获取数据
									RequestVo rv = new RequestVo();
									rv.context = MessageService.this;
									rv.jsonParser = new UseInfoParser();
									rv.requestDataMap = new HashMap<String, String>();
									rv.requestDataMap.put("userId", mSharedPreference.getString(
											"userId", ""));
									rv.requestDataMap.put("userToken", mSharedPreference
											.getString("userToken", ""));
									rv.requestDataMap.put("targetUserId", fromUser.getId());
									rv.requestDataMap.put("names", "mainPicture,name");
									rv.requestUrl = R.string.userInfoParts;
									Object info = NetUtil.post(rv);
									// 取不到资料（请求失败或出错）时只是不更新头像，其余消息照样处理
									if (info instanceof User)
									{
										User user = (User) info;
										user.setId(message.getFromUser());
										mMessageDao.updateUser(user);
									}
								}
								// 接受语音数据的时候不能仅仅将之存入数据库.还需要将其下载存储到本地--
								if (message.getMessageType() != null
										&& message.getMessageType().equals("1"))
								{
									{
										// A voice message's content is split on commas and its
										// first field is the download id, e.g. content "a1,5"
										// requests id "a1"; a failed download is only logged and
										// the message stays stored.
										LoginedRequestVo rv = new LoginedRequestVo();
										rv.context = context;
										rv.requestDataMap.put("id",
												message.getContent().split(",")[0]);
										rv.requestUrl = R.string.getSound;
										Object object = NetUtil.downLoad(rv);
										if (object instanceof EasyInfo)
										{
											EasyInfo info = (EasyInfo) object;
											if (info.equals(EasyInfo.SUCCESS))
											{

												LogUtil.i(TAG, "语音文件下载成功:"
														+ rv.requestDataMap.get("id"));
											}
										} else
										{
											LogUtil.i(TAG, "语音文件下载失败:"
													+ rv.requestDataMap.get("id"));
										}
									}
								}
							}
						}
						// In this branch the UI broadcast goes out even when the fetch returned
						// null.
						sendBrocadCast();
					} else
					{
						if ("2".equals(messageType))
						{
							requestVo.jsonParser = new UnReadMessageParser(mSharedPreference
									.getString("userId", ""));
							requestVo.requestUrl = R.string.unreadMessage;
							@SuppressWarnings("unchecked")
							List<Message> mList = (List<Message>) NetUtil.post(requestVo);
							if (mList != null)
							{
								LogUtil.i(TAG, mList.toString());
								// This branch builds a fresh DAO from the userId read now,
								// shadowing the field created in onCreate.
								MessageDao mMessageDao = new MessageDao(MessageService.this,
										mSharedPreference.getString("userId", ""));
								for (Message message : mList)
								{
									mMessageDao.addMessage(message);
									// 每次一条消息添加时需要更新一次用户头像
									String userId = message.getFromUser();
									User fromUser = mMessageDao.findUser(userId);
									boolean isNull = TextUtils.isEmpty(fromUser
											.getIconurl());
									if ((!fromUser.getId().equalsIgnoreCase("system")) & isNull)
									{
										// 每次从中读取message.指定fromUser.然后去获取数据
										RequestVo rv = new RequestVo();
										rv.context = MessageService.this;
										rv.jsonParser = new UseInfoParser();
										rv.requestDataMap = new HashMap<String, String>();
										rv.requestDataMap.put("userId", mSharedPreference
												.getString("userId", ""));
										rv.requestDataMap.put("userToken", mSharedPreference
												.getString("userToken", ""));
										rv.requestDataMap.put("targetUserId", fromUser
												.getId());
										rv.requestDataMap.put("names", "mainPicture,name");
										rv.requestUrl = R.string.userInfoParts;
										Object info = NetUtil.post(rv);
										// 取不到资料（请求失败或出错）时只是不更新头像，其余消息照样处理
										if (info instanceof User)
										{
											User user = (User) info;
											user.setId(message.getFromUser());
											mMessageDao.updateUser(user);
										}
									}
								}
								// Here, unlike branch "1", the UI is notified only when the fetch
								// returned a list.
								sendBrocadCast();
							}
						} else
						{
							if ("5".equals(messageType))
							{
								boolean userExist = !TextUtils.isEmpty(mSharedPreference.getString(
										"userId", ""));
								// The token is sent at most once per process: the static flag
								// turns true only after a SUCCESS reply, and the request is
								// skipped while no userId is saved.
								if (!Constant.hasCommitDeviceToken & userExist)
								{
									requestVo.jsonParser = new SucessParser();
									requestVo.requestDataMap.put("deviceType", "1");
									requestVo.requestDataMap.put("deviceToken", mSharedPreference
											.getString("deviceToken", ""));
									requestVo.requestUrl = R.string.updateDeviceToken;
									EasyInfo result = (EasyInfo) NetUtil.post(requestVo);
									if (EasyInfo.SUCCESS.equals(result))
									{
										Constant.hasCommitDeviceToken = true;
									}
								}
							} else
							{
								requestVo.jsonParser = new SystemMessageParser(mSharedPreference
										.getString("userId", ""), MessageService.this);
								String messageId = intent.getStringExtra("messageId");
								requestVo.requestDataMap.put("mid", messageId);
								requestVo.requestUrl = R.string.getRMessageById;
								Object reply = NetUtil.post(requestVo);
								// 请求失败或出错时没有消息可存，界面的广播照样发出
								Message message = reply instanceof Message ? (Message) reply : null;
								// Content made only of "!" and spaces is not stored, e.g. "!! "
								// becomes "" after removal and trimming.
								if (message != null && !TextUtils.isEmpty(message.getContent().replace("!", "")
										.trim()))
								{
									mMessageDao.addMessage(message);
								}
								sendBrocadCast();
							}
						}
					}
					// Notification and vibration happen only when another app's task is on top and
					// the last computed unread total is nonzero; branch "5" sends no broadcast, so
					// it reuses whatever total was computed before.
					if (!MessageService.isTopActivity(MessageService.this)
							&& mAllUnReadMessage != 0)
					{
						showNotification();
						CommonUtil.vibrate(context);
					}
				}
			}.start();
		}
	}

	@Override
	public void onDestroy()
	{
		LogUtil.i(TAG, "反注册服务内部的广播接收者");

		// 服务终止时取消注册使用到的组件
		if (messageReceiver != null)
		{
			unregisterReceiver(messageReceiver);
		}
		// The same id is used by showNotification, so this removes any unread-message notification
		// still showing.
		notificationManager.cancel(R.string.service_start);
		super.onDestroy();
	}

	/**
	 * 弹出通知条
	 */
	@SuppressWarnings("deprecation")
	private void showNotification()
	{
		String appName = getString(R.string.app_name);
		Notification notification = new Notification(R.drawable.logo_a, appName,
				System.currentTimeMillis());
		Intent intent = new Intent(this, MessageHistoryActivity.class);
		PendingIntent contentItent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// The legacy Notification only supplies icon, ticker and time; the recovered builder adds
		// the unread total and a tap target, MessageHistoryActivity, and FLAG_CANCEL_CURRENT
		// replaces any earlier pending intent.
		notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(appName)
				.setContentText("有" + mAllUnReadMessage + "条消息").setContentIntent(contentItent).build();
		// 点击通知栏后，自动消失
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(R.string.service_start, notification);
	}

	/**
	 * 发送消息给ui
	 */
	private void sendBrocadCast()
	{
		// The login broadcast runs first, so the unread total is refreshed before the list and
		// detail screens are told.
		sendLoginBroacast();
		sendMessageListBroacast();
		sendMessageDetailBrocadcast();
	}

	/**
	 * 详细页面 消息到达广播
	 */
	private void sendMessageDetailBrocadcast()
	{
		Intent intent = new Intent("cn.lanvenix.message_received_detail");
		sendBroadcast(intent);
	}

	/**
	 * 首页通知 总数消息广播
	 */
	private void sendLoginBroacast()
	{
		Intent intent = new Intent("cn.lanvenix.message_received_flag");
		// The total is carried in the "count" extra of this broadcast only.
		mAllUnReadMessage = this.mMessageDao.findUnreadMessasgeCount();
		intent.putExtra("count", mAllUnReadMessage);
		sendBroadcast(intent);
	}

	/**
	 * 消息列表界面更新
	 */
	private void sendMessageListBroacast()
	{
		Intent intent = new Intent("cn.lanvenix.message_received_list_count");
		// This recomputes the shared total but sends the list broadcast with no extras.
		mAllUnReadMessage = this.mMessageDao.findUnreadMessasgeCount();
		sendBroadcast(intent);
	}

	protected static boolean isTopActivity(Context context)
	{
		String packageName = context.getPackageName();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first task returned is compared with this app's package; an empty list counts
		// as not on top.
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0)
		{
			// 应用程序位于堆栈的顶层
			if (packageName.equals(tasksInfo.get(0).topActivity.getPackageName()))
			{
				return true;
			}
		}
		return false;
	}
}
