/*
 * Records and lists the strings searched for, kept in two tables of SearchHistoryDBHelper's
 * database: one for people searches and one for requirement searches. Each method opens the shared
 * helper's database, does one insert, query or delete, and closes it. Inserts do not look for an
 * equal existing string, so a repeated search is stored once per insert.
 */
package cn.lanvenix.qianxun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvenix.qianxun.domain.RequireHistory;
import cn.lanvenix.qianxun.domain.UserHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

	private SearchHistoryDBHelper dbHelper;

	public SearchHistoryDao(Context context) {
		dbHelper = SearchHistoryDBHelper.getInstance(context);
	}

	// 插入一条搜索人用户名纪录

	public boolean insertUserHistory(UserHistory userHistory) {
		// Writes to "userHistory", which finds the table created as userhistory because SQLite
		// table names are case-insensitive; insert returns -1 on failure.
		long insertUserId = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("content", userHistory.getContent());
			insertUserId = db.insert("userHistory", null, values);
			db.close();
		}
		return insertUserId != -1;

	}

	// 插入一条搜索需求纪录

	public boolean insertRequireHistory(RequireHistory requireHistory) {
		long insertRequireId = -1;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("content", requireHistory.getContent());
			insertRequireId = db.insert("requireHistory", null, values);
			db.close();
		}
		return insertRequireId != -1;

	}

	// 查询所有的搜索人的历史纪录
	public List<UserHistory> findAllUserHistory() {
		List<UserHistory> result = new ArrayList<UserHistory>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String[] columns = { "content" };
			Cursor cursor = db.query("userhistory", columns, null, null, null,
					null, null);
			while (cursor.moveToNext()) {
				String content = cursor.getString(0);
				result.add(new UserHistory(content));

			}
			cursor.close();
			db.close();

		}
		return result;

	}

	// 查询所有的搜索需求的历史纪录

	public List<RequireHistory> findAllRequireHistory() {
		List<RequireHistory> result = new ArrayList<RequireHistory>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			String[] columns = { "content" };
			Cursor cursor = db.query("requirehistory", columns, null, null,
					null, null, null);
			while (cursor.moveToNext()) {
				String content = cursor.getString(0);
				result.add(new RequireHistory(content));

			}
			cursor.close();
			db.close();

		}
		return result;
	}

	// 删除所有的搜索人的历史纪录
	public void deleteAllUserHistory() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			if (db.isOpen()) {
				db.delete("userhistory", null, null);
				db.close();
			}
		}
	}

	// 删除所有的搜索需求的历史纪录
	public void deleteAllRequireHistory() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			if (db.isOpen()) {
				db.delete("requirehistory", null, null);
				db.close();
			}
		}
	}

}
