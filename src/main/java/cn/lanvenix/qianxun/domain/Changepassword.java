/*
 * Holds the single "result" string that the server returns after a password change.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 修改密码（modifyUserPassword）的返回结果 {"result":...}
 */
public class Changepassword {
	private String result;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

}
