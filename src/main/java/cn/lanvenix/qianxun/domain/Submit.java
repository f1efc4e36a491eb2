/*
 * Holds one comment on a requirement, filled field by field through setters. id can be set but has
 * no getter in this class.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 需求下的一条留言，由 SubmitActivity 从 getComments 的返回填写。
 */
public class Submit {
	private String id;
	private String comment;
	private String commentTime;
	private String userId;
	private String userName;
	private String userPicture;

	public void setId(String id) {
		this.id = id;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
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

}
