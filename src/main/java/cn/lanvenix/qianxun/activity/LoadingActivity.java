/*
 * Shows a startup logo scaled to the screen, then after a two-second timer decides where the app
 * goes next. It opens MainThemeFirstActivity with a user restored from the "account" preferences
 * or with an empty user, or on first launch opens SplashActivity once a network is available.
 * Control runs from onCreate through postDelay's Timer into initApp on a background thread.
 * Dialogs, the download thread and the login thread report back through the main-thread handler by
 * message code, and several codes restart the timer. Shared state includes the static
 * BaseActivity.user and isLogin fields, the two preference files, and the download fields that
 * check_Version and the confirm dialog fill before the handler builds the file path.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.ErrorInfo;
import cn.lanvenix.qianxun.domain.LoginResult;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.domain.UserStatics;
import cn.lanvenix.qianxun.logical.Login;
import cn.lanvenix.qianxun.parser.LoginResultParser;
import cn.lanvenix.qianxun.payment.BaseHelper;
import cn.lanvenix.qianxun.rewrite.MainThemeFirstActivity;
import cn.lanvenix.qianxun.util.Constant;
import cn.lanvenix.qianxun.util.FileHelper;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.util.NetUtil;
import cn.lanvenix.qianxun.util.PostData;
import cn.lanvenix.qianxun.version_check.DownloadProgressListener;
import cn.lanvenix.qianxun.version_check.FileDownloader;
import cn.lanvenix.qianxun.version_check.Version_Util;

import com.igexin.slavesdk.MessageManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 载入页面
 */
public class LoadingActivity extends Activity {
	private ImageView imageView, loadingImageView;
	/**
	 * Holds the screen-scaled logo after onCreate, and is recycled in onDestroy.
	 */
	private Bitmap bitmap;
	private ProgressDialog progressBar;
	/**
	 * Set by check_Version from the server reply; download passes it to FileDownloader.
	 */
	private String download_url;
	/**
	 * Set in the confirm dialog before download starts, and read by handler code 1 to locate the
	 * finished file.
	 */
	private String apk_dir;
	/**
	 * Created on the download thread; the dialog's cancel listener pauses it.
	 */
	private FileDownloader loader;
	/**
	 * Only one delayed initApp is kept pending: postDelay cancels the previous timer before making
	 * a new one.
	 */
	private Timer timer;
	/**
	 * Extension and base name cut from download_url by check_Version; handler code 1 joins them
	 * into the saved file name.
	 */
	private String fileEx = "";
	private String fileNa = "";
	private Timer timer2;
	/**
	 * The "account" preferences, opened in onCreate before the timer starts, because initApp reads
	 * the saved user from them.
	 */
	private SharedPreferences mSharedPreferences;
	protected static final String TAG = "LoadingActivity";
	/**
	 * 0x79 (121) and 0x7a (122) differ from the handler's other codes -1, 1, 0x100, 0x101 and
	 * 0x300.
	 */
	protected static final int LOGIN_RESULT = 0x79;
	protected static final int LOGIN_FAIL = 0x7a;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		imageView = (ImageView) findViewById(R.id.imageView1);
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_logo);
		//计算图片好适应屏幕的缩放比例
		int bitmap_w = bitmap.getWidth();
		int bitmap_h = bitmap.getHeight();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 当前分辩率 宽度
		int height = dm.heightPixels; // 当前分辩率 高度
		
		float scaleWid = ((float) width)/ bitmap_w ;
		float scaleHeight = ((float) height)/bitmap_h ;
		Matrix matrix = new Matrix();
		// For example, a 540x400 logo on a 1080x1920 screen gives scaleWid 2.0 and scaleHeight
		// 4.8; the smaller, 2.0, times 0.9 is 1.8, so the logo becomes 972x720.
		float scale ;
		//按较小的比例的九成缩放,使图片完整显示在屏幕内
		if(scaleWid>scaleHeight)
			scale = 9*scaleHeight/10;
		else
			scale = 9*scaleWid/10 ;
		matrix.postScale(scale, scale); // 长和宽放大缩小的比例
		// The field now points to the scaled copy, and that copy is the one onDestroy recycles.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap_w, bitmap_h, matrix, true);
		imageView.setImageBitmap(bitmap);

		// Status 0 shows the update dialog for the response, and status 1 restarts the startup
		// timer.
		UmengUpdateListener listener = new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0:
					UmengUpdateAgent.showUpdateDialog(LoadingActivity.this, updateInfo);
					break;
				case 1:
					postDelay();
					break;
				}
			}
		};
		// Must be assigned before postDelay, since initApp reads this field on the timer thread.
		mSharedPreferences = getSharedPreferences("account", MODE_PRIVATE);
		postDelay();
	}

	/**
	 * Built while the activity is constructed on the main thread, so messages sent from the timer,
	 * download and login threads are handled on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Download failure: the timer restarts only if the progress dialog is still showing.
			case -1:
				Toast.makeText(LoadingActivity.this, "下载失败", Toast.LENGTH_LONG).show();
				if (progressBar.isShowing()) {
					progressBar.cancel();
					postDelay();
				}
				break;
			case 1:
				// Progress is set from the reported size, and reaching the max taken from
				// loader.getFileSize() counts as done. For example, a max of 5000000 is complete
				// once size reports 5000000.
				progressBar.setProgress(msg.getData().getInt("size"));
				if (progressBar.getProgress() == progressBar.getMax()) {
					Toast.makeText(LoadingActivity.this, "下载成功", Toast.LENGTH_LONG).show();
					if (progressBar.isShowing()) {
						progressBar.cancel();
						// Built from check_Version's pieces: a url ending "/dl/app.v2.apk" gives
						// apk_dir/app.v2.apk.
						File f = new File(apk_dir + File.separator + fileNa + "." + fileEx);
						openFile(f);
						postDelay();
					}
				}
				break;
			// Opens the wireless settings with request code 0, and onActivityResult re-checks the
			// network when the user returns.
			case 0x100:
				startActivityForResult(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS), 0);
				break;
			case 0x101:
				postDelay();
				break;
			// Sent by updateUserState when the reply is neither an ErrorInfo nor a LoginResult;
			// this path opens the home screen without finishing.
			case 0x300:
				Intent intent = new Intent(LoadingActivity.this, MainThemeFirstActivity.class);
				startActivity(intent);
				break;
			//	如果登录成功的话，跳转至首页
			case LOGIN_RESULT:
				// Copies the login reply into a User placed in the static BaseActivity.user so
				// other screens can read it. The values are also saved under the keys that initApp
				// reads back on a later launch.
				LoginResult loginResult = (LoginResult) msg.obj;
				User user = new User();
				user.setId(loginResult.getUserId());
				user.setUserToken(loginResult.getUserToken());
				user.setNickname(loginResult.getName());
				user.setIconurl(loginResult.getMainPicture());
				user.setStatics(loginResult.getStatics());
				BaseActivity.user=user;
				//保存用户的登录状态
				BaseActivity.isLogin=true;
				SharedPreferences.Editor edit;
				edit = mSharedPreferences.edit();
				edit.putString("userId", loginResult.getUserId());
				edit.putString("userToken", loginResult.getUserToken());
				edit.putString("userName", loginResult.getName());
				edit.putString("iconUrl", loginResult.getMainPicture());
				edit.putString("qqId", loginResult.getQqUid());
				edit.putString("weiBoId", loginResult.getWeiboUid());
				edit.putString("weiBoId", loginResult.getWeiboUid());
				// commit writes to disk synchronously before this screen is finished.
				edit.commit();
				finish();
				Intent jumpIntent = new Intent();
				jumpIntent.setClass(LoadingActivity.this, MainThemeFirstActivity.class);
				startActivity(jumpIntent);
				break;
			//	如果登录失败的话，还是跳转到首页
			case LOGIN_FAIL:
				Intent homeIntent = new Intent();
				// Shows the error text, then resets the shared user to an empty, logged-out one
				// before opening the home screen.
				Toast.makeText(getApplicationContext(), ((ErrorInfo)msg.obj).toString(), Toast.LENGTH_LONG).show();
				LogUtil.i(TAG, ((ErrorInfo) msg.obj).toString());
				BaseActivity.user = new User();
				BaseActivity.isLogin = false;
				homeIntent.setClass(LoadingActivity.this, MainThemeFirstActivity.class);
				startActivity(homeIntent);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Stops a pending initApp from firing after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
		// The isRecycled check keeps a bitmap from being recycled twice; nulling the field drops
		// the reference.
		if ((bitmap != null) && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so Umeng analytics can track the visible session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Schedules initApp after 2000 ms on the Timer's own thread, not the UI thread, which is why
	 * initApp posts its dialog through runOnUiThread.
	 */
	private void postDelay() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				initApp();
			}
		}, 2000);
	}

	/**
	 * Posts this build's versionName with type "1" to app_host plus "/hz/appVersion.json", and
	 * treats any returned version string that is not equal as new. A null or empty reply, or any
	 * exception, yields false.
	 */
	private boolean check_Version() {
		boolean hasNewVersion = false;
		try {
			String appName = getApplicationContext().getPackageName();
			String version = getApplicationContext().getPackageManager().getPackageInfo(appName, 0).versionName;
			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("version", version));
			list.add(new BasicNameValuePair("type", "1"));
			String result = new PostData(this.getResources().getString(R.string.app_host) + "/hz/appVersion.json", list).getData();
			if ((result != null) && !result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				String newversion = jsonObject.optString("version");
				if (!version.equals(newversion)) {
					download_url = jsonObject.optString("url");
					// Cuts the name from the url. For example, ".../dl/app.v2.APK" gives fileEx
					// "apk" (lowercased) and fileNa "app.v2", the text between the last "/" and
					// the last ".".
					fileEx = download_url.substring(download_url.lastIndexOf(".") + 1, download_url.length()).toLowerCase();
					fileNa = download_url.substring(download_url.lastIndexOf("/") + 1, download_url.lastIndexOf("."));
					hasNewVersion = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hasNewVersion;
	}

	private void openFile(File f) {
		if (progressBar.isShowing()) {
			progressBar.cancel();
		}
		progressBar.cancel();
		// Passes mode "777" and the absolute path to BaseHelper.chmod before the file is handed to
		// another app by ACTION_VIEW.
		BaseHelper.chmod("777", f.getAbsolutePath());
		Intent intent = new Intent();
		// NEW_TASK lets the viewer or installer start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		startActivity(intent);
	}
	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();
		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (!end.equals("apk")) {
			type += "/*";
		}
		return type;
	}

	/**
	 * 提示有新版本，确认后下载
	 */
	private void checkVersionDialog() {
		// Confirming creates and shows the progress dialog, sets apk_dir and starts the download;
		// the negative button dismisses and restarts the timer.
		Dialog dialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("您现在使用的软件有新版本，您是否需要联网下载?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				progressBar = new ProgressDialog(LoadingActivity.this);
				progressBar.setTitle("正在下载");
				progressBar.setMessage("请稍候...");
				progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressBar.setCanceledOnTouchOutside(false);
				if (!progressBar.isShowing()) {
					progressBar.show();
				}
				// A "zthz_apk_download" folder under external storage; apk_dir must be set here
				// because handler code 1 builds the finished file path from it.
				apk_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zthz_apk_download";
				download(download_url, new File(apk_dir));

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				postDelay();
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		// Back or an outside touch cancels the dialog, which pauses the loader and restarts the
		// timer.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				loader.pause();
				postDelay();
			}
		});
		dialog.show();
	}

	/**
	 * Runs the download on a new thread. Each progress callback becomes a code 1 message, and any
	 * exception becomes code -1.
	 */
	private void download(final String path, final File savedir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				loader = new FileDownloader(getApplicationContext(), path, savedir, 3);
				progressBar.setMax(loader.getFileSize());
				try {
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							handler.sendMessage(msg);
							if (loader.getState() == FileDownloader.STATE_FINISH) {
							}
						}
					});
				} catch (Exception e) {
					handler.obtainMessage(-1).sendToTarget();
				}
			}
		}).start();
	}



	/**
	 * Every returning activity, whatever its request code, leads to a network check. With a
	 * network, code 0x101 restarts the timer; without one, the dialog is shown again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 检查网络状态
		if (Version_Util.isNetworkAvailable(this))
			handler.sendEmptyMessage(0x101);
		else
			showNetWorkDialog();
		
	}
	/**
	 * 没有网络连接时弹出此对话框
	 */
	private void showNetWorkDialog() {
		// Cancel finishes this activity, and confirm sends 0x100 to open the network settings.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("你好像没有联网哦！");
		builder.setMessage("网络设置");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				handler.sendEmptyMessage(0x100);
			}
		});
		builder.create().show();
	}

	
	/**
	 * 初始化
	 */
	private void initApp() {
		//初始化推送系统
		MessageManager.getInstance().initialize(this.getApplicationContext());
		// A non-null "count" in the "STUDY" preferences marks a launch after the first. Such
		// launches go home, with a saved user if Login.isRemerbered says so or an empty user
		// otherwise. A first launch needs a network, writes the flag and goes to SplashActivity.
		Intent intent = new Intent();
		SharedPreferences preferences = getSharedPreferences("STUDY", MODE_PRIVATE);
		String flag = preferences.getString("count", null);
		if (flag != null) {
			if (Login.isRemerbered(this)) {
				User user = new User();
				user.setId(mSharedPreferences.getString("userId", ""));
				user.setUserToken(mSharedPreferences.getString("userToken", ""));
				user.setNickname(mSharedPreferences.getString("userName", ""));
				user.setIconurl(mSharedPreferences.getString("iconUrl", ""));
				// When no saved statics are found, an empty UserStatics is used so the user never
				// carries null statics.
				UserStatics statics =  FileHelper.readUserStatics(getApplicationContext());
				if(statics == null){
					statics = new UserStatics();
				}
				user.setStatics(statics);
					//跳转到首页
					intent.setClass(this, MainThemeFirstActivity.class);
					BaseActivity.user = user;
					//保存用户的登录状态
					BaseActivity.isLogin = true;
					// A missing "userType" leaves BaseActivity.userType null.
					BaseActivity.userType = mSharedPreferences.getString("userType", null);
					finish();
					startActivity(intent);
					// Both home paths return here, so only the first-launch path reaches the
					// shared finish and startActivity at the end.
					return;
			} else {
				//跳转至首页
				intent.setClass(this, MainThemeFirstActivity.class);
				BaseActivity.user = new User();
				BaseActivity.isLogin = false;
				finish();
				startActivity(intent);
				return;
			}
		} else {
			// The dialog is shown on the main thread; its buttons and the return from the network
			// settings start the timer again (0x101) or finish.
			if (!Version_Util.isNetworkAvailable(this)) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showNetWorkDialog();
					}
				});
				return;
			}
			// The flag is written only after the network check passes, so a launch without a
			// network still counts as the first.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("count", "1");
			editor.commit();
			intent.setClass(this, SplashActivity.class);
			//跳转到启动界面
		}
		finish();
		startActivity(intent);
	}

	/** 
	 * 用户信息更新 
	 */
	private void updateUserState() {
		// Posts the saved userId and userToken to the login resource, adding a location and device
		// token when stored. The reply, parsed by LoginResultParser, becomes LOGIN_FAIL,
		// LOGIN_RESULT or 0x300 for the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				RequestVo requestVo = new RequestVo();
				requestVo.context = LoadingActivity.this;
				requestVo.requestDataMap = new HashMap<>();
				
				mSharedPreferences = getSharedPreferences("account", MODE_PRIVATE);
				requestVo.requestDataMap.put("userId", mSharedPreferences.getString("userId", ""));
				requestVo.requestDataMap.put("userToken", mSharedPreferences.getString("userToken", ""));
				
				String last_lat = mSharedPreferences.getString("LAST_LAT", "");
				// LAST_LNG is added only when LAST_LAT is non-empty, and is read with an empty
				// default.
				if (!TextUtils.isEmpty(last_lat)) {
					requestVo.requestDataMap.put("latitude", mSharedPreferences.getString("LAST_LAT", ""));
					requestVo.requestDataMap.put("longitude", mSharedPreferences.getString("LAST_LNG", ""));
				}
				
				String deviceToken = mSharedPreferences.getString("deviceToken", "");
				if (!TextUtils.isEmpty(deviceToken)) {
					requestVo.requestDataMap.put("deviceType", "1");
					requestVo.requestDataMap.put("deviceToken", deviceToken);
					// Set as soon as the token is added to the request, whatever the reply.
					Constant.hasCommitDeviceToken = true;
				}
				
				requestVo.jsonParser = new LoginResultParser();
				requestVo.requestUrl = R.string.login;
				Object object = NetUtil.post(requestVo);
				if (object instanceof ErrorInfo) {
					Message message = new Message();
					message.what = LOGIN_FAIL;//122
					message.obj = (ErrorInfo) object;
					handler.sendMessage(message);
					return;
				} else if (object instanceof LoginResult) {
					LogUtil.i(TAG, object.toString());
					Message message = new Message();
					message.obj = (LoginResult) object;
					message.what = LOGIN_RESULT;//121
					handler.sendMessage(message);
					return;
				}
				handler.sendEmptyMessage(0x300);
			}
		}) {
		}.start();
	}
}
