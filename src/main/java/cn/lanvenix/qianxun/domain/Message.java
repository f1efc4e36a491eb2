/*
 * Holds one message. The constructor fixes the ids, the time, the content and the read state. Only
 * messageType and isSucess can change afterwards, for example when a send's status moves from "2"
 * to "1" or "0".
 */
package cn.lanvenix.qianxun.domain;

/**
 * 一条私信或系统消息。state "0" 未读；messageType "0" 文字、"1" 语音；isSucess "1" 成功、"0" 失败、"2" 发送中。
 */
public class Message {
	private String id;
	private String fromUser;
	private String toUser;
	private String time;
	private String content;
	private String state;
	private String messageType;
	private String isSucess;
	private String fromNickName;

	/**
	 * fromNickName is not a parameter and has no setter in this class, so it stays null for
	 * objects built here.
	 */
	public Message(String id, String fromUser, String toUser, String time,
			String content, String state, String messageType, String isSucess) {
		this.id = id;
		this.fromUser = fromUser;
		this.toUser = toUser;
		this.time = time;
		this.content = content;
		this.state = state;
		this.messageType = messageType;
		this.isSucess = isSucess;
	}

	public String getId() {
		return id;
	}

	public String getFromUser() {
		return fromUser;
	}

	public String getToUser() {
		return toUser;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getState() {
		return state;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getIsSucess() {
		return isSucess;
	}

	public void setIsSucess(String isSucess) {
		this.isSucess = isSucess;
	}

	public String getFromNickName() {
		return fromNickName;
	}

}
