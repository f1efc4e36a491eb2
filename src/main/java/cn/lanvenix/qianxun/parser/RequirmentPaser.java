/*
 * Turns a search-style JSON reply into RequirmentModel objects: parseJSON reads the docs array
 * under the top-level response object and builds one model per entry from twenty string fields.
 * Results are added to the instance's list field, which is never cleared, so two calls on one
 * parser return a list holding the entries of both replies.
 */
package cn.lanvenix.qianxun.parser;

import cn.lanvenix.qianxun.domain.RequirmentModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequirmentPaser extends BaseParser<List<RequirmentModel>>{
	/**
	 * This list is shared across calls on this instance and is returned as is, so callers hold the
	 * same list object the parser keeps appending to.
	 */
	private List<RequirmentModel> list = new ArrayList<RequirmentModel>();

	@Override
	public List<RequirmentModel> parseJSON(String jsonStr) throws JSONException {
		// Null, empty or whitespace-only input skips parsing and returns the list as it stands,
		// which is empty on a fresh parser.
		if (jsonStr != null && !"".equals(jsonStr.trim())) {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray =jsonObject.optJSONObject("response").optJSONArray("docs");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = (JSONObject)jsonArray.get(i);
				//expire
				String expire=json.optString("expire");
				//createTime
				String createTime=json.optString("createTime");
				//status
				String status=json.optString("status");
				//location_0_coordinate
				String location_0_coordinate=json.optString("location_0_coordinate");
				//location_1_coordinate
				String location_1_coordinate=json.optString("location_1_coordinate");
				//location
				String location=json.optString("location");
				//completeScore
				String completeScore=json.optString("completeScore");
				//type
				String type=json.optString("type");
				//userPicture
				String userPicture=json.optString("userPicture");
				//id
				String id=json.optString("id");
				//visitorCount
				String visitorCount=json.optString("visitorCount");
				//title
				String title=json.optString("title");
				//price
				String price=json.optString("price");
				//remainTime
				String remainTime=json.optString("remainTime");
				//hasMandate
				String hasMandate=json.optString("hasMandate");
				//address
				String address=json.optString("address");
				//description
				String description=json.optString("description");
				//userName
				String userName=json.optString("userName");
				//visitorPictures
				String visitorPictures=json.optString("visitorPictures");
				//distance
				String distance=json.optString("distance");
					
				// optString yields an empty string for any missing key, so every value reaches the
				// constructor as a string, never null; the arguments must follow the
				// RequirmentModel constructor's parameter order.
				RequirmentModel requirmentModel=new RequirmentModel(expire, createTime, status, location_0_coordinate, location_1_coordinate, location, completeScore, type, userPicture, id, visitorCount, title, price, remainTime, hasMandate, address, description, userName, visitorPictures, distance);
				list.add(requirmentModel);
			}
		}
		
		return list;
	}
	
}
