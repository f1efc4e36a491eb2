// Stand-in for the Tencent QQ SDK class com.tencent.tauth.UiError.
package com.tencent.tauth;

/**
 * 登录界面返回的错误:错误码、错误文字和详情。
 */
public class UiError {

	public int errorCode;
	public String errorMessage;
	public String errorDetail;

	public UiError(int errorCode, String errorMessage, String errorDetail) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}
}
