/*
 * Builds a User from a third-party login profile: a reply whose name field is missing or empty is
 * read as a QQ profile, and one with a name is read as a Sina profile. The public user field is
 * filled in place and returned, so repeated calls on one parser reuse the same object, and a field
 * set by an earlier call stays until a later call overwrites it.
 */
package cn.lanvenix.qianxun.parser;

import cn.lanvenix.qianxun.domain.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends BaseParser<User> {
	public User user = new User();

	@Override
	public User parseJSON(String jsonStr) throws JSONException {
		if (jsonStr == null || "".equals(jsonStr))
			return null;
		JSONObject jsonObject = new JSONObject(jsonStr);
		String username = jsonObject.optString("name");
		if (username == null || "".equals(username))
			parseTencent(jsonObject);
		else
			parseSina(jsonObject);
		return user;
	}

	private void parseTencent(JSONObject jsonObject) {
		user.setType("QQ");
		user.setNickname(jsonObject.optString("nickname"));
		user.setFigureurl_1(jsonObject.optString("figureurl_1"));
		user.setFigureurl_qq_1(jsonObject.optString("figureurl_qq_1"));
	}

	private void parseSina(JSONObject jsonObject) {
		user.setType("SINA");
		user.setOpenId(jsonObject.optString("id"));
		user.setNickname(jsonObject.optString("name"));
		// Any gender other than "m", including a missing one, is stored as "female".
		if (jsonObject.optString("gender").equals("m")) {
			user.setGender("male");
		} else {
			user.setGender("female");
		}
		user.setFigureurl_1(jsonObject.optString("profile_image_url"));
		user.setLocation(jsonObject.optString("location"));
	}
}
