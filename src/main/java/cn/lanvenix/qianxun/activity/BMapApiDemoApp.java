/*
 * Holds one process-wide AccountModel for bank-card data, created in a static block and read
 * through getAccountModel.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Application;

import cn.lanvenix.qianxun.payment.AccountModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用的 Application。保存提现用的银行卡信息（只在内存里），设置页和绑定银行卡页共用。
 */
public class BMapApiDemoApp extends Application {

	/** 未绑定：bank_name 只有 key 0（下拉框第一项"请选择"），卡号、开户名为空 */
	private static AccountModel accountModel;

	static {
		Map<Integer, String> bank_name = new HashMap<Integer, String>();
		bank_name.put(0, "请选择");
		accountModel = new AccountModel(bank_name, "", "", "");
	}

	/**
	 * Every caller gets the same instance.
	 */
	public static AccountModel getAccountModel() {
		return accountModel;
	}
}
