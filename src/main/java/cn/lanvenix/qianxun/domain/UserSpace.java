/*
 * Plain bean holding one user's space profile. Every property is a String with a getter and setter
 * pair, so a JSON mapper can fill it by property name. It holds no logic and does no validation,
 * so numeric-looking values such as the two scores arrive and stay as text.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 用户空间的资料，由 UserSpaceParser 用 fastjson 填写（JSON 键即属性名；服务列表为 "skillss"，
 * 存为 JSON 数组文本）。
 */
public class UserSpace {
	private String id;
	private String name;
	private String sex;
	private String address;
	private String mainPicture;
	private String mainPictureMid;
	private String mainPictureSmall;
	private String sponsorScore;
	private String completeScore;
	/**
	 * Kept as raw JSON array text, not a parsed list, so whoever displays the services has to
	 * parse it.
	 */
	private String skillss;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMainPicture() {
		return mainPicture;
	}

	public void setMainPicture(String mainPicture) {
		this.mainPicture = mainPicture;
	}

	public String getMainPictureMid() {
		return mainPictureMid;
	}

	public void setMainPictureMid(String mainPictureMid) {
		this.mainPictureMid = mainPictureMid;
	}

	public String getMainPictureSmall() {
		return mainPictureSmall;
	}

	public void setMainPictureSmall(String mainPictureSmall) {
		this.mainPictureSmall = mainPictureSmall;
	}

	public String getSponsorScore() {
		return sponsorScore;
	}

	public void setSponsorScore(String sponsorScore) {
		this.sponsorScore = sponsorScore;
	}

	public String getCompleteScore() {
		return completeScore;
	}

	public void setCompleteScore(String completeScore) {
		this.completeScore = completeScore;
	}

	public String getSkillss() {
		return skillss;
	}

	public void setSkillss(String skillss) {
		this.skillss = skillss;
	}

}
