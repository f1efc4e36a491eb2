/*
 * Summarises one conversation. The constructor sets the last message's id, type, send status,
 * other user's id, time and content. The unread count, nickname and picture are filled in later by
 * setters.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 与一个用户的会话：最后一条消息、未读数、对方昵称和头像。
 */
public class Session {
	private String id;
	private String messageType;
	private String isSucess;
	private String userId;
	private String lastTime;
	private String content;
	private int unReadCount;
	private String nickName;
	private String pic;

	/**
	 * unReadCount starts at 0, and nickName and pic stay null until their setters run. id has no
	 * getter in this class.
	 */
	public Session(String id, String messageType, String isSucess,
			String userId, String lastTime, String content) {
		this.id = id;
		this.messageType = messageType;
		this.isSucess = isSucess;
		this.userId = userId;
		this.lastTime = lastTime;
		this.content = content;
	}

	public String getMessageType() {
		return messageType;
	}

	public String getIsSucess() {
		return isSucess;
	}

	public String getUserId() {
		return userId;
	}

	public String getLastTime() {
		return lastTime;
	}

	public String getContent() {
		return content;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

}
