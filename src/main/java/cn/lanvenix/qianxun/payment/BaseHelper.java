/*
 * Runs the chmod command on a path and waits for it to finish; any exception is printed and
 * swallowed.
 */
package cn.lanvenix.qianxun.payment;

/**
 * 支付/安装用的小工具
 */
public class BaseHelper {

	/**
	 * 改文件权限 (如下载的安装包改为 777 好让安装程序读到), 失败时不管
	 */
	public static void chmod(String permission, String path) {
		try {
			Runtime.getRuntime().exec(new String[] { "chmod", permission, path }).waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
