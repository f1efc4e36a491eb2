package cn.lanvenix.qianxun.payment;

/**
 * 支付请求的标识。
 *
 */
public final class AlixId
{
	//此处是标识，请不要改动
	public static final int BASE_ID = 0;
	
	//此处是标识，请不要改动
	public static final int RQF_PAY = BASE_ID + 1;
	
	//此处是标识，请不要改动
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
}
