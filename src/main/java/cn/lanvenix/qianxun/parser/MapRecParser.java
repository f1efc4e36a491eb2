/*
 * Splits a JSON array of map records into five parallel lists, id, title, small picture, longitude
 * and latitude, stored under keys ending in "List". Index i in each list comes from array element
 * i. Null input returns null, an empty array gives empty lists, and absent keys become empty
 * strings.
 */
package cn.lanvenix.qianxun.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapRecParser extends BaseParser<Object>{

	/**
	 * Overwritten with a new map on each call, so maps returned earlier are not shared with later
	 * calls.
	 */
	private Map<String ,Object> map;
	@SuppressWarnings("unchecked")
	@Override
	public Map<String ,Object> parseJSON(String jsonstr) throws JSONException {
		if(jsonstr==null){
			return null;
		}
		JSONArray jsonarray = new JSONArray(jsonstr);
		ArrayList<String> idList=new ArrayList<String>();
		ArrayList<String> titleList=new ArrayList<String>();
		ArrayList<String> userPictureList=new ArrayList<String>();
		ArrayList<String> longitudeList=new ArrayList<String>();
		ArrayList<String> latitudeList=new ArrayList<String>();
		for (int i = 0; i < jsonarray.length(); i++) {
			// Throws ClassCastException when an element is not a JSON object.
			JSONObject json=(JSONObject) jsonarray.get(i);
			String id=json.optString("id");
			String title=json.optString("title");
			String userPictureSmall=json.optString("userPictureSmall");
			String longitude=json.optString("longitude");
			String latitude=json.optString("latitude");
			idList.add(id);
			titleList.add(title);
			userPictureList.add(userPictureSmall);
			longitudeList.add(longitude);
			latitudeList.add(latitude);
		}

		map=new HashMap<String, Object>();
		map.put("idList", idList);
		map.put("titleList", titleList);
		map.put("userPictureList", userPictureList);
		map.put("longitudeList", longitudeList);
		map.put("latitudeList", latitudeList);

		return map;
	}


}
