/*
 * Returns the result field of a JSON reply, or an empty string when the key is absent.
 */
package cn.lanvenix.qianxun.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBlindParser extends BaseParser<String>{

	@Override
	public String parseJSON(String jsonStr) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonStr);
		return jsonObject.optString("result");
	}

}
