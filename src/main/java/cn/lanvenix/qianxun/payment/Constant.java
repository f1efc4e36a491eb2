/*
 * Collects fixed strings for the payment and account screens: request paths for top-up, version
 * check, withdrawal, bank card binding and unbinding and the two map queries, plus a server
 * address, top-up order text, a download folder name, two social page addresses and a feedback
 * mailbox.
 */
package cn.lanvenix.qianxun.payment;

public class Constant {
	//充值的地址
	public static final String RECHARGE_URL = "/alipay/getAlipayTrade.json";
	//版本更新
	public static final String VERSION_URL = "/hz/appVersion.json";
	//提现的地址：
	public static final String PAYPAL_URL = "/account/withdraw.json";
	//绑定银行卡地址：
	public static final String BIND_BANK = "/setup/bindBankAccount.json";
	//取消绑定银行卡地址：
	public static final String CANCEL_BAND_BANK = "/setup/unbindBankAccount.json";
	//大地图的接口：
	public static final String BIG_MAP_MAIN_URL = "/userRequirement/getRequirementsInRegion.json";
	//小地图的接口：
	public static final String LITTLE_MAP_MAIN_URL = "/userRequirement/queryRequirement.json";
	
	/**
	 * 服务器地址
	 */
	public static final String SERVER_TOOT = "http://203.0.113.10";
	/**
	 * Chinese description text for an account top-up, used as the order body, with the shorter
	 * subject on the next line.
	 */
	public static final String BODY_STRING = "给简客账户充值";
	public static final String SUBJECT_STRING = "账户充值";
	
	/** APK下载目录 **/
	public static final String APK_FILE_DIR = "zthz_apk_download";
	public static final String server_url = "https://msp.alipay.com/x.htm";
	
	/** 新浪微博的地址**/
	public static final String SINA_WEIBO_URL = "http://sina-weibo.example/demoshop";
	
	/** 腾讯微博的地址**/
	public static final String TENCENT_WEIBO_URL = "http://tencent-weibo.example/demoshop";
	
	/** 意见反馈邮箱 **/
	public static final String EMAIL_URL = "feedback@mail.example";
}
