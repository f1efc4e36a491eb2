/*
 * Defines the SQLite cache for the requirement list. A singleton helper opens one database file
 * and, on first creation, builds two tables: one row per cached requirement, and one row per
 * visitor linked to a requirement by its id text. Every column except the autoincrement _ID is
 * text, so counts, prices and coordinates are stored as strings. An upgrade drops only the
 * requirement table and then reruns creation.
 */
package cn.lanvenix.qianxun.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MainRequirmentDBHelper extends SQLiteOpenHelper {

	/**
	 * 数据库名称
	 */
	public static final String DATABASE_NAME = "JianKrCache.db";
	/**
	 * 数据库升级的版本号
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * 主需求列表缓存表的名字
	 */
	public static final String TABLE = "main_requirment";
	public static final String TABLE_VISTOR = "other_vistor";
	
	/**
	 * Shared by all callers of getInstance, so every DAO opens the same database file through the
	 * same helper.
	 */
	private static MainRequirmentDBHelper instance = null;

	public MainRequirmentDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Builds the helper lazily on the first call and returns that same object afterwards. It is
	 * synchronized so that concurrent first calls cannot create two helpers. Only the first
	 * caller's context is used; contexts passed in later calls are ignored.
	 */
	public synchronized static MainRequirmentDBHelper getInstance(
			Context context) {

		if (instance == null) {
			instance = new MainRequirmentDBHelper(context);
		}
		return instance;
	}

	public void onCreate(SQLiteDatabase db) {
		StringBuffer buffer = new StringBuffer("");
		buffer.append("create table if not exists  ").append(TABLE);
		buffer.append(" (");
		buffer.append("_ID INTEGER PRIMARY KEY autoincrement, ");
		buffer.append("applyCount text,");
		buffer.append("completeScore text,");
		buffer.append("createTime text,");
		buffer.append("expire text,");
		buffer.append("hasMandate text,");
		buffer.append("id text,");
		buffer.append("latitude text,");
		buffer.append("longitude text,");
		buffer.append("mainPicture text,");
		buffer.append("mainPictureBig text,");
		buffer.append("mainPictureMid text,");
		buffer.append("mainPictureSmall text,");
		buffer.append("price text,");
		buffer.append("title text,");
		buffer.append("type text,");
		buffer.append("userCredit text,");
		buffer.append("userId text,");
		buffer.append("userName text,");
		buffer.append("userPicture text,");
		buffer.append("userPictureSmall text,");
		buffer.append("viewCount text");
		buffer.append(");");

		db.execSQL(buffer.toString());
		
		// 服务于浏览者
		StringBuffer visitorBuffer = new StringBuffer("");
		visitorBuffer.append("create table if not exists ").append(TABLE_VISTOR);
		visitorBuffer.append(" (");
		visitorBuffer.append("_ID INTEGER PRIMARY KEY autoincrement,");
		visitorBuffer.append("requirementId text,");
		visitorBuffer.append("visitorId text,");
		visitorBuffer.append("visitorPictureSmall text");
		visitorBuffer.append(");");
		db.execSQL(visitorBuffer.toString());

	}

	/**
	 * Only the requirement table is dropped. The visitor table survives, and the "if not exists"
	 * in onCreate leaves it untouched, so its rows persist across an upgrade.
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

}
