/*
 * Parses a JSON array into UserRequiredMain objects with fastjson, binding entries by the class's
 * properties; null or empty input returns null rather than an empty list.
 */
package cn.lanvenix.qianxun.parser;

import android.text.TextUtils;

import cn.lanvenix.qianxun.domain.UserRequiredMain;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

import org.json.JSONException;

public class TwoNewParser extends BaseParser<ArrayList<UserRequiredMain>> {

	@Override
	public ArrayList<UserRequiredMain> parseJSON(String jsonStr) throws JSONException {
		return TextUtils.isEmpty(jsonStr) ? null : (ArrayList<UserRequiredMain>) JSON.parseArray(jsonStr, UserRequiredMain.class);
	}

}
