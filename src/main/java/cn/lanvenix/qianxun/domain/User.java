/*
 * Holds the signed-in user or a chat partner and is Serializable so it can travel in Intents.
 * getSession turns the id and token into the credentials map that requests send. Third-party login
 * fields such as type, openId and figureurl_1 are filled by setters.
 */
package cn.lanvenix.qianxun.domain;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 当前登录用户或聊天对象。未登录时是一个 new User()：id 和头像地址为空串。
 */
public class User implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as "" rather than null, so an unsigned new User() still puts an empty userId into
	 * getSession.
	 */
	private String id = "";
	private String userToken;
	private String nickname;
	private String iconurl = "";
	private UserStatics statics;
	/** 第三方平台："SINA" 或 "QQ" */
	private String type;
	private String openId;
	private String gender;
	private String location;
	private String figureurl_1;
	private String figureurl_qq_1;

	public User() {
	}

	/**
	 * The parameter order is icon, then nickname, then id, not the field order. All three are
	 * Strings, so a swapped call still compiles.
	 */
	public User(String iconurl, String nickname, String id) {
		this.iconurl = iconurl;
		this.nickname = nickname;
		this.id = id;
	}

	/** 请求里的登录凭据：userId 和 userToken */
	public HashMap<String, String> getSession() {
		// A new map is built on every call, so changing it does not affect the User. userToken is
		// null until set and goes into the map as null.
		HashMap<String, String> session = new HashMap<String, String>();
		session.put("userId", id);
		session.put("userToken", userToken);
		return session;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public UserStatics getStatics() {
		return statics;
	}

	public void setStatics(UserStatics statics) {
		this.statics = statics;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getFigureurl_1() {
		return figureurl_1;
	}

	public void setFigureurl_1(String figureurl_1) {
		this.figureurl_1 = figureurl_1;
	}

	/**
	 * There is no matching getter in this class, so the value is only stored.
	 */
	public void setFigureurl_qq_1(String figureurl_qq_1) {
		this.figureurl_qq_1 = figureurl_qq_1;
	}

	/** 日志用 */
	public String toString1() {
		// This is a separate method, not an override of toString. The statics part uses
		// UserStatics' own string form and prints "null" when unset.
		return "User [id=" + id + ", nickname=" + nickname + ", iconurl="
				+ iconurl + ", type=" + type + ", statics=" + statics + "]";
	}

}
