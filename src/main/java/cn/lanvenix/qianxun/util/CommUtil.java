/*
 * Turns search JSON into lists of Uservice or Assignment beans. Both public methods use docs to
 * pull out the response.docs array, copy each document into a fresh JSONObject under the bean's
 * property names, and let fastjson bind it, private fields included. Missing numeric keys become 0
 * through the getXxxValue calls.
 */
package cn.lanvenix.qianxun.util;

import cn.lanvenix.qianxun.domain.Assignment;
import cn.lanvenix.qianxun.domain.Uservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析搜索服务器 (Solr) 的结果 {"response":{"docs":[...]}} 为列表; 没有结果时为空列表
 */
public class CommUtil {

	/**
	 * /solr/user/select 的结果: 服务者. 信用取 completeScore, 完成数取 completeCount
	 */
	public static List<Uservice> JsonServiceToList(String json) {
		List<Uservice> list = new ArrayList<Uservice>();
		// Keys are renamed here: completeScore becomes credit and completeCount becomes crc in the
		// bean.
		for (JSONObject doc : docs(json)) {
			JSONObject bean = new JSONObject();
			bean.put("id", doc.getString("id"));
			bean.put("name", doc.getString("name"));
			bean.put("picture", doc.getString("picture"));
			bean.put("credit", doc.getIntValue("completeScore"));
			bean.put("crc", doc.getIntValue("completeCount"));
			// 列表显示时技能不能为 null
			bean.put("skills", doc.containsKey("skills") ? doc.getString("skills") : "");
			bean.put("sex", doc.getIntValue("sex"));
			list.add(JSON.parseObject(bean.toJSONString(), Uservice.class, Feature.SupportNonPublicField));
		}
		return list;
	}

	/**
	 * /solr/requirement/select 的结果: 需求. remainTime 为毫秒
	 */
	public static List<Assignment> JsonParaseToList(String json) {
		List<Assignment> list = new ArrayList<Assignment>();
		for (JSONObject doc : docs(json)) {
			JSONObject bean = new JSONObject();
			bean.put("id", doc.getString("id"));
			bean.put("title", doc.getString("title"));
			bean.put("price", doc.getDoubleValue("price"));
			bean.put("createTime", doc.getString("createTime"));
			bean.put("userName", doc.getString("userName"));
			bean.put("remainTime", doc.getLongValue("remainTime"));
			bean.put("userPicture", doc.getString("userPicture"));
			list.add(JSON.parseObject(bean.toJSONString(), Assignment.class, Feature.SupportNonPublicField));
		}
		return list;
	}

	private static List<JSONObject> docs(String json) {
		List<JSONObject> docs = new ArrayList<JSONObject>();
		JSONObject response = JSON.parseObject(json).getJSONObject("response");
		// A missing response object or docs array gives an empty list instead of an exception.
		JSONArray array = response == null ? null : response.getJSONArray("docs");
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				// Documents are added in array order, so the lists keep the order the server
				// returned.
				docs.add(array.getJSONObject(i));
			}
		}
		return docs;
	}
}
