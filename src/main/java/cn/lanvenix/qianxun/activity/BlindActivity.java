/*
 * Shows and changes whether the signed-in account is linked to QQ and Weibo, and also checks the
 * withdrawal balance, opens the about and feedback screens, and logs out. Binding runs in a chain:
 * the QQ or Weibo SDK authorizes the user, its callback stores the uid and token in fields,
 * Login() sends them to the server, and a "success" reply writes string flags into the "account"
 * SharedPreferences and relabels the row. Unbinding asks for confirmation first, calls the server,
 * and clears the same flags. The preferences field must be loaded in onStart before any of these
 * run, and an intent extra can start a login as soon as the screen opens.
 */
package cn.lanvenix.qianxun.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.EasyInfo;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.SettingInfo;
import cn.lanvenix.qianxun.parser.BaseParser;
import cn.lanvenix.qianxun.parser.SucessParser;
import cn.lanvenix.qianxun.parser.UnBlindParser;
import cn.lanvenix.qianxun.service.MessageService;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.widget.AccessTokenKeeper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BlindActivity extends BaseActivity {	
	protected static final String TAG = "SettingActivity";
	/**
	 * Dialog id for onCreateDialog; it is the only id that produces a dialog.
	 */
	public static final int PROGRESS = 0X03;
	public static final int EXITCODE = 121;	// 退出标识码
	/**
	 * Returned through setResult by logout so the calling screen can tell that the user signed
	 * out.
	 */
	public static final int SUREEXIT = 122;	// 退出标识码	
	/**
	 * Static, so the last Weibo token built by AuthDialogListener is kept across instances of this
	 * activity.
	 */
	public static Oauth2AccessToken accessToken;
	private SettingInfo info;
	
	private Button exit_btn;
	private ImageView iv_allowNewMessage;
	private RelativeLayout rl_setting_feedback;	
	private RelativeLayout about_us;
	
	private TextView tv_balence;
	private TextView tv_setting_tiesina;
	private TextView tv_setting_QQ;
	
	private ImageView iv_allowPushTask;
	
	private Weibo mWeibo;
	
	/**
	 * Static copy of the "blingType" intent extra, read by startLogin() when the screen opens.
	 */
	private static String blingType;
	
	private String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";
	public String weiboUid;
	private String weiboAccessToken; // 用来接受token
	public String mAppid = "YOUR_QQ_APP_ID";
	
	public String mQQAccessToken;
	private Tencent mTencent;
	public String mQQOpenId;
	
	private String banlence_money;
	private SharedPreferences preferences;
	/**
	 * Permission list handed to mTencent.login in loginQQ.
	 */
	private String scope = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album,get_simple_userinfo";
	
	/**
	 * Message codes that the handler below maps to loginQQ and loginWeiBo.
	 */
	private final static int BLINGDQQ = 0X100;
	private final static int BLINGDWEIBO = 0X101;
	private DataCallback<SettingInfo> callBack;
	
	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity; this
	 * lets the worker thread in startLogin() trigger SDK logins on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BLINGDQQ:
				loginQQ();
				break;
			case BLINGDWEIBO:
				loginWeiBo();
				break;
			}
		}
	};
	
	@Override
	protected void onStart() {
		// 获得weibo对象(单例模式)
		mWeibo = Weibo.getInstance(CONSUMER_KEY, "http://www.callback.example/");
		// The same "account" file that holds the binding flags, which logout clears completely.
		preferences = this.getSharedPreferences("account", Context.MODE_PRIVATE);
		// Runs on every start, so the labels are repainted whenever the user comes back to this
		// screen.
		initShow();
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Reads which login the caller asked for, then sends the matching handler message from a
	 * short-lived thread after a 10 ms sleep; any extra other than "QQ" or "SINA", or no extra,
	 * starts nothing.
	 */
	private void startLogin(){
		// 获得登录的标识绑定的类型
		blingType = getIntent().getStringExtra("blingType");
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(10);
					if("QQ".equals(blingType)){
						handler.sendEmptyMessage(BLINGDQQ);
					}else if("SINA".equals(blingType)){
						handler.sendEmptyMessage(BLINGDWEIBO);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	

	@Override
	protected void onClickEvent(View view) {
		switch(view.getId()){
		case R.id.tv_setting_tiesina:
			dealWithWeiBo();
			break;
		case R.id.tv_setting_QQ:
			dealWithQq();
			break;
		case R.id.tiXian:
			
			// The label reads like "￥0.1" (see initShow); indexOf gives 0, so substring(1) is
			// "0.1" and 0.1 < 100 shows the toast. With no ￥, indexOf is -1 and the whole text is
			// parsed. Amounts of 100 or more take no further action here.
			banlence_money = tv_balence.getText().toString(); // 获得提现金额
			int position=banlence_money.indexOf("￥");// 在字符串中查找￥的位置
			String money = banlence_money.substring(position+1, banlence_money.length()); // 获得提现金额;
			Double money_cnt = Double.parseDouble(money); // 提现金额
			if(money_cnt<100){
				Toast.makeText(getApplicationContext(), "当前余额小于100元，不能提现", 1000).show();
			}
			break;
			
		case R.id.about_us:
			startAboutUs();
			break;
		case R.id.rl_setting_feedback:
			startFeedBack();
			break;
		case R.id.exit_btn:
			logout();
			break;
		case R.id.tv_cancle:
			finish();
			break;
		}
	}

	
	/**
	 * 退出登录
	 */
	private void logout() {
		LogUtil.i(TAG, "logout");
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = R.string.exit;
		requestVo.context = getApplicationContext();

		HashMap<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userId", user.getId());
		requestDataMap.put("userToken", user.getUserToken());
		requestVo.requestDataMap = requestDataMap;
		requestVo.jsonParser = new SucessParser();
		getDataFromServerNoProgress(requestVo, new DataCallback<EasyInfo>() {
			
			@Override
			public void processData(EasyInfo data, boolean isSuccess) {
				if(EasyInfo.SUCCESS.equals(data)){
					LogUtil.i(TAG,"退出成功");
				}
			}
		});
		
		// 在退出时,停止消息轮询服务
		Intent service = new Intent(this, MessageService.class);
		// Clears every key in "account" (binding flags, ids, tokens, balance, push settings), not
		// just the login.
		stopService(service);		
		SharedPreferences sp = getSharedPreferences("account", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.clear();
		edit.commit();
		
		setResult(SUREEXIT);
		finish();
	}

	
	//	跳转到关于我们
	private void startAboutUs(){
		Intent intent = new Intent(getApplicationContext(), AboutUsActivity.class);
		startActivity(intent);
	}
	
	//	跳转到用户反馈界面
	private void startFeedBack(){
		Intent intent = new Intent(getApplicationContext(), FeedBackActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 将登录的回调结果交给Tencent处理
	 */ 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 处理QQ的 绑定按钮
	 */
	private void dealWithQq(){
		// Flags are stored as strings, and Boolean.valueOf treats any value other than "true" as
		// false. At least one account must stay bound: QQ can be unbound only while Weibo is
		// bound, and an unbound QQ starts binding.
		if(Boolean.valueOf(preferences.getString("isBindingQq", "false"))){
			if(!Boolean.valueOf(preferences.getString("isBindingWeibo", "false"))){
				Toast.makeText(getApplicationContext(), "不可以解绑了哦,不然我就找不到你了!", Toast.LENGTH_SHORT).show();
			}else {
				showInfoDialog("QQ");
			}
		}else {
			blind("QQ");
		}
	}
	
	/**
	 * 显示取消绑定的确认对话框
	 * @param type QQ或者SINA
	 */
	@SuppressWarnings("deprecation")
	private void showInfoDialog(final String type){
		// The OK button sends the type to unblind; the cancel listener is empty, so the dialog
		// just closes.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要取消绑定"+(type=="QQ"?"QQ":"微博")+"吗?");
		builder.setTitle("温馨提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 取消绑定
				if("QQ".equalsIgnoreCase(type)){
					unblind("QQ");
				}else if("SINA".equalsIgnoreCase(type)){
					unblind("SINA");
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		builder.show();
	}
	
	
	/**
	 * 处理微博的点击事件
	 */
	private void dealWithWeiBo(){
		// Same rule as dealWithQq with the roles swapped: Weibo can be unbound only while QQ is
		// still bound.
		if(Boolean.valueOf(preferences.getString("isBindingWeibo", "false"))){
			if(!Boolean.valueOf(preferences.getString("isBindingQq", "false"))){
				Toast.makeText(getApplicationContext(), "不可以解绑了哦,不然我就找不到你了!", Toast.LENGTH_SHORT).show();
			}else {
				showInfoDialog("SINA");
			}
		}else {
			blind("SINA");
		}
	}
	
	/**
	 * 绑定
	 * @param type 绑定的类型:QQ或者SINA
	 */
	private void blind(String type){
		// Case-insensitive dispatch: "SINA" goes through tieSina, "QQ" goes to loginQQ, and any
		// other value does nothing.
		if(type.equalsIgnoreCase("SINA")){
			tieSina();
		}else if(type.equalsIgnoreCase("QQ")){
			loginQQ();
		}
	}
	
	/**
	 * 取消绑定
	 * type:类型:qq/weibo
	 * userId:用户id
	 * userToken:用户token
	 * @param type 取消绑定的类型
	 */
	private void unblind(final String type){
		// The server's type field uses "weibo" for "SINA" and the lower-cased name for anything
		// else, so "QQ" becomes "qq".
		RequestVo requestVo = new RequestVo();
		requestVo.context = getApplicationContext();
		requestVo.requestUrl = R.string.unblind;

		HashMap<String, String> requestDataMap = new HashMap<String, String>();
		requestDataMap.put("userId", user.getId());
		requestDataMap.put("userToken", user.getUserToken());
		if(type.equalsIgnoreCase("SINA")){
			requestDataMap.put("type", "weibo");
		}else {
			requestDataMap.put("type", type.toLowerCase());	
		}
		requestVo.requestDataMap = requestDataMap;
		requestVo.jsonParser = new UnBlindParser();
		getDataFromServer(requestVo, new DataCallback<String>() {
			
			/**
			 * data:success或者error
			 */
			@Override
			public void processData(String data, boolean isSuccess) {
				// On "success" only the bound flag and the stored uid are reset and the label goes
				// back to "未绑定"; any other reply leaves preferences unchanged and shows a toast.
				if(data.equalsIgnoreCase("success")){
					SharedPreferences.Editor edit = preferences.edit();
					if(type.equalsIgnoreCase("SINA")){
						edit.putString("isBindingWeibo", "false");	
						edit.putString("weiBoId", "");	
						// 修改显示
						tv_setting_tiesina.setText("未绑定");
						tv_setting_tiesina.setTextColor(getResources().getColor(R.color.right_titleColor));
					}else {
						edit.putString("isBindingQq", "false");
						edit.putString("qqId", "");
						tv_setting_QQ.setText("未绑定");
						tv_setting_QQ.setTextColor(getResources().getColor(R.color.right_titleColor));
					}
					edit.commit();
				}else {
					Toast.makeText(getApplicationContext(), "解绑不成功", Toast.LENGTH_SHORT).show();
				}
			}
		});		
	}
	
	/**
	 * 新浪的绑定
	 */
	private void tieSina(){
		startLogin("SINA");
	}
	
	/**
	 * SINA或者QQ
	 * @param type
	 */
	private void startLogin(String type){
		if(type.equals("SINA")){
			// 调用authorize需要传两个参数,一个是Activity对象,另一个是WeiBoAuthlistener对象
			loginWeiBo(); 
		} else if(type.equals("QQ")){
			loginQQ();
		}
	}
	
	private void loginWeiBo(){
		mWeibo.authorize(BlindActivity.this, new AuthDialogListener());
	}
	
	private void loginQQ(){
		// Each call makes a new Tencent instance, and that instance is the one onActivityResult
		// forwards results to. The listener keeps openid and access_token from the reply in fields
		// and then hands them to Login("QQ").
		mTencent = Tencent.createInstance(mAppid, this);
		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(JSONObject values) {
				LogUtil.i("设置信息:", values.optString("openid"));
				mQQAccessToken = values.optString("access_token");
				mQQOpenId = values.optString("openid");
				Login("QQ");
				LogUtil.i(TAG, "登录自己的网站请求数据");
			}
		};
		mTencent.login(this, scope, listener);
	}
	
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("请求中,请稍等...");
			break;
		}
		return dialog;
	}
	
	/**
	 * 自己的业务绑定,将第三方账号的id和token传递给后台服务器。type:表示是QQ或者SINA
	 */
	private void Login(final String type) {
		RequestVo requestVo = new RequestVo();
		requestVo.context = getApplicationContext();
		requestVo.requestUrl = R.string.blind;
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("userId", user.getId());
		dataMap.put("userToken", user.getUserToken());
		if(type.equals("SINA")){
			dataMap.put("weiboUid", weiboUid);
			dataMap.put("weiboAccessToken", weiboAccessToken); 
		}else if(type.equals("QQ")){
			dataMap.put("qqUid", mQQOpenId);	
			dataMap.put("qqAccessToken", mQQAccessToken);
		}
		
		requestVo.requestDataMap = dataMap;
		// optString returns "" when "result" is missing, so such a reply falls into the failure
		// branch below.
		requestVo.jsonParser = new BaseParser<String>() {

			@Override
			public String parseJSON(String jsonStr) throws JSONException {
				JSONObject jo = new JSONObject(jsonStr);
				return jo.optString("result");
			}
		};
		getDataFromServer(requestVo, new DataCallback<String>() {
			@Override
			public void processData(String data, boolean isSuccess) {
				// 绑定成功后将id和token存储在SharedPreference中
				SharedPreferences.Editor edit = preferences.edit();
				// On success the flag, uid and token are saved under type-specific keys and the
				// row turns to "已绑定"; any other result shows the already-exists toast. finish()
				// runs in both branches, so every reply closes this screen.
				if(data.equals("success")){
					if(type.equalsIgnoreCase("SINA")){
						tv_setting_tiesina.setText("已绑定");
						edit.putString("isBindingWeibo", "true");
						edit.putString("weiBoId", weiboUid);
						edit.putString("weiBoToken", weiboAccessToken);
						tv_setting_tiesina.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
					}else {
						tv_setting_QQ.setText("已绑定");
						edit.putString("isBindingQq", "true");
						edit.putString("qqId", mQQOpenId);
						edit.putString("qq_Token", mQQAccessToken);
						tv_setting_QQ.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
					}
					edit.commit();
				} else {
					Toast.makeText(getApplicationContext(),
							"您的账号已经存在,不可以继续绑定", Toast.LENGTH_SHORT).show();
				}
				finish();
			}
		});
	}
	
	
	@Override
	protected void findViewById() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		tv_setting_tiesina = (TextView) findViewById(R.id.tv_setting_tiesina);
		tv_setting_QQ = (TextView) findViewById(R.id.tv_setting_QQ);
		
		iv_allowPushTask = (ImageView) findViewById(R.id.iv_allowPushTask);
		iv_allowNewMessage = (ImageView) findViewById(R.id.iv_allowNewMessage);
		rl_setting_feedback = (RelativeLayout) findViewById(R.id.rl_setting_feedback);
		about_us = (RelativeLayout) findViewById(R.id.about_us);
		tv_balence = (TextView) findViewById(R.id.tv_balence);
		
		exit_btn = (Button) findViewById(R.id.exit_btn);
		
		initValue();
	}
	
	@Override
	protected boolean hasTopNai() {
		return true;
	}
	
	private void initValue(){
		tv_back.setVisibility(View.VISIBLE);
		tv_back.setText("返回");
		tv_sure.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("设置");
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.setting);
	}

	@Override
	protected void processLogic() {
		// 为其提供appId
		mTencent = Tencent.createInstance(mAppid, this);
		// 接受其他界面的登录标识
		startLogin();
	}

	@Override
	protected void setListener() {
		tv_setting_tiesina.setOnClickListener(this);
		tv_setting_QQ.setOnClickListener(this);
		iv_allowNewMessage.setOnClickListener(this);
		iv_allowPushTask.setOnClickListener(this);
		rl_setting_feedback.setOnClickListener(this);// 给反馈添加点击事件
		about_us.setOnClickListener(this);
		exit_btn.setOnClickListener(this);
	}

	/**
	 * 初始化显示
	 */
	private void initShow(){
		if(Boolean.valueOf(preferences.getString("isBindingWeibo", "false"))){
			tv_setting_tiesina.setText("已绑定");
			tv_setting_tiesina.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
		} 
		
		if(Boolean.valueOf(preferences.getString("isBindingQq", "false"))){
			tv_setting_QQ.setText("已绑定");
			tv_setting_QQ.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
		}
		
		
		if(Boolean.valueOf(preferences.getString("allowPush", "false"))){
			iv_allowNewMessage.setImageResource(R.drawable.set_open);
		}
		if(Boolean.valueOf(preferences.getString("allowPushNewRequirement", "false"))){
			iv_allowPushTask.setImageResource(R.drawable.set_open);
		}
		
		tv_balence.setText("￥"+preferences.getString("balance", "0.1"));
	}
	
	/**
	 * 新浪的授权回调
	 */
	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			weiboAccessToken = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			// 微博返回的唯一标示
			weiboUid = values.getString("uid");
			
			// 构建一个Oauth2AccessToken 对象
			accessToken = new Oauth2AccessToken(weiboAccessToken,expires_in);
			if (accessToken.isSessionValid()) {
				// 首先持久化
				AccessTokenKeeper.keepAccessToken(getApplicationContext(),
						accessToken);
				// 接下来,请求自己的服务器
				LogUtil.i(TAG,"新浪授权结果"+"weiboUid"+weiboUid);
				Login("SINA");
			}
		}

		@Override
		public void onError(WeiboDialogError e) {
			// Each failure path only shows a toast; no binding state changes.
			Toast.makeText(getApplicationContext(),"Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/*-----------------------------------------------------
	 * QQ授权需要的类
	 *-------------------------------------------------------*/
	
	private class BaseUiListener implements IUiListener{

		@Override
		public void onComplete(JSONObject response) {
			// 回调到自己的登录参数
			doComplete(response);
		}
		
		protected void doComplete(JSONObject values) {

		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(getApplicationContext(), e.errorMessage, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			LogUtil.i(TAG, "腾讯用户已经取消的登录");
		}
		
	}
}
