/*
 * Reads and writes the cached requirement list through the shared helper. add inserts each
 * requirement and its visitors into the two tables. getInfoNewsBean and getUserRequiredMainOthers
 * read every row back through bulid and bulidOther. check tests whether an id is cached, and
 * deleteAll empties both tables. Each method closes the database before returning, so the next
 * call reopens it through the helper.
 */
package cn.lanvenix.qianxun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.lanvenix.qianxun.domain.UserRequiredMain;
import cn.lanvenix.qianxun.domain.UserRequiredMainOthers;

import java.util.ArrayList;

public class MainRequirmentDao {

	private MainRequirmentDBHelper helper;
	
	/**
	 * This field is static, so all instances share it. Each read of either table replaces it with
	 * a new list.
	 */
	private static ArrayList<UserRequiredMainOthers> vistors;

	public MainRequirmentDao(Context context) {

		helper = MainRequirmentDBHelper.getInstance(context);
	}
	
	/**
	 * Returns all cached requirements in cursor order, and an empty table gives an empty list. It
	 * also resets the shared visitor list to an empty list without filling it, so visitors are not
	 * attached to the returned requirements.
	 */
	public   synchronized ArrayList<UserRequiredMain>  getInfoNewsBean( ) {

		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "";
		String tableName = "";
		tableName = MainRequirmentDBHelper.TABLE;
		sql = "select * from " + tableName;
		ArrayList<UserRequiredMain> mInfos = new ArrayList<UserRequiredMain>();

		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			UserRequiredMain info;
			// On an empty cursor, moveToFirst leaves it after the last row, so the loop below
			// never runs.
			cursor.moveToFirst();
			vistors=new ArrayList<UserRequiredMainOthers>();
			while (!cursor.isAfterLast()) {
				info=bulid(cursor);
				mInfos.add(info);
				cursor.moveToNext();
			}

			cursor.close();
		}
		db.close();

		return mInfos;

	}
	
	/**
	 * Returns every visitor row for all requirements together. The returned list is also stored in
	 * the static field, and a later read reassigns the field rather than changing this list. If
	 * the cursor is null, the previously stored list is returned, which may be null.
	 */
	public   synchronized ArrayList<UserRequiredMainOthers>  getUserRequiredMainOthers( ) {

		SQLiteDatabase db = helper.getWritableDatabase();
		String tableName = MainRequirmentDBHelper.TABLE_VISTOR;
		String sql = "select * from " + tableName;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			UserRequiredMainOthers info;
			cursor.moveToFirst();
			vistors=new ArrayList<UserRequiredMainOthers>();
			while (!cursor.isAfterLast()) {
				info=bulidOther(cursor);
				vistors.add(info);
				cursor.moveToNext();
			}
			cursor.close();
		}
		db.close();

		return vistors;

	}
	
	
	/**
	 * Maps the cursor's current row to a visitor object by column name, so the column order in the
	 * table does not matter. The cursor must already be positioned on a row.
	 */
	public    synchronized  static UserRequiredMainOthers  bulidOther(Cursor cursor) {
 
		int requirementId_index = cursor.getColumnIndex("requirementId");
		int visitorId_index = cursor.getColumnIndex("visitorId");
		int visitorPictureSmall_index = cursor.getColumnIndex("visitorPictureSmall");
		
		UserRequiredMainOthers userRequiredMainOthers=new UserRequiredMainOthers();
		userRequiredMainOthers.setRequirementId(cursor.getString(requirementId_index));
		userRequiredMainOthers.setVisitorId(cursor.getString(visitorId_index));
		userRequiredMainOthers.setVisitorPictureSmall(cursor.getString(visitorPictureSmall_index));
		
		
		return userRequiredMainOthers;
		
	}

	
	/**
	 * Copies eighteen named columns of the current row into a requirement. The columns
	 * completeScore, mainPictureBig and mainPictureMid exist in the table but are not read here,
	 * so those fields are not filled.
	 */
	public    synchronized   static UserRequiredMain   bulid(Cursor cursor) {

		int applyCount_index = cursor.getColumnIndex("applyCount");
		int createTime_index = cursor.getColumnIndex("createTime");
		int expire_index = cursor.getColumnIndex("expire");
		int hasMandate_index = cursor.getColumnIndex("hasMandate");
		int id_index = cursor.getColumnIndex("id");
		int latitude_index = cursor.getColumnIndex("latitude");
		int longitude_index = cursor.getColumnIndex("longitude");
		int mainPicture_index = cursor.getColumnIndex("mainPicture");
		int mainPictureSmall_index = cursor.getColumnIndex("mainPictureSmall");
		int price_index = cursor.getColumnIndex("price");
		int title_index = cursor.getColumnIndex("title");
		int type_index = cursor.getColumnIndex("type");
		int userCredit_index = cursor.getColumnIndex("userCredit");
		int userId_index = cursor.getColumnIndex("userId");
		int userName_index = cursor.getColumnIndex("userName");
		int userPicture_index = cursor.getColumnIndex("userPicture");
		int userPictureSmall_index = cursor.getColumnIndex("userPictureSmall");
		int viewCount_index = cursor.getColumnIndex("viewCount");

		UserRequiredMain info = new UserRequiredMain();
		info.setApplyCount(cursor.getString(applyCount_index));
		info.setCreateTime(cursor.getString(createTime_index));
		info.setExpire(cursor.getString(expire_index));
		info.setHasMandate(cursor.getString(hasMandate_index));
		info.setId(cursor.getString(id_index));
		info.setLatitude(cursor.getString(latitude_index));
		info.setLongitude(cursor.getString(longitude_index));
		info.setMainPicture(cursor.getString(mainPicture_index));
		info.setMainPictureSmall(cursor.getString(mainPictureSmall_index));
		info.setPrice(cursor.getString(price_index));
		info.setTitle(cursor.getString(title_index));
		info.setType(cursor.getString(type_index));
		info.setUserCredit(cursor.getString(userCredit_index));
		info.setUserId(cursor.getString(userId_index));
		info.setUserName(cursor.getString(userName_index));
		info.setUserPicture(cursor.getString(userPicture_index));
		info.setUserPictureSmall(cursor.getString(userPictureSmall_index));
		info.setViewCount(cursor.getString(viewCount_index));
		
		
		 
		return info;

	}

	/**
	 * Inserts rows one at a time with no transaction, so if an insert fails partway, the rows
	 * written before it stay stored. Existing rows are not checked, so adding the same requirement
	 * twice stores two rows. The three columns that bulid skips are not written either and stay
	 * null.
	 */
	public   synchronized  void    add(ArrayList<UserRequiredMain> info  ) {

		SQLiteDatabase db = helper.getWritableDatabase();

		for (int i = 0; i < info.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("applyCount", info.get(i).getApplyCount());
			values.put("createTime", info.get(i).getCreateTime());
			values.put("expire", info.get(i).getExpire());
			values.put("hasMandate", info.get(i).getHasMandate());
			values.put("id", info.get(i).getId());
			values.put("latitude", info.get(i).getLatitude());
			values.put("longitude", info.get(i).getLongitude());
			values.put("mainPicture", info.get(i).getMainPicture());
			values.put("mainPictureSmall", info.get(i).getMainPictureSmall());
			values.put("price", info.get(i).getPrice());
			values.put("title", info.get(i).getTitle());
			values.put("type", info.get(i).getType());
			values.put("userCredit", info.get(i).getUserCredit());
			values.put("userId", info.get(i).getUserId());
			values.put("userName", info.get(i).getUserName());
			values.put("userPicture", info.get(i).getUserPicture());
			values.put("userPictureSmall", info.get(i).getUserPictureSmall());
			values.put("viewCount", info.get(i).getViewCount());
			
			ArrayList<UserRequiredMainOthers> vistors=info.get(i).getVistors();
			// A null or empty visitor list inserts no visitor rows for that requirement.
			if(vistors!=null&&vistors.size()>0){
				for(int j=0;j<vistors.size();j++){
					ContentValues visitorValues = new ContentValues();
					visitorValues.put("requirementId", vistors.get(j).getRequirementId());
					visitorValues.put("visitorId", vistors.get(j).getVisitorId());
					visitorValues.put("visitorPictureSmall", vistors.get(j).getVisitorPictureSmall());
					// Each visitor row keeps only the requirementId carried by the visitor object;
					// nothing here ties it to the _ID of the requirement row.
					db.insert(MainRequirmentDBHelper.TABLE_VISTOR, null, visitorValues);
				}
			}
			// The requirement row is inserted after its visitor rows.
			db.insert(MainRequirmentDBHelper.TABLE, null, values);
		}
		db.close();

	}
	/**
	 * 判断数据 是否存在
	 * @param id
	 * @return
	 */
	public  boolean  check(String id) {
		// Returns true only when exactly one row has this id. No match gives false, and so do two
		// matching rows, such as after adding the same requirement twice. A null or empty id
		// returns false without opening the database.
		boolean isOk = false;
		if (TextUtils.isEmpty(id)) {
			isOk = false;
		} else {
			SQLiteDatabase db = helper.getWritableDatabase();

			String sql = "select * from main_requirment where id=?";
			Cursor cursor = db.rawQuery(sql, new String[] { id });
			if (cursor.getCount() == 1) {
				isOk = true;
			}
			cursor.close();
			db.close();
		}
		return isOk;

	}
	/**
	 * 清楚数据
	 *  
	 */
	public synchronized boolean  deleteAll(Context mContext) {
		// Empties both tables. Any exception is printed and false is returned. If the first delete
		// succeeds and the second throws, the requirement table is already empty while the visitor
		// rows remain.
		boolean isOk = false;

		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(MainRequirmentDBHelper.TABLE, null, null);
			db.delete(MainRequirmentDBHelper.TABLE_VISTOR, null, null); 
			isOk = true;
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isOk;

	}
	

}
