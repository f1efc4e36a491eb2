/*
 * Holds the Alipay partner ID, seller account and payment plugin APK file name.
 */
package cn.lanvenix.qianxun.payment;

public class PartnerConfig
{

	// 合作者身份ID
	public static final String PARTNER = "YOUR_PARTNER_ID";
	
	// 收款支付宝账户
	public static final String SELLER = "YOUR_SELLER_ID";

    public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin_20120428msp.apk";

}
