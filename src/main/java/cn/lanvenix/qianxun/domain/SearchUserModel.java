/*
 * Holds one user from a user search, filled once through the constructor. Occupation, status,
 * location, pictureMid and sponsorScore are stored but have no getters in this class.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 用户搜索结果里的一个用户，由 UserSearchPaser 从 response.docs 填写。
 */
public class SearchUserModel {
	private String skills;
	private String sex;
	private String occupation;
	private String status;
	private String location;
	private String completeScore;
	private String pictureMid;
	private String id;
	private String picture;
	private String sponsorScore;
	private String name;
	private String pictureSmall;
	private String completeCount;

	/**
	 * All thirteen parameters are Strings, so the compiler cannot catch a wrong argument order.
	 * Callers must pass them in exactly this order, which differs from the getter order.
	 */
	public SearchUserModel(String skills, String sex, String occupation,
			String status, String location, String completeScore,
			String pictureMid, String id, String picture, String sponsorScore,
			String name, String pictureSmall, String completeCount) {
		this.skills = skills;
		this.sex = sex;
		this.occupation = occupation;
		this.status = status;
		this.location = location;
		this.completeScore = completeScore;
		this.pictureMid = pictureMid;
		this.id = id;
		this.picture = picture;
		this.sponsorScore = sponsorScore;
		this.name = name;
		this.pictureSmall = pictureSmall;
		this.completeCount = completeCount;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSex() {
		return sex;
	}

	public String getSkills() {
		return skills;
	}

	public String getCompleteScore() {
		return completeScore;
	}

	public String getCompleteCount() {
		return completeCount;
	}

	public String getPicture() {
		return picture;
	}

	public String getPictureSmall() {
		return pictureSmall;
	}

}
