/*
 * Reports whether a user id is stored in the private "account" preferences; a missing key reads as
 * an empty string, which counts as not remembered.
 */
package cn.lanvenix.qianxun.logical;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class Login {
	public static boolean isRemerbered(Context context){
		SharedPreferences sp = context.getSharedPreferences("account", Context.MODE_PRIVATE);
		String userId=sp.getString("userId", "");
		return !TextUtils.isEmpty(userId);
	}
}
