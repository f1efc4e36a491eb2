package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * 替身服务器的消息路径：私信（文字 sendMessage，语音和重发 send，取语音 getSound）、未读消息
 * unreadMessage、推送后按 id 取消息 getMessageById / getRMessageById，以及推送用的 updateDeviceToken。
 * 私信在收信人取到（unreadMessage、getMessageById）之前都是未读；需求通知由报名和选定申请人时的 addNotice 记下。
 * 投递不了的私信（收信人不存在、没有内容）回 {"result":"fail"}：发私信的各页面都只读 "result"。
 */
class MessagePaths {

	static void register() {
		StandInServer.on("/message/sendMessage.json", MessagePaths::sendMessage);
		StandInServer.on("/message/send.json", MessagePaths::send);
		StandInServer.on("/message/getSound.json", MessagePaths::getSound);
		StandInServer.on("/message/unreadMessage.json", MessagePaths::unread);
		StandInServer.on("/message/getMessageById.json", MessagePaths::byId);
		StandInServer.on("/message/getRMessageById.json", MessagePaths::noticeById);
		StandInServer.on("/user/updateDeviceToken.json", MessagePaths::deviceToken);
	}

	/** 文字私信：receiverId, message */
	static Object sendMessage(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		if (r.get("message").trim().isEmpty()) {
			return result("fail");
		}
		return store(r, "1", r.get("message"), "", null);
	}

	/** 语音私信（multipart：文件字段 "sound"，soundLength）或文字重发（表单：message） */
	static Object send(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		byte[] sound = r.files.get("sound");
		if (sound != null && sound.length > 0) {
			return store(r, "0", "", r.get("soundLength"), sound);
		}
		if (r.files.isEmpty() && !r.get("message").trim().isEmpty()) {
			return store(r, "1", r.get("message"), "", null);
		}
		return result("fail");
	}

	/** 存一条登录用户发给 receiverId 的私信，mType "0" 语音、"1" 文字 */
	private static Object store(StandInServer.Req r, String mType, String text, String soundLength, byte[] sound) {
		Store s = StandInServer.store;
		if (!s.users.containsKey(r.get("receiverId"))) {
			return result("fail");
		}
		JSONObject m = new JSONObject();
		m.put("id", s.newId());
		m.put("senderId", r.user.getString("id"));
		m.put("receiverId", r.get("receiverId"));
		m.put("mType", mType);
		m.put("message", text);
		m.put("soundLength", soundLength);
		m.put("sendTime", Store.now());
		m.put("read", "0");
		s.messages.add(m);
		if (sound != null) {
			s.voices.put(m.getString("id"), sound);
		}
		return result("success");
	}

	/** 语音私信 id 的声音文件（收发双方才能取） */
	static Object getSound(StandInServer.Req r) {
		JSONObject m = message(r.get("id"));
		if (m == null || r.user == null || !StandInServer.store.voices.containsKey(m.getString("id")) || !party(m, r.user)) {
			return StandInServer.error("没有这条语音");
		}
		return StandInServer.store.voices.get(m.getString("id"));
	}

	/**
	 * 登录用户的未读：{"instantMessages":{"<发信人id>":[私信...]},"requirementMessages":[通知...]}；
	 * 回过的都记为已读
	 */
	static Object unread(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		String me = r.user.getString("id");
		JSONObject instant = new JSONObject(true);
		for (JSONObject m : StandInServer.store.messages) {
			if (me.equals(m.getString("receiverId")) && "0".equals(m.getString("read"))) {
				JSONArray list = instant.getJSONArray(m.getString("senderId"));
				if (list == null) {
					list = new JSONArray();
					instant.put(m.getString("senderId"), list);
				}
				list.add(row(m));
				m.put("read", "1");
			}
		}
		JSONArray notices = new JSONArray();
		for (JSONObject n : StandInServer.store.notices) {
			if (me.equals(n.getString("userId")) && "0".equals(n.getString("read"))) {
				notices.add(notice(n));
			}
		}
		JSONObject out = new JSONObject();
		out.put("instantMessages", instant);
		out.put("requirementMessages", notices);
		return out;
	}

	/** 推送 t "1" 之后按 id 取那条私信：[私信]；收信人取到即已读 */
	static Object byId(StandInServer.Req r) {
		JSONObject m = message(r.get("id"));
		if (m == null || r.user == null || !party(m, r.user)) {
			return StandInServer.error("没有这条消息");
		}
		if (r.user.getString("id").equals(m.getString("receiverId"))) {
			m.put("read", "1");
		}
		JSONArray out = new JSONArray();
		out.add(row(m));
		return out;
	}

	/** 推送的系统通知 mid：{"message","rid","createTime"}；取到即已读 */
	static Object noticeById(StandInServer.Req r) {
		for (JSONObject n : StandInServer.store.notices) {
			if (n.getString("id").equals(r.get("mid")) && r.user != null && r.user.getString("id").equals(n.getString("userId"))) {
				return notice(n);
			}
		}
		return StandInServer.error("没有这条通知");
	}

	/** 需求事件给 userId 的一条通知：text 加需求的标题，rid 为需求的 id，取到之前未读 */
	static void addNotice(String userId, String text, JSONObject q) {
		JSONObject n = new JSONObject();
		n.put("id", StandInServer.store.newId());
		n.put("userId", userId);
		n.put("message", text + q.getString("title"));
		n.put("rid", q.getString("id"));
		n.put("createTime", Store.now());
		n.put("read", "0");
		StandInServer.store.notices.add(n);
	}

	/** 记下登录用户的推送 ClientID（deviceToken, deviceType） */
	static Object deviceToken(StandInServer.Req r) {
		if (r.user == null || r.get("deviceToken").isEmpty()) {
			return result("fail");
		}
		r.user.put("deviceToken", r.get("deviceToken"));
		r.user.put("deviceType", r.get("deviceType"));
		return result("success");
	}

	private static JSONObject message(String id) {
		for (JSONObject m : StandInServer.store.messages) {
			if (m.getString("id").equals(id)) {
				return m;
			}
		}
		return null;
	}

	private static boolean party(JSONObject m, JSONObject user) {
		String id = user.getString("id");
		return id.equals(m.getString("senderId")) || id.equals(m.getString("receiverId"));
	}

	/** 私信在应答里的样子（InstantMessageParser / UnReadMessageParser 读的键） */
	private static JSONObject row(JSONObject m) {
		JSONObject o = new JSONObject();
		for (String key : new String[] { "id", "senderId", "receiverId", "sendTime", "mType", "message", "soundLength" }) {
			o.put(key, m.getString(key));
		}
		return o;
	}

	/** 通知在应答里的样子，回过即已读 */
	private static JSONObject notice(JSONObject n) {
		n.put("read", "1");
		JSONObject o = new JSONObject();
		o.put("message", n.getString("message"));
		o.put("rid", n.getString("rid"));
		o.put("createTime", n.getString("createTime"));
		return o;
	}

	private static JSONObject result(String value) {
		JSONObject o = new JSONObject();
		o.put("result", value);
		return o;
	}
}
