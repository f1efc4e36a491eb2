/*
 * Keeps one UserStatics as a JSON string under a single key in a private SharedPreferences file.
 * Saving writes or removes that string and reading parses it back, so both methods must use the
 * same PREFS and KEY.
 */
package cn.lanvenix.qianxun.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.lanvenix.qianxun.domain.UserStatics;

import com.alibaba.fastjson.JSON;

/**
 * 把登录用户的统计数字 (发布/参与/收藏) 存到本地, 下次启动时读回
 */
public class FileHelper {

	private static final String PREFS = "userStatics";
	private static final String KEY = "statics";

	/**
	 * 没有存过时返回 null
	 */
	public static UserStatics readUserStatics(Context context) {
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
		if (json == null) {
			return null;
		}
		return JSON.parseObject(json, UserStatics.class);
	}

	/**
	 * statics 为 null 时清掉已存的数据
	 */
	public static void saveUseStatics(Context context, UserStatics statics) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		if (statics == null) {
			editor.remove(KEY);
		} else {
			editor.putString(KEY, JSON.toJSONString(statics));
		}
		// commit writes synchronously before it returns, so a read right afterward sees the new
		// value.
		editor.commit();
	}
}
