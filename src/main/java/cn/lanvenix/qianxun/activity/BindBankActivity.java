/*
 * Runs the screen where a user binds or unbinds the bank account used for withdrawals. On creation
 * it loads the shared AccountModel. If that model already holds a bank, card number and holder
 * name, the form is shown read-only and the button becomes an unbind button; otherwise the form
 * stays editable for a new binding. The button's text decides which request a click sends. Each
 * request is posted on a worker thread, and the outcome comes back through handler messages that
 * update the cached model, the form and the activity result on the main thread.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.adapter.MySpinnerAdapter;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.payment.AccountModel;
import cn.lanvenix.qianxun.payment.ShareprederencrInfo;
import cn.lanvenix.qianxun.util.PostData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定银行卡
 */
public class BindBankActivity extends Activity implements View.OnClickListener{
	/**
	 * BIND_SUCCESS, CANCEL_BIND_SUCCESS, BIND_FAILURE and CANCEL_BIND_FAILURE are handler message
	 * codes, while CANCEL_BIND_RETURN and TIXINA_BIND_SUCCESS are passed to setResult as result
	 * codes.
	 */
	private static final int BIND_SUCCESS = 0x100;//绑定成功
	private static final int CANCEL_BIND_SUCCESS = 0x101;//解除绑定成功
	private static final int CANCEL_BIND_RETURN = 0x102;//解除绑定返回
	private static final int TIXINA_BIND_SUCCESS = 0x103;//提现绑定返回
	
	private static final int BIND_FAILURE = 0x104;//绑定失败
	private static final int CANCEL_BIND_FAILURE = 0x105;//解除绑定失败
	private LinearLayout re_passRow;
	private LinearLayout passRow;
	private Map<Integer, String> bank_namMap;
	private AccountModel accountModel;//账户信息 
	private EditText password;
	private TextView tv_title;
	private EditText kaihuming;
	private EditText kahao;
	private Spinner kaihuhang;
	private Button submit_btn;
	private String bank_name;
	private String kahaoString;
	private String passwordString;
	private TextView back;
	private TextView send;
	private List<NameValuePair> list;
	private String kaihu_name;
	private Spinner bank_choice;
	private String bankType;
	private View bottom_line;
	private ArrayAdapter<String> adapter;
    private ProgressDialog progressDialog;
    private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every branch runs on the main thread, so it can touch views after a worker thread
			// posts its outcome.
			switch (msg.what) {
			case BIND_SUCCESS:
				closeProgressDialog();
				add_Cache(accountModel);
				Intent intent = getIntent();
				// The caller's "TAG" extra picks the result code: 0 (also the default when absent)
				// gives RESULT_OK, 768 gives TIXINA_BIND_SUCCESS, and any other value sets no
				// result before finishing.
				int Tag = intent.getIntExtra("TAG", 0);
				intent.putExtra("bankType", bank_name);
				if (Tag==0) {
					setResult(RESULT_OK, intent);
				}else if (Tag==768) {
					setResult(TIXINA_BIND_SUCCESS, intent);
				}
				finish();
				break;
			case CANCEL_BIND_FAILURE:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "解除设置失败", Toast.LENGTH_SHORT).show();
				break;
			case CANCEL_BIND_SUCCESS:
				closeProgressDialog();
				// Clearing the cache and unlocking the form puts the screen in the unbound state;
				// setting the button text back to "确认设置" makes the next click send a bind request.
				delete_Cache(accountModel);
				kaihuming.setText("");
				kahao.setText("");
				kaihuhang.setSelection(0);
				
				kaihuming.setEnabled(true);
				kahao.setEnabled(true);
				kaihuhang.setEnabled(true);
				bottom_line.setVisibility(View.VISIBLE);
				passRow.setVisibility(View.VISIBLE);
				submit_btn.setText("确认设置");
				// The activity stays open after unbinding, but the caller will receive
				// CANCEL_BIND_RETURN when it closes.
				setResult(CANCEL_BIND_RETURN);
				break;
			case BIND_FAILURE:
				closeProgressDialog();
				Toast.makeText(getApplicationContext(), "用户名或密码错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: the layout must be set before views are looked up, and findViewById also
		// runs initValue, which loads accountModel before the cache check below.
		loadViewLayout();
		findViewById();
		setListener();
		if (judge_Account_Cache()) {
			kaihuming.setText(accountModel.getKaihu_name());
			kahao.setText(accountModel.getCardNumber());
			bank_namMap = accountModel.getBank_name();
			// The selection is set for each key, so the last key wins; add_Cache and delete_Cache
			// both leave exactly one entry.
			Iterator<Entry<Integer, String>> it_bank_name = bank_namMap.entrySet().iterator();
			while (it_bank_name.hasNext()) {
				Map.Entry<Integer, String> entry = it_bank_name.next();
				kaihuhang.setSelection(entry.getKey());
			}
			kaihuming.setEnabled(false);
			kahao.setEnabled(false);
			kaihuhang.setEnabled(false);
			passRow.setVisibility(View.GONE);
			bottom_line.setVisibility(View.GONE);
			submit_btn.setText("解除设置");
		}else {
			return;
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and is still passed on to the default handling.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private boolean judge_Account_Cache() {
		// Key 0 marks the unbound state, because delete_Cache stores position 0 (the first spinner
		// item). The account counts as bound only with a non-zero bank position and non-empty card
		// number and holder name.
		if (accountModel!=null
				&&!accountModel.getBank_name().containsKey(0)
				&&!accountModel.getCardNumber().equals("")
				&&!accountModel.getKaihu_name().equals("")) {
			return true;
		}else {
			return false;
		}
		
	}
	private void add_Cache(AccountModel accountModel) {
		// Saves the values that changeBtnStatues captured before the request, not the live field
		// text, so later edits do not leak into the cache.
		bank_namMap.clear();
		bank_namMap.put(kaihuhang.getSelectedItemPosition(), (String) kaihuhang.getSelectedItem());
		accountModel.setBank_name(bank_namMap);
		accountModel.setCardNumber(kahaoString);
		accountModel.setKaihu_name(kaihu_name);
		
	}
	private void delete_Cache(AccountModel accountModel) {
		if (accountModel!=null) {
			bank_namMap.clear();
			bank_namMap.put(0, (String) kaihuhang.getItemAtPosition(0));
			accountModel.setBank_name(bank_namMap);
			accountModel.setCardNumber("");
			accountModel.setKaihu_name("");
		}
	}
	protected void findViewById() {
		bank_choice = (Spinner) findViewById(R.id.bank_choice);
		back = (TextView) findViewById(R.id.tv_cancle);
		send = (TextView) findViewById(R.id.tv_next);
		tv_title = (TextView) findViewById(R.id.tv_title);
		kahao = (EditText)findViewById(R.id.kahao_edit);
		// kaihuhang and bank_choice point at the same spinner, so the adapter set in initValue
		// serves both.
		kaihuhang = (Spinner)findViewById(R.id.bank_choice);
		kaihuming = (EditText)findViewById(R.id.kaihuming_edit);
		password = (EditText)findViewById(R.id.pass_edit);
		submit_btn = (Button)findViewById(R.id.submit_btn);
		passRow = (LinearLayout)findViewById(R.id.pass_tablerow);
		bottom_line = findViewById(R.id.bottom_line);
		initValue();
	}
	private void initValue() {
		back.setVisibility(View.VISIBLE);
		send.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("提现银行");
		list = new ArrayList<NameValuePair>();
		accountModel = BMapApiDemoApp.getAccountModel();
		bank_namMap = new HashMap<Integer, String>();
		
		// The spinner entries come from the bank_catagory string array, and position 0 is the
		// placeholder that changeBtnStatues rejects.
		adapter = new MySpinnerAdapter(getApplicationContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.bank_catagory));
		adapter.setDropDownViewResource(R.layout.myspinner);
		bank_choice.setAdapter(adapter);
		bank_choice.setSelection(0);
		bank_choice.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				((TextView)view.findViewById(R.id.text)).setTextSize(15);
				
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	protected void loadViewLayout() {
		setContentView(R.layout.bindbank);
		
	}
	protected void onClickEvent(View view) {
		switch (view.getId()) {
		case R.id.submit_btn:
			// Button text is the mode flag: "确认设置" means unbound, so the click binds; any other
			// text unbinds.
			if (submit_btn.getText().equals("确认设置")) {
				bindBankRequest();
			}else {
				cancelBindBankReauest();
			}
			
			break;
		case R.id.tv_cancle:
			finish();
			break;
		default:
			break;
		}
		
	}
	protected void setListener() {
		back.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		
	}
	private boolean changeBtnStatues(){
		boolean result = false;
        // Copies the form into fields that the worker thread and add_Cache read later, so later
        // edits cannot affect an ongoing request.
        bank_name = kaihuhang.getSelectedItem().toString();
        kaihu_name = kaihuming.getText().toString();
        kahaoString = kahao.getText().toString();
        passwordString = password.getText().toString();
        if (bank_name.equals("请选择")) {
        	result = false;
        	Toast.makeText(getApplicationContext(), "请先选择开户行", Toast.LENGTH_SHORT).show();
		}else {
			// Maps the bank name to the server's bankType code, e.g. "中国建设银行" gives "4". A name
			// not listed here keeps the previous bankType.
			if (bank_name.equals("中国工商银行")) {
				bankType = "1";
			}
			else if (bank_name.equals("中国农业银行")) {
				bankType = "2";
			}
			else if (bank_name.equals("中国浦发银行")) {
				bankType = "3";
			}
			else if (bank_name.equals("中国建设银行")) {
				bankType = "4";
			}
			else if (bank_name.equals("中国招商银行")) {
				bankType = "5";
			}
			// Every field, the password included, must be non-empty; otherwise a toast is shown
			// and false is returned.
			if (bank_name.equals("")||kaihu_name.equals("")||kahaoString.equals("")||passwordString.equals("")) {
				result = false;
				Toast.makeText(getApplicationContext(), "请填写完整", Toast.LENGTH_SHORT).show();
			}else {
				result = true;
			}
		}
        
		return result;
	}
	/**
	 * 绑定银行
	 * 
	 */
	private void bindBankRequest() {
		if (changeBtnStatues()) {
			User user = new ShareprederencrInfo(getApplicationContext()).getUserFromShare();
			// Parameters are appended to the shared list, which the worker clears after posting so
			// a later request starts empty.
			list.add(new BasicNameValuePair("userId", user.getId()));
			list.add(new BasicNameValuePair("userToken", user.getUserToken()));
			list.add(new BasicNameValuePair("bankType", bankType));
			list.add(new BasicNameValuePair("cardNumber", kahaoString));
			list.add(new BasicNameValuePair("accountName", kaihu_name));
			list.add(new BasicNameValuePair("accountPassword", passwordString));
			showProgressDialog();
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					Looper.prepare();
					String url = getResources().getString(R.string.app_host)+"/setup/bindBankAccount.json";
					PostData postData = new PostData(url,list);
					String result = postData.getData();
					list.clear();
					// An empty response counts as a failure. Otherwise only a JSON "result" of
					// "success" counts as a success; any other value, or a missing one, counts as
					// a failure.
					if (!result.equals("")) {
						JSONObject josn_result;
						try {
							josn_result = new JSONObject(result);
							
							String errorMsg = josn_result.optString("result");
							if (!errorMsg.equals("success")) {
								handler.sendEmptyMessage(BIND_FAILURE);
							}else {
								handler.sendEmptyMessage(BIND_SUCCESS);
							}
						} catch (JSONException e) {
							closeProgressDialog();
							e.printStackTrace();
							
						}
					} else {
						handler.sendEmptyMessage(BIND_FAILURE);
					}
					// The looper is quit before loop() is called, so loop() returns at once and
					// the thread ends.
					Looper.myLooper().quit();
					Looper.loop();
				}
			});
			thread.start();
		}
		
		
	}
	/**
	 * 取消绑定银行
	 */
	private void cancelBindBankReauest(){
		User user = new ShareprederencrInfo(getApplicationContext()).getUserFromShare();
		// A new list is built here, unlike in bindBankRequest, so only the user id and token are
		// sent to the unbind endpoint.
		list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("userId", user.getId()));
		list.add(new BasicNameValuePair("userToken", user.getUserToken()));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Looper.prepare();
				String url = getResources().getString(R.string.app_host)+"/setup/unbindBankAccount.json";
				PostData postData = new PostData(url,list);
				String result = postData.getData();
				list.clear();
				// Same outcome rules as for binding: an empty body or any "result" value other
				// than "success" sends CANCEL_BIND_FAILURE.
				if (!result.equals("")) {
					JSONObject josn_result;
					try {
						josn_result = new JSONObject(result);
						String errorMsg = josn_result.optString("result");
						if (!errorMsg.equals("success")) {
							handler.sendEmptyMessage(CANCEL_BIND_FAILURE);
						}else {
							handler.sendEmptyMessage(CANCEL_BIND_SUCCESS);
						}
					} catch (JSONException e) {
						closeProgressDialog();
						e.printStackTrace();
						
					}
				} else {
					handler.sendEmptyMessage(CANCEL_BIND_FAILURE);
				}
				Looper.myLooper().quit();
				Looper.loop();
			}
		}).start();
	
	}
	@Override
	public void onClick(View v) {
		onClickEvent(v);
		
	}
	protected void showProgressDialog() {
        // No dialog is shown once the activity is finishing. A single dialog instance is created
        // on first use and reused afterward.
        if (!this.isFinishing()){
            if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
            progressDialog.setTitle(getString(R.string.loadTitle));
            progressDialog.setMessage(getString(R.string.LoadContent));
            progressDialog.show();
        }
    }

    protected void closeProgressDialog() {
        // Safe to call before any dialog exists, as the cancel path may do, because a null dialog
        // is skipped.
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }
	
}
