/*
 * Stores chat messages, the users they come from or go to, and one session row per conversation
 * partner, in the SQLite database that MessageDBHelper gives for the user id passed in. Every
 * method opens the helper's database, runs its query, insert, update or delete, and closes it
 * before returning, so chained calls each open and close their own handle. Adding a message also
 * keeps the user and session tables in step: an incoming message is keyed by its sender, and an
 * outgoing one (type 1) by its recipient. Reading a partner's messages sets their state to "1",
 * and the unread counters count only state "0".
 */
package cn.lanvenix.qianxun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.lanvenix.qianxun.domain.Message;
import cn.lanvenix.qianxun.domain.Session;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageDao {

	private MessageDBHelper dbHelper;

	/**
	 * The helper comes from MessageDBHelper.getInstance with this context and user id, and every
	 * method below reaches the database through it.
	 */
	public MessageDao(Context context, String userId) {
		dbHelper = MessageDBHelper.getInstance(context, userId);
	}

	// 新建消息和用户

	public boolean addMessage(Message message) {
		// SQLiteDatabase.insert returns -1 on failure, and the value stays -1 when the database is
		// not open, so both cases give false.
		long result = -1;
		// 1:建立消息数据库（id,from,to,time,isSuccess,type,content)
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("fromUser", message.getFromUser());
			values.put("toUser", message.getToUser());
			values.put("time", message.getTime());
			values.put("isSucess", message.getIsSucess());
			values.put("messageType", message.getMessageType());
			values.put("content", message.getContent());
			values.put("state", message.getState());
			LogUtil.i("addMessage", message.toString());
			result = db.insert("message", null, values);
			db.close();
		}

		// 2:建立用户数据库（id,name,icon)
		User user = findUser(message.getFromUser());
		if (user == null) {
			user = new User();
			user.setId(message.getFromUser());
			user.setNickname(message.getFromNickName());
			addUser(user);
		}

		// 3:建立Session数据库
		if (!findSession(message.getFromUser())) {
			addSession(message);
		} else {
			updateSession(message);
		}

		// Only the message insert decides the result; the user and session steps do not change it.
		return result != -1;
	}

	// 新建消息

	public boolean addMessage(Message message, int type) {
		boolean result = true;
		// 1:建立消息数据库（id,from,to,time,isSuccess,type,content)
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long addMessage = -1;
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("fromUser", message.getFromUser());
			values.put("toUser", message.getToUser());
			values.put("time", message.getTime());
			values.put("content", message.getContent());
			values.put("state", message.getState());
			values.put("isSucess", message.getIsSucess());
			values.put("messageType", message.getMessageType());
			LogUtil.i("addMessage", message.toString());
			addMessage = db.insert("message", null, values);
			db.close();

		}
		// 2:建立用户数据库（id,name,icon)
		if (type == 1) {
			User user = findUser(message.getToUser());
			if (user == null) {
				user = new User();
				user.setId(message.getToUser());
				addUser(user);
			}
		}
		// 3:建立Session数据库
		if (type == 1) {
			if (!findSession(message.getToUser())) {
				addSession(message, 1);
			} else {
				updateSession(message, 1);
			}
		}

		// As in the one-argument version, only the message insert decides the result.
		if (addMessage == -1) {
			result = false;
		}

		return result;
	}

	// 根据时间修改某一条消息的状态

	public boolean updateMessageState(Message message) {
		boolean result = true;
		long update = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("isSucess", message.getIsSucess());
			LogUtil.i("updateMessage", message.toString());
			// Matches on the time column, so every row with the same time string gets the new
			// isSucess; the result is false when no row has that time.
			update = db.update("message", values, "time=?",
					new String[] { message.getTime() });
			db.close();
		}

		// update returns the number of rows changed, so a time that matches nothing and an
		// unopened database both give false.
		if (update < 1) {
			result = false;
		}

		return result;
	}

	// 修改用户

	public int updateUser(User user) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		int update = 0;
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("pic", user.getIconurl());
			values.put("name", user.getNickname());
			update = db.update("user", values, "id=?",
					new String[] { user.getId() });
			db.close();
		}
		return update;

	}

	// 删除一条信息

	public boolean deleteMessage(Message message) {
		boolean result = true;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long delete = -1;
		if (db.isOpen()) {
			delete = db.delete("message", "id=?",
					new String[] { message.getId() });
			db.close();
		}
		// delete returns a row count, so the result is false only when the database was not open;
		// deleting zero rows still returns true.
		if (delete == -1) {
			result = false;
		}
		return result;
	}

	// 查询所有消息

	public List<Message> findAllMessage() {
		List<Message> result = new ArrayList<Message>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String[] columns = { "id", "fromUser", "toUser", "time",
					"content", "state", "isSucess", "messageType" };
			Cursor cursor = db.query("message", columns, null, null, null, null,
					null);
			// Columns are read by position in the order of the columns array; note that the
			// Message constructor takes messageType before isSucess.
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String fromUser = cursor.getString(1);
				String toUser = cursor.getString(2);
				String time = cursor.getString(3);
				String content = cursor.getString(4);
				String state = cursor.getString(5);
				String isSucess = cursor.getString(6);
				String messageType = cursor.getString(7);
				Message message = new Message(id, fromUser, toUser, time,
						content, state, messageType, isSucess);
				result.add(message);
			}
			cursor.close();
			db.close();

		}
		return result;
	}

	// 根据用户ID查询个人消息
	// 查询出来以后就讲state字段置为1，代表已经被查看过

	public List<Message> findAllMessageByUserId(String fromUserid) {
		List<Message> result = new ArrayList<Message>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String[] columns = { "id", "fromUser", "toUser", "time",
					"content", "state", "isSucess", "messageType" };
			// Matches the partner as sender or as recipient, so both sides of the conversation
			// come back, ordered by the time column in ascending order.
			Cursor cursor = db.query("message", columns,
					"fromUser=?  or toUser=?", new String[] { fromUserid,
							fromUserid }, null, null, "time ASC");
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String fromUser = cursor.getString(1);
				String toUser = cursor.getString(2);
				String time = cursor.getString(3);
				String content = cursor.getString(4);
				String state = cursor.getString(5);
				String isSucess = cursor.getString(6);
				String messageType = cursor.getString(7);
				Message message = new Message(id, fromUser, toUser, time,
						content, state, messageType, isSucess);
				result.add(message);
			}
			// 修改签收状态
			ContentValues contentValues = new ContentValues();
			contentValues.put("state", "1");
			db.update("message", contentValues, "fromUser=?  or toUser=?",
					new String[] { fromUserid, fromUserid });
			cursor.close();
			db.close();

		}
		return result;
	}

	// 查询用户

	public User findUser(String id) {
		User result = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String[] columns = { "id", "name", "pic" };
			Cursor cursor = db.query("user", columns, "id=?",
					new String[] { id }, null, null, null);
			// Only the first matching row is used; the result stays null when the id has no row,
			// and the icon is set only when pic is not empty.
			if (cursor.moveToFirst()) {
				result = new User();
				String userId = cursor.getString(0);
				String name = cursor.getString(1);
				String pic = cursor.getString(2);
				result.setId(userId);
				result.setNickname(name);
				if (!TextUtils.isEmpty(pic)) {
					result.setIconurl(pic);
				}
			}
			cursor.close();
			db.close();

		}
		return result;
	}

	// 新建用户

	public boolean addUser(User user) {
		// Empty names and icons are not put, so those columns are left to the table's default.
		boolean result = false;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("id", user.getId());
			String nickname = user.getNickname();
			if (!TextUtils.isEmpty(nickname)) {
				values.put("name", nickname);
			}
			if (!TextUtils.isEmpty(user.getIconurl())) {
				values.put("pic", user.getIconurl());
			}
			long addUser = db.insert("user", null, values);
			db.close();
			if (addUser != -1) {
				result = true;
			}
		}
		return result;
	}

	// 查询session

	public boolean findSession(String id) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			// A null column array selects every column; only whether a row exists is used.
			String[] columns = null;
			Cursor cursor = db.query("session", columns, "userid=?",
					new String[] { id }, null, null, null);
			if (cursor.moveToFirst()) {
				result = true;
			}
			cursor.close();
			db.close();

		}
		return result;
	}

	// 更新session

	public void updateSession(Message message) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("lastTime", message.getTime());
				values.put("content", message.getContent());
				values.put("messageType", message.getMessageType());
				values.put("isSucess", message.getIsSucess());
				values.put("content", message.getContent());
				db.update("session", values, "userid=?",
						new String[] { message.getFromUser() });
				db.close();
			}
		}
	}

	// 删除session

	public void deleteSession(Message message) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			if (db.isOpen()) {
				db.delete("session", "userid=?",
						new String[] { message.getFromUser() });
				db.close();
			}
		}
	}

	// 删除session

	public void deleteSession(String otherUserId) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			if (db.isOpen()) {
				db.delete("session", "userid=?", new String[] { otherUserId });
				db.close();
			}
		}
	}

	// 删除session
	public void deleteSession(String otherUserId, boolean deleteMessage) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			if (db.isOpen()) {
				db.delete("session", "userid=?", new String[] { otherUserId });
				db.close();
			}
		}
		if (deleteMessage) {
			deleteMessages(otherUserId);
		}
	}

	// 删除所有消息

	private void deleteMessages(String otherUserId) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			int delete = db.delete("message", "fromUser=? or toUser=?",
					new String[] { otherUserId, otherUserId });
			LogUtil.i("删除消息的条数:", delete + "");
			db.close();
		}
	}

	/**
	 * Only type 1 writes, to the session keyed by toUser; for any other type no row changes.
	 */
	public void updateSession(Message message, int type) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			if (db.isOpen()) {
				ContentValues values = new ContentValues();
				values.put("lastTime", message.getTime());
				values.put("content", message.getContent());
				values.put("isSucess", message.getIsSucess());
				values.put("messageType", message.getMessageType());
				if (type == 1) {
					db.update("session", values, "userid=?",
							new String[] { message.getToUser() });
				}
			}
			db.close();
		}
	}

	// 新建session

	public boolean addSession(Message message) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("lastTime", message.getTime());
			values.put("userid", message.getFromUser());
			values.put("content", message.getContent());
			values.put("isSucess", message.getIsSucess());
			values.put("messageType", message.getMessageType());
			long addSession = db.insert("session", null, values);
			db.close();
			if (addSession != -1) {
				result = true;
			}
		}
		return result;
	}

	// 新建session

	public boolean addSession(Message message, int type) {
		boolean result = false;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("lastTime", message.getTime());

			if (type == 1) {
				values.put("userid", message.getToUser());
			} else {
				values.put("userid", message.getFromUser());
			}
			values.put("content", message.getContent());
			values.put("isSucess", message.getIsSucess());
			values.put("messageType", message.getMessageType());
			long addSession = db.insert("session", null, values);
			db.close();
			if (addSession != -1) {
				result = true;
			}
		}
		return result;
	}

	// 查询所有的session

	public List<Session> findAllSession() {
		// Returns null when the database is not open, or else a list with one entry per session
		// row, each given the picture stored in the partner's user row.
		List<Session> result = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String[] columns = { "id", "userid", "lastTime", "content",
					"messageType", "isSucess" };
			Cursor cursor = db.query("session", columns, null, null, null, null,
					null);
			result = new ArrayList<Session>();
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String userId = cursor.getString(1);
				String lastTime = cursor.getString(2);
				String content = cursor.getString(3);
				String messageType = cursor.getString(4);
				String isSucess = cursor.getString(5);
				Session session = new Session(id, messageType, isSucess,
						userId, lastTime, content);
				User findUser = findUser(session.getUserId());
				session.setPic(findUser.getIconurl());
				result.add(session);
			}
			cursor.close();
			db.close();

		}
		return result;
	}

	// 查询未读消息的数目

	public int findUnreadMessasgeCount(String userid) {
		int result = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String[] columns = { "id", "fromUser", "toUser", "time" };
			Cursor cursor = db.query("message", columns,
					"fromUser=? and state=?", new String[] { userid, "0" },
					null, null, null);
			if (cursor.moveToFirst()) {
				result = cursor.getCount();
			}
			cursor.close();
			db.close();

		}
		return result;
	}

	// 查询所有未读消息的数目

	public int findUnreadMessasgeCount() {
		int result = 0;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String[] columns = { "id", "fromUser", "toUser", "time" };
			Cursor cursor = db.query("message", columns, "state=?",
					new String[] { "0" }, null, null, null);
			if (cursor.moveToFirst()) {
				result = cursor.getCount();
			}
			cursor.close();
			db.close();

		}
		return result;
	}

	// 查询用户

	public List<User> findAllUser() {
		List<User> result = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String[] columns = { "id", "name", "pic" };
			Cursor cursor = db
					.query("user", columns, null, null, null, null, null);
			result = new ArrayList<User>();
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				String name = cursor.getString(1);
				String pic = cursor.getString(2);
				result.add(new User(pic, name, id));
			}
			cursor.close();
			db.close();

		}
		return result;
	}

}
