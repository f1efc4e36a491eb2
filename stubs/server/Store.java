package server;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 替身服务器（StandInServer）的内存数据。每条记录是一个 JSONObject，值都是字符串；
 * 以后的路径在这里加自己的表。
 */
public class Store {

	/** 用户，按 id：id, userToken, name, mainPicture, credit, hasCompleteProfile, weiboUid, qqUid ... */
	public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
	/**
	 * 需求，按发布先后：id, userId, title, price, type, status, createTime ...；
	 * status "0" 发布中，"1" 已选定申请人，"2" 已完成，"3" 已关闭
	 */
	public final List<JSONObject> requirements = new ArrayList<JSONObject>();
	/**
	 * 报名（应征）：id, requirementId, userId (应征者), candidateWords, pictures (图片 URL 的 JSONArray),
	 * createTime, status ("0" 已报名, "1" 被选中)；报名的路径往里加
	 */
	public final List<JSONObject> candidates = new ArrayList<JSONObject>();
	/** 收藏：id, userId, requirementId, createTime；收藏的路径往里加 */
	public final List<JSONObject> collections = new ArrayList<JSONObject>();
	/** 留言：id, requirementId, userId, comment, commentTime */
	public final List<JSONObject> comments = new ArrayList<JSONObject>();
	/** 举报：id, userId, requirementId, report, type, createTime */
	public final List<JSONObject> reports = new ArrayList<JSONObject>();
	/** 分享：id, userId, requirementId, shareWB, shareQQ ("1" 分享到了), createTime */
	public final List<JSONObject> shares = new ArrayList<JSONObject>();
	/** 意见反馈：userId, feedback, createTime */
	public final List<JSONObject> feedbacks = new ArrayList<JSONObject>();
	/** 私信：id, senderId, receiverId, mType ("0" 语音, "1" 文字), message, soundLength, sendTime, read ("0" 未读) */
	public final List<JSONObject> messages = new ArrayList<JSONObject>();
	/** 语音私信的声音文件，按私信 id */
	public final Map<String, byte[]> voices = new HashMap<String, byte[]>();
	/** 给用户的系统通知（需求消息）：id, userId (收到的人), message, rid, createTime, read ("0" 未读) */
	public final List<JSONObject> notices = new ArrayList<JSONObject>();
	/** 资料修改时上传的图片，按 id（/image/upload/<id>.jpg） */
	public final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();
	/** 充值交易：out_trade_no, userId, total_fee, trade_status (WAIT_BUYER_PAY / TRADE_SUCCESS), createTime */
	public final List<JSONObject> trades = new ArrayList<JSONObject>();

	private int lastId;

	/** 所有记录共用一个递增的 id */
	public String newId() {
		return String.valueOf(++lastId);
	}

	/** key 字段等于 value 的第一个用户（如 weiboUid），没有时 null */
	public JSONObject userBy(String key, String value) {
		for (JSONObject u : users.values()) {
			if (value.equals(u.getString(key))) {
				return u;
			}
		}
		return null;
	}

	/** list 里 key 字段等于 value 的记录数 */
	public static int count(List<JSONObject> list, String key, String value) {
		int n = 0;
		for (JSONObject o : list) {
			if (value.equals(o.getString(key))) {
				n++;
			}
		}
		return n;
	}

	/** 现在的时间，yyyy-MM-dd HH:mm:ss */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
