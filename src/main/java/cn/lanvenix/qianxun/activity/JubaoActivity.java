/*
 * Lets the user file a report against the requirement whose id arrives in the launching intent
 * under "requirementId". Tapping the send view checks the network and requires non-empty text. It
 * then posts the user id, token, requirement id, report text and type "5" from a background thread
 * and closes the screen. The worker thread passes its outcome back through the shared handler by
 * message code: 1 carries the raw JSON reply, 2 means the request threw. The options menu opens
 * the feedback and about screens.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.Application_task;
import cn.lanvenix.qianxun.myview.MyDialogG;
import cn.lanvenix.qianxun.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JubaoActivity extends Activity {
	private static final int SETCODE = 120;
	private TextView prompt_text,tv_title,jubao_back,jubao_send;
	private Context mContext;
	private LinearLayout prompt_linearlayout, prompt_jubaolayout;
	private Application_task applicationTask;
	private EditText jubao_text;
	private MyDialogG myDialog;
	private String requirementId;
	/**
	 * Built at the end of onCreate; getData's thread posts to it, and click handlers only run
	 * after onCreate returns, so it exists by then.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jubaoactivity);
		mContext = this;
		prompt_text = (TextView) findViewById(R.id.prompt_text);
		prompt_linearlayout = (LinearLayout) findViewById(R.id.prompt_linearlayout);
		prompt_jubaolayout = (LinearLayout) findViewById(R.id.prompt_jubaolayout);
		// The launching intent must carry extras, and the id is sent unchanged as the
		// requirementId form field.
		requirementId=getIntent().getExtras().getString("requirementId");
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("举报");
		jubao_text  = (EditText)findViewById(R.id.jubao_text);
		jubao_back = (TextView)findViewById(R.id.tv_cancle);
		jubao_send = (TextView)findViewById(R.id.tv_next);
		jubao_send.setBackgroundResource(R.drawable.send_n);
		jubao_send.setBackgroundResource(R.drawable.shenqingrenwu);
		jubao_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Offline path: the report form is hidden and the tappable prompt only toasts, so
				// nothing is sent.
				if (!HttpUtil.isNetworkAvailable(mContext)) {
						closeMyDialog();
						prompt_jubaolayout.setVisibility(View.GONE);
						prompt_text.setText("加载失败");
						prompt_linearlayout.setVisibility(View.VISIBLE);
						prompt_linearlayout
								.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										Toast.makeText(getApplicationContext(),
												"当前网络不可用", 5)
												.show();
									}
								});
				}else {
					// The dialog opens before validation, which is why the empty-text branch
					// dismisses it again before returning.
					showMyDialog();
					Map<String, String> jubaoMap = new HashMap<String, String>();
					// Only an exactly empty string is rejected; whitespace-only text passes and is
					// sent.
					if((jubao_text.getText().toString()==null)||(jubao_text.getText().toString().equals(""))){
						Toast.makeText(mContext, "请填写举报内容", Toast.LENGTH_LONG).show();
						closeMyDialog();
						return;
					}
					// Reads the static user held by BaseActivity, which must be set by the time of
					// the tap.
					jubaoMap.put("userId", BaseActivity.user.getId());
					jubaoMap.put("userToken", BaseActivity.user.getUserToken());
					jubaoMap.put("requirementId", requirementId);
					jubaoMap.put("report", jubao_text.getText().toString());
					jubaoMap.put("type", "5");
					// Code 1 routes the reply to the JSON-parsing case of the handler.
					getData("/user/report.json",jubaoMap,1);
					// The screen closes as soon as the request thread starts, and its dialog with
					// it. The reply still arrives later on the handler, which may show the success
					// toast, or the timeout toast when the request failed.
					closeMyDialog();
					finish();
				}
			}
		});
		jubao_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						// msg.obj is the raw response string; a non-JSON reply only prints the
						// parse error.
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						applicationTask = new Application_task();
						applicationTask
								.setResult(jsonObject.optString("result"));
						if (applicationTask.getResult().equals("success")) {
							Toast.makeText(JubaoActivity.this, "举报成功！",
									Toast.LENGTH_LONG).show();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					break;
				case 2:
					Toast.makeText(JubaoActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and is still passed on to the default key handling.
		if(keyCode==KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 加载数据
	 * @param url
	 * @param params
	 * @param what
	 */
	private void getData(String url,final Map<String, String> params,final int what){
		// Runs the request off the main thread; both success and failure reach the UI only through
		// the handler.
		new Thread() {
			public void run() {
				try {
					String jsonData = HttpUtil.postRequest(
							getResources().getString(R.string.app_host)
									+ "/user/report.json", params);
					Message msg = new Message();
					msg.what = what;
					msg.obj = jsonData;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, network or otherwise, is reported as code 2, the timeout
					// toast.
					handler.sendEmptyMessage(2);
				}
				super.run();
			}
		}.start();
	}
	/**
	 * 加载dialog
	 */
	protected void showMyDialog()
	{   
		// One dialog is created per screen and reused across taps.
		if (!isFinishing( ))
		{
		if (myDialog == null)
		{
		myDialog = new MyDialogG(this, R.style.MyDialog);
		}
		}
		myDialog.show();
}
	
	protected void closeMyDialog()
	{  
	// Does nothing when no dialog was ever created.
	if (myDialog != null)
	{
	myDialog.dismiss();
	}
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids Menu.FIRST and Menu.FIRST + 1 are the ones matched in onOptionsItemSelected.
		menu.add(0, Menu.FIRST, 1, "反馈").setIcon(R.drawable.menu_feedback);
		menu.add(0, Menu.FIRST + 1, 2, "关于").setIcon(R.drawable.menu_about);
		return super.onCreateOptionsMenu(menu);

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.FIRST:

			Intent intent = new Intent(JubaoActivity.this,
					FeedBackActivity.class);
			startActivity(intent);
			break;
		case Menu.FIRST + 1:
			Intent intent2 = new Intent(JubaoActivity.this,
					AboutUsActivity.class);
			startActivity(intent2);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
