package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 替身服务器的搜索路径，代替应用的搜索服务器（Solr）：/solr/requirement/select（R.string.userRequirmentSearch,
 * SysCons.select_requirement）查存储的需求，/solr/user/select（R.string.userServiceSearch, SysCons.select_fuwu）
 * 查存储的用户。参数照 Solr：q（关键字，"*" 为全部），start, rows，sort（"字段 asc|desc"，或 "geodist() asc"
 * 配 sfield 和 pt="纬度,经度"），fl 含 distance:geodist() 时每条带 distance（公里）；wt, indent 只有 json 一种。
 * 分类页的用户列表发的 startIndex, pageSize, queryOrder（newest / credit / nearest 配 longitude, latitude）也照办。
 * 回 {"response":{"numFound":n,"start":s,"docs":[...]}}，值都是字符串。
 */
class SearchPaths {

	static void register() {
		StandInServer.on("/solr/requirement/select", SearchPaths::requirements);
		StandInServer.on("/solr/user/select", SearchPaths::users);
	}

	/** 需求：q 找标题、描述、地址、发布者名字 */
	static Object requirements(StandInServer.Req r) {
		List<JSONObject> docs = new ArrayList<JSONObject>();
		for (JSONObject q : StandInServer.store.requirements) {
			JSONObject d = requirementDoc(q);
			if (matches(r.get("q"), d, "title", "description", "address", "userName")) {
				docs.add(d);
			}
		}
		return answer(r, docs);
	}

	/** 用户：q 找名字、服务、职业 */
	static Object users(StandInServer.Req r) {
		List<JSONObject> docs = new ArrayList<JSONObject>();
		for (JSONObject u : StandInServer.store.users.values()) {
			JSONObject d = userDoc(u);
			if (matches(r.get("q"), d, "name", "skills", "occupation")) {
				docs.add(d);
			}
		}
		return answer(r, docs);
	}

	/** 一条需求在搜索结果里的样子：location 是 "纬度,经度"，发布者的名字、头像、信用取自存储 */
	static JSONObject requirementDoc(JSONObject q) {
		JSONObject u = StandInServer.store.users.get(q.getString("userId"));
		JSONObject d = new JSONObject();
		for (String key : new String[] { "id", "userId", "title", "description", "address", "price", "type", "status",
				"hasMandate", "createTime", "expire" }) {
			d.put(key, text(q, key));
		}
		location(d, q.getString("latitude"), q.getString("longitude"));
		d.put("visitorCount", text(q, "viewCount"));
		d.put("remainTime", remainTime(q.getString("expire")));
		d.put("userName", text(u, "name"));
		d.put("userPicture", text(u, "mainPictureSmall"));
		d.put("completeScore", String.valueOf(TaskPaths.completed(q.getString("userId"))));
		return d;
	}

	/** 一个用户在搜索结果里的样子：服务名用逗号连起来；完成数和 completeScore 是他被选中且已完成（status 2）的需求数 */
	static JSONObject userDoc(JSONObject u) {
		JSONObject d = new JSONObject();
		for (String key : new String[] { "id", "name", "occupation" }) {
			d.put(key, text(u, key));
		}
		d.put("sex", number(u, "sex"));
		String done = String.valueOf(TaskPaths.completed(u.getString("id")));
		d.put("completeScore", done);
		d.put("sponsorScore", number(u, "sponsorScore"));
		d.put("picture", text(u, "mainPicture"));
		d.put("pictureMid", text(u, "mainPictureMid"));
		d.put("pictureSmall", text(u, "mainPictureSmall"));
		location(d, u.getString("latitude"), u.getString("longitude"));
		d.put("completeCount", done);
		// skillss 是 [{id, name, description}]，资料修改时也可能存成它的 JSON 文本
		Object skillss = u.get("skillss");
		JSONArray skills = skillss instanceof JSONArray ? (JSONArray) skillss
				: skillss instanceof String && !((String) skillss).isEmpty() ? JSON.parseArray((String) skillss) : null;
		if (skills != null && !skills.isEmpty()) {
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < skills.size(); i++) {
				names.append(i == 0 ? "" : ",").append(skills.getJSONObject(i).getString("name"));
			}
			d.put("skills", names.toString());
		}
		return d;
	}

	/** 按 sort（或 queryOrder）排序，加 distance，按 start/rows（或 startIndex/pageSize）分页 */
	static Object answer(StandInServer.Req r, List<JSONObject> docs) {
		String sort = r.get("sort").trim();
		String pt = r.get("pt");
		switch (r.get("queryOrder")) {
		case "credit":
			sort = "completeScore desc";
			break;
		case "nearest":
			sort = "geodist() asc";
			pt = r.get("latitude") + "," + r.get("longitude");
			break;
		default:
		}
		double[] point = point(pt);
		// fl is only checked for distance:geodist(), and every stored field is still returned,
		// unlike Solr, where fl limits each returned document to the listed fields.
		boolean withDistance = r.get("fl").contains("distance:geodist()");
		for (JSONObject d : docs) {
			double km = point == null ? Double.MAX_VALUE : km(point, point(d.getString("location")));
			d.put("_distance", km);
			if (withDistance && km != Double.MAX_VALUE) {
				d.put("distance", String.format(Locale.US, "%.3f", km));
			}
		}
		// 没有 sort 时新的在前
		Comparator<JSONObject> newest = Comparator.comparingInt((JSONObject d) -> Integer.parseInt(d.getString("id")))
				.reversed();
		// With no usable sort the highest id comes first, unlike Solr, whose default order is
		// relevance score descending.
		Comparator<JSONObject> order = newest;
		String[] parts = sort.split("\\s+");
		if (parts.length == 2) {
			final String field = parts[0];
			// A sort field is compared as a number, with "true" counting as 1 and any other
			// non-numeric text as 0, unlike Solr, which orders text fields lexically.
			Comparator<JSONObject> by = field.startsWith("geodist(")
					? Comparator.comparingDouble((JSONObject d) -> d.getDoubleValue("_distance"))
					: Comparator.comparingDouble((JSONObject d) -> value(d.getString(field)));
			order = ("desc".equalsIgnoreCase(parts[1]) ? by.reversed() : by).thenComparing(newest);
		}
		docs.sort(order);
		for (JSONObject d : docs) {
			d.remove("_distance");
		}
		int start = r.params.containsKey("start") ? r.num("start", 0) : r.num("startIndex", 0);
		int rows = r.params.containsKey("rows") ? r.num("rows", 10) : r.num("pageSize", 10);
		int from = Math.min(Math.max(start, 0), docs.size());
		int to = Math.min(from + Math.max(rows, 0), docs.size());
		JSONObject response = new JSONObject();
		response.put("numFound", docs.size());
		response.put("start", from);
		response.put("docs", new JSONArray(new ArrayList<Object>(docs.subList(from, to))));
		JSONObject out = new JSONObject();
		out.put("response", response);
		return out;
	}

	/** q 为空、"*" 或 "*:*" 时全中；否则任一字段含这个关键字（不分大小写） */
	static boolean matches(String q, JSONObject d, String... fields) {
		// q is matched as a plain case-insensitive substring of the given fields, unlike Solr,
		// which parses q as query syntax (field:value terms, boolean operators, wildcards) and
		// matches analysed index terms; so q=title:abc finds a document here only if the literal
		// text "title:abc" appears in one of the fields.
		String key = q.trim().toLowerCase(Locale.ROOT);
		if (key.isEmpty() || key.equals("*") || key.equals("*:*")) {
			return true;
		}
		for (String f : fields) {
			String v = d.getString(f);
			if (v != null && v.toLowerCase(Locale.ROOT).contains(key)) {
				return true;
			}
		}
		return false;
	}

	/** 有坐标时写 location "纬度,经度" 和它的两个分量 */
	private static void location(JSONObject d, String lat, String lng) {
		if (point(lat + "," + lng) != null) {
			d.put("location", lat + "," + lng);
			d.put("location_0_coordinate", lat);
			d.put("location_1_coordinate", lng);
		}
	}

	/** "纬度,经度" → {lat, lng}；不是两个数时 null */
	private static double[] point(String text) {
		String[] p = text == null ? new String[0] : text.split(",");
		try {
			return p.length == 2 ? new double[] { Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()) } : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 两点的球面距离（公里）；有一点没有时 Double.MAX_VALUE（排在最后） */
	private static double km(double[] a, double[] b) {
		if (a == null || b == null) {
			return Double.MAX_VALUE;
		}
		double dLat = Math.toRadians(b[0] - a[0]);
		double dLng = Math.toRadians(b[1] - a[1]);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371 * Math.asin(Math.sqrt(h));
	}

	/** 排序用的值："true" 算 1，其余按数字（不是数字算 0） */
	private static double value(String v) {
		return "true".equals(v) ? 1 : RequirementPaths.number(v);
	}

	/** 到截止时间（yyyy-MM-dd HH:mm:ss / yyyy-MM-dd HH:mm / yyyy-MM-dd，或毫秒数）还剩的毫秒数 */
	private static String remainTime(String expire) {
		if (expire == null || expire.trim().isEmpty()) {
			return "";
		}
		long end;
		try {
			end = Long.parseLong(expire.trim());
		} catch (NumberFormatException e) {
			end = -1;
			for (String format : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
				try {
					end = new SimpleDateFormat(format).parse(expire.trim()).getTime();
					break;
				} catch (ParseException ignored) {
				}
			}
			if (end < 0) {
				return "";
			}
		}
		return String.valueOf(end - System.currentTimeMillis());
	}

	private static String text(JSONObject o, String key) {
		String v = o == null ? null : o.getString(key);
		return v == null ? "" : v;
	}

	/** 整数字段（列表里 parseInt 它），没有时 "0" */
	private static String number(JSONObject o, String key) {
		String v = text(o, key);
		return v.isEmpty() ? "0" : v;
	}
}
