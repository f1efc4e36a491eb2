/*
 * Turns a JSON array of newly listed requirement objects into a map of twelve parallel string
 * lists, so entry i of every list comes from array element i. Ids are stored under "idList_new",
 * while the other lists keep names such as "titleList" and "userPictureList". Null input returns
 * null, an empty array gives twelve empty lists, and text that is not a JSON array throws
 * JSONException.
 */
package cn.lanvenix.qianxun.parser;

import cn.lanvenix.qianxun.domain.UserRequirement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewParser extends BaseParser<Object>{

	private UserRequirement userRequirement;
	/**
	 * Replaced on each call, so it only ever refers to the map from the most recent parse.
	 */
	private Map<String ,Object> map;

	@SuppressWarnings("unchecked")
	@Override
	public Map<String ,Object> parseJSON(String jsonstr) throws JSONException {
		if(jsonstr==null){
			return null;
		}
		JSONArray jsonarray = new JSONArray(jsonstr);
		ArrayList<String> createTimeList=new ArrayList<String>();
		ArrayList<String> expireList=new ArrayList<String>();
		ArrayList<String> idList_new=new ArrayList<String>();
		ArrayList<String> latitudeList=new ArrayList<String>();
		ArrayList<String> longitudeList=new ArrayList<String>();
		ArrayList<String> priceList=new ArrayList<String>();
		ArrayList<String> titleList=new ArrayList<String>();
		ArrayList<String> userIdList=new ArrayList<String>();
		ArrayList<String> userNameList=new ArrayList<String>();
		ArrayList<String> userPictureList=new ArrayList<String>();
		ArrayList<String> viewCountList=new ArrayList<String>();
		ArrayList<String> selectedCandidatesList=new ArrayList<String>();
		for (int i = 0; i < jsonarray.length(); i++) {
			// The cast throws ClassCastException when an element is not a JSON object.
			JSONObject json=(JSONObject) jsonarray.get(i);

			String address=json.optString("address");
			String createTime=json.optString("createTime");
			String description=json.optString("description");
			String expire=json.optString("expire");
			String hasMandate=json.optString("hasMandate");
			String hasPhoneContact=json.optString("hasPhoneContact");
			String hasPrivateMessageContact=json.optString("hasPrivateMessageContact");
			String id=json.optString("id");
			String latitude=json.optString("latitude");
			String longitude=json.optString("longitude");
			String mainPicture=json.optString("mainPicture");

			String mainPictureId=json.optString("mainPictureId ");
			String mandateFee=json.optString("mandateFee");
			String price=json.optString("price");
			String status=json.optString("status");
			String title=json.optString("title");
			String type=json.optString("type");
			String userId=json.optString("userId");
			String userName=json.optString("userName");
			// The small picture field is what ends up in userPictureList under this local name.
			String userPicture=json.optString("userPictureSmall");
			String userPictureId=json.optString("userPictureId");
			String viewCount=json.optString("viewCount");
			String selectedCandidates = json.optString("selectedCandidates");
			// Exactly one add per list per element keeps indexes aligned: the first object's title
			// and id both sit at index 0.
			createTimeList.add(createTime);
			expireList.add(expire);
			idList_new.add(id);
			latitudeList.add(latitude);
			longitudeList.add(longitude);
			priceList.add(price);
			titleList.add(title);
			userIdList.add(userId);
			userNameList.add(userName);
			userPictureList.add(userPicture);
			viewCountList.add(viewCount);
			selectedCandidatesList.add(selectedCandidates);
		}
		// A fresh map per call, so maps already returned are not altered by later parses.
		map=new HashMap<String, Object>();
		map.put("createTimeList", createTimeList);
		map.put("expireList", expireList);
		// The id list key carries the "_new" suffix, so readers must look up "idList_new" rather
		// than "idList".
		map.put("idList_new", idList_new);
		map.put("latitudeList", latitudeList);
		map.put("longitudeList", longitudeList);
		map.put("priceList", priceList);
		map.put("titleList", titleList);
		map.put("userIdList",userIdList);
		map.put("userNameList", userNameList);
		map.put("userPictureList", userPictureList);
		map.put("viewCountList", viewCountList);
		map.put("selectedCandidatesList", selectedCandidatesList);
		return map;
	}

}
