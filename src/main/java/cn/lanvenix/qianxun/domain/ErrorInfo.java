/*
 * Wraps the server's "error" text. toString returns that text so the object can be passed straight
 * to a message display.
 */
package cn.lanvenix.qianxun.domain;

/**
 * 服务器返回的错误 {"error":"..."}，没有错误时 error 为空。
 */
public class ErrorInfo {
	private String error;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	/** 错误文字，用于提示 */
	@Override
	public String toString() {
		return error;
	}

}
