/*
 * Holds the outcome of a Sina Weibo or QQ authorization. It is Serializable so it can be returned
 * in an Intent. The five-argument constructor fills a success, and error is set separately by its
 * setter.
 */
package cn.lanvenix.qianxun.domain;

import java.io.Serializable;

/**
 * 新浪微博或 QQ 授权的结果，由 SinaWeiBo 通过 Intent 返回。
 */
public class ThirdLoginResult implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean sucess;
	private String uid;
	private String accessToken;
	/**
	 * Can be set only through the five-argument constructor, since there is no setter.
	 */
	private String expires_In;
	/** "SINA" 或 "QQ" */
	private String userType;
	private String error;

	/**
	 * Leaves sucess false and every string null. Callers set only the fields they need, for
	 * example the error after a failed authorization.
	 */
	public ThirdLoginResult() {
	}

	public ThirdLoginResult(boolean sucess, String uid, String accessToken,
			String expires_In, String userType) {
		this.sucess = sucess;
		this.uid = uid;
		this.accessToken = accessToken;
		this.expires_In = expires_In;
		this.userType = userType;
	}

	public boolean isSucess() {
		return sucess;
	}

	public void setSucess(boolean sucess) {
		this.sucess = sucess;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpires_In() {
		return expires_In;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

}
