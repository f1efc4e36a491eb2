/*
 * Maps a reply's result field to EasyInfo.SUCCESS when it equals "success" in any letter case, and
 * to EasyInfo.FAIL otherwise, including when the key is absent.
 */
package cn.lanvenix.qianxun.parser;

import cn.lanvenix.qianxun.domain.EasyInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SucessParser extends BaseParser<EasyInfo> {

	@Override
	public EasyInfo parseJSON(String jsonStr) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonStr);
		String reault = jsonObject.optString("result");
		if(reault.equalsIgnoreCase("success")){
			return EasyInfo.SUCCESS;
		}else{
			return EasyInfo.FAIL;
		}
	}

}
