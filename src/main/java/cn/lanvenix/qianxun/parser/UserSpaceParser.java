/*
 * Binds a JSON object onto a UserSpace with fastjson; null or empty input returns null instead of
 * an object.
 */
package cn.lanvenix.qianxun.parser;

import android.text.TextUtils;

import cn.lanvenix.qianxun.domain.UserSpace;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;

public class UserSpaceParser extends BaseParser<UserSpace> {
	@Override
	public UserSpace parseJSON(String jsonStr) throws JSONException {
		return TextUtils.isEmpty(jsonStr) ? null : JSON.parseObject(jsonStr, UserSpace.class);
	}

}
