/*
 * Runs an in-app WebView OAuth sign-in for Sina Weibo (intent extra "type" 16) or QQ (type 32) and
 * returns the resulting token to the calling activity. processLogic first prepares a login
 * callback, then calls init to attach the WebView clients, builds an implicit-grant authorize URL
 * (response_type=token) and loads it. On each page start, the WebViewClient checks the URL against
 * each provider's redirect prefix; on a match it stops loading and hands the URL to
 * handleRedirectUrl (Weibo) or handleQQRedirectUrl. Both handlers end in LoginSelfServer, directly
 * or through AuthDialogListener, which puts a ThirdLoginResult in the "result" extra, sets result
 * code 1 and finishes. The callback held in callBack updates the shared user and the "account"
 * preferences from a server LoginResult, and for returning users calls goToLogin, which returns
 * result code 11.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.LoginResult;
import cn.lanvenix.qianxun.domain.ThirdLoginResult;
import cn.lanvenix.qianxun.myview.MyDialogG;
import cn.lanvenix.qianxun.service.MessageService;
import cn.lanvenix.qianxun.util.LogUtil;

import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboParameters;
import com.weibo.sdk.android.util.Utility;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SinaWeiBo extends BaseActivity {
    /**
     * Log tag used by the LogUtil calls in this class.
     */
    protected static final String TAG = SinaWeiBo.class.getSimpleName();
    private DataCallback<LoginResult> callBack;
    private SharedPreferences userSharedPreference;
    private AuthDialogListener mListener;
    protected String DEFAULT_URL = "file:///android_asset/headmap.html";
    private WebView mWebView;
    private WebSettings webSet;
    private Context ctx;
    private MyDialogG progDlg;
    public static final int PERSONDATAFILL = 101;
    public static final int PAG_NOT_FOUND = 104; // 页面没有找到
    /**
     * Comma-separated permission list sent as the "scope" parameter of the QQ authorize request
     * only.
     */
    public static final String SCOPE = "get_user_info,get_user_profile,add_share,add_topic,list_album,upload_pic,add_album,get_simple_userinfo";
    private Intent requestIntent;
    private RelativeLayout rl_loding;

    @Override
    public void finish() {
        super.finish();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onClickEvent(View click) {
        // Only the cancel button is handled; finishing here without setResult gives the caller
        // Activity.RESULT_CANCELED and no data.
        switch (click.getId()) {
            case R.id.tv_cancle:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void findViewById() {
        mWebView = (WebView) findViewById(R.id.webView);
        rl_loding = (RelativeLayout) findViewById(R.id.rl_loding);
    }

    @Override
    protected void initTopShow() {
        // processLogic reads requestIntent again, so it relies on this method having stored it
        // first.
        requestIntent = getIntent();
        // Type 16 selects Weibo and 32 selects QQ; any other value leaves the title as the layout
        // set it.
        if (requestIntent.getIntExtra("type", 0) == 16) {
            tv_title.setText("授权新浪微博");
        } else if (requestIntent.getIntExtra("type", 0) == 32) {
            tv_title.setText("授权QQ登录");
        }
        tv_sure.setVisibility(View.GONE);
        super.initTopShow();
    }

    @Override
    protected boolean hasTopNai() {
        return true;
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.sineweibo);
    }

    @Override
    protected void processLogic() {
        userSharedPreference = this.getSharedPreferences("account", Context.MODE_PRIVATE);
        // Handles a LoginResult from the app's own server: the in-memory user is always updated,
        // but preferences are written and the activity closed only when this is not a first login.
        callBack = new DataCallback<LoginResult>() {

            @Override
            public void processData(LoginResult paramObject, boolean paramBoolean) {
                LogUtil.i("登录自己服务器结果", paramObject.toString());
                // 更新缓存中用户信息
                user.setId(paramObject.getUserId());
                user.setUserToken(paramObject.getUserToken());
                user.setIconurl(paramObject.getMainPicture());
                user.setNickname(paramObject.getName());

                // For a first third-party login nothing is persisted and the activity stays open;
                // the only action is a log line when userType is "QQ".
                if (paramObject.getIsFirstLogin()) {// 是第一次登录第三方账户
                    if (!userType.equals("SINA") && userType.equals("QQ")) {
                        LogUtil.i(TAG, "去 取QQ的信息");
                    }

                } else {
                    // commit() writes synchronously, so the stored account is on disk before
                    // goToLogin starts MessageService.
                    SharedPreferences.Editor edit = userSharedPreference.edit();
                    edit.putString("userId", paramObject.getUserId());
                    edit.putString("userToken", paramObject.getUserToken());
                    edit.putString("userName", paramObject.getName());
                    edit.putString("iconUrl", paramObject.getMainPicture());
                    edit.putString("userType", userType);
                    edit.putString("qqId", paramObject.getQqUid());
                    edit.putString("weiBoId", paramObject.getWeiboUid());
                    edit.commit();
                    goToLogin();
                }
            }
        };
        mListener = new AuthDialogListener();
        ctx = this;
        // init must run before loadUrl so the WebViewClient is attached and can intercept the very
        // first redirect.
        init();
        String authurl = "";
        // With response_type=token the provider sends the browser to redirect_uri carrying
        // access_token, expires_in and uid; the redirect_uri value must begin with the prefix
        // onPageStarted tests, or the token page would simply load.
        if (requestIntent.getIntExtra("type", 0) == 16) {
            WeiboParameters parameters = new WeiboParameters();
            parameters.add("client_id", "YOUR_WEIBO_APP_KEY");
            parameters.add("response_type", "token");
            parameters.add("redirect_uri", "http://www.app-host.example/");
            parameters.add("display", "mobile");
            parameters.add("client_id", "YOUR_WEIBO_APP_KEY");
            parameters.add("response_type", "token");
            parameters.add("redirect_uri", "http://www.app-host.example/");
            parameters.add("display", "mobile");
            String url = "https://open.weibo.cn/oauth2/authorize";
            authurl = url + "?" + Utility.encodeUrl(parameters);
        } else if (requestIntent.getIntExtra("type", 1) == 32) {
            WeiboParameters parameters = new WeiboParameters();
            parameters.add("response_type", "token");
            parameters.add("redirect_uri", "http://www.qq.com");
            parameters.add("display", "mobile");
            parameters.add("client_id", "YOUR_QQ_APP_ID");
            parameters.add("state", "sada");
            parameters.add("status_os", android.os.Build.VERSION.RELEASE);
            parameters.add("status_machine", android.os.Build.MODEL);
            parameters.add("status_version", android.os.Build.VERSION.SDK);
            parameters.add("status_machine", android.os.Build.MODEL);
            parameters.add("cancel_display", "1");
            parameters.add("switch", "1");
            parameters.add("sdkv", "1.4");
            parameters.add("sdkp", "a");
            parameters.add("display", "mobile");
            parameters.add("scope", SCOPE);
            // Each non-loopback address on every interface is added as a status_userip value, and
            // a loopback address adds an empty one; if the interface list cannot be read, no
            // status_userip is sent.
            Enumeration<NetworkInterface> interfaces = null;
            try {
                interfaces = NetworkInterface.getNetworkInterfaces();
            } catch (SocketException e) {
            }
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress()) {
                        parameters.add("status_userip", address.getHostAddress().toString());
                    } else {
                        parameters.add("status_userip", "");
                    }
                }
            }
            String url = "https://openmobile.qq.com/oauth2.0/m_authorize";
            authurl = url + "?" + Utility.encodeUrl(parameters);
        }
        // Weibo cookies are cleared so the authorize page does not pick up a previously stored
        // Weibo session.
        if (requestIntent.getIntExtra("type", 0) == 16) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeSessionCookie();
            cookieManager.removeAllCookie();
            cookieManager.removeExpiredCookie();
        }
        mWebView.loadUrl(authurl);
    }

    /**
     * Starts MessageService, returns result code 11 with an empty Intent and closes the activity.
     */
    protected void goToLogin() {
        Intent ServiceIntent = new Intent(this, MessageService.class);
        startService(ServiceIntent);
        Intent intent = new Intent();
        setResult(11, intent);
        this.finish();
    }

    @Override
    protected void setListener() {

    }

    /**
     * Configures the WebView (zoom, JavaScript) and installs the clients that catch the OAuth
     * redirect and drive the progress dialog.
     */
    private void init() {
        webSet = mWebView.getSettings();
        webSet.setSupportZoom(true);
        webSet.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSet.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            // Every link is reloaded inside this same WebView; returning true tells it the host
            // has handled the navigation itself.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("url::" + url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println(url);
                // Redirect detection happens on page start, not finish, so stopLoading keeps the
                // WebView from requesting the redirect host; the token is already in the URL
                // string.
                if (url.startsWith("http://www.app-host.example/")) {
                    view.stopLoading();
                    handleRedirectUrl(view, url);
                } else if (url.startsWith("http://www.qq.com")) {
                    view.stopLoading();
                    handleQQRedirectUrl(url);
                } else {
                    // The progress dialog is created lazily and shared by all three callbacks;
                    // show is skipped while finishing, because the activity window is then being
                    // torn down.
                    if (progDlg == null) {
                        progDlg = new MyDialogG(ctx, R.style.MyDialog);
                        progDlg.setMessage("正在加载，请稍候...");
                    }
                    if (!isFinishing()) {
                        progDlg.show();
                    }
                }
            };

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any load error swaps in the bundled offline page instead of the browser's error
                // page.
                view.loadUrl("file:///android_asset/nowifi.html");
                LogUtil.i(TAG, "您所请求的页面不存在");
            };

            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog may not exist yet if no non-redirect page has started, so one is
                // created just to give dismiss a target.
                if (progDlg == null) {
                    progDlg = new MyDialogG(ctx, R.style.MyDialog);
                }
                progDlg.dismiss();
            };
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (progDlg == null) {
                    progDlg = new MyDialogG(ctx, R.style.MyDialog);
                }
                // Shows the percentage, e.g. progress 40 gives "已经加载 :40 % ,请稍候...".
                progDlg.setMessage("已经加载 :" + newProgress + " % ,请稍候...");
            }
        });
    }

    protected void handleQQRedirectUrl(String url) {
        // 参数按名字读；没有 token 或 openid（取消或授权失败）时交回和微博取消一样的失败结果
        Bundle values = Utility.parseUrl(url);
        String accessToken = values.getString("access_token");
        String expires_In = values.getString("expires_in");
        String openId = values.getString("openid");
        if (accessToken == null || openId == null) {
            mListener.onCancel();
            return;
        }
        // On success the QQ openid takes the uid slot of the result, with provider tag "QQ".
        ThirdLoginResult thirdLoginResult = new ThirdLoginResult(true, openId, accessToken, expires_In, "QQ");
        LoginSelfServer(thirdLoginResult);
    }

    /**
     * Marks the given result as successful before handing it back through LoginSelfServer.
     */
    protected void finishLogin(ThirdLoginResult thirdLoginResult) {
        thirdLoginResult.setSucess(true);
        LoginSelfServer(thirdLoginResult);
    };

    protected Dialog onCreateDialog(int id) {
        System.out.println("onCreateDialog");
        return super.onCreateDialog(id);
    }

    /**
     * Makes no network request itself: it returns the ThirdLoginResult to the caller under the
     * "result" extra with result code 1 and closes this screen.
     */
    public void LoginSelfServer(ThirdLoginResult thirdLoginResult) {
        Intent intent = new Intent();
        intent.putExtra("result", thirdLoginResult);
        setResult(1, intent);
        this.finish();
    }

    private void handleRedirectUrl(WebView view, String url) {
        // Hides the loading overlay before the result is dispatched.
        rl_loding.setVisibility(View.INVISIBLE);
        Bundle values = Utility.parseUrl(url);
        String error = values.getString("error");
        String error_code = values.getString("error_code");
        // Outcome is chosen from the redirect parameters: neither error nor error_code means
        // success; error "access_denied" means cancel; anything else becomes a WeiboException,
        // e.g. error=invalid_request&error_code=100 gives code 100, and an error with no
        // error_code gives code 0. A non-numeric error_code makes Integer.parseInt throw
        // NumberFormatException.
        if (error == null && error_code == null) {
            mListener.onComplete(values);
        } else if ("access_denied".equals(error)) {
            // 用户或授权服务器拒绝授予数据访问权限
            mListener.onCancel();
        } else {
            if (error_code == null) {
                mListener.onWeiboException(new WeiboException(error, 0));
            } else {
                mListener.onWeiboException(new WeiboException(error, Integer.parseInt(error_code)));
            }
        }
    }

    /**
     * Maps Weibo authorization outcomes to a ThirdLoginResult: success builds a fresh result,
     * while each failure path marks the shared field instance unsuccessful, sets its message and
     * returns it.
     */
    class AuthDialogListener implements WeiboAuthListener {
        /**
         * Starts as an empty result so the failure callbacks always have an object to fill in.
         */
        ThirdLoginResult thirdLoginResult = new ThirdLoginResult();

        @Override
        public void onComplete(Bundle values) {
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            String uid = values.getString("uid");
            // The Weibo uid fills the id slot, and "SINA" tags the provider for the caller.
            thirdLoginResult = new ThirdLoginResult(true, uid, token, expires_in, "SINA");
            LoginSelfServer(thirdLoginResult);
        }

        @Override
        public void onError(WeiboDialogError e) {
            thirdLoginResult.setSucess(false);
            thirdLoginResult.setError(e.getMessage());
            LoginSelfServer(thirdLoginResult);
        }

        @Override
        public void onCancel() {
            thirdLoginResult.setSucess(false);
            thirdLoginResult.setError("您取消了登录授权");
            LoginSelfServer(thirdLoginResult);
        }

        @Override
        public void onWeiboException(WeiboException e) {
            thirdLoginResult.setSucess(false);
            thirdLoginResult.setError(e.getMessage());
            LoginSelfServer(thirdLoginResult);
        }
    }


}
