/*
 * Holds the personal data the server returns after login: account ids, display name, picture,
 * session token and statistics. An instance is filled either all at once through the
 * eight-argument constructor, or field by field through the setters after the no-argument
 * constructor.
 */
package cn.lanvenix.qianxun.domain;

/*保存登陆后服务器返回的personal_data*/
public class LoginResult {
	private UserStatics statics;
	private String       qqUid;
	private String       weiboUid;
	private String       mainPicture;
	private String       name;
	private String       userId;
	private String       userToken;
	/**
	 * This is a boxed Boolean, so it stays null until it is set, and unboxing it then throws
	 * NullPointerException.
	 */
	private Boolean      isFirstLogin;
	public UserStatics getStatics() {
		return statics;
	}
	public void setStatics(UserStatics statics) {
		this.statics = statics;
	}
	public String getQqUid() {
		return qqUid;
	}
	public void setQqUid(String qqUid) {
		this.qqUid = qqUid;
	}
	public String getWeiboUid() {
		return weiboUid;
	}
	/**
	 * Lists all eight fields, the token included, in declaration order.
	 */
	@Override
	public String toString() {
		return "LoginResult [statics=" + statics + ", qqUid=" + qqUid
				+ ", weiboUid=" + weiboUid + ", mainPicture=" + mainPicture
				+ ", name=" + name + ", userId=" + userId + ", userToken="
				+ userToken + ", isFirstLogin=" + isFirstLogin + "]";
	}
	public void setWeiboUid(String weiboUid) {
		this.weiboUid = weiboUid;
	}
	public String getMainPicture() {
		return mainPicture;
	}
	public void setMainPicture(String mainPicture) {
		this.mainPicture = mainPicture;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserToken() {
		return userToken;
	}
	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
	public Boolean getIsFirstLogin() {
		return isFirstLogin;
	}
	public void setIsFirstLogin(Boolean isFirstLogin) {
		this.isFirstLogin = isFirstLogin;
	}
	/**
	 * The arguments follow field declaration order. Each one is stored as given, with no null
	 * checks.
	 */
	public LoginResult(UserStatics statics, String qqUid, String weiboUid,
			String mainPicture, String name, String userId, String userToken,
			Boolean isFirstLogin) {
		this.statics = statics;
		this.qqUid = qqUid;
		this.weiboUid = weiboUid;
		this.mainPicture = mainPicture;
		this.name = name;
		this.userId = userId;
		this.userToken = userToken;
		this.isFirstLogin = isFirstLogin;
	}
	/**
	 * Leaves every field null until the setters run.
	 */
	public LoginResult() {
	}
	
}
