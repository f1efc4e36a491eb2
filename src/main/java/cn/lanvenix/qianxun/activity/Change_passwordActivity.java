/*
 * Lets the signed-in user change their password. Tapping confirm reads the old, new and repeated
 * password fields and posts them, with the id and token of BaseActivity.user, to the
 * modify-password endpoint on a worker thread. The reply comes back to the main thread through the
 * Handler built in onCreate. That handler reads the "result" field, shows a success or failure
 * toast and closes the page. If the network is down at tap time, a "load failed" panel replaces
 * the form, and tapping the panel retries the same request.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.Changepassword;
import cn.lanvenix.qianxun.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码页面
 *
 */
public class Change_passwordActivity extends Activity implements OnClickListener{
	private static final int SETCODE = 120;
	private EditText change_oldpassword,change_newpassword,change_surenewpassword;
	private Changepassword changepassword;
	private TextView changepassword_send,changepassword_title;
	private TextView changepassword_back;
	private Button changepassword_surebtn;
	private RelativeLayout prompt_changerelayout;	
	private LinearLayout prompt_linearlayout,chenge_layout;
	private TextView prompt_text;
	/**
	 * Built in onCreate on the main thread, so messages that getData's worker thread sends here
	 * run on the UI thread, where toasts and finish() are allowed.
	 */
	private Handler handler;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		initview();
		
		
		
		//修改密码处理handler
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					try {
						// msg.obj holds the raw response body; optString returns "" when "result"
						// is absent, so a reply such as {} falls to the failure toast instead of
						// throwing.
						JSONObject jsonObject=new JSONObject(msg.obj.toString());
						changepassword=new Changepassword();
						changepassword.setResult(jsonObject.optString("result"));
						if (changepassword.getResult().equals("success")) {
							Toast.makeText(Change_passwordActivity.this, "已成功修改密码", Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(Change_passwordActivity.this, "密码修改失败！", Toast.LENGTH_LONG).show();
						}
						// Runs after either toast, so the page closes whatever the result; only a
						// body that is not valid JSON skips it and leaves the page open.
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() is called on key down, and the event is still passed to super.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initview() {
		prompt_text=(TextView) findViewById(R.id.prompt_text);
		prompt_linearlayout=(LinearLayout) findViewById(R.id.prompt_linearlayout);
		prompt_changerelayout=(RelativeLayout) findViewById(R.id.prompt_changerelayout);
		chenge_layout=(LinearLayout) findViewById(R.id.chenge_layout);
		
		changepassword_back=(TextView) findViewById(R.id.tv_cancle);
		changepassword_back.setOnClickListener(this);
		changepassword_send=(TextView) findViewById(R.id.tv_next);
		// The title bar's "next" action is hidden because this page submits through its own
		// confirm button.
		changepassword_send.setVisibility(View.GONE);
		changepassword_title=(TextView) findViewById(R.id.tv_title);
		changepassword_title.setText("修改密码");
		changepassword_surebtn=(Button)findViewById(R.id.changepassword_surebtn);
		changepassword_surebtn.setOnClickListener(this);
		change_oldpassword=(EditText) findViewById(R.id.change_oldpassword);
		change_newpassword=(EditText) findViewById(R.id.change_newpassword);
		change_surenewpassword=(EditText) findViewById(R.id.change_surenewpassword);
	}
	
	

	/**
	 * A click on the back or confirm view routed here replaces that view's listener with the
	 * dedicated ones below and hands the same click on to it, so the first tap already closes the
	 * page or sends the request. The request itself is sent by the inner confirm listener.
	 */
	@Override
	public void onClick(View v) {
		
		changepassword_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//提交修改密码界面的按钮点击监听
		changepassword_surebtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Offline at tap time: the form container is hidden and the prompt panel is shown
				// in its place instead of sending anything.
				if (!HttpUtil.isNetworkAvailable(getApplicationContext())) {
					prompt_changerelayout.setVisibility(View.GONE);
					prompt_text.setText("加载失败");
					prompt_linearlayout.setVisibility(View.VISIBLE);
					// Each tap on the panel checks the network again, so the user can retry after
					// reconnecting without leaving the page.
					prompt_linearlayout.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (!HttpUtil.isNetworkAvailable(getApplicationContext())) {
								Toast.makeText(getApplicationContext(), "当前网络不可用", 10).show();
							}else {
								// The map is rebuilt from the fields at retry time, so it carries
								// whatever they hold when the panel is tapped.
								Map<String,String> changepasswordMap = new HashMap<String, String>();
								changepasswordMap.put("userId", BaseActivity.user.getId());
								changepasswordMap.put("userToken", BaseActivity.user.getUserToken());
								changepasswordMap.put("oldPassword", change_oldpassword.getText().toString());
								changepasswordMap.put("newPassword", change_newpassword.getText().toString());
								changepasswordMap.put("reNewPassword", change_surenewpassword.getText().toString());
								getData("/user/modifyUserPassword.json", changepasswordMap, 1);
								// After the retry request is sent, the form comes back and the
								// panel is hidden again.
								prompt_changerelayout.setVisibility(View.VISIBLE);
								prompt_linearlayout.setVisibility(View.GONE);
							}
						}
					});
				}else {
					Map<String,String> changepasswordMap = new HashMap<String, String>();
					changepasswordMap.put("userId", BaseActivity.user.getId());
					changepasswordMap.put("userToken", BaseActivity.user.getUserToken());
					changepasswordMap.put("oldPassword", change_oldpassword.getText().toString());
					changepasswordMap.put("newPassword", change_newpassword.getText().toString());
					changepasswordMap.put("reNewPassword", change_surenewpassword.getText().toString());
					getData("/user/modifyUserPassword.json", changepasswordMap, 1);
				}
			}
		});
		v.performClick();
	}
	/**
	 * 从服务器获取数据的方法
	 * @param url 接口地址
	 * @param map 向服务器发送的参数
	 * @param num 标志，也是更新UI的回应代码
	 */
    private void getData(final String url,final Map<String, String> map,final int num){
		// 访问服务器，获取json数据
		new Thread() {
			@Override
			public void run() {
				String json_data;
				try {
					// The full URL is the app_host string resource followed by the relative path,
					// for example the host plus "/user/modifyUserPassword.json".
					json_data = HttpUtil.postRequest(getResources()
							.getString(R.string.app_host)
							+ url, map);
					Message msg = new Message();
					// what is set to num so the handler's switch can route the reply; every call
					// in this class passes 1, the only case the handler handles.
					msg.what = num;
					msg.obj = json_data;
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					e.printStackTrace();
					// 连不上：当作没有 result 的回复，handler 提示"密码修改失败！"
					handler.obtainMessage(num, "{}").sendToTarget();
				}
				super.run();
			}
		}.start();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The ids Menu.FIRST and Menu.FIRST + 1 are the values matched in onOptionsItemSelected.
		menu.add(Menu.NONE, Menu.FIRST + 0, 1, "反馈").setIcon(R.drawable.menu_feedback);
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, "关于").setIcon(R.drawable.menu_about);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case Menu.FIRST + 0:
			startActivity(new Intent(this, FeedBackActivity.class));
			break;
		case Menu.FIRST + 1:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
