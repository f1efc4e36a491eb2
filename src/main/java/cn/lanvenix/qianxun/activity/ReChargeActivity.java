/*
 * Tops up the balance through Alipay in two blocking steps on one worker thread. recharge() posts
 * userId, userToken and the typed total_fee to app_host + RECHARGE_URL. If that reply carries no
 * "error", it builds an order string from the reply and calls AliPay.pay. Both a trade failure and
 * the pay result arrive at handler, which closes the progress dialog opened by recharge() before
 * acting on them.
 */
package cn.lanvenix.qianxun.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.payment.AlixId;
import cn.lanvenix.qianxun.payment.Constant;
import cn.lanvenix.qianxun.payment.PartnerConfig;
import cn.lanvenix.qianxun.util.PostData;

import com.alipay.android.app.sdk.AliPay;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值：向服务器要一笔交易（Constant.RECHARGE_URL），用支付宝付款；余额由服务器收到支付宝的通知后增加
 */
public class ReChargeActivity extends BaseActivity {
	private static final int TRADE_FAILURE = 0x10;// 没有拿到交易
	private EditText money_edit_input;
	private Button recharge_btn;

	// 支付宝和交易请求的结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closed for every message, whatever its what, so each recharge attempt ends with the
			// dialog gone.
			closeMyDialog();
			switch (msg.what) {
			case AlixId.RQF_PAY:
				// resultStatus 9000 为付款成功
				if (((String) msg.obj).contains("resultStatus={9000}")) {
					Toast.makeText(getApplicationContext(), "充值成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getApplicationContext(), "充值未完成", Toast.LENGTH_SHORT).show();
				}
				break;
			case TRADE_FAILURE:
				// Shows either the server's "error" text or the net_error string chosen in
				// recharge().
				Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.recharge);
	}

	@Override
	protected boolean hasTopNai() {
		return true;
	}

	@Override
	protected void initTopShow() {
		tv_title.setText("充值");
		tv_sure.setVisibility(View.GONE);
	}

	@Override
	protected void findViewById() {
		money_edit_input = (EditText) findViewById(R.id.money_edit_input);
		recharge_btn = (Button) findViewById(R.id.recharge_btn);
	}

	@Override
	protected void setListener() {
		recharge_btn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			finish();
			break;
		case R.id.recharge_btn:
			recharge(money_edit_input.getText().toString().trim());
			break;
		}
	}

	/**
	 * 先要交易号, 再在同一个工作线程里调支付宝(阻塞), 结果交给 handler
	 */
	private void recharge(String money) {
		final List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", user.getId()));
		list.add(new BasicNameValuePair("userToken", user.getUserToken()));
		list.add(new BasicNameValuePair("total_fee", money));
		// Shown here on the main thread before the worker starts; handler is the only place that
		// closes it.
		showMyDialog();
		new Thread() {
			@Override
			public void run() {
				String result = new PostData(getString(R.string.app_host) + Constant.RECHARGE_URL, list).getData();
				try {
					JSONObject trade = new JSONObject(result);
					if (trade.has("error")) {
						handler.obtainMessage(TRADE_FAILURE, trade.getString("error")).sendToTarget();
					} else {
						// pay() blocks this worker until Alipay returns its result string, which
						// is then forwarded as RQF_PAY.
						String payResult = new AliPay(ReChargeActivity.this, handler).pay(getOrderInfo(trade));
						handler.obtainMessage(AlixId.RQF_PAY, payResult).sendToTarget();
					}
				} catch (JSONException e) {
					handler.obtainMessage(TRADE_FAILURE, getString(R.string.net_error)).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * 支付宝的订单串
	 */
	private String getOrderInfo(JSONObject trade) {
		// Builds quoted key="value" pairs joined by &. out_trade_no, total_fee and notify_url come
		// from the server's trade reply, not from the typed amount, and optString turns a missing
		// key into "".
		return "partner=\"" + PartnerConfig.PARTNER + "\"&seller=\"" + PartnerConfig.SELLER + "\"&out_trade_no=\""
				+ trade.optString("out_trade_no") + "\"&subject=\"" + Constant.SUBJECT_STRING + "\"&body=\""
				+ Constant.BODY_STRING + "\"&total_fee=\"" + trade.optString("total_fee") + "\"&notify_url=\""
				+ trade.optString("notify_url") + "\"";
	}
}
