/*
 * Flattens a batch of unread messages into one list of Message objects. Of the top-level keys,
 * only instantMessages and requirementMessages are read, and any other key is skipped.
 * instantMessages holds an object whose every value is an array of chat entries, each read by
 * sender, receiver and sendTime. requirementMessages is an array of notices built the same way as
 * in SystemMessageParser, with sender "system", the receiver taken from the constructor's user id,
 * and content packed as message!rid. Array entries that are not JSON objects are skipped.
 */
package cn.lanvenix.qianxun.parser;

import cn.lanvenix.qianxun.domain.Message;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.util.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnReadMessageParser extends BaseParser<List<Message>> {
	private static final String TAG = "UnReadMessageParser";
	private String mUserId;

	public UnReadMessageParser(String userId) {
		mUserId = userId;
	}

	@Override
	public List<Message> parseJSON(String jsonStr) throws JSONException {

		LogUtil.i(TAG, jsonStr);
		List<Message> messages = new ArrayList<Message>();
		JSONObject jsonObject = new JSONObject(jsonStr);
		// The result order follows the order in which the keys are iterated, not sendTime; no
		// sorting is done.
		Iterator<String> it = jsonObject.keys();
		while (it.hasNext()) {
			String type = it.next();
			// instantMessages
			if ("instantMessages".equals(type)) {
				JSONObject instantMessagesObj = jsonObject.optJSONObject(type);
				Iterator<String> instantMessagesIt = instantMessagesObj.keys();
				while (instantMessagesIt.hasNext()) {
					String instantMessagesKey = instantMessagesIt.next();
					JSONArray messagesArray = instantMessagesObj.optJSONArray(instantMessagesKey);
					for (int i = 0; i < messagesArray.length(); i++) {
						JSONObject object = messagesArray.optJSONObject(i);
						if (object != null) {
							// For mType "0" the content is the message id and the sound length
							// joined by a comma, so id "42" with length "7" gives "42,7", and the
							// seventh constructor argument is "1" instead of the "0" used for text
							// entries.
							if (object.optString("mType").equals("0")) {//音频消息
								String mReceiverId = object.optString("receiverId");
								String mSendTime = object.optString("sendTime");
								String mId = object.optString("senderId");
								Long mTime = TimeUtil.parseToLong(mSendTime);
								String mLength = object.optString("soundLength");
								String messageId = object.optString("id");
								String mMessageContent=messageId+","+mLength;
								String readType="1";
								Message message = new Message(mId, mId, mReceiverId, mTime + "", mMessageContent, "0", "1", readType);
								messages.add(message);
							}else{
								String mMessageContent = object.optString("message");
								String mReceiverId = object.optString("receiverId");
								String mSendTime = object.optString("sendTime");
								String mId = object.optString("senderId");
								Long mTime = TimeUtil.parseToLong(mSendTime);
								String readType="1";
								Message message = new Message(mId, mId, mReceiverId, mTime + "", mMessageContent, "0", "0", readType);
								messages.add(message);								
							}
						}
					}
				}
			} // requirementMessages
			else if ("requirementMessages".equals(type)) {
				JSONArray requirementMessageArray = jsonObject.optJSONArray(type);
				for (int i = 0; i < requirementMessageArray.length(); i++) {
					JSONObject object = requirementMessageArray.optJSONObject(i);
					if (object != null) {
						String mId = "system";
						String mMessageContent = object.optString("message");
						// content format: message!rid
						String rid = object.optString("rid");
						mMessageContent += "!";
						mMessageContent += rid;
						// The receiver is not read from the entry; the user id passed to the
						// constructor fills it.
						String mReceiverId = mUserId;
						String mSendTime = object.optString("createTime");
						Long mTime = TimeUtil.parseToLong(mSendTime);
						String readType = "1";
						Message message = new Message("", mId, mReceiverId, mTime + "", mMessageContent, "0", "0", readType);
						messages.add(message);
					}
				}
			}
		}
		return messages;
	}

}
