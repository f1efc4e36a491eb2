package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 替身服务器的需求详情和个人空间路径：需求详情（SysCons.url）、申请参与、收藏、分享、留言列表和留言、举报，
 * 一个用户发布的需求（R.string.userIssuedRequiremen = SysCons.punlist_url）和他承接的需求
 * （R.string.acceptedRequirements）。
 */
class DetailPaths {

	static void register() {
		StandInServer.on("/userRequirement/requirementInfo.json", DetailPaths::info);
		StandInServer.on("/userRequirement/participate.json", DetailPaths::participate);
		StandInServer.on("/store/add.json", DetailPaths::collect);
		StandInServer.on("/userRequirement/shareWBQQ.json", DetailPaths::share);
		StandInServer.on("/userRequirement/getComments.json", DetailPaths::comments);
		StandInServer.on("/userRequirement/comment.json", DetailPaths::comment);
		StandInServer.on("/user/report.json", DetailPaths::report);
		StandInServer.on("/userRequirement/userIssuedRequirement.json", DetailPaths::issued);
		StandInServer.on("/userRequirement/acceptedRequirements.json", DetailPaths::accepted);
	}

	/** id 为 requirementId 的需求，没有时 null */
	static JSONObject requirement(StandInServer.Req r) {
		for (JSONObject q : StandInServer.store.requirements) {
			if (q.getString("id").equals(r.get("requirementId"))) {
				return q;
			}
		}
		return null;
	}

	static JSONObject success() {
		JSONObject out = new JSONObject();
		out.put("result", "success");
		return out;
	}

	/**
	 * 一条需求的详情：发布时的字段，加上发布者 userName、userPicture，留言数 commentCount，报名数
	 * candidatesCount，发布者允许电话联系时的 phone。每看一次 viewCount 加一，登录的人（发布者除外）记为看过的人。
	 */
	static Object info(StandInServer.Req r) {
		Store s = StandInServer.store;
		JSONObject q = requirement(r);
		if (q == null) {
			return StandInServer.error("没有这个需求");
		}
		q.put("viewCount", String.valueOf(Integer.parseInt(q.getString("viewCount")) + 1));
		JSONArray visitors = q.getJSONArray("vistors");
		if (r.user != null && !r.user.getString("id").equals(q.getString("userId"))
				&& visitors.stream().noneMatch(v -> r.user.getString("id").equals(((JSONObject) v).getString("visitorId")))) {
			JSONObject v = new JSONObject();
			v.put("requirementId", q.getString("id"));
			v.put("visitorId", r.user.getString("id"));
			v.put("visitorPictureSmall", r.user.getString("mainPictureSmall"));
			visitors.add(v);
		}
		JSONObject u = s.users.get(q.getString("userId"));
		JSONObject out = new JSONObject();
		out.putAll(q);
		out.put("userName", u.getString("name"));
		out.put("userPicture", u.getString("mainPicture"));
		out.put("commentCount", String.valueOf(Store.count(s.comments, "requirementId", q.getString("id"))));
		out.put("candidatesCount", String.valueOf(Store.count(s.candidates, "requirementId", q.getString("id"))));
		String phone = u.getString("phone");
		out.put("phone", RequirementPaths.isTrue(q.getString("hasPhoneContact")) && phone != null ? phone : "");
		return out;
	}

	/**
	 * 登录用户申请参与（candidateWords）：不能申请自己的、已不在发布状态的或申请过的需求；发布者收到一条通知。
	 * 申请后附的图片逐张传来（multipart 字段 picture），存下并把 URL 记进这份申请的 pictures。
	 */
	static Object participate(StandInServer.Req r) {
		Store s = StandInServer.store;
		JSONObject q = requirement(r);
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		if (q == null) {
			return StandInServer.error("没有这个需求");
		}
		String me = r.user.getString("id");
		if (me.equals(q.getString("userId"))) {
			return StandInServer.error("不能申请自己发布的需求");
		}
		if (!"0".equals(q.getString("status"))) {
			return StandInServer.error("这个需求已不能申请");
		}
		for (JSONObject c : s.candidates) {
			if (c.getString("requirementId").equals(q.getString("id")) && c.getString("userId").equals(me)) {
				if (r.files.containsKey("picture")) {
					c.getJSONArray("pictures").add(SettingPaths.upload(r.files.get("picture")));
					return success();
				}
				return StandInServer.error("您已经申请过了");
			}
		}
		JSONObject c = new JSONObject();
		c.put("id", s.newId());
		c.put("requirementId", q.getString("id"));
		c.put("userId", me);
		c.put("candidateWords", r.get("candidateWords"));
		c.put("pictures", new JSONArray());
		c.put("createTime", Store.now());
		c.put("status", "0");
		s.candidates.add(c);
		MessagePaths.addNotice(q.getString("userId"), "有人报名了您的需求：", q);
		return success();
	}

	/** 登录用户收藏一条需求，同一条只收藏一次 */
	static Object collect(StandInServer.Req r) {
		Store s = StandInServer.store;
		JSONObject q = requirement(r);
		if (r.user == null || q == null) {
			return StandInServer.error(r.user == null ? "请先登录" : "没有这个需求");
		}
		for (JSONObject c : s.collections) {
			if (c.getString("requirementId").equals(q.getString("id")) && c.getString("userId").equals(r.user.getString("id"))) {
				return StandInServer.error("您已经收藏过了");
			}
		}
		JSONObject c = new JSONObject();
		c.put("id", s.newId());
		c.put("userId", r.user.getString("id"));
		c.put("requirementId", q.getString("id"));
		c.put("createTime", Store.now());
		s.collections.add(c);
		return success();
	}

	/** 登录用户把需求分享到他绑定的微博和 QQ */
	static Object share(StandInServer.Req r) {
		Store s = StandInServer.store;
		JSONObject q = requirement(r);
		if (r.user == null || q == null) {
			return StandInServer.error(r.user == null ? "请先登录" : "没有这个需求");
		}
		String wb = r.user.getString("weiboUid").isEmpty() ? "0" : "1";
		String qq = r.user.getString("qqUid").isEmpty() ? "0" : "1";
		if (wb.equals("0") && qq.equals("0")) {
			return StandInServer.error("请先绑定微博或QQ");
		}
		JSONObject o = new JSONObject();
		o.put("id", s.newId());
		o.put("userId", r.user.getString("id"));
		o.put("requirementId", q.getString("id"));
		o.put("shareWB", wb);
		o.put("shareQQ", qq);
		o.put("createTime", Store.now());
		s.shares.add(o);
		return success();
	}

	/** 一条需求的留言，新的在前，按 startIndex、pageSize 分页；留言人的名字和头像取自存储 */
	static Object comments(StandInServer.Req r) {
		Store s = StandInServer.store;
		List<Object> rows = new ArrayList<Object>();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			JSONObject c = s.comments.get(i);
			if (c.getString("requirementId").equals(r.get("requirementId"))) {
				JSONObject u = s.users.get(c.getString("userId"));
				JSONObject o = new JSONObject();
				o.put("id", c.getString("id"));
				o.put("comment", c.getString("comment"));
				o.put("commentTime", c.getString("commentTime"));
				o.put("userId", c.getString("userId"));
				o.put("userName", u.getString("name"));
				o.put("userPicture", u.getString("mainPicture"));
				rows.add(o);
			}
		}
		return new JSONArray(page(rows, r));
	}

	/** 登录用户给一条需求留言 */
	static Object comment(StandInServer.Req r) {
		Store s = StandInServer.store;
		JSONObject q = requirement(r);
		if (r.user == null || q == null) {
			return StandInServer.error(r.user == null ? "请先登录" : "没有这个需求");
		}
		JSONObject c = new JSONObject();
		c.put("id", s.newId());
		c.put("requirementId", q.getString("id"));
		c.put("userId", r.user.getString("id"));
		c.put("comment", r.get("comment"));
		c.put("commentTime", Store.now());
		s.comments.add(c);
		return success();
	}

	/** 登录用户举报一条需求（report 为举报内容，type 为举报类别） */
	static Object report(StandInServer.Req r) {
		Store s = StandInServer.store;
		JSONObject q = requirement(r);
		if (r.user == null || q == null) {
			return StandInServer.error(r.user == null ? "请先登录" : "没有这个需求");
		}
		JSONObject o = new JSONObject();
		o.put("id", s.newId());
		o.put("userId", r.user.getString("id"));
		o.put("requirementId", q.getString("id"));
		o.put("report", r.get("report"));
		o.put("type", r.get("type"));
		o.put("createTime", Store.now());
		s.reports.add(o);
		return success();
	}

	/** targetUserId（没有时为登录用户）发布的需求，可按 status 筛选，新的在前，分页 */
	static Object issued(StandInServer.Req r) {
		List<Object> rows = new ArrayList<Object>();
		String target = target(r);
		for (int i = StandInServer.store.requirements.size() - 1; i >= 0; i--) {
			JSONObject q = StandInServer.store.requirements.get(i);
			if (q.getString("userId").equals(target)) {
				task(q, r, rows);
			}
		}
		return new JSONArray(page(rows, r));
	}

	/** targetUserId（没有时为登录用户）被选为承接人的需求，可按 status 筛选（2 = 已完成），新的在前，分页 */
	static Object accepted(StandInServer.Req r) {
		Store s = StandInServer.store;
		List<Object> rows = new ArrayList<Object>();
		String target = target(r);
		for (int i = s.requirements.size() - 1; i >= 0; i--) {
			JSONObject q = s.requirements.get(i);
			for (JSONObject c : s.candidates) {
				if (c.getString("requirementId").equals(q.getString("id")) && c.getString("userId").equals(target)
						&& "1".equals(c.getString("status"))) {
					task(q, r, rows);
				}
			}
		}
		return new JSONArray(page(rows, r));
	}

	static String target(StandInServer.Req r) {
		return !r.get("targetUserId").isEmpty() || r.user == null ? r.get("targetUserId") : r.user.getString("id");
	}

	/**
	 * 需求在 AcceptRequirementParser 里的样子（status 参数不为空时只要这个状态的）：price 带两位小数，
	 * remainTime 为截止时间 expire，candidatesCount 为报名数
	 */
	static void task(JSONObject q, StandInServer.Req r, List<Object> rows) {
		if (!r.get("status").isEmpty() && !r.get("status").equals(q.getString("status"))) {
			return;
		}
		JSONObject o = new JSONObject();
		for (String key : new String[] { "id", "title", "address", "status", "createTime", "expire", "type" }) {
			o.put(key, q.getString(key));
		}
		o.put("price", String.format("%.2f", RequirementPaths.number(q.getString("price"))));
		o.put("remainTime", q.getString("expire"));
		o.put("candidatesCount", String.valueOf(Store.count(StandInServer.store.candidates, "requirementId", q.getString("id"))));
		rows.add(o);
	}

	/** rows 里从 startIndex 起的 pageSize 条 */
	static List<Object> page(List<Object> rows, StandInServer.Req r) {
		int from = Math.min(Math.max(r.num("startIndex", 0), 0), rows.size());
		int to = Math.min(from + Math.max(r.num("pageSize", 20), 0), rows.size());
		return new ArrayList<Object>(rows.subList(from, to));
	}
}
