/*
 * Parses a login response into LoginResult only when it carries a non-empty isFirstLogin; null
 * input, or an object without that key, yields null. org.json reads the text first, so malformed
 * input throws JSONException before fastjson binds any fields.
 */
package cn.lanvenix.qianxun.parser;

import android.text.TextUtils;

import cn.lanvenix.qianxun.domain.LoginResult;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResultParser extends BaseParser<LoginResult> {
    @Override
    public LoginResult parseJSON(String json) throws JSONException {
        if (json == null) {
            return null;
        }
        JSONObject obj = new JSONObject(json);
        String isFirstLogin = obj.optString("isFirstLogin");
        if (!TextUtils.isEmpty(isFirstLogin)) {
            return JSON.parseObject(json, LoginResult.class);
        }
        return null;

    }
}
