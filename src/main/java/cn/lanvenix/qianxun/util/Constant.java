package cn.lanvenix.qianxun.util;

/**
 * 全局常量和状态 (与 payment.Constant 不同)
 */
public class Constant {
	// 服务器返回成功的标志, 不分大小写比较
	public static final String SUCCESS = "SUCCESS";
	// 本次运行是否已经向服务器提交过推送的 deviceToken
	public static boolean hasCommitDeviceToken = false;
}
