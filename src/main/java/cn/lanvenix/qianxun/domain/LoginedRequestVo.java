/*
 * Seeds each request's data map with every entry of the logged-in user's session.
 * BaseActivity.user must already be set when the constructor runs.
 */
package cn.lanvenix.qianxun.domain;

import cn.lanvenix.qianxun.activity.BaseActivity;

import java.util.HashMap;

public class LoginedRequestVo extends RequestVo {
	public LoginedRequestVo() {
		requestDataMap = new HashMap<String, String>();
		requestDataMap.putAll(BaseActivity.user.getSession());
	}
}
