/*
 * Runs the settings screen for a logged-in user. processLogic fetches the settings from the
 * server, caches them as "true"/"false" strings in the "account" SharedPreferences and then draws
 * the screen from that cache. Clicks arrive in onClickEvent, which flips push switches, binds or
 * unbinds Weibo and QQ accounts, opens the web pages and the recharge, withdrawal, bank and
 * feedback screens, or logs out. Binding goes through the SinaWeiBo activity, whose
 * ThirdLoginResult comes back in onActivityResult and is posted to the blind endpoint. The
 * preferences cache, the info object and the inherited user all have to agree after each server
 * reply.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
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
import cn.lanvenix.qianxun.domain.ThirdLoginResult;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.parser.BaseParser;
import cn.lanvenix.qianxun.parser.SettingInfoParser;
import cn.lanvenix.qianxun.parser.SucessParser;
import cn.lanvenix.qianxun.parser.UnBlindParser;
import cn.lanvenix.qianxun.service.MessageService;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.widget.AccessTokenKeeper;

import com.igexin.slavesdk.MessageManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each server call builds a RequestVo holding the user's id and token and hands it to the
 * inherited getDataFromServer helpers. The callbacks then update the preferences cache, the info
 * object and the views together.
 */
public class SettingActivity extends BaseActivity {
    
    protected static final String TAG = "SettingActivity";
    
    
    /**
     * Shared across instances, because it is static. It is set only when a Weibo authorization
     * completes in AuthDialogListener.
     */
    public static Oauth2AccessToken accessToken;
    /**
     * Result codes for the caller. logout sets SUREEXIT before finishing.
     */
    public static final int EXITCODE = 0x79;
    public static final int SUREEXIT = 0x7a;
    /**
     * Dialog id that onCreateDialog turns into a progress dialog. Any other id yields no dialog.
     */
    public static final int PROGRESS = 0x03;
    /** 微博信息 */
    private String weiboAccessToken;
    /**
     * Filled from the "uid" entry of a completed Weibo authorization. Login("SINA") then sends it
     * together with weiboAccessToken.
     */
    public String weiboUid;
    
    /** QQ */
    public String mQQAccessToken, mQQOpenId;
    public String mAppid = "YOUR_QQ_APP_ID";
    /**
     * Comma-separated permission list passed unchanged to Tencent.login in LoginQQ.
     */
    private String scope =
        "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,"
                + "add_album,get_simple_userinfo";
    
    /** 请求码 */
    private static final int RECHARGE_REQUEST_CODE = 0x100;
    /**
     * Request codes that onActivityResult switches on to tell a withdrawal result from a
     * bank-binding result.
     */
    private static final int TIXIAN_REQUEST_CODE = 0x101;
    private static final int BINDBANK_REQUEST_CODE = 0x102;
    
    private TextView tv_setting_tiesina, tv_setting_QQ, tv_balence, bankType_tv;
    private ImageView iv_allowPushTask, iv_allowNewMessage;
    private RelativeLayout rl_setting_feedback, about_us, reCharge, tiXian, bindBank, rl_setting_useragrement, rl_setting_help;
    private Button exit_btn;
    
    private TextView tv_stopService;
    
    /**
     * Handle to the "account" preferences file. It is assigned in processLogic, so every click
     * handler that reads it relies on processLogic having run first.
     */
    private SharedPreferences preferences;
    
    /** 获取设置信息后的回调 */
    private BaseActivity.DataCallback<SettingInfo> callBack;
    
    /** 保存后台返回的数据 */
    private SettingInfo info;
    
    /**
     * Balance label text, including the currency sign, captured when the withdrawal row is clicked
     * and forwarded to TiXianActivity.
     */
    private String banlence_money;
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }
    
    /**
     * Dispatches on the clicked view's id. The case for tv_cancle has no break and drops into
     * default, which does nothing further.
     */
    @Override
    protected void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.tv_setting_tiesina:
                dealWithWeiBo();
                break;
            case R.id.tv_setting_QQ:
                dealWithQq();
                break;
            case R.id.tv_stopService:
                stopService();
                break;
            case R.id.reCharge:
                startRecharge();
                break;
            case R.id.tiXian:
                // The balance label is built by initShow as "￥" plus the cached balance, so the
                // number begins after the sign. For "￥120.5", indexOf gives 0, the substring is
                // "120.5", and 120.5 is not below 100, so the withdrawal screen opens. For "￥0.1"
                // a toast refuses. Without the sign, indexOf gives -1 and the whole text is
                // parsed. Text that is not a number makes parseDouble throw NumberFormatException.
                banlence_money = tv_balence.getText().toString();
                int position = banlence_money.indexOf("￥");
                if (Double.parseDouble(banlence_money.substring(position+1, banlence_money.length())) < 100) {
                	Toast.makeText(getApplicationContext(), "当前余额小于100元，不能提现", 1000).show();
				} else {
					startTiXian();
				}
						
                break;
            case R.id.bindBank:
                startBindBank();
                break;
            case R.id.iv_allowNewMessage:
                dealWithMessage();
                break;
            case R.id.iv_allowPushTask:
                dealWithRequirement();
                break;
            case R.id.about_us:
                startAboutUs();
                break;
            case R.id.rl_setting_useragrement:
            	// Both web rows hand a title and a URL to startActivitySelf, which sets
            	// WebViewActivity as the target.
            	Intent intent = new Intent();
            	intent.putExtra("title", "用户协议");
        		intent.putExtra("url", "http://www.app-host.example/app/useragreement.html");
        		startActivitySelf(intent);
            	break;
            case R.id.rl_setting_help:
            	Intent helpIntent = new Intent();
            	helpIntent.putExtra("title", "帮助");
        		helpIntent.putExtra("url", "http://www.app-host.example/app/help.html");
        		startActivitySelf(helpIntent);
            	break;
            case R.id.rl_setting_feedback:
                startFeedBack();
                break;
            case R.id.exit_btn:
                logout();
                break;
            case R.id.tv_cancle:
                finish();
            default:
                break;
        }
    }
    
    
 
	/**
	 * Stops the local MessageService first and then the push SDK's service through its
	 * MessageManager singleton. Finally it blanks the label that triggered it.
	 */
	private void stopService() {
	        Intent intent = new Intent();
	        intent.setClass(this, MessageService.class);
	        stopService(intent);
	        
	        MessageManager manager = MessageManager.getInstance();
	        manager.stopService(getApplicationContext());
	        
	        tv_stopService.setText("");
    }
    
    /**
     * Back finishes the activity and still passes the key to the superclass, so the default
     * handling runs as well.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Points whatever intent it receives at WebViewActivity, keeping any extras the caller already
     * set.
     */
    private void startActivitySelf( Intent intent){
    	intent.setClass(this, WebViewActivity.class);
    	startActivity(intent);
    }
    
    private void test() {
        Intent intent = new Intent(getApplicationContext(), BlindActivity.class);
        intent.putExtra("blingType", "SINA");
        startActivity(intent);
    }
    
    /**
     * The exit request is fire-and-forget: its callback only logs, and the local teardown below
     * goes ahead whether or not the server answers.
     */
    private void logout() {
        LogUtil.i(TAG, "logout");
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = R.string.exit;
        requestVo.context = getApplicationContext();
        requestVo.requestDataMap = new HashMap<String, String>();
        // The id and token are copied into the map here, before user is replaced further down, so
        // the request still carries the old account's credentials.
        requestVo.requestDataMap.put("userId", user.getId());
        requestVo.requestDataMap.put("userToken", user.getUserToken());
        requestVo.jsonParser = new SucessParser();
        getDataFromServerNoProgress(requestVo, new BaseActivity.DataCallback<EasyInfo>() {
            @Override
            public void processData(EasyInfo data, boolean isSuccess) {
                if (EasyInfo.SUCCESS.equals(data)) {
                    LogUtil.i(TAG, "退出成功");
                }
            }
        });
        // 2、销毁Service
        Intent service = new Intent(this,MessageService.class);
		stopService(service);
        // 3、清空SharedPreferences
        SharedPreferences sp = getSharedPreferences("account", Activity.MODE_PRIVATE);
        // clear plus commit wipes every cached key in "account", including the binding flags, push
        // switches and balance.
        Editor ed = sp.edit();
        ed.clear();
        ed.commit();
        // 结束当前界面，传递退出的Result
        setResult(SUREEXIT);
        // 重置user信息
        user = new User();
        // user has just been reset to an empty User, so nothing later in this activity sees the
        // logged-out account.
        finish();
    }
    
    private void startAboutUs() {
        Intent intent = new Intent(getApplicationContext(), AboutUsActivity.class);
        startActivity(intent);
    }
    
    /**
     * 跳转到反馈页面
     */
    private void startFeedBack() {
        Intent intent = new Intent(getApplicationContext(), FeedBackActivity.class);
        startActivity(intent);
    }
    
    /**
     * 跳转到充值页面
     */
    private void startRecharge() {
        Intent intent = new Intent(getApplicationContext(), ReChargeActivity.class);
        startActivity(intent);
    }
    
    /**
     * 跳转到提现页面
     */
    private void startTiXian() {
        // Passes the balance text and the current bank label so the withdrawal screen can show
        // them. The result returns under TIXIAN_REQUEST_CODE.
        Intent intent = new Intent(getApplicationContext(), TiXianActivity.class);
        intent.putExtra("banlence_money", banlence_money);
        intent.putExtra("bank_type", bankType_tv.getText().toString());
        startActivityForResult(intent, TIXIAN_REQUEST_CODE);
    }
    
    /**
     * 跳转到绑定银行卡页面
     */
    private void startBindBank() {
        // The bank-binding screen reports back under BINDBANK_REQUEST_CODE, and onActivityResult
        // then refreshes the bank label.
        Intent intent = new Intent(getApplicationContext(), BindBankActivity.class);
        startActivityForResult(intent, BINDBANK_REQUEST_CODE);
    }
    
    /**
     * Request codes 32 and 16 come from startblind (QQ and Weibo). For both, the ThirdLoginResult
     * under "result" is checked: on success it goes to LoginSelfServer, and on failure its error
     * is toasted. These two branches ignore resultCode and only require data to be non-null. After
     * them, the switch handles the withdrawal and bank-binding codes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 32) {
            if (data != null) {
                ThirdLoginResult thirdLoginResult =
                    (ThirdLoginResult)data.getSerializableExtra("result");
                // getSerializableExtra may return null if the extra is absent, and calling
                // isSucess on null would throw. This branch assumes SinaWeiBo always puts
                // "result".
                if (thirdLoginResult.isSucess()) {
                    mThirdLoginResult = thirdLoginResult;
                    LoginSelfServer(mThirdLoginResult);
                }
                else {
                    Toast.makeText(getApplicationContext(), thirdLoginResult.getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
        else if (requestCode == 16) {
            if (data != null) {
                ThirdLoginResult thirdLoginResult =
                    (ThirdLoginResult)data.getSerializableExtra("result");
                if (thirdLoginResult.isSucess()) {
                    mThirdLoginResult = thirdLoginResult;
                    LoginSelfServer(mThirdLoginResult);
                }
                else {
                    Toast.makeText(getApplicationContext(), thirdLoginResult.getError(), Toast.LENGTH_LONG).show();
                }
            }
        }
        switch (requestCode) {
            case TIXIAN_REQUEST_CODE:
                switch (resultCode) {
                    // A result code of 0x302 from the withdrawal screen carries a "bankType" extra
                    // that replaces the label and clears its background.
                    case 0x302:
                        bankType_tv.setText(data.getStringExtra("bankType"));
                        bankType_tv.setBackgroundColor(Color.TRANSPARENT);
                        bankType_tv.invalidate();
                        break;
                    default:
                        break;
                }
                break;
            case BINDBANK_REQUEST_CODE:
                switch (resultCode) {
                    /** 成功添加银行卡 */
                    case RESULT_OK:
                        // RESULT_OK means a card was added: the label shows its "bankType" in the
                        // selected colour.
                        bankType_tv.setText(data.getStringExtra("bankType"));
                        bankType_tv.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
                        bankType_tv.invalidate();
                        break;
                    // Result code 0x102 resets the label to "未设置" (not set) in the normal title
                    // colour. The value happens to equal BINDBANK_REQUEST_CODE.
                    case 0x102:
                        bankType_tv.setText("未设置");
                        bankType_tv.setTextColor(getResources().getColor(R.color.right_titleColor));
                        bankType_tv.invalidate();
                        break;
                    default:
                        break;
                }
            break;
            default:
            break;
        }
    }

    /**
     * Last successful third-party result received in onActivityResult. It is kept only for the
     * binding request that follows.
     */
    private ThirdLoginResult mThirdLoginResult;
    /**
     * Posts the third-party uid and token to the blind endpoint. The type decides which key pair
     * is sent: weiboUid/weiboAccessToken for "SINA", qqUid/qqAccessToken for "QQ". Any other type
     * sends only the user's id and token.
     */
    private void LoginSelfServer(final ThirdLoginResult thirdLoginResult) {
        RequestVo requestVo = new RequestVo();
        requestVo.context = getApplicationContext();
        requestVo.requestUrl = R.string.blind;
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("userId", user.getId());
        dataMap.put("userToken", user.getUserToken());
        if (thirdLoginResult.getUserType().equals("SINA")) {
            dataMap.put("weiboUid", thirdLoginResult.getUid());
            dataMap.put("weiboAccessToken", thirdLoginResult.getAccessToken());
        }
        else if (thirdLoginResult.getUserType().equals("QQ")) {
            dataMap.put("qqUid", thirdLoginResult.getUid());
            dataMap.put("qqAccessToken", thirdLoginResult.getAccessToken());
        }
        requestVo.requestDataMap = dataMap;
        // The parser returns only the "result" field. optString yields "" when it is absent, so a
        // missing field counts as failure below.
        requestVo.jsonParser = new BaseParser<String>() {
            @Override
            public String parseJSON(String jsonStr) throws JSONException {
                return new JSONObject(jsonStr).optString("result");
            }
        };
        getDataFromServer(requestVo, new BaseActivity.DataCallback<String>() {
        @Override
        public void processData(String data, boolean isSuccess) {
        	   Editor edit =  preferences.edit();
        	   // Any reply other than exactly "success" is reported as the account already being
        	   // bound. On success, the cache, the info object and the label are all updated. info
        	   // must already have been filled by the processLogic callback. The success branch
        	   // treats every non-SINA type as QQ.
        	   if (data.equals("success")) {
					if (thirdLoginResult.getUserType().equalsIgnoreCase("SINA")) {
						tv_setting_tiesina.setText("已绑定");
						edit.putString("isBindingWeibo", "true");
						edit.putString("weiBoId", thirdLoginResult.getUid());
						edit.putString("weiBoToken", thirdLoginResult.getAccessToken());
						info.setIsBindingWeibo("true");
						tv_setting_tiesina.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
					} else {
						tv_setting_QQ.setText("已绑定");
						edit.putString("isBindingQq", "true");
						edit.putString("qqId", thirdLoginResult.getUid());
						edit.putString("qq_Token", thirdLoginResult.getAccessToken());
						info.setIsBindingQq("true");
						tv_setting_QQ.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
					}
					edit.commit();
				} else {
					Toast.makeText(getApplicationContext(),"您的账号已经存在,不可以继续绑定", Toast.LENGTH_SHORT).show();
				}
           }
        });
    }
    
    //推送用户屏蔽新任务
    private void dealWithRequirement() {
        // Flips the "new task push" switch. The request carries the opposite of the cached value,
        // and the cache and icon change only once the server confirms.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = R.string.pushrequirement;
        requestVo.context = this;
        requestVo.jsonParser = new SucessParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("userId", user.getId());
        requestVo.requestDataMap.put("userToken", user.getUserToken());
        // A missing key defaults to "false", so the first tap asks the server to turn the switch
        // on. Boolean.valueOf is true only for "true" in any letter case.
        if (Boolean.valueOf(preferences.getString("allowPushNewRequirement", "false"))) {
            requestVo.requestDataMap.put("allowPushNewRequirement", "false");
        }
        else {
            requestVo.requestDataMap.put("allowPushNewRequirement", "true");
        }
        getDataFromServerNoProgress(requestVo, new BaseActivity.DataCallback<EasyInfo>() {
            @Override
            public void processData(EasyInfo data, boolean isSuccess) {
                if (EasyInfo.SUCCESS.equals(data)) {
                    Editor edit = preferences.edit();
                    // The cache is read again here rather than captured earlier. Because nothing
                    // else writes it between request and reply, this flips it to the value that
                    // was sent. Example: cached "true" → "false" sent → "false" stored and the
                    // closed icon shown.
                    if (Boolean.valueOf(preferences.getString("allowPushNewRequirement", "false"))) {
                    	edit.putString("allowPushNewRequirement", "false");
                        iv_allowPushTask.setImageResource(R.drawable.set_closed);
                       
                    }
                    else {
                    	edit.putString("allowPushNewRequirement", "true");
                        iv_allowPushTask.setImageResource(R.drawable.set_open);
                    }
                    edit.commit();
                }
                else {
                    Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    // 是否推送用户
    /**
     * 处理推送问题
     */
    private void dealWithMessage() {
        // Same toggle pattern as dealWithRequirement, but for the "allowPush" key. Here a missing
        // key defaults to "true", so the first tap sends "false".
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = R.string.allowpush;
        requestVo.context = this;
        requestVo.jsonParser = new SucessParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("userId", user.getId());
        requestVo.requestDataMap.put("userToken", user.getUserToken());
        // Sends the inverse of the cached flag: cached "true" or missing sends "false", and
        // anything else sends "true".
        if (Boolean.valueOf(preferences.getString("allowPush", "true"))) {
            requestVo.requestDataMap.put("allowPush", "false");
        }
        else {
            requestVo.requestDataMap.put("allowPush", "true");
        }
        getDataFromServerNoProgress(requestVo, new BaseActivity.DataCallback<EasyInfo>() {
            @Override
            public void processData(EasyInfo data, boolean isSuccess) {
                if (EasyInfo.SUCCESS.equals(data)) {
                    Editor edit = preferences.edit();
                    if (Boolean.valueOf(preferences.getString("allowPush", "true"))) {
                        edit.putString("allowPush", "false");
                        iv_allowNewMessage.setImageResource(R.drawable.set_closed);
                      
                    }
                    else {
                        edit.putString("allowPush", "true");
                        iv_allowNewMessage.setImageResource(R.drawable.set_open);
                    }
                    edit.commit();
                }
                else {
                    Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * 处理Qq相关内容
     */
    private void dealWithQq() {
        // A bound QQ account can be unbound only while Weibo is also bound, so at least one
        // third-party login always remains linked. An unbound QQ starts the binding flow instead.
        if (Boolean.valueOf(preferences.getString("isBindingQq", "false"))) {
            if (!Boolean.valueOf(preferences.getString("isBindingWeibo", "false"))) {
                Toast.makeText(getApplicationContext(), "不可以解绑了哦,不然我就找不到你了!", Toast.LENGTH_SHORT).show();
            }
            else {
                showInfoDialog("QQ");
            }
        }
        else {
            blind("QQ");
        }
    }
    
    /**
     * Confirmation dialog before unbinding. The positive button maps "QQ" or "SINA" to unblind,
     * matching letter case loosely, and the negative button just closes the dialog.
     */
    private void showInfoDialog(final String type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您确定要取消绑定" + (type == "QQ" ? "QQ" : "微博") + "吗?");
        builder.setTitle("温馨提示");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if ("QQ".equalsIgnoreCase(type)) {
                    unblind("QQ");
                }
                else if ("SINA".equalsIgnoreCase(type)) {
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
     * Mirror of dealWithQq: Weibo can be unbound only while QQ is bound, and an unbound Weibo
     * starts binding.
     */
    private void dealWithWeiBo() {
        if (Boolean.valueOf(preferences.getString("isBindingWeibo", "false"))) {
            if (!Boolean.valueOf(preferences.getString("isBindingQq", "false"))) {
                Toast.makeText(getApplicationContext(), "不可以解绑了哦,不然我就找不到你了!", Toast.LENGTH_SHORT).show();
            }
            else {
                showInfoDialog("SINA");
            }
        }
        else {
            blind("SINA");
        }
    }
    
    /**
     * Both types end in startblind through startLogin. Types other than "SINA" or "QQ", in any
     * letter case, are ignored.
     */
    private void blind(String type) {
        if (type.equalsIgnoreCase("SINA")) {
            tieSina();
        }
        else if (type.equalsIgnoreCase("QQ")) {
            startLogin("QQ");
        }
    }
    
    /**
     * Opens the SinaWeiBo screen for both providers. The "type" extra and the request code are the
     * same number (16 for "SINA", 32 otherwise), which onActivityResult uses to route the result
     * back.
     */
    private void startblind(String userType) {
        Intent intent = new Intent(getApplicationContext(), SinaWeiBo.class);
        if ("SINA".equals(userType)) {
            intent.putExtra("type", 16);
            startActivityForResult(intent, 16);
        }
        else {
            intent.putExtra("type", 32);
            startActivityForResult(intent, 32);
        }
        overridePendingTransition(R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit);
    }

    // 发送post请求解绑
    private void unblind(final String type) {
        // Posts the unbinding request. The server type is "weibo" for "SINA" and otherwise the
        // lowercase of the given type, e.g. "QQ" → "qq".
        RequestVo requestVo = new RequestVo();
        requestVo.context = getApplicationContext();
        requestVo.requestUrl = R.string.unblind;
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("userId", user.getId());
        requestVo.requestDataMap.put("userToken", user.getUserToken());
        if (type.equalsIgnoreCase("SINA")) {
            requestVo.requestDataMap.put("type", "weibo");
        }
        else {
            requestVo.requestDataMap.put("type", type.toLowerCase());
        }
        requestVo.jsonParser = new UnBlindParser();
        getDataFromServer(requestVo, new BaseActivity.DataCallback<String>() {
            @Override
            public void processData(String data, boolean isSuccess) {
                // Only a "success" reply, in any letter case, clears the bound flag and stored id,
                // resets the label to unbound, and updates info. Any other reply toasts a failure
                // and leaves everything as it was.
                if (data.equalsIgnoreCase("success")) {
                    Editor edit = preferences.edit();
                    if (type.equalsIgnoreCase("SINA")) {
                        edit.putString("isBindingWeibo", "false");
                        edit.putString("weiBoId", "");
                        tv_setting_tiesina.setText("未绑定");
                        tv_setting_tiesina.setTextColor(getResources().getColor(R.color.right_titleColor));
                        info.setIsBindingWeibo("false");
                    }
                    else {
                        edit.putString("isBindingQq", "false");
                        edit.putString("qqId", "");
                        tv_setting_QQ.setText("未绑定");
                        tv_setting_QQ.setTextColor(getResources().getColor(R.color.right_titleColor));
                        info.setIsBindingQq("false");
                    }
                    edit.commit();
                }
                else {
                    Toast.makeText(getApplicationContext(), "解绑不成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * Weibo binding is routed through the same startLogin path as QQ.
     */
    private void tieSina() {
        startLogin("SINA");
    }
    
    /**
     * Unlike blind, these comparisons are exact, so only "SINA" and "QQ" in capitals reach
     * startblind.
     */
    private void startLogin(String type) {
        if (type.equals("SINA")) {
            startblind("SINA");
        }
        else if (type.equals("QQ")) {
            startblind("QQ");
        }
    }
    
    /***
     * 获取腾讯授权,然后使用Login登录服务器
     */
    private void LoginQQ() {
        // Authorizes directly with the Tencent SDK. On completion, the listener copies the openid
        // and access_token into the QQ fields and then calls Login("QQ"), which reads those
        // fields.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        IUiListener listener = new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                LogUtil.i("设置信息:", values.optString("openid"));
                mQQAccessToken = values.optString("access_token");
                mQQOpenId = values.optString("openid");
                Login("QQ");
                LogUtil.i("SettingActivity", "登录自己的网站请求数据");
            }
        };
        // The result arrives asynchronously through the listener, not as a return value.
        mTencent.login(this, scope, listener);
    }
    
    /***
     * 腾讯 授权回调监听器
     */
    private class BaseUiListener implements IUiListener {
        /**
         * Every completed authorization is forwarded to doComplete, which does nothing unless an
         * anonymous subclass overrides it, as LoginQQ does.
         */
        @Override
        public void onComplete(JSONObject response) {
            doComplete(response);
        }
        
        protected void doComplete(JSONObject values) {
        }
        
        /**
         * Errors are shown as a long toast with the SDK's message, and cancellation is only
         * logged.
         */
        @Override
        public void onError(UiError e) {
            Toast.makeText(getApplicationContext(), e.errorMessage, Toast.LENGTH_LONG).show();
        }
        
        @Override
        public void onCancel() {
            LogUtil.i(TAG, "腾讯用户已经取消的登录");
        }
    }
    
    /**
     * Created in LoginQQ, so it stays null until that method has run.
     */
    private Tencent mTencent;
    
    /**
     * Only the PROGRESS id yields a dialog, a ProgressDialog with a waiting message. Any other id
     * returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case PROGRESS:
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage("请求中,请稍等...");
                break;
        }
        return dialog;
    }
    
    /**
     * 登录自己的网站 请求头数据,并且得到json解析 传入;
     * 
     * @param userType
     */
    private void Login(final String userType) {
        // Same blind request as LoginSelfServer, except that the credentials come from fields set
        // by the SDK listeners (weiboUid/weiboAccessToken or mQQOpenId/mQQAccessToken). Those
        // fields must be filled before this is called.
        RequestVo requestVo = new RequestVo();
        requestVo.context = getApplicationContext();
        requestVo.requestUrl = R.string.blind;
        HashMap<String, String> dataMap = new HashMap<String, String>();
        dataMap.put("userId", user.getId());
        dataMap.put("userToken", user.getUserToken());
        if (userType.equals("SINA")) {
            dataMap.put("weiboUid", weiboUid);
            dataMap.put("weiboAccessToken", weiboAccessToken);
        }
        else if (userType.equals("QQ")) {
            dataMap.put("qqUid", mQQOpenId);
            dataMap.put("qqAccessToken", mQQAccessToken);
        }
        requestVo.requestDataMap = dataMap;
        requestVo.jsonParser = new BaseParser<String>() {
            @Override
            public String parseJSON(String jsonStr) throws JSONException {
                return new JSONObject(jsonStr).optString("result");
            }
        };
        // The reply is handled the same way as in LoginSelfServer: "success" marks the provider as
        // bound in the cache, info and label, and any other reply is shown as already bound. Here
        // the stored id and token come from the fields.
        getDataFromServer(requestVo, new BaseActivity.DataCallback<String>() {
            @Override
            public void processData(String data, boolean isSuccess) {
      		   Editor edit =  preferences.edit();
      		   if (data.equals("success")) {
					if (userType.equalsIgnoreCase("SINA")) {
						tv_setting_tiesina.setText("已绑定");
						edit.putString("isBindingWeibo", "true");
						edit.putString("weiBoId", weiboUid);
						edit.putString("weiBoToken", weiboAccessToken);
						info.setIsBindingWeibo("true");
						tv_setting_tiesina.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
					} else {
						tv_setting_QQ.setText("已绑定");
						edit.putString("isBindingQq", "true");
						edit.putString("qqId", mQQOpenId);
						edit.putString("qq_Token", mQQAccessToken);
						info.setIsBindingQq("true");
						tv_setting_QQ.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
					}
					edit.commit();
				} else {
					Toast.makeText(getApplicationContext(),"您的账号已经存在,不可以继续绑定", Toast.LENGTH_SHORT).show();
				}
          }
       });
    }
    
    /***
     * 新浪微博授权回调的监听器
     */
    class AuthDialogListener implements WeiboAuthListener {
        
        /**
         * Reads the token, its lifetime and the uid from the Bundle, stores them in the fields,
         * and wraps the token and lifetime in the shared static token.
         */
        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            weiboAccessToken = token;
            weiboUid = values.getString("uid");
            accessToken = new Oauth2AccessToken(token, expires_in);
            // Only a valid session is kept through AccessTokenKeeper and sent to the server. An
            // invalid one ends the flow with no message.
            if (accessToken.isSessionValid()) {
                AccessTokenKeeper.keepAccessToken(getApplicationContext(), accessToken);
                LogUtil.i("SettingActivity", "新浪授权结果" + "weiboUid" + weiboUid);
                Login("SINA");
            }
        }
        
        @Override
        public void onError(WeiboDialogError e) {
            Toast.makeText(getApplicationContext(), "Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
        
        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "Auth cancel", Toast.LENGTH_LONG).show();
        }
        
        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(), "Auth exception : " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Only messages whose what is 512 are acted on. Their obj must be a String, which replaces the
     * bank label and clears its background.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {//收到消息后更新UI
            switch (msg.what) {
	            case 512:
		            bankType_tv.setText((String)msg.obj);
		            bankType_tv.setBackgroundColor(Color.TRANSPARENT);
                break;
                default:
                	break;
            }
        }
    };
    
    /**
     * Binds every view used elsewhere. Note that bankType_tv comes from the id imageView6 and is
     * cast to TextView.
     */
    @Override
    protected void findViewById() {
        tv_setting_tiesina = (TextView)findViewById(R.id.tv_setting_tiesina);
        tv_setting_QQ = (TextView)findViewById(R.id.tv_setting_QQ);
        iv_allowPushTask = (ImageView)findViewById(R.id.iv_allowPushTask);
        iv_allowNewMessage = (ImageView)findViewById(R.id.iv_allowNewMessage);
        rl_setting_feedback = (RelativeLayout)findViewById(R.id.rl_setting_feedback);
        about_us = (RelativeLayout)findViewById(R.id.about_us);
        tv_balence = (TextView)findViewById(R.id.tv_balence);
        exit_btn = (Button)findViewById(R.id.exit_btn);
        reCharge = (RelativeLayout)findViewById(R.id.reCharge);
        tiXian = (RelativeLayout)findViewById(R.id.tiXian);
        bindBank = (RelativeLayout)findViewById(R.id.bindBank);
        bankType_tv = (TextView)findViewById(R.id.imageView6);
        rl_setting_useragrement = (RelativeLayout) findViewById(R.id.rl_setting_useragrement);
        rl_setting_help = (RelativeLayout) findViewById(R.id.rl_setting_help);
        tv_stopService = (TextView) findViewById(R.id.tv_stopService);
        // 显示已绑定的银行卡
        if (!BMapApiDemoApp.getAccountModel().getBank_name().containsKey(0)) {
        	// When the account model's bank map has no key 0, the label takes each value in
        	// iteration order, so the last entry ends up shown in the selected colour. An empty
        	// map therefore changes only the colours.
        	Map<Integer, String>  map = BMapApiDemoApp.getAccountModel().getBank_name();
            for (Entry<Integer, String> entry : map.entrySet()) {
            	bankType_tv.setText(entry.getValue());
			}
            bankType_tv.setBackgroundColor(Color.TRANSPARENT);
        	bankType_tv.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
		}
    }
    
    /**
     * The shared title bar shows the back button and the "设置" (settings) title and hides the
     * confirm button.
     */
    @Override
    protected void initTopShow() {
    	tv_back.setVisibility(View.VISIBLE);
        tv_sure.setVisibility(View.GONE);
        tv_title.setVisibility(View.VISIBLE);
        tv_title.setText("设置");
    }
    
    @Override
    protected boolean hasTopNai() {
        return true;
    }
    
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.setting);
    }
    
    /***
     * 初始化数据请求,并且自定义回调函数 来改写 info 这个变量,这个变量是SettingInfoParser 返回来的一个类,封装了获取的信息
     */
    @Override
    protected void processLogic() {
        // 获取账户信息
    	preferences = getSharedPreferences("account", Activity.MODE_PRIVATE);
        // When the settings arrive, they are kept in info and five fields are written into the
        // cache. initShow then draws from the cache, so the screen reflects the server values only
        // after this commit.
        callBack = new BaseActivity.DataCallback<SettingInfo>() {
            @Override
            public void processData(SettingInfo data, boolean isSuccess) {
                LogUtil.i(TAG, data.toString());
                info = data;
                Editor edit = preferences.edit();
                edit.putString("allowPush", data.getAllowPush());
                edit.putString("allowPushNewRequirement", data.getAllowPushNewRequirement());
                edit.putString("balance", data.getBalance());
                edit.putString("isBindingQq", data.getIsBindingQq());
                edit.putString("isBindingWeibo", data.getIsBindingWeibo());
                edit.commit();
                initShow();
            }
        };
        
        // The activity itself is the context here, while other requests use the application
        // context.
        RequestVo requestVo = new RequestVo();
        requestVo.context = this;
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("userId", user.getId());
        requestVo.requestDataMap.put("userToken", user.getUserToken());
        requestVo.jsonParser = new SettingInfoParser();
        requestVo.requestUrl = R.string.setupinfo;
        getDataFromServer(requestVo, callBack);
    }
    
    /**
     * Each row registers the activity itself as its click listener, and onClickEvent tells them
     * apart by id. tv_stopService is not registered here.
     */
    @Override
    protected void setListener() {

        tv_setting_tiesina.setOnClickListener(this);
        rl_setting_useragrement.setOnClickListener(this);
        rl_setting_help.setOnClickListener(this);
        tv_setting_QQ.setOnClickListener(this);
        iv_allowNewMessage.setOnClickListener(this);
        iv_allowPushTask.setOnClickListener(this);
        rl_setting_feedback.setOnClickListener(this);
        about_us.setOnClickListener(this);
        reCharge.setOnClickListener(this);
        tiXian.setOnClickListener(this);
        bindBank.setOnClickListener(this);
        exit_btn.setOnClickListener(this);
        
    }
    
    /**
     * Only switches the views on: bound labels and open icons are set when the cached flag is
     * "true", and otherwise the layout's defaults stay.
     */
    private void initShow() {
    	if (Boolean.valueOf(preferences.getString("isBindingWeibo", "false"))) {
    		tv_setting_tiesina.setText("已绑定");
        	tv_setting_tiesina.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
        	
        }
        if (Boolean.valueOf(preferences.getString("isBindingQq", "false"))) {
        	tv_setting_QQ.setText("已绑定");
        	tv_setting_QQ.setTextColor(getResources().getColor(R.color.spaceItemSelectedColor));
        }
        if (Boolean.valueOf(preferences.getString("allowPush", "false"))) {
            iv_allowNewMessage.setImageResource(R.drawable.set_open);
        }
        if (Boolean.valueOf(preferences.getString("allowPushNewRequirement", "false"))) {
            iv_allowPushTask.setImageResource(R.drawable.set_open);
        }
        // A missing balance shows as "￥0.1". This is the text the withdrawal click later parses.
        tv_balence.setText("￥" + preferences.getString("balance", "0.1"));
    }
}
