/*
 * Passes the reply through unchanged, so callers receive the raw JSON text.
 */
package cn.lanvenix.qianxun.parser;

import org.json.JSONException;

public class UpdateUserInfoParser extends BaseParser<String> {

	@Override
	public String parseJSON(String jsonStr) throws JSONException {
		 
		return jsonStr;
	}

}
