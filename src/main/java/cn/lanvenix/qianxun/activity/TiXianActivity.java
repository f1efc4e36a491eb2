/*
 * Shows a withdrawal screen filled from the starting Intent's balance and bank extras. It checks
 * the typed amount and password, then posts them with the stored user's id and token to the
 * server's withdraw endpoint on a worker thread. Every click goes through onClick to onClickEvent.
 * Tapping an unset bank label opens BindBankActivity for a result, and that reply updates the
 * label and is passed back to this screen's caller. The worker reports back only by sending
 * TIXIAN_SUCCESS or TIXIAN_FAILUER to the main-thread handler, which closes the progress dialog
 * and then either finishes or warns.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.payment.ShareprederencrInfo;
import cn.lanvenix.qianxun.util.PostData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能:提现
 */
public class TiXianActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code passed to startActivityForResult; onActivityResult acts only on replies
	 * carrying it.
	 */
	private static final int TIXIAN_REQUEST_CODE = 769;// 返回请求code
	/**
	 * Result code set for this activity's own caller once a bank account has been bound.
	 */
	private static final int TIXIAN_RETURN_CODE = 770;// 返回code
	/**
	 * What-codes the worker thread sends to handler; handleMessage ignores any other code.
	 */
	private static final int TIXIAN_SUCCESS = 771;// 提现成功
	private static final int TIXIAN_FAILUER = 772;// 提现失败
	/**
	 * Sent as the TAG extra so BindBankActivity can tell it was opened from this screen.
	 */
	private static final int TIXINA_TAG = 768;// 从银行卡管理跳转

	private ProgressDialog progressDialog;
	// 标题
	private TextView tv_title, back, send, banlence_money, bankType;
	private Intent intent;
	// 提现金额
	private EditText tixian_edit, pass_edit;
	// 提交
	private Button tixian_submit_btn;
	// 请求参数列表
	private ArrayList<NameValuePair> list;

	// 提现请求结果
	private Handler handler = new Handler() {
		// Runs on the thread that created the activity, because the Handler is built in a field
		// initializer; both branches close the dialog, and only success ends the screen.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TIXIAN_SUCCESS) {//请求成功
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "提现成功", 1000).show();
				finish();
			} else if (msg.what == TIXIAN_FAILUER) {//提现失败
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "账户密码输入不正确", 1000)
						.show();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before findViewById can resolve views, and the views must exist
		// before setListener attaches listeners to them.
		loadViewLayout();
		findViewById();
		setListener();
		super.onCreate(savedInstanceState);
	}

	protected void findViewById() {
		back = (TextView) findViewById(R.id.tv_cancle);
		send = (TextView) findViewById(R.id.tv_next);
		tv_title = (TextView) findViewById(R.id.tv_title);
		banlence_money = (TextView) findViewById(R.id.banlence_money);
		bankType = (TextView) findViewById(R.id.bank_type);
		tixian_edit = (EditText) findViewById(R.id.tixian_edit);
		pass_edit = (EditText) findViewById(R.id.tixian_pass);
		tixian_submit_btn = (Button) findViewById(R.id.tixian_btn);
		// Called after every lookup because initValue writes to all of these views.
		initValue();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen explicitly and then still passes the event to the default
		// handling.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 初始化控件的值和状态
	 */
	private void initValue() {
		back.setVisibility(View.VISIBLE);
		send.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("提现");
		// The balance and bank type come only from the starting Intent's extras.
		intent = getIntent();
		banlence_money.setText(intent.getStringExtra("banlence_money"));
		banlence_money.setTextColor(getResources().getColor(
				R.color.spaceItemSelectedColor));
		bankType.setText(intent.getStringExtra("bank_type"));
		// The literal 未设置 marks an unbound bank account: only then is the label clickable and
		// routed to binding; otherwise it is shown as a fixed, disabled value.
		if (bankType.getText().toString().equals("未设置")) {
			bankType.setClickable(true);
			bankType.setEnabled(true);
			bankType.setTextColor(getResources().getColor(R.color.right_titleColor));
		} else {
			bankType.setTextColor(getResources().getColor(
					R.color.spaceItemSelectedColor));
			bankType.setClickable(false);
			bankType.setEnabled(false);
		}

	}

	protected void loadViewLayout() {
		setContentView(R.layout.tixian);
	}

	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.tv_cancle:
			finish();
			break;
		// Reachable only while the label is enabled, that is, while no bank is set.
		case R.id.bank_type:
			Intent intent = new Intent(getApplicationContext(),
					BindBankActivity.class);
			intent.putExtra("TAG", TIXINA_TAG);
			startActivityForResult(intent, TIXIAN_REQUEST_CODE);
			break;
		case R.id.tixian_btn:
			submit_Tixian_Request();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 银行卡绑定页返回结果码 259
		if (requestCode == TIXIAN_REQUEST_CODE
				&& resultCode == 259) {
			// The returned bank name replaces the label, so a later submit no longer sees 未设置; the
			// same data is forwarded as this activity's result.
			bankType.setText(data.getStringExtra("bankType"));
			bankType.setTextColor(getResources().getColor(
					R.color.spaceItemSelectedColor));
			bankType.invalidate();
			setResult(TIXIAN_RETURN_CODE, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 设置点击监听
	protected void setListener() {
		back.setOnClickListener(this);
		bankType.setOnClickListener(this);
		tixian_submit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	protected void showProgressDialog() {
		if (!isFinishing()) {
			// The dialog is created on first use and reused for later submits.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
		}
		progressDialog.setTitle(getString(R.string.loadTitle));
		progressDialog.setMessage(getString(R.string.LoadContent));
		progressDialog.show();
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 校验输入并提交提现请求
	 */
	private void submit_Tixian_Request() {
		// The user is read from shared preferences on every submit, so the id and token sent are
		// the ones stored at that moment.
		User user = new ShareprederencrInfo(getApplicationContext()).getUserFromShare();

		String tixian_moneyString = tixian_edit.getText().toString();
		String passString = pass_edit.getText().toString();
		
		// The checks run in order and stop at the first that fails: bank set, both fields filled,
		// amount at least 100, amount within the balance.
		if (bankType.getText().toString().equals("未设置")) {
			Toast.makeText(getApplicationContext(), "请先设置银行账户", 1000).show();
		} else if (tixian_moneyString.equals("")||passString.equals("")) {
			Toast.makeText(getApplicationContext(), "请填写完整", 1000).show();
		} else {
			if (Integer.parseInt(tixian_moneyString) < 100) {
				Toast.makeText(getApplicationContext(), "提现金额不能少于100",
						1000).show();
			} else {
				// The balance text has its first character dropped before parsing, so with a
				// balance text such as X250.5 an amount of 300 is refused while 200 goes on to the
				// request.
				if (Integer.parseInt(tixian_moneyString) > Double
						.parseDouble(banlence_money.getText().toString().substring(1))) {
					Toast.makeText(getApplicationContext(), "提现金额不能大于账户总额", 1000).show();
				}else {
					// list is a field filled before the thread starts, and the worker reads it
					// from there.
					list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("userId", user.getId()));
					list.add(new BasicNameValuePair("userToken", user
							.getUserToken()));
					list.add(new BasicNameValuePair("accountPassword",
							passString));
					list.add(new BasicNameValuePair("money", tixian_moneyString));
					showProgressDialog();
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The Looper is quit before Looper.loop() below, so the loop returns
							// and the thread ends once the request is handled.
							Looper.prepare();
							// The endpoint is the app_host string resource plus
							// /account/withdraw.json, and the request runs on this worker thread,
							// off the UI thread.
							PostData tixian_PostData = new PostData(
									getResources().getString(R.string.app_host)+"/account/withdraw.json", list);
							String resulrString = tixian_PostData.getData();
							// An empty reply (no connection or a server error) is shown as a
							// failure, so the handler closes the dialog for it too.
							if (!resulrString.equals("")) {
								try {
									JSONObject jsonObject = new JSONObject(
											resulrString);
									String result = jsonObject
											.optString("result");
									// Only a result field exactly equal to success counts;
									// optString returns an empty string for a missing field, so
									// that case is sent as a failure.
									if (result.equals("success")) {
										handler.sendEmptyMessage(TIXIAN_SUCCESS);
									} else {
										handler.sendEmptyMessage(TIXIAN_FAILUER);
									}
								} catch (JSONException e) {
									// Unparsable JSON sends no message, so neither toast appears
									// for it.
									closeProgressDialog();
									e.printStackTrace();
								}
							} else {
								handler.sendEmptyMessage(TIXIAN_FAILUER);
							}
							Looper.myLooper().quit();
							Looper.loop();

						}
					}).start();
				}
				
			}
		}
	}
}
