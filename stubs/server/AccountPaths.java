package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.UUID;

/**
 * 替身服务器的账号路径：R.string.login（第三方 uid 登录）和用户头像图片 /image/avatar/<id>.png。
 */
class AccountPaths {

	/** 头像底色，按用户 id 轮换 */
	private static final int[] COLORS = { 0x3F7FBF, 0xD9534F, 0x5CB85C, 0xF0AD4E, 0x8E44AD, 0x16A085, 0x7F8C8D, 0xE67E22 };

	static void register() {
		StandInServer.on("/user/login.json", AccountPaths::login);
		StandInServer.on("/image/avatar/", AccountPaths::avatar);
		StandInServer.on("/user/userInfoParts.json", AccountPaths::userInfoParts);
		StandInServer.on("/setup/feedback.json", AccountPaths::feedback);
	}

	/**
	 * weiboUid + weiboAccessToken 或 qqUid + qqAccessToken（可带 deviceToken, deviceType）。
	 * 一个 uid 一个用户；资料没填完（hasCompleteProfile 不是 "true"）之前 isFirstLogin 为 true。
	 */
	static Object login(StandInServer.Req r) {
		Store s = StandInServer.store;
		String kind = !r.get("weiboUid").isEmpty() ? "weibo" : !r.get("qqUid").isEmpty() ? "qq" : null;
		if (kind == null) {
			return StandInServer.error("缺少微博或QQ账号");
		}
		String uid = r.get(kind + "Uid");
		JSONObject u = s.userBy(kind + "Uid", uid);
		if (u == null) {
			String id = s.newId();
			u = new JSONObject();
			u.put("id", id);
			u.put("userToken", UUID.randomUUID().toString().replace("-", ""));
			u.put("name", "简客用户" + id);
			u.put("mainPicture", StandInServer.HOST + "/image/avatar/" + id + ".png");
			u.put("mainPictureMid", u.getString("mainPicture"));
			u.put("mainPictureSmall", u.getString("mainPicture"));
			u.put("sex", "0");
			u.put("sponsorScore", "0");
			u.put("skillss", new JSONArray());
			u.put("credit", "0");
			u.put("hasCompleteProfile", "false");
			u.put("weiboUid", "");
			u.put("qqUid", "");
			u.put("createTime", Store.now());
			u.put(kind + "Uid", uid);
			s.users.put(id, u);
		}
		u.put(kind + "AccessToken", r.get(kind + "AccessToken"));
		if (!r.get("deviceToken").isEmpty()) {
			u.put("deviceToken", r.get("deviceToken"));
			u.put("deviceType", r.get("deviceType"));
		}
		u.put("lastLoginTime", Store.now());

		String id = u.getString("id");
		JSONObject statics = new JSONObject();
		statics.put("i", String.valueOf(Store.count(s.requirements, "userId", id))); // 发布的
		statics.put("a", String.valueOf(Store.count(s.candidates, "userId", id))); // 报名的
		statics.put("s", String.valueOf(Store.count(s.collections, "userId", id))); // 收藏的
		JSONObject out = new JSONObject();
		out.put("isFirstLogin", !"true".equals(u.getString("hasCompleteProfile")));
		out.put("userId", id);
		out.put("userToken", u.getString("userToken"));
		out.put("name", u.getString("name"));
		out.put("mainPicture", u.getString("mainPicture"));
		out.put("statics", statics);
		out.put("qqUid", u.getString("qqUid"));
		out.put("weiboUid", u.getString("weiboUid"));
		return out;
	}

	/**
	 * R.string.userInfoParts：targetUserId 这个用户在 names（逗号分隔）里列出的字段，没有的为 ""；
	 * 服务（skills）放在 "skillss" 下，和资料修改时提交的键一样。
	 */
	static Object userInfoParts(StandInServer.Req r) {
		JSONObject u = StandInServer.store.users.get(r.get("targetUserId"));
		if (u == null) {
			return StandInServer.error("没有这个用户");
		}
		JSONObject out = new JSONObject();
		for (String name : r.get("names").split(",")) {
			String key = "skills".equals(name.trim()) ? "skillss" : name.trim();
			out.put(key, u.containsKey(key) ? u.get(key) : "");
		}
		// completeScore 由存储算出：被选中且已完成的需求数
		if (out.containsKey("completeScore")) {
			out.put("completeScore", String.valueOf(TaskPaths.completed(u.getString("id"))));
		}
		return out;
	}

	/** R.string.feedback：记下反馈；游客的 userId 为 "" */
	static Object feedback(StandInServer.Req r) {
		if (r.get("feedback").trim().isEmpty()) {
			return StandInServer.error("反馈内容不能为空");
		}
		JSONObject f = new JSONObject();
		f.put("userId", r.user == null ? "" : r.user.getString("id"));
		f.put("feedback", r.get("feedback"));
		f.put("createTime", Store.now());
		StandInServer.store.feedbacks.add(f);
		JSONObject out = new JSONObject();
		out.put("result", "success");
		return out;
	}

	/** /image/avatar/<id>.png：这个用户的头像（按 id 取色的纯色 PNG） */
	static Object avatar(StandInServer.Req r) {
		String id = r.path.substring("/image/avatar/".length()).replace(".png", "");
		if (!StandInServer.store.users.containsKey(id)) {
			return StandInServer.error("没有这个用户");
		}
		return StandInServer.png(64, COLORS[Math.abs(id.hashCode()) % COLORS.length]);
	}
}
