// Stand-in for the Alipay mobile payment SDK class com.alipay.android.app.sdk.AliPay (billing).
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝付款（替身）。这里没有支付宝：pay 总是回"未付"（resultStatus 6001，用户取消）。
 * 只有测试自己调用 setNextPaid() 后，下一笔才算付了：像支付宝的服务器那样，先向订单里的
 * notify_url 发付款成功的通知（商户服务器据此记账），再回 resultStatus 9000。
 */
public class AliPay {

	private static boolean nextPaid;

	/**
	 * The activity and handler are ignored; the real SDK uses the activity to show Alipay's
	 * payment screen to the user.
	 */
	public AliPay(Activity activity, Handler handler) {
	}

	/** 只给测试用：让下一次 pay 付款成功 */
	public static synchronized void setNextPaid() {
		nextPaid = true;
	}

	private static synchronized boolean takePaid() {
		boolean paid = nextPaid;
		nextPaid = false;
		return paid;
	}

	/** 阻塞调用（在工作线程里），orderInfo 为 key="value"&key="value"... */
	public String pay(String orderInfo) {
		if (!takePaid()) {
			return "resultStatus={6001};memo={操作已经取消。};result={}";
		}
		try {
			String body = "out_trade_no=" + URLEncoder.encode(field(orderInfo, "out_trade_no"), "UTF-8")
					+ "&total_fee=" + URLEncoder.encode(field(orderInfo, "total_fee"), "UTF-8") + "&trade_status=TRADE_SUCCESS";
			// Here the client posts the payment notice to notify_url itself; with the real
			// service, Alipay's servers send that notice to the merchant, not the app.
			HttpURLConnection conn = (HttpURLConnection) new URL(field(orderInfo, "notify_url")).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			conn.getResponseCode();
			conn.disconnect();
		} catch (Exception e) {
			return "resultStatus={6002};memo={网络连接出错};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	private static String field(String orderInfo, String key) {
		Matcher m = Pattern.compile(key + "=\"([^\"]*)\"").matcher(orderInfo);
		return m.find() ? m.group(1) : "";
	}
}
