/*
 * Base for JSON parsers: subclasses supply parseJSON, while checkResponse maps a raw response to
 * an ErrorInfo. A null response gives null, text that is not a JSON object (such as an array)
 * gives an empty ErrorInfo, and otherwise fastjson binds the whole response to ErrorInfo.
 */
package cn.lanvenix.qianxun.parser;

import cn.lanvenix.qianxun.domain.ErrorInfo;

import com.alibaba.fastjson.JSON;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<T> {
    public abstract T parseJSON(String jsonstr) throws JSONException;

    public ErrorInfo checkResponse(String response) {
        if (response == null) {
            return null;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            return new ErrorInfo();
        }
        String error = json.optString("error");
        if (error != null) {
            return JSON.parseObject(response, ErrorInfo.class);
        }
        return new ErrorInfo();
    }
}
