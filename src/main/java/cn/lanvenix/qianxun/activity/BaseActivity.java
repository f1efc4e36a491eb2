/*
 * Base for the app's screens: onCreate drives a fixed sequence of subclass hooks, and two helpers
 * run network calls off the main thread and deliver results back on it. request hands a RequestVo
 * to NetUtil.post and then calls a DataCallback, a LoadingCompleted or a toast. postToHost instead
 * sends the raw reply to a caller's Handler. The static user is shared by all screens.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.myview.MyDialogG;
import cn.lanvenix.qianxun.util.HttpUtil;
import cn.lanvenix.qianxun.util.NetUtil;

import java.util.Map;

/**
 * 所有页面的基类：模板方法 loadViewLayout → 顶部栏 → findViewById → setListener → processLogic，
 * 以及在工作线程里访问服务器、在主线程里回调的 getDataFromServer。
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	/** 当前用户，未登录时是一个空的 User */
	public static User user = new User();
	public static boolean isLogin;
	/** "SINA" 或 "QQ" */
	protected static String userType;

	protected Context context;
	protected TextView tv_title, tv_back, tv_sure;
	protected boolean delay;
	protected boolean isDeubg = false;

	private MyDialogG myDialog;
	private LoadingCompleted loadingCompleted;
	/**
	 * Main-looper handler that request uses to run its callbacks on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The layout must be set first because the top-bar views below are looked up in it; a
		// subclass returning true from hasTopNai needs tv_cancle, tv_title and tv_next in its
		// layout.
		loadViewLayout();
		if (hasTopNai()) {
			tv_back = (TextView) findViewById(R.id.tv_cancle);
			tv_title = (TextView) findViewById(R.id.tv_title);
			tv_sure = (TextView) findViewById(R.id.tv_next);
			tv_back.setOnClickListener(this);
			tv_sure.setOnClickListener(this);
			// Runs before the subclass's findViewById, so at this point it may only touch the
			// three top-bar views.
			initTopShow();
		}
		findViewById();
		setListener();
		// Called last, so loading starts only once views and listeners are in place.
		processLogic();
	}

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void processLogic();

	protected abstract void onClickEvent(View v);

	protected boolean hasTopNai() {
		return false;
	}

	protected void initTopShow() {
	}

	@Override
	public void onClick(View v) {
		onClickEvent(v);
	}

	public interface DataCallback<T> {
		void processData(T paramObject, boolean paramBoolean);
	}

	/** 请求没有拿到数据时代替 DataCallback 被调用 */
	public static abstract class LoadingCompleted {
		public abstract void loadingCompletedStart();
	}

	protected void setLoadingCom(LoadingCompleted loadingCompleted) {
		this.loadingCompleted = loadingCompleted;
	}

	protected void getDataFromServer(RequestVo vo, DataCallback callBack) {
		showMyDialog();
		request(vo, callBack, true);
	}

	protected void getDataFromServerNoProgress(RequestVo vo, DataCallback callBack) {
		request(vo, callBack, false);
	}

	private void request(final RequestVo vo, final DataCallback callBack, final boolean progress) {
		// Snapshot taken at call time: a later setLoadingCom does not change what this request
		// falls back to.
		final LoadingCompleted completed = loadingCompleted;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = NetUtil.post(vo);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (progress) {
							closeMyDialog();
						}
						if (result != null) {
							// The second argument is always true on this path.
							callBack.processData(result, true);
						} else if (completed != null) {
							completed.loadingCompletedStart();
						} else {
							Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 在工作线程里把 map POST 到 app_host + path（SysCons 里的路径），回复正文（出错时为 null）
	 * 作为 handler 的 what 消息送回主线程。
	 */
	protected void postToHost(final String path, final Map<String, String> map, final Handler handler, final int what) {
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(what);
				try {
					// On an exception msg.obj stays null, and the message is still sent so the
					// handler can report the failure.
					msg.obj = HttpUtil.postRequest(getString(R.string.app_host) + path, map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	protected void showMyDialog() {
		// Created on first use and reused by later calls.
		if (myDialog == null) {
			myDialog = new MyDialogG(this, R.style.MyDialog);
		}
		// Skipped while finishing; closeMyDialog copes with a dialog that was never shown.
		if (!isFinishing()) {
			myDialog.show();
		}
	}

	protected void closeMyDialog() {
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
	}

	protected void debugToast(String msg) {
		// isDeubg is false unless a subclass sets it, so these toasts stay silent by default.
		if (isDeubg) {
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
