/*
 * Holds one requirement in the home and category lists as plain String properties with getter and
 * setter pairs. fastjson fills them through the setters and reads them through the getters.
 * CategoryAdapter reads the title, price, user name, pictures and coordinates to build each row.
 */
package cn.lanvenix.qianxun.domain;

import java.util.ArrayList;

/**
 * 首页和分类列表里的一条需求，由 TwoNewParser 用 fastjson 填写（JSON 键即属性名，参与者为 "vistors"），
 * 也存入本地缓存 MainRequirmentDao。
 */
public class UserRequiredMain {
	private String id;
	private String userId;
	private String title;
	private String type;
	/**
	 * Kept as text; CategoryAdapter shows it after "￥" unchanged, so a null shows as "￥null".
	 */
	private String price;
	private String applyCount;
	private String createTime;
	private String expire;
	private String hasMandate;
	/**
	 * Latitude and longitude stay as text. CategoryAdapter.distanceText parses them, and an empty
	 * or non-numeric value means no distance is shown for the row.
	 */
	private String latitude;
	private String longitude;
	private String mainPicture;
	private String mainPictureSmall;
	private String userCredit;
	private String userName;
	private String userPicture;
	/**
	 * CategoryAdapter loads this address first and falls back to userPicture only when it is null
	 * or empty.
	 */
	private String userPictureSmall;
	private String viewCount;
	/**
	 * Null if the JSON has no "vistors" key. getVistors returns this list itself, not a copy.
	 */
	private ArrayList<UserRequiredMainOthers> vistors;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getApplyCount() {
		return applyCount;
	}

	public void setApplyCount(String applyCount) {
		this.applyCount = applyCount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getExpire() {
		return expire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public String getHasMandate() {
		return hasMandate;
	}

	public void setHasMandate(String hasMandate) {
		this.hasMandate = hasMandate;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getMainPicture() {
		return mainPicture;
	}

	public void setMainPicture(String mainPicture) {
		this.mainPicture = mainPicture;
	}

	public String getMainPictureSmall() {
		return mainPictureSmall;
	}

	public void setMainPictureSmall(String mainPictureSmall) {
		this.mainPictureSmall = mainPictureSmall;
	}

	public String getUserCredit() {
		return userCredit;
	}

	public void setUserCredit(String userCredit) {
		this.userCredit = userCredit;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPicture() {
		return userPicture;
	}

	public void setUserPicture(String userPicture) {
		this.userPicture = userPicture;
	}

	public String getUserPictureSmall() {
		return userPictureSmall;
	}

	public void setUserPictureSmall(String userPictureSmall) {
		this.userPictureSmall = userPictureSmall;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public ArrayList<UserRequiredMainOthers> getVistors() {
		return vistors;
	}

	public void setVistors(ArrayList<UserRequiredMainOthers> vistors) {
		this.vistors = vistors;
	}

}
