/*
 * Holds only the picture string of one user who joined a task.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 参与某记任务的头像
 *
 */
public class Visitor {
    private String userPicture;

	public String getUserPicture() {
		return userPicture;
	}

	public void setUserPicture(String userPicture) {
		this.userPicture = userPicture;
	}
    
}
