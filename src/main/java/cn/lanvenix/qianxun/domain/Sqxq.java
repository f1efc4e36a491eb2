/*
 * Carries the publisher of a requirement, as id, name and picture. It is Serializable so it can
 * travel in an Intent to the message screen.
 */
package cn.lanvenix.qianxun.domain;

import java.io.Serializable;

/**
 * 需求详情（SqxqActivity）的发布者，传给 MessageDetailActivity 以联系发布者。
 */
public class Sqxq implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userId;
	private String userName;
	private String userPicture;

	public Sqxq(String userId, String userName, String userPicture) {
		this.userId = userId;
		this.userName = userName;
		this.userPicture = userPicture;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserPicture() {
		return userPicture;
	}

}
