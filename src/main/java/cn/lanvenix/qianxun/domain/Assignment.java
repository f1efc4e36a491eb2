/*
 * Holds one requirement shown on the search screen. Price is a double and remainTime a long count
 * of milliseconds. There are getters only, with no constructor arguments or setters, so the fields
 * are filled from outside this class.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 旧搜索界面（Search_taskActivity）的一条需求：价格为数，剩余时间为毫秒。
 */
public class Assignment {
	private String id;
	private String title;
	private double price;
	private String createTime;
	private String userName;
	private long remainTime;
	private String userPicture;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public double getPrice() {
		return price;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getUserName() {
		return userName;
	}

	public long getRemainTime() {
		return remainTime;
	}

	public String getUserPicture() {
		return userPicture;
	}

}
