/*
 * Serializable bean for three per-user totals, all stored as strings, plus a helper that adds a
 * delta to such a string count.
 */
package cn.lanvenix.qianxun.domain;

import java.io.Serializable;

/**
 * 登录返回的 statics：i 发布的需求数，a 参与的需求数，s 收藏数（JSON 键 "i"、"a"、"s"）。
 */
public class UserStatics implements Serializable {
	private static final long serialVersionUID = 1L;
	private String i;
	private String a;
	private String s;

	public String getI() {
		return i;
	}

	public void setI(String i) {
		this.i = i;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	/** 服务器说成功后改一个计数：count 加上 delta，没有的按 0 算 */
	public static String plus(String count, int delta) {
		// Null or empty counts as 0, so plus(null, 1) gives "1" and plus("5", -1) gives "4"; a
		// non-numeric string makes Integer.parseInt throw NumberFormatException.
		return String.valueOf((count == null || count.length() == 0 ? 0 : Integer.parseInt(count)) + delta);
	}

}
