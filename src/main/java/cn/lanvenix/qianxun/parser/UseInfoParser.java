/*
 * Reads a user's picture and display name from a small JSON object into a new User, logging the
 * raw reply first.
 */
package cn.lanvenix.qianxun.parser;

import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class UseInfoParser extends BaseParser<User>{
	private static final String TAG = "UseInfoParser";

	@Override
	public User parseJSON(String jsonStr) throws JSONException {
		LogUtil.i(TAG, jsonStr);
		//{"mainPicture":"","name":null}
		JSONObject jsonObject = new JSONObject(jsonStr);
		String pic = jsonObject.optString("mainPicture");
		// isNull is checked first so that a JSON null name, as in the sample above, becomes an
		// empty string instead of being read through optString.
		String name = jsonObject.isNull("name") ? "" : jsonObject.optString("name");
		User user = new User();
		// Missing keys, and a null name, are stored as empty strings.
		user.setNickname(name);
		user.setIconurl(pic);
		return user;
	}
	

}
