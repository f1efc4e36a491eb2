/*
 * Turns a JSON array of task objects into a list of Task in array order, copying ten fields as
 * strings. Keys are renamed on the way, such as address to task position, price to reward money
 * and id to task id.
 */
package cn.lanvenix.qianxun.parser;

import cn.lanvenix.qianxun.domain.Task;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcceptRequirementParser extends BaseParser<ArrayList<Task>>  {
	@Override
	public ArrayList<Task> parseJSON(String json) throws JSONException {
		ArrayList<Task> list=new ArrayList<Task>();
		JSONArray arr=new JSONArray(json);
		int count=arr.length();
		for(int i=0;i<count;i++){
			Task task=new Task();
			// getJSONObject throws JSONException when an element is not an object; absent keys
			// below read as empty strings through optString.
			JSONObject objtect=arr.getJSONObject(i);
			task.setTaskPosition(objtect.optString("address"));
			task.setCandidatesCount(objtect.optString("candidatesCount"));
			task.setCreateTime(objtect.optString("createTime"));
			task.setExpire(objtect.optString("expire"));
			task.setTaskId(objtect.optString("id"));
			task.setRewardMoney(objtect.optString("price"));
			task.setRemainTime(objtect.optString("remainTime"));
			task.setStatus(objtect.optString("status"));
			task.setTaskTitle(objtect.optString("title"));
			task.setTaskType(objtect.optString("type"));
			list.add(task);
		}
		return list;
	}
}
