/*
 * Reads one flat JSON object of account settings into a SettingInfo, copying allowPush,
 * allowPushNewRequirement, balance and the QQ and Weibo binding flags as strings.
 */
package cn.lanvenix.qianxun.parser;

import cn.lanvenix.qianxun.domain.SettingInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingInfoParser  extends BaseParser<SettingInfo>{
    SettingInfo settingInfo ;
	@Override
	public SettingInfo parseJSON(String jsonStr) throws JSONException {
		 // A new SettingInfo is made on each call, so a result kept by a caller is not changed by
		 // a later parse; absent keys are stored as empty strings.
		 settingInfo = new SettingInfo();
		JSONObject jsonObject = new JSONObject(jsonStr);
		//allowPush
		String  allowPush=jsonObject.optString("allowPush");
		settingInfo.setAllowPush(allowPush);
		//allowPushNewRequirement
		String  allowPushNewRequirement=jsonObject.optString("allowPushNewRequirement");
		settingInfo.setAllowPushNewRequirement(allowPushNewRequirement);
		//balance
		String  balance=jsonObject.optString("balance");
		settingInfo.setBalance(balance);
		//isBindingQq
		String  isBindingQq=jsonObject.optString("isBindingQq");
		settingInfo.setIsBindingQq(isBindingQq);
		//isBindingWeibo
		String isBindingWeibo = jsonObject.optString("isBindingWeibo");
		settingInfo.setIsBindingWeibo(isBindingWeibo);		
		return settingInfo;
	}

}
