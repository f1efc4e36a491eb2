package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 替身服务器的需求路径：R.string.userRequirement（需求列表）和 R.string.publishTask（发布需求）。
 */
class RequirementPaths {

	/** 发布时照存的表单字段 */
	private static final String[] PUBLISHED = { "type", "title", "description", "expire", "price", "address",
			"longitude", "latitude", "hasMandate", "hasPhoneContact", "shareWB", "shareQQ" };
	/** 列表里原样回的字段（其余由存储算出） */
	private static final String[] LISTED = { "id", "userId", "title", "price", "createTime", "expire", "hasMandate",
			"latitude", "longitude", "type", "viewCount", "mainPicture", "mainPictureSmall" };

	static void register() {
		StandInServer.on("/userRequirement/requirements.json", RequirementPaths::list);
		StandInServer.on("/userRequirement/publish.json", RequirementPaths::publish);
	}

	/** 登录用户发布一条需求，可带一张图片；回 {"result":"success","id":"..."} */
	static Object publish(StandInServer.Req r) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		if (r.get("title").isEmpty() || r.get("price").isEmpty()) {
			return StandInServer.error("请填写标题和报酬");
		}
		Store s = StandInServer.store;
		JSONObject q = new JSONObject();
		for (String key : PUBLISHED) {
			q.put(key, r.get(key));
		}
		if (q.getString("hasMandate").isEmpty()) {
			q.put("hasMandate", "0");
		}
		String id = s.newId();
		q.put("id", id);
		q.put("userId", r.user.getString("id"));
		q.put("createTime", Store.now());
		q.put("status", "0");
		q.put("viewCount", "0");
		// 带了图片（multipart 字段 picture）时存下，两个 URL 都指向它
		byte[] picture = r.files.get("picture");
		q.put("mainPicture", picture == null ? "" : SettingPaths.upload(picture));
		q.put("mainPictureSmall", q.getString("mainPicture"));
		q.put("vistors", new JSONArray());
		s.requirements.add(q);
		JSONObject out = new JSONObject();
		out.put("result", "success");
		out.put("id", id);
		return out;
	}

	/**
	 * 需求列表（JSON 数组，值都是字符串）：按 status、type、关键字 q（分类页的搜索）筛选，按 queryOrder 排序
	 * （newest 默认 / mandate / credit / price / nearest 用 longitude, latitude），再按 startIndex, pageSize 分页。
	 */
	static Object list(StandInServer.Req r) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject q : StandInServer.store.requirements) {
			if (!r.get("status").isEmpty() && !r.get("status").equals(q.getString("status"))) {
				continue;
			}
			if (!r.get("type").isEmpty() && !r.get("type").equals(q.getString("type"))) {
				continue;
			}
			if (!SearchPaths.matches(r.get("q"), q, "title", "description", "address")) {
				continue;
			}
			rows.add(row(q));
		}
		Comparator<JSONObject> newest = Comparator.comparingInt((JSONObject o) -> Integer.parseInt(o.getString("id"))).reversed();
		Comparator<JSONObject> order;
		switch (r.get("queryOrder")) {
		case "mandate":
			order = Comparator.comparing((JSONObject o) -> !isTrue(o.getString("hasMandate")));
			break;
		case "credit":
			order = Comparator.comparingDouble((JSONObject o) -> -number(o.getString("userCredit")));
			break;
		case "price":
			order = Comparator.comparingDouble((JSONObject o) -> -number(o.getString("price")));
			break;
		case "nearest":
			double lng = number(r.get("longitude"));
			double lat = number(r.get("latitude"));
			order = Comparator.comparingDouble((JSONObject o) -> distance(o, lng, lat));
			break;
		default:
			order = newest;
		}
		rows.sort(order.thenComparing(newest));
		int from = Math.min(Math.max(r.num("startIndex", 0), 0), rows.size());
		int to = Math.min(from + Math.max(r.num("pageSize", 20), 0), rows.size());
		return new JSONArray(new ArrayList<Object>(rows.subList(from, to)));
	}

	/** 一条需求在列表里的样子：发布者的名字、头像、信用和报名数取自存储 */
	static JSONObject row(JSONObject q) {
		Store s = StandInServer.store;
		JSONObject u = s.users.get(q.getString("userId"));
		JSONObject o = new JSONObject();
		for (String key : LISTED) {
			o.put(key, q.getString(key));
		}
		o.put("applyCount", String.valueOf(Store.count(s.candidates, "requirementId", q.getString("id"))));
		o.put("userName", u.getString("name"));
		o.put("userCredit", u.getString("credit"));
		o.put("userPicture", u.getString("mainPicture"));
		o.put("userPictureSmall", u.getString("mainPicture"));
		o.put("vistors", q.getJSONArray("vistors"));
		return o;
	}

	static boolean isTrue(String v) {
		return "1".equals(v) || "true".equals(v);
	}

	static double number(String v) {
		try {
			return Double.parseDouble(v);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** 到 (lng, lat) 的距离（平面近似，只用于排序）；没有坐标的排在最后 */
	static double distance(JSONObject o, double lng, double lat) {
		try {
			double dy = Double.parseDouble(o.getString("latitude")) - lat;
			double dx = (Double.parseDouble(o.getString("longitude")) - lng) * Math.cos(Math.toRadians(lat));
			return dx * dx + dy * dy;
		} catch (RuntimeException e) {
			return Double.MAX_VALUE;
		}
	}
}
