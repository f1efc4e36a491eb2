/*
 * Rebuilds the logged-in user from the private "account" preferences, writing the id and token
 * into the one User object that this instance keeps.
 */
package cn.lanvenix.qianxun.payment;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.lanvenix.qianxun.domain.User;

public class ShareprederencrInfo {
	Context context;
	User user;
	public ShareprederencrInfo(Context context) {
		this.context=context;
		user = new User();
	}
	
	/**
	 * Returns the same User on every call, and fills it only when a non-empty "userId" is stored.
	 */
	public User getUserFromShare(){
		SharedPreferences sharedPreferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
    	String userid = sharedPreferences.getString("userId", "");
    	if(!TextUtils.isEmpty(userid)){
    		user.setId(userid);
    		// The inner read is only the fallback, so a missing token yields an empty string.
    		String userToken = sharedPreferences.getString("userToken", sharedPreferences.getString("userToken", ""));
    		user.setUserToken(userToken);
    	}
		return user;
		
	}

}
