/*
 * Opens a per-user chat database whose file is named after the user id and holds user, session and
 * message tables. getInstance keeps one helper and replaces it whenever a different user id is
 * passed, so switching accounts switches files. Creation builds the tables and then adds
 * messageType and isSucess to session and message. This gives a new file the same schema that a
 * version 1 file gets on upgrade.
 */
package cn.lanvenix.qianxun.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MessageDBHelper extends SQLiteOpenHelper {

	// 数据库升级的版本号
	private static final int DATABASE_VERSION = 2;

	/**
	 * Together with currentUserId, this records which user's file the current helper opens. The
	 * constructor updates the id.
	 */
	private static MessageDBHelper instance = null;
	private static String currentUserId = "";

	public static synchronized MessageDBHelper getInstance(Context mContext,
			String userId) {
		// The non-short-circuit | evaluates equals even when instance is null, so userId must be
		// non-null. For example, calls with "a" and then "b" build two helpers, and a later call
		// with "a" builds a third one rather than reusing the first.
		if (instance == null | !userId.equals(currentUserId)) {
			instance = new MessageDBHelper(mContext, userId);
		}

		return instance;
	}

	private MessageDBHelper(Context context, String userId) {
		// Each user id maps to its own file, so user id "42" opens 42.db.
		super(context, userId + ".db", null, DATABASE_VERSION);
		MessageDBHelper.currentUserId = userId;

	}

	public void onCreate(SQLiteDatabase db) {

		// These are plain CREATE TABLE statements without "if not exists", and they run only when
		// the file is new.
		db.execSQL("CREATE TABLE  user(id varchar(40) primary key, name varchar(20), pic varchar(40));");
		db.execSQL("CREATE TABLE session(id integer primary key autoincrement,"
				+ "userid varchar(40), lastTime varchar(80), content varchar(300));");
		db.execSQL("CREATE TABLE message(id integer primary key autoincrement,"
				+ "fromUser varchar(40), toUser varchar(40), time varchar(80), content varchar(300),state varchar(2));");

		// The columns are added after creation, mirroring the version 1 upgrade path, so both
		// routes end with the same columns.
		String sql_session_add_messageType = "alter table session add messageType varchar(4) ";
		String sql_session_add_isSucess = "alter table session add isSucess varchar(4) ";

		String sql_message_add_messageType = "alter table message add messageType varchar(4) ";
		String sql_message_add_isSucess = "alter table message add isSucess varchar(4) ";

		db.execSQL(sql_session_add_isSucess);
		db.execSQL(sql_session_add_messageType);
		db.execSQL(sql_message_add_messageType);
		db.execSQL(sql_message_add_isSucess);

	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		switch (oldVersion) {
		// A version 1 database already has all three tables, so this case only adds the two
		// columns to session and message.
		case 1:
			String sql_session_add_messageType = "alter table session add messageType varchar(4) ";
			String sql_session_add_isSucess = "alter table session add isSucess varchar(4) ";

			String sql_message_add_messageType = "alter table message add messageType varchar(4) ";
			String sql_message_add_isSucess = "alter table message add isSucess varchar(4) ";

			db.execSQL(sql_session_add_isSucess);
			db.execSQL(sql_session_add_messageType);
			db.execSQL(sql_message_add_messageType);
			db.execSQL(sql_message_add_isSucess);

			break;
		case 2:
			db.execSQL("CREATE TABLE user(id varchar(40) primary key, name varchar(20), pic varchar(40));");
			db.execSQL("CREATE TABLE session(id integer primary key autoincrement,"
					+ "userid varchar(40), lastTime varchar(80), content varchar(300));");
			db.execSQL("CREATE TABLE message(id integer primary key autoincrement,"
					+ "fromUser varchar(40), toUser varchar(40), time varchar(80), content varchar(300),state varchar(2));");
			break;
		default:
			break;
		}

	}

}
