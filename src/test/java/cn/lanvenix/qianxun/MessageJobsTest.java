/*
 * Exercises private messaging end to end against StandInServer. It covers the conversation list,
 * chat with text and voice, the contact picker, MessageService pulling unread messages and
 * notices, push broadcasts, notifications and two small sender screens. Each test signs users in,
 * seeds either the server's Store or the local per-user database through MessageDao, and then
 * drives real screens or the service. Local state is checked through a separate read-only SQLite
 * connection, and server state through StandInServer.store. Several helpers idle the main looper
 * before reading views, because list updates and dialog clicks post work to it.
 */
package cn.lanvenix.qianxun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvenix.qianxun.activity.BaseActivity;
import cn.lanvenix.qianxun.activity.MessageDetailActivity;
import cn.lanvenix.qianxun.activity.MessageHistoryActivity;
import cn.lanvenix.qianxun.activity.MessageSending;
import cn.lanvenix.qianxun.activity.SelectCustomerActivity;
import cn.lanvenix.qianxun.activity.SendMessageDemo;
import cn.lanvenix.qianxun.adapter.MessageHistoryAdapter;
import cn.lanvenix.qianxun.db.MessageDBHelper;
import cn.lanvenix.qianxun.db.MessageDao;
import cn.lanvenix.qianxun.domain.Message;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.SysCons;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.parser.SucessParser;
import cn.lanvenix.qianxun.service.MessageService;
import cn.lanvenix.qianxun.service.NotificationHelper;
import cn.lanvenix.qianxun.util.Constant;
import cn.lanvenix.qianxun.util.FileManager;
import cn.lanvenix.qianxun.util.FileNameUtils;
import cn.lanvenix.qianxun.util.HttpUtil;
import cn.lanvenix.qianxun.util.NetUtil;

import com.alibaba.fastjson.JSONObject;
import com.igexin.slavesdk.MessageManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.Store;
import server.StandInServer;

/** 消息（G1-G7）：会话列表、聊天（文字、语音）、选联系人、消息服务与推送、通知、两个小发送页 */
public class MessageJobsTest extends AppTest {

	/**
	 * External storage is mounted because voice recordings, downloaded audio and avatar files live
	 * there.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// hasCommitDeviceToken is static, so it is reset here. Otherwise a value left by an
		// earlier test would carry into this one.
		Constant.hasCommitDeviceToken = false;
		// 数据库助手按用户 id 静态复用：先要一个别的 id，本测试的用户才会用本测试的 Context
		MessageDBHelper.getInstance(app(), "");
	}

	/**
	 * Shortcut to the server's current in-memory data, which tests read directly to check what was
	 * sent.
	 */
	private static Store store() {
		return StandInServer.store;
	}

	/**
	 * Gives the current time in milliseconds as a string, the form Message takes for its time.
	 */
	private static String now() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * Wrapping the text in String.valueOf turns a missing toast into "null" rather than a null
	 * reference, so equals checks never throw.
	 */
	private static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * 用另一个连接读本地库的一个值（不经 MessageDao：它每次用完就关掉共用的连接，
	 * 和服务的线程同时用会互相关掉）；库还没有时为 null
	 */
	private static String local(User owner, String sql) {
		try {
			// Each user has a local database file named after their id plus ".db", opened
			// read-only so it cannot alter data.
			SQLiteDatabase db = SQLiteDatabase.openDatabase(app().getDatabasePath(owner.getId() + ".db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
			Cursor c = db.rawQuery(sql, null);
			// Returns the first column of the first row, or null when the query matches nothing.
			String value = c.moveToFirst() ? c.getString(0) : null;
			c.close();
			db.close();
			return value;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** 列表第 i 行（先让列表排好） */
	private static View row(ListView list, int i) {
		// Pending adapter updates are run on the main looper first, so the list reflects the
		// latest data.
		shadowOf(Looper.getMainLooper()).idle();
		// A fixed measure and layout of 480 by 4000 px makes the list create its child rows.
		// Without it, getChildAt would have nothing to return off screen.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		list.layout(0, 0, 480, 4000);
		// Child indexes count from the first visible row, so the position is shifted by it.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	/** 另一个用户用应用自己的请求发一条文字私信 */
	private static void send(User from, User to, String text) {
		RequestVo vo = new RequestVo();
		vo.context = app();
		vo.requestUrl = R.string.sendMessage;
		vo.jsonParser = new SucessParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", from.getId());
		vo.requestDataMap.put("userToken", from.getUserToken());
		vo.requestDataMap.put("receiverId", to.getId());
		vo.requestDataMap.put("message", text);
		// The message goes through the app's own request path, so the server stores it exactly as
		// a real client would send it.
		NetUtil.post(vo);
	}

	/** 个推送来的透传消息 */
	private static void push(String attach) {
		Intent intent = new Intent("com.igexin.sdk.action.qianxun");
		// The action extra is set to the same value the push receiver checks for.
		intent.putExtra("action", 10001);
		// The attach value is inserted raw, so callers pass a JSON literal. For example,
		// "{\"t\":\"2\"}" becomes {"attach":{"t":"2"}}.
		intent.putExtra("payload", ("{\"attach\":" + attach + "}").getBytes());
		app().sendBroadcast(intent);
	}

	private static MessageDetailActivity chat(Intent intent) {
		return Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
	}

	private static Intent chatWith(String userId) {
		return new Intent(app(), MessageDetailActivity.class).putExtra("fromUserid", userId);
	}

	private static void confirm(int button) {
		// The latest dialog is the confirmation the code under test just opened.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		// The main looper is idled so the button's dismissal and any list refresh it posts have
		// run before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// G1 会话列表：本地会话、打开一个、长按确认后删除（取消则不删）、写私信打开选联系人
	@Test
	public void conversationListOpensDeletesAndStartsNewMessage() {
		User me = signIn("me");
		MessageDao dao = new MessageDao(app(), me.getId());
		// One conversation with user 7, with a known name, plus one system message.
		dao.addMessage(new Message("", "7", me.getId(), now(), "你好", "0", "0", "1"));
		dao.updateUser(new User("", "小白", "7"));
		dao.addMessage(new Message("", "system", me.getId(), now(), "有人报名了!12", "0", "0", "1"));

		MessageHistoryActivity page = Robolectric.buildActivity(MessageHistoryActivity.class).setup().get();
		ListView list = page.findViewById(R.id.lv_messagehistory_talks);
		assertEquals("消息", text(page.getWindow().getDecorView(), R.id.tv_title));
		// Each partner gives one session row, so there are two.
		assertEquals(2, list.getCount());
		View first = row(list, 0);
		assertEquals("小白", text(first, R.id.tv_name1));
		assertEquals("你好", text(first, R.id.tv_content));
		assertEquals("1", text(first, R.id.tv_uncount));
		// The system row shows its content with a prefix, and the trailing "!12" is cut off.
		assertEquals("友情提示:有人报名了", text(row(list, 1), R.id.tv_content));

		list.performItemClick(first, 0, 0);
		Intent open = shadowOf(page).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("7", open.getStringExtra("fromUserid"));

		// Long-pressing the system row and then cancelling keeps both rows.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 1), 1, 1);
		assertEquals("您确定要删除系统消息吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, list.getCount());
		// The long-press listener returns true, and the dialog names the partner by the name saved
		// for them.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0));
		assertEquals("您确定要删除与小白的会话信息吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Confirming deletes that session, which leaves only the system notice.
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, list.getCount());
		assertEquals("系统通知", text(row(list, 0), R.id.tv_name1));

		// The write button opens the contact picker.
		page.findViewById(R.id.bt_send1).performClick();
		assertEquals(SelectCustomerActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	// G1 会话列表的行被复用：晚到的头像不上到别人的行，没有头像的会话不留上一个人的头像；连不上的头像不出错
	@Test
	public void reusedConversationRowsShowTheirOwnAvatar() throws Exception {
		User friend = signIn("friend");
		User me = signIn("me");
		MessageDao dao = new MessageDao(app(), me.getId());
		// The avatar URL points at a port on the local machine where nothing listens, so that
		// download fails. The row must still build without error.
		User offline = new User("http://127.0.0.1:1/head/9.png", null, "9");
		// Three sessions are seeded: one whose avatar cannot be reached, the friend with a real
		// avatar URL, and one with no URL at all.
		for (User u : new User[] { offline, friend, new User(null, null, "8") }) {
			dao.addMessage(new Message("", u.getId(), me.getId(), now(), "你好", "0", "0", "1"));
			dao.updateUser(new User(u.getIconurl(), "小白", u.getId()));
		}
		MessageHistoryAdapter adapter = new MessageHistoryAdapter(app(), dao.findAllSession());
		ListView parent = new ListView(app());
		// Row 0 starts the download that is doomed to fail.
		adapter.getView(0, null, parent);
		View row = adapter.getView(1, null, parent);
		ImageView icon = row.findViewById(R.id.iv_icon);
		// The friend's row is reused for position 2 before the friend's avatar arrives. The late
		// image must then not appear on it.
		adapter.getView(2, row, parent);
		// The cached file is named by the part of the URL after the last slash. For example,
		// ".../head/9.png" gives "9.png".
		String name = friend.getIconurl().substring(friend.getIconurl().lastIndexOf("/") + 1);
		// The test waits until the friend's avatar is cached under the app's "jiankr" folder, so
		// any late delivery has already happened.
		waitFor(() -> new FileManager("jiankr").isFileExist("head/" + name));
		assertNull(shown(icon));
		// Binding the row back to the friend shows the cached avatar.
		adapter.getView(1, row, parent);
		assertNotNull(shown(icon));
		// Rebinding to the user with no URL clears the previous person's image.
		adapter.getView(2, row, parent);
		assertNull(shown(icon));
	}

	/** 头像上显示的图，没有时为 null */
	private static Bitmap shown(ImageView icon) {
		return icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap() : null;
	}

	// G2 聊天发文字：空的不发；发给还没有的用户失败，对方注册后点红点重发成功；再发一条
	@Test
	public void chatSendsTextRefusesEmptyAndResendsFailed() throws Exception {
		User me = signIn("me");
		// The chat is opened with a User extra for id "2". No such user exists on the server yet.
		MessageDetailActivity page = chat(new Intent(app(), MessageDetailActivity.class).putExtra("user", new User(null, "小白", "2")));
		assertEquals("小白", text(page.getWindow().getDecorView(), R.id.tv_title));
		EditText input = page.findViewById(R.id.et_content);
		ListView list = page.findViewById(R.id.lv_message_detail);

		// Text made only of spaces counts as empty, so nothing is sent and nothing is listed.
		input.setText("   ");
		page.findViewById(R.id.bt_send).performClick();
		assertEquals("发送内容不能为空", toast());
		assertEquals(0, list.getCount());

		input.setText("你好");
		// Switching to voice input and back keeps the typed text, which is checked after the
		// reload.
		page.findViewById(R.id.iv_switch_to_sound).performClick();
		page.findViewById(R.id.iv_switch_to_word).performClick();
		Object shown = list.getAdapter();
		input.performClick();
		// 点输入框 100 ms 后从本地库重新载入列表：等它载完再发，免得载入赶在发送的回复之后
		waitFor(() -> list.getAdapter() != shown);
		assertEquals("你好", input.getText().toString());
		page.findViewById(R.id.bt_send).performClick();
		// The receiver does not exist yet, so the server refuses the message and the screen shows
		// "FAIL".
		waitFor(() -> "FAIL".equals(toast()));
		View failed = row(list, 0);
		assertEquals("你好", text(failed, R.id.tv_contentto));
		// The red state mark on a failed row is what the user taps to resend.
		assertEquals(View.VISIBLE, failed.findViewById(R.id.iv_state_to).getVisibility());

		// Registering friend creates the receiver. The current user is then set back to me so the
		// resend goes out as me.
		User friend = signIn("friend");
		BaseActivity.user = me;
		failed.findViewById(R.id.iv_state_to).performClick();
		assertEquals("确定重新发送消息吗?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		confirm(DialogInterface.BUTTON_POSITIVE);
		// The test waits for both the server to hold the message and the row to lose its failure
		// mark.
		waitFor(() -> store().messages.size() == 1 && row(list, 0).findViewById(R.id.iv_state_to).getVisibility() != View.VISIBLE);
		JSONObject sent = store().messages.get(0);
		assertEquals(me.getId(), sent.getString("senderId"));
		assertEquals(friend.getId(), sent.getString("receiverId"));
		assertEquals("你好", sent.getString("message"));

		input.setText("在吗");
		page.findViewById(R.id.bt_send).performClick();
		input.setText("有空吗");
		page.findViewById(R.id.bt_send).performClick();
		// Two quick sends must both be saved locally, so the wait counts three rows for friend.
		waitFor(() -> "3".equals(local(me, "select count(*) from message where toUser=" + friend.getId())));
		assertEquals(3, store().messages.size());
		// The local isSucess column is "1" for a message the server accepted.
		assertEquals("1", local(me, "select isSucess from message where content='在吗'"));
		assertEquals(3, list.getCount());
	}

	/** 按住说话：按下、等 millis、（替麦克风写下录音文件）、松开 */
	private static void record(MessageDetailActivity page, long millis, byte[] voice) throws Exception {
		View speak = page.findViewById(R.id.tv_press_speak);
		// The times just before and just after the press bracket the moment the app names its
		// recording file.
		long from = System.currentTimeMillis();
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		long to = System.currentTimeMillis();
		assertEquals("松开结束", ((TextView) speak).getText().toString());
		// Sleeping sets how long the button is held, which the app turns into the recording
		// length.
		Thread.sleep(millis);
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_ALARMS) + File.separator + "jiankr", "audio");
		// File names carry second precision, so one file is written for each second from the press
		// to one second after. For example, a press at 12:00:00.900 gives files for 12:00:00 and
		// 12:00:01, whichever of them the app chose.
		for (long t = from; t <= to + 1000; t += 1000) {
			Files.write(new File(dir, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(t)) + ".mp3").toPath(), voice);
		}
		// Releasing ends the recording, and idling lets the posted upload and list update start.
		speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// G2 语音：太短不发；录音上传；点自己的语音播放动画直到放完；对方取到后点一下下载、再点播放
	@Test
	public void chatRecordsSendsDownloadsAndPlaysVoice() throws Exception {
		User friend = signIn("friend");
		User me = signIn("me");
		MessageDetailActivity page = chat(new Intent(app(), MessageDetailActivity.class).putExtra("user", friend));
		page.findViewById(R.id.iv_switch_to_sound).performClick();
		assertEquals(View.VISIBLE, page.findViewById(R.id.ll_sound).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.ll_word).getVisibility());

		// A zero-length hold is rejected as too short.
		record(page, 0, new byte[] { 1 });
		assertEquals("录音时间太短", toast());
		byte[] voice = "#!AMR\n voice".getBytes();
		// A 600 ms hold is long enough, and the written bytes are what gets uploaded.
		record(page, 600, voice);
		waitFor(() -> store().messages.size() == 1);
		JSONObject sent = store().messages.get(0);
		assertEquals("0", sent.getString("mType"));
		// The server stores the uploaded voice under the message's id, so the bytes can be
		// compared exactly.
		assertArrayEquals(voice, store().voices.get(sent.getString("id")));

		ListView list = page.findViewById(R.id.lv_message_detail);
		waitFor(() -> row(list, 0).findViewById(R.id.tv_sound_length_to).getVisibility() == View.VISIBLE);
		// The 600 ms recording is shown as one second.
		assertEquals("1''", text(row(list, 0), R.id.tv_sound_length_to));
		// Local voice content has the form "path,length", so the part before the comma is the
		// recorded file.
		File mine = new File(new MessageDao(app(), me.getId()).findAllMessage().get(0).getContent().split(",")[0]);
		// ShadowMediaPlayer only plays sources that have registered media info. This one lasts
		// 1000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mine.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		View sound = row(list, 0).findViewById(R.id.rl_soundto);
		sound.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AnimationDrawable playing = (AnimationDrawable) ((android.widget.ImageView) sound.findViewById(R.id.iv_soundto_anima)).getDrawable();
		assertTrue(playing.isRunning());
		// Advancing 1100 ms passes the end of the 1000 ms clip, so the playing animation must have
		// stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertTrue(!playing.isRunning());

		// 对方：消息服务取到未读，聊天里点语音先下载，再点播放
		BaseActivity.user = friend;
		// The account preferences are switched to friend, so the service fetches with friend's
		// session.
		app().getSharedPreferences("account", 0).edit().putString("userId", friend.getId()).putString("userToken", friend.getUserToken()).commit();
		Robolectric.buildService(MessageService.class).create();
		// A non-null pic for the sender's user row means the service has saved the sender's
		// details along with the message.
		waitFor(() -> local(friend, "select pic from user where id=" + me.getId()) != null);
		MessageDetailActivity other = chat(chatWith(me.getId()));
		ListView otherList = other.findViewById(R.id.lv_message_detail);
		// The first tap on a received voice starts its download rather than playback.
		row(otherList, 0).findViewById(R.id.rl_soundfrom).performClick();
		File cached = new File(FileNameUtils.getRawAudioPath(sent.getString("id")));
		// The download is done once the cached file reaches the uploaded length.
		waitFor(() -> cached.length() == voice.length);
		assertArrayEquals(voice, Files.readAllBytes(cached.toPath()));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(cached.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		View theirs = row(otherList, 0).findViewById(R.id.rl_soundfrom);
		// The second tap plays the cached file, and the animation runs.
		theirs.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((AnimationDrawable) ((android.widget.ImageView) theirs.findViewById(R.id.iv_soundfrom_anima)).getDrawable()).isRunning());
	}

	// G2 对方的语音没有记下秒数（UnReadMessageParser 存成 "15,"）：聊天照样列出它
	@Test
	public void chatListsPeerVoiceWithoutLength() throws Exception {
		User me = signIn("me");
		// The content "15," has an empty length after the comma, which the chat must still list as
		// a voice row.
		new MessageDao(app(), me.getId()).addMessage(new Message("8", "8", me.getId(), now(), "15,", "0", "1", "1"));
		MessageDetailActivity page = chat(chatWith("8"));
		View row = row(page.findViewById(R.id.lv_message_detail), 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.rl_soundfrom).getVisibility());
	}

	// G2 收到的语音放不出来（缓存的文件坏了）：重新下载的是这一条，不是上一次下载的那条
	@Test
	public void playErrorDownloadsThatVoiceAgain() throws Exception {
		User friend = signIn("friend");
		User me = signIn("me");
		byte[] voice = "#!AMR\n voice".getBytes();
		File recorded = new File(app().getCacheDir(), "voice.amr");
		Files.write(recorded.toPath(), voice);
		MessageDao dao = new MessageDao(app(), me.getId());
		for (int i = 0; i < 2; i++) {
			// The same recorded file is uploaded twice from friend to me.
			NetUtil.post(vo(R.string.send, new SucessParser(), "fileName", "sound", "filePath", recorded.getPath(), "receiverId", me.getId(),
					"soundLength", "1", "userId", friend.getId(), "userToken", friend.getUserToken()));
			// Each upload is stored locally as "id,1", using the server's id for that message.
			dao.addMessage(new Message(friend.getId(), friend.getId(), me.getId(), "100" + i, store().messages.get(i).getString("id") + ",1", "0", "1", "1"));
		}
		File first = new File(FileNameUtils.getRawAudioPath(store().messages.get(0).getString("id")));
		File broken = new File(FileNameUtils.getRawAudioPath(store().messages.get(1).getString("id")));
		// The second message's cache starts as a one-byte file, and the player is told to fail 10
		// ms into it.
		Files.write(broken.toPath(), new byte[] { 0 });
		ShadowMediaPlayer.MediaInfo error = new ShadowMediaPlayer.MediaInfo(1000, 0);
		error.scheduleErrorAtOffset(10, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(broken.getPath()), error);

		ListView list = chat(chatWith(friend.getId())).findViewById(R.id.lv_message_detail);
		// Tapping row 0 downloads the first voice. That makes it the most recently downloaded
		// item.
		row(list, 0).findViewById(R.id.rl_soundfrom).performClick();
		waitFor(() -> first.length() == voice.length);
		row(list, 1).findViewById(R.id.rl_soundfrom).performClick();
		// Advancing 20 ms passes the scheduled error at 10 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// The broken file reaching the full length shows the download after the error fetched this
		// message, not the first one.
		waitFor(() -> broken.length() == voice.length);
	}

	// G3 选联系人发私信：空内容、没选人都不发；选中后发送成功并打开与他的聊天
	@Test
	public void selectContactAndSend() throws Exception {
		User friend = signIn("friend");
		User me = signIn("me");
		// The friend is added as a local contact, so the picker lists them.
		new MessageDao(app(), me.getId()).addUser(new User(null, "小白", friend.getId()));
		SelectCustomerActivity page = Robolectric.buildActivity(SelectCustomerActivity.class).setup().get();
		EditText input = page.findViewById(R.id.et_sended_message);
		View send = page.findViewById(R.id.bt_send_message);

		input.setText(" ");
		send.performClick();
		// Blank text is refused before the picker checks the receiver.
		assertEquals("发送内容不能为空", toast());
		input.setText("你好");
		send.performClick();
		assertEquals("请选择要发送私信的联系人", toast());
		// Neither refused attempt reached the server.
		assertEquals(0, store().messages.size());

		ListView list = page.findViewById(R.id.lv_customer);
		// Picking the row fills in the receiver's name.
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("小白", text(page.getWindow().getDecorView(), R.id.tv_names));
		send.performClick();
		waitFor(() -> "发送成功".equals(toast()));
		assertEquals("你好", store().messages.get(0).getString("message"));
		assertEquals(friend.getId(), store().messages.get(0).getString("receiverId"));

		Intent open = shadowOf(page).getNextStartedActivity();
		// After a successful send, the chat opens with the picked user as a User extra.
		assertEquals(friend.getId(), ((User) open.getSerializableExtra("user")).getId());
		MessageDetailActivity chat = chat(open);
		// The new chat shows the sent message from the local database.
		assertEquals("你好", text(row((ListView) chat.findViewById(R.id.lv_message_detail), 0), R.id.tv_contentto));
	}

	// G4 消息服务：启动时取未读（取过即已读），推送 t "2" 再取，打开着的会话列表随之刷新
	@Test
	public void serviceStartPullsUnreadAndPushTwoPullsAgain() throws Exception {
		User friend = signIn("friend");
		User me = signIn("me");
		send(friend, me, "在吗");
		// Creating the service pulls unread messages once at start.
		Robolectric.buildService(MessageService.class).create();
		waitFor(() -> local(me, "select pic from user where id=" + friend.getId()) != null);
		// Pulling the message marks it read on the server.
		assertEquals("1", store().messages.get(0).getString("read"));

		MessageHistoryActivity page = Robolectric.buildActivity(MessageHistoryActivity.class).setup().get();
		ListView list = page.findViewById(R.id.lv_messagehistory_talks);
		assertEquals(friend.getNickname(), text(row(list, 0), R.id.tv_name1));
		assertEquals("在吗", text(row(list, 0), R.id.tv_content));

		send(friend, me, "看到回我");
		// A push with t "2" makes the service pull again, and the open conversation list refreshes
		// without being reopened.
		push("{\"t\":\"2\"}");
		waitFor(() -> "看到回我".equals(text(row(list, 0), R.id.tv_content)));
		// Both unread messages from friend count toward the badge.
		assertEquals("2", text(row(list, 0), R.id.tv_uncount));
	}

	// G4 G1 有人报名了我的需求：消息服务启动时取到需求通知，会话列表里是一条系统通知
	@Test
	public void applyingGivesThePublisherANotice() throws Exception {
		User friend = signIn("friend");
		User me = signIn("me");
		NetUtil.post(vo(R.string.publishTask, new SucessParser(), "userId", me.getId(), "userToken", me.getUserToken(), "title", "帮忙搬家", "price", "50"));
		// Friend's session map is reused as the request body for applying.
		HashMap<String, String> apply = friend.getSession();
		apply.put("requirementId", store().requirements.get(0).getString("id"));
		HttpUtil.postRequest(StandInServer.HOST + SysCons.application_taskurl, apply);
		Robolectric.buildService(MessageService.class).create();
		// The service saves the notice as a message from "system".
		waitFor(() -> local(me, "select content from message where fromUser='system'") != null);
		MessageHistoryActivity page = Robolectric.buildActivity(MessageHistoryActivity.class).setup().get();
		View first = row(page.findViewById(R.id.lv_messagehistory_talks), 0);
		assertEquals("系统通知", text(first, R.id.tv_name1));
		assertEquals("友情提示:有人报名了您的需求：帮忙搬家", text(first, R.id.tv_content));
	}

	// G4, G5, G2 推送经个推接收器到服务：t "1" 按 id 取私信，其他类型取系统通知；打开着的系统通知聊天（没有输入栏）随广播刷新；在后台时通知
	@Test
	public void pushesFetchMessageAndNoticeAndNotify() throws Exception {
		User friend = signIn("friend");
		User me = signIn("me");
		Robolectric.buildService(MessageService.class).create();
		MessageDetailActivity notices = chat(chatWith("system"));
		assertEquals("系统通知", text(notices.getWindow().getDecorView(), R.id.tv_title));
		// The system chat hides the send bar.
		assertEquals(View.GONE, notices.findViewById(R.id.ll_send).getVisibility());

		send(friend, me, "你好");
		// A push with t "1" names the message id to fetch.
		push("{\"t\":\"1\",\"id\":\"" + store().messages.get(0).getString("id") + "\"}");
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The service posts its notification under the id R.string.service_start.
		waitFor(() -> shadowOf(nm).getNotification(R.string.service_start) != null);
		Notification n = shadowOf(nm).getNotification(R.string.service_start);
		assertEquals("有1条消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MessageHistoryActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// The notice is put straight into the server store, and the push then names it by mid.
		JSONObject notice = new JSONObject();
		notice.put("id", store().newId());
		notice.put("userId", me.getId());
		notice.put("message", "有人报名了您的需求");
		notice.put("rid", "9");
		notice.put("createTime", Store.now());
		notice.put("read", "0");
		store().notices.add(notice);
		push("{\"t\":\"3\",\"mid\":\"" + notice.getString("id") + "\"}");
		ListView list = notices.findViewById(R.id.lv_message_detail);
		// The open system chat reloads from a broadcast and shows the notice.
		waitFor(() -> list.getCount() == 1);
		assertEquals("有人报名了您的需求", text(row(list, 0), R.id.tv_system_message_content));
	}

	// G4 发信人的资料取不到（账号已不在）：启动时的拉取、推送 t "2" 和 t "1" 照样存下每一条并通知
	@Test
	public void serviceKeepsMessagesWhenSenderInfoFails() throws Exception {
		User gone = signIn("gone");
		User second = signIn("second");
		User third = signIn("third");
		User me = signIn("me");
		send(gone, me, "一");
		send(gone, me, "二");
		// Removing the sender from the server makes the sender-info lookup fail.
		store().users.remove(gone.getId());
		Robolectric.buildService(MessageService.class).create();
		// Both messages are still saved locally.
		waitFor(() -> "2".equals(local(me, "select count(*) from message")));
		send(second, me, "三");
		send(second, me, "四");
		store().users.remove(second.getId());
		push("{\"t\":\"2\"}");
		// The notification text counts every message received so far: two from the start plus two
		// from this pull.
		waitFor(() -> "有4条消息".equals(notification()));
		send(third, me, "五");
		store().users.remove(third.getId());
		// The t "1" path is checked the same way, with a fifth message.
		push("{\"t\":\"1\",\"id\":\"" + store().messages.get(4).getString("id") + "\"}");
		waitFor(() -> "有5条消息".equals(notification()));
	}

	/** 消息服务的通知上的字，没有通知时为 null */
	private static String notification() {
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.service_start);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	// G5 G4 没有 attach 的透传照样转给服务；服务取不到那条通知也发出界面广播
	@Test
	public void pushWithoutAttachStillReachesTheScreens() throws Exception {
		signIn("me");
		Robolectric.buildService(MessageService.class).create();
		Intent intent = new Intent("com.igexin.sdk.action.qianxun");
		intent.putExtra("action", 10001);
		// The payload has no attach field at all.
		intent.putExtra("payload", "{\"taskid\":\"7\"}".getBytes());
		app().sendBroadcast(intent);
		waitFor(() -> {
			// The test passes once the list-count broadcast has been sent, even though no notice
			// could be fetched.
			for (Intent sent : shadowOf((android.app.Application) app()).getBroadcastIntents()) {
				if ("cn.lanvenix.message_received_list_count".equals(sent.getAction())) {
					return true;
				}
			}
			return false;
		});
	}

	// G5 个推的 ClientID 记为 deviceToken 并经服务交给服务器
	@Test
	public void clientIdBecomesDeviceToken() throws Exception {
		User me = signIn("me");
		Robolectric.buildService(MessageService.class).create();
		// Initializing the push SDK produces a client id, which is saved as deviceToken.
		MessageManager.getInstance().initialize(app());
		shadowOf(Looper.getMainLooper()).idle();
		String cid = app().getSharedPreferences("account", 0).getString("deviceToken", "");
		// The saved client id is 32 characters long.
		assertEquals(32, cid.length());
		// The running service forwards the token to the server for the signed-in user.
		waitFor(() -> cid.equals(store().users.get(me.getId()).getString("deviceToken")));
	}

	// G6 私信通知：标题带频道，点开是会话列表
	@Test
	public void notificationHelperShowsMessageNotification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationHelper.showMessageNotification(app(), nm, "小白", "你好", "私信");
		// The notification id is derived from the title, so the same title is used to look it up.
		Notification n = shadowOf(nm).getNotification(NotificationHelper.getNofiticationID("小白 (私信)"));
		assertEquals("小白 (私信)", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("你好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MessageHistoryActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	// G7 两个小发送页：SendMessageDemo 空内容不发、发给自己并显示原样的应答；MessageSending 打开即发，没填收信人则失败
	@Test
	public void smallSendersSendAndShowTheResult() throws Exception {
		User me = signIn("me");
		SendMessageDemo demo = Robolectric.buildActivity(SendMessageDemo.class).setup().get();
		demo.findViewById(R.id.bt_sendMessage).performClick();
		// With an empty field, the send produces no toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		((EditText) demo.findViewById(R.id.et_sendmessage)).setText("自言自语");
		demo.findViewById(R.id.bt_sendMessage).performClick();
		// The demo shows the server's reply text exactly as received.
		waitFor(() -> "{\"result\":\"success\"}".equals(toast()));
		assertEquals(me.getId(), store().messages.get(0).getString("receiverId"));

		// MessageSending sends as soon as it opens, without a receiver, so it fails. The store
		// still holds only the demo's message.
		Robolectric.buildActivity(MessageSending.class).setup();
		waitFor(() -> "发送失败".equals(toast()));
		assertEquals(1, store().messages.size());
	}
}
