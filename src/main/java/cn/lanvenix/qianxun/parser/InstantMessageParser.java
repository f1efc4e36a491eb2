/*
 * Converts a JSON array of chat records into Message objects in array order. An mType of "0" marks
 * a voice record whose content becomes the sound id and length joined by a comma; any other mType,
 * including a missing one, is treated as text. Send times go through TimeUtil.parseToLong and are
 * stored as strings.
 */
package cn.lanvenix.qianxun.parser;

import cn.lanvenix.qianxun.domain.Message;
import cn.lanvenix.qianxun.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstantMessageParser extends BaseParser<List<Message>>{
	@Override
	public List<Message> parseJSON(String json) throws JSONException {
		List<Message> list=new ArrayList<Message>();
		JSONArray arr=new JSONArray(json);
		for(int i=0;i<arr.length();i++){
			JSONObject object=(JSONObject)arr.get(i);

			if(object.optString("mType").equals("0")){
				//语音
				String receiverId = object.optString("receiverId");
				String sendTime = object.optString("sendTime");
				String senderId = object.optString("senderId");
				Long changeTime=TimeUtil.parseToLong(sendTime);
				String soundLength=object.optString("soundLength");
				String soundId=object.optString("id");
				// For id "42" and soundLength "5" the content is "42,5".
				String content=soundId+","+soundLength;
				// Differs from the text branch only in its content and the seventh argument, "1"
				// here versus "0" there.
				Message msg = new Message(senderId,senderId,receiverId,changeTime+"",content,"0","1","1");
				list.add(msg);
			}else{
				//文本
				String message = object.optString("message");
				String receiverId = object.optString("receiverId");
				String sendTime = object.optString("sendTime");
				String senderId = object.optString("senderId");
				Long changeTime=TimeUtil.parseToLong(sendTime);
				Message msg = new Message(senderId,senderId,receiverId,changeTime+"",message,"0","0","1");
				list.add(msg);
			}
		}

		return list;
	}

}
