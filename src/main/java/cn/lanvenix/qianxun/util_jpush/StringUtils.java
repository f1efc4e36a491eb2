package cn.lanvenix.qianxun.util_jpush;

/**
 * 字符串小工具 (通知用)
 */
public class StringUtils {

	/**
	 * null, 空串或只有空白时为 true
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
