package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Iterator;

/**
 * 替身服务器的"我的任务"路径：一条需求的申请人（SysCons.Sure_closed_url）、选定申请人（choosepeopreurl）、
 * 确认付款完成（fukuanurl）、关闭需求（nocloseTaskurl）、我申请过的需求（continue_url）、
 * 我的收藏（collection_url）、删除收藏（deletecollection_url）和取消收藏（cancelcollection_url）。
 * 需求的 status："0" 发布中，"1" 已选定申请人，"2" 已完成，"3" 已关闭。
 */
class TaskPaths {

	static void register() {
		StandInServer.on("/userRequirement/requirementCandidates.json", TaskPaths::candidates);
		StandInServer.on("/userRequirement/selectCandidate.json", TaskPaths::select);
		StandInServer.on("/userRequirement/completeRequirement.json", TaskPaths::complete);
		StandInServer.on("/userRequirement/closeRequirement.json", TaskPaths::close);
		StandInServer.on("/userRequirement/participatedRequirements.json", TaskPaths::participated);
		StandInServer.on("/store/queryStore.json", TaskPaths::collections);
		StandInServer.on("/store/delete.json", TaskPaths::deleteCollection);
		StandInServer.on("/store/cancel.json", TaskPaths::cancelCollection);
	}

	/** id 为 id 的需求 */
	static JSONObject requirement(String id) {
		for (JSONObject q : StandInServer.store.requirements) {
			if (q.getString("id").equals(id)) {
				return q;
			}
		}
		return null;
	}

	/** 登录用户自己发布的 requirementId 那条需求；不是时 null */
	static JSONObject own(StandInServer.Req r) {
		JSONObject q = DetailPaths.requirement(r);
		return r.user == null || q == null || !q.getString("userId").equals(r.user.getString("id")) ? null : q;
	}

	/**
	 * 自己发布的一条需求的申请人，按申请先后（Task_closedActivity 解析成 Sure_closed）：id 为申请人的用户 id，
	 * name、picture、sex、address 取自用户，completeRequirementCount 为他完成的需求数，candidateWords、
	 * status（"1" 被选中）和申请时附的图片 candidateAppendedPicture（_little 为缩略图，同一组 URL）取自申请。
	 */
	static Object candidates(StandInServer.Req r) {
		Store s = StandInServer.store;
		JSONObject q = own(r);
		if (q == null) {
			return StandInServer.error("没有这个需求");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject c : s.candidates) {
			if (!c.getString("requirementId").equals(q.getString("id"))) {
				continue;
			}
			JSONObject u = s.users.get(c.getString("userId"));
			JSONObject o = new JSONObject();
			o.put("id", u.getString("id"));
			o.put("name", u.getString("name"));
			o.put("picture", u.getString("mainPicture"));
			o.put("sex", u.getString("sex"));
			o.put("address", u.containsKey("address") ? u.getString("address") : "");
			o.put("completeRequirementCount", String.valueOf(completed(u.getString("id"))));
			o.put("candidateWords", c.getString("candidateWords"));
			o.put("status", c.getString("status"));
			o.put("candidateAppendedPicture", c.getJSONArray("pictures"));
			o.put("candidateAppendedPicture_little", c.getJSONArray("pictures"));
			rows.add(o);
		}
		return rows;
	}

	/** userId 被选中并已完成的需求数 */
	static int completed(String userId) {
		Store s = StandInServer.store;
		int n = 0;
		for (JSONObject c : s.candidates) {
			if (c.getString("userId").equals(userId) && "1".equals(c.getString("status"))
					&& "2".equals(requirement(c.getString("requirementId")).getString("status"))) {
				n++;
			}
		}
		return n;
	}

	/** 发布者从申请人里选定 candidateId（申请人的用户 id）：申请标为 "1"，需求变为 "1"，被选中的人收到一条通知 */
	static Object select(StandInServer.Req r) {
		JSONObject q = own(r);
		if (q == null) {
			return StandInServer.error("没有这个需求");
		}
		if (!"0".equals(q.getString("status"))) {
			return StandInServer.error("这个需求已不能选择申请人");
		}
		for (JSONObject c : StandInServer.store.candidates) {
			if (c.getString("requirementId").equals(q.getString("id")) && c.getString("userId").equals(r.get("candidateId"))) {
				c.put("status", "1");
				q.put("status", "1");
				MessagePaths.addNotice(c.getString("userId"), "您被选为需求的承接人：", q);
				return DetailPaths.success();
			}
		}
		return StandInServer.error("没有这个申请人");
	}

	/** 确认付款：选定了申请人的需求变为已完成，报酬记入被选中的人的 balance（余额，两位小数） */
	static Object complete(StandInServer.Req r) {
		Store s = StandInServer.store;
		JSONObject q = own(r);
		if (q == null) {
			return StandInServer.error("没有这个需求");
		}
		if (!"1".equals(q.getString("status"))) {
			return StandInServer.error("这个需求还没有选定申请人或已结束");
		}
		for (JSONObject c : s.candidates) {
			if (c.getString("requirementId").equals(q.getString("id")) && "1".equals(c.getString("status"))) {
				JSONObject u = s.users.get(c.getString("userId"));
				double balance = RequirementPaths.number(u.getString("balance")) + RequirementPaths.number(q.getString("price"));
				u.put("balance", String.format("%.2f", balance));
			}
		}
		q.put("status", "2");
		return DetailPaths.success();
	}

	/** 关闭还没有选定申请人的需求 */
	static Object close(StandInServer.Req r) {
		JSONObject q = own(r);
		if (q == null) {
			return StandInServer.error("没有这个需求");
		}
		if (!"0".equals(q.getString("status"))) {
			return StandInServer.error("这个需求已不能关闭");
		}
		q.put("status", "3");
		return DetailPaths.success();
	}

	/**
	 * 登录用户申请过的需求，后申请的在前，AcceptRequirementParser 的样子；createTime 为申请的时间，
	 * status 是对申请人而言的："0" 待选择，"1" 被选中待完成，"2" 已完成，"3" 已关闭，"4" 选了别人（未中标）。
	 */
	static Object participated(StandInServer.Req r) {
		Store s = StandInServer.store;
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		JSONArray rows = new JSONArray();
		for (int i = s.candidates.size() - 1; i >= 0; i--) {
			JSONObject c = s.candidates.get(i);
			if (!c.getString("userId").equals(r.user.getString("id"))) {
				continue;
			}
			JSONObject q = requirement(c.getString("requirementId"));
			String status = q.getString("status");
			if (("1".equals(status) || "2".equals(status)) && !"1".equals(c.getString("status"))) {
				status = "4";
			}
			DetailPaths.task(q, r, rows);
			JSONObject o = (JSONObject) rows.get(rows.size() - 1);
			o.put("status", status);
			o.put("createTime", c.getString("createTime"));
		}
		return rows;
	}

	/** 登录用户的收藏，后收藏的在前：id（收藏的 id）、requirementId、需求的 title、price、status，发布者 userName，收藏时间 createTime */
	static Object collections(StandInServer.Req r) {
		Store s = StandInServer.store;
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		JSONArray rows = new JSONArray();
		for (int i = s.collections.size() - 1; i >= 0; i--) {
			JSONObject c = s.collections.get(i);
			if (!c.getString("userId").equals(r.user.getString("id"))) {
				continue;
			}
			JSONObject q = requirement(c.getString("requirementId"));
			JSONObject o = new JSONObject();
			o.put("id", c.getString("id"));
			o.put("requirementId", q.getString("id"));
			o.put("title", q.getString("title"));
			o.put("price", String.format("%.2f", RequirementPaths.number(q.getString("price"))));
			o.put("status", q.getString("status"));
			o.put("userName", s.users.get(q.getString("userId")).getString("name"));
			o.put("createTime", c.getString("createTime"));
			rows.add(o);
		}
		return rows;
	}

	/** 删除登录用户 id 为 id 的那条收藏 */
	static Object deleteCollection(StandInServer.Req r) {
		return removeCollection(r, "id", "没有这条收藏");
	}

	/** 取消登录用户对 requirementId 的收藏（参数在查询串里） */
	static Object cancelCollection(StandInServer.Req r) {
		return removeCollection(r, "requirementId", "没有收藏这个需求");
	}

	static Object removeCollection(StandInServer.Req r, String key, String notFound) {
		if (r.user == null) {
			return StandInServer.error("请先登录");
		}
		for (Iterator<JSONObject> it = StandInServer.store.collections.iterator(); it.hasNext();) {
			JSONObject c = it.next();
			if (c.getString("userId").equals(r.user.getString("id")) && c.getString(key).equals(r.get(key))) {
				it.remove();
				return DetailPaths.success();
			}
		}
		return StandInServer.error(notFound);
	}
}
