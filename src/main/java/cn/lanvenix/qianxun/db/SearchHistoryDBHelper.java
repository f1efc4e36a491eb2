/*
 * Opens the search-history SQLite database through one instance shared in the process, and creates
 * two tables of an autoincrement id and a content string up to 40 characters: one for user-name
 * searches and one for requirement searches.
 */
package cn.lanvenix.qianxun.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.TelephonyManager;

public class SearchHistoryDBHelper extends SQLiteOpenHelper {

	private static SearchHistoryDBHelper instance;

	/**
	 * The instance is made on the first call with that call's context; later contexts are ignored.
	 */
	public static SearchHistoryDBHelper getInstance(Context context) {
		if (instance == null)
			instance = new SearchHistoryDBHelper(context);
		return instance;
	}

	// 数据库文件以设备ID命名
	private SearchHistoryDBHelper(Context context) {
		// The file name is the device id from TelephonyManager followed by ".db", at schema
		// version 1.
		super(context, (((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId())
				+ ".db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("CREATE TABLE userhistory(id integer primary key autoincrement, content varchar(40));");

		db.execSQL("CREATE TABLE requirehistory(id integer primary key autoincrement,content varchar(40));");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
