/*
 * Validates input against anchored regular expressions; null gives false rather than an exception.
 */
package cn.lanvenix.qianxun.util;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class StringValidator {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// 密码为数字或下划线,至少为六位
	private static final Pattern PASSWORD = Pattern.compile("^[0-9_]{6,}$");

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	public static boolean validatorPassword(String password) {
		return password != null && PASSWORD.matcher(password).matches();
	}
}
