/*
 * Turns a search reply into SearchUserModel objects, one per entry of the docs array under the
 * top-level response object, each with thirteen string fields. As in the requirement parser,
 * results accumulate in a list field that is never cleared, so one instance reused for several
 * replies returns all of their entries together.
 */
package cn.lanvenix.qianxun.parser;

import cn.lanvenix.qianxun.domain.SearchUserModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSearchPaser extends BaseParser<List<SearchUserModel>>{
	private List<SearchUserModel> list = new ArrayList<SearchUserModel>();

	@Override
	public List<SearchUserModel> parseJSON(String jsonStr) throws JSONException {
		// Null or blank input returns the list unchanged.
		if (jsonStr != null && !"".equals(jsonStr.trim())) {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray =jsonObject.optJSONObject("response").optJSONArray("docs");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject json = (JSONObject)jsonArray.get(i);
				//skills 
				String skills=null;
				// skills stays null when the key is absent, while every other field falls back to
				// an empty string through optString.
				if(json.has("skills")){
					skills=json.optString("skills");
				}
				//sex
				String sex=json.optString("sex");
				//occupation
				String occupation=json.optString("occupation");
				//status
				String status=json.optString("status");
				//location
				String location=json.optString("location");
				//completeScore
				String completeScore=json.optString("completeScore");
				//pictureMid
				String pictureMid=json.optString("pictureMid");
				//id
				String id=json.optString("id");
				//picture
				String picture=json.optString("picture");
				//sponsorScore
				String sponsorScore=json.optString("sponsorScore");
				//name
				String name=json.optString("name");
				//pictureSmall
				String pictureSmall=json.optString("pictureSmall");
				//completeCount
				String completeCount=json.optString("completeCount");
					
				// The arguments must follow the SearchUserModel constructor's parameter order.
				SearchUserModel userModel=new SearchUserModel(skills, sex, occupation, status, location, completeScore, pictureMid, id, picture, sponsorScore, name, pictureSmall, completeCount);
				list.add(userModel);
			}
		}
		
		return list;
	}
	
}
