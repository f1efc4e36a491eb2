/*
 * Reads the "result" field of a JSON object into a one-entry map under the key "result"; an absent
 * field gives an empty string, null input gives null, and malformed text throws JSONException.
 */
package cn.lanvenix.qianxun.parser;

import cn.lanvenix.qianxun.domain.UserRequirement;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser extends BaseParser<Object>{

	private UserRequirement userRequirement;
	private Map<String ,Object> map;
	@SuppressWarnings("unchecked")
	@Override
	public Map<String ,Object> parseJSON(String jsonstr) throws JSONException {
		if(jsonstr!=null){
		JSONObject json = new JSONObject(jsonstr);
		String result=json.optString("result");
		map=new HashMap<String, Object>();
		map.put("result", result);
		return map;
		}else{
			return null;
		}

	}


}
