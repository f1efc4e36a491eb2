/*
 * Turns a pushed system notice into a single Message for the given user, with sender id "system",
 * the text and rid packed into the content, and createTime converted through TimeUtil. When the
 * notice has no message text, it first posts the raw payload to the feedback URL with the
 * logged-in user's id and token taken from BaseActivity.user, and then still builds and returns a
 * Message.
 */
package cn.lanvenix.qianxun.parser;

import android.content.Context;
import android.text.TextUtils;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.activity.BaseActivity;
import cn.lanvenix.qianxun.domain.Message;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.util.NetUtil;
import cn.lanvenix.qianxun.util.TimeUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemMessageParser extends BaseParser<Message> {
	private static final String TAG = "SystemMessageParser";
	/**
	 * The context is used only to build the feedback request.
	 */
	private Context mContext;
	private String mUserId;

	public SystemMessageParser(String userId, Context context) {
		mContext = context;
		mUserId = userId;
	}

	@Override
	public Message parseJSON(String jsonStr) throws JSONException {
		LogUtil.i(TAG, jsonStr);
		JSONObject jsonObject = new JSONObject(jsonStr);
		String mId = "system";
		String mMessageContent = jsonObject.optString("message");

		// Without a message text, the raw payload is reported as feedback
		if (TextUtils.isEmpty(mMessageContent)) {
			RequestVo requestVo = new RequestVo();
			requestVo.context = mContext;
			requestVo.jsonParser = new BaseParser<String>() {
				@Override
				public String parseJSON(String jsonStr) throws JSONException {
					return new JSONObject(jsonStr).optString("result");
				}
			};
			requestVo.requestDataMap = new HashMap();
			requestVo.requestDataMap.put("userId", BaseActivity.user.getId());
			requestVo.requestDataMap.put("userToken", BaseActivity.user.getUserToken());
			requestVo.requestDataMap.put("feedback", jsonStr);
			requestVo.requestUrl =  R.string.feedback;
			NetUtil.post(requestVo);
		}
		// content format: message!rid
		String rid = jsonObject.optString("rid");
		// For example, message "Order taken" with rid "17" gives "Order taken!17"; with no message
		// text the content is just "!17".
		mMessageContent +="!";
		mMessageContent+= rid;
		String mReceiverId = mUserId;

		String mSendTime = jsonObject.optString("createTime");
		Long mTime = TimeUtil.parseToLong(mSendTime);
		String readType = "1";
		return new Message("", mId, mReceiverId, mTime + "", mMessageContent, "0", "0", readType);
	}
}
