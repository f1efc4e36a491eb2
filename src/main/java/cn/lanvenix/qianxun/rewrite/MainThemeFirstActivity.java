/*
 * Runs the app's main screen. It shows a paged list of user requirements fetched from the server
 * (newest first, status "0", 20 per page) with pull-to-refresh and load-more, and caches each
 * merged list in MainRequirmentDao so a start without network can rebuild it from disk. It also
 * handles QQ or Weibo login: SinaWeiBo returns a third-party token, LoginSelfServer sends it to
 * the app's own server, and callBack either finishes login or fetches the third-party profile and
 * opens PersonDataFill. The paging fields are shared by onRefresh, onLoadMore, the dataLoad
 * callback and MyLoadingCompleted. The layout hooks depend on each other's fields: loadViewLayout
 * must run before findViewById (list, banner, adapter), and findViewById before setListener.
 */
package cn.lanvenix.qianxun.rewrite;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.activity.AboutUsActivity;
import cn.lanvenix.qianxun.activity.ApplicationRequirements;
import cn.lanvenix.qianxun.activity.BaseActivity;
import cn.lanvenix.qianxun.activity.CategoryResultActivity;
import cn.lanvenix.qianxun.activity.CollectionActivity;
import cn.lanvenix.qianxun.activity.FeedBackActivity;
import cn.lanvenix.qianxun.activity.MessageHistoryActivity;
import cn.lanvenix.qianxun.activity.PersonDataFill;
import cn.lanvenix.qianxun.activity.Personal_dataActivity;
import cn.lanvenix.qianxun.activity.PublishTask;
import cn.lanvenix.qianxun.activity.PublishingNeeds;
import cn.lanvenix.qianxun.activity.SettingActivity;
import cn.lanvenix.qianxun.activity.SinaWeiBo;
import cn.lanvenix.qianxun.activity.SqxqActivity;
import cn.lanvenix.qianxun.adapter.CategoryAdapter;
import cn.lanvenix.qianxun.db.MainRequirmentDao;
import cn.lanvenix.qianxun.db.MessageDao;
import cn.lanvenix.qianxun.domain.LocationDesc;
import cn.lanvenix.qianxun.domain.LoginResult;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.ThirdLoginResult;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.domain.UserRequiredMain;
import cn.lanvenix.qianxun.domain.UserRequiredMainOthers;
import cn.lanvenix.qianxun.myview.MyDialogG;
import cn.lanvenix.qianxun.myview.NListView;
import cn.lanvenix.qianxun.myview.SimpleSideDrawer;
import cn.lanvenix.qianxun.parser.LoginResultParser;
import cn.lanvenix.qianxun.parser.TwoNewParser;
import cn.lanvenix.qianxun.parser.UserParser;
import cn.lanvenix.qianxun.service.MessageService;
import cn.lanvenix.qianxun.util.Constant;
import cn.lanvenix.qianxun.util.FileHelper;
import cn.lanvenix.qianxun.util.FileManager;
import cn.lanvenix.qianxun.util.LoadImageAsyncTask;
import cn.lanvenix.qianxun.util.LocationUtil;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.util.NetUtil;
import cn.lanvenix.qianxun.util.ToastUtil;

import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class MainThemeFirstActivity extends BaseActivity implements cn.lanvenix.qianxun.myview.NListView.IXListViewListener {
	/**
	 * Has the same value as SETCODE (120), so messages sent by collectErrorMessage are handled by
	 * the SETCODE case of handler, which closes the dialog and toasts msg.obj.
	 */
	protected static final int GETINFOERROR = 120;
	/**
	 * Result code expected from SettingActivity; onActivityResult calls exit() only when it
	 * arrives for request SETCODE.
	 */
	public static final int SUREEXIT = 122;
	/**
	 * Side drawer created in loadViewLayout. The left side holds either the login buttons or the
	 * logged-in menu, and the right side holds the rightmenu layout.
	 */
	private SimpleSideDrawer mNav;
	private ImageView publish_btn;
	private CategoryAdapter categoryAdapter;
	private Intent intent;
	/**
	 * Used both as the request code for PersonDataFill and Personal_dataActivity and as a handler
	 * message code that starts PersonDataFill.
	 */
	private static final int PERSONDATAFILL = 101;
	/**
	 * Result code from the data-fill screen; with it, onActivityResult takes pic_name as the new
	 * icon and logs in to the server again.
	 */
	private static final int PERSONDATAFILLSUCESS = 102;
	/**
	 * onResume registers receiver for this action and then broadcasts it, restricted to this
	 * package, carrying the current user.
	 */
	private static final String REVCIER_ACTION = "cn.lanvenix.qianxun.MyReveiver_Action";
	private RelativeLayout rl_menu_left, rl_menu_middle, rl_menu_right;
	private TextView tv_logined_name;
	private ImageView iv_logined_myicon;
	private RelativeLayout ll_menu_SINA, ll_menu_QQ, rl_logined_top;

	private View rl_login_set;// 设置
	private RelativeLayout rl_logined_backmain, rl_menu_message;// 主界面按钮
	private RelativeLayout rl_logined_feedback;// 意见反馈
	private TextView tv_message_num, tv_logined_published, tv_logined_logined,
			tv_logined_collected;

	/**
	 * Exactly one of these two is made visible at a time: rl_unlogin before login and after
	 * exit(), rl_logined after loginInit.
	 */
	private RelativeLayout rl_unlogin, rl_logined;
	private ImageView img_Left_btn, img_Right_btn;
	private SharedPreferences userSharedPreference;
	/**
	 * Assigned in processLogic; LoginSelfServer passes it to every login request, so processLogic
	 * must have run before any login.
	 */
	private BaseActivity.DataCallback callBack;
	private EditText et_heardedit, search_Edit;
	private NListView myListView;
	/**
	 * The last page returned by the server, kept only for its size check and for addModel.
	 */
	private ArrayList<UserRequiredMain> dataUserRequired;// 用户需求的数据
	/**
	 * The list the adapter shows. The item click handler indexes it, and after each page it is
	 * replaced by the adapter's list.
	 */
	private ArrayList<UserRequiredMain> userRequiredContainer;// 用户需求的数据备份
	private LinearLayout prompt_linearlayout;// 加载失败时显示
	private TextView prompt_text;
	private RelativeLayout rl_search_design, rl_search_develop,
			rl_search_life, rl_search_other;// 设计&&开发&&代办代办&&其它
	private RelativeLayout iv_main2_adv;
	private ImageView iv_sort_design, iv_sort_develop, iv_sort_life,
			iv_sort_other;
	private RelativeLayout headimage;
	private FileManager fileManager;
	private MessageDao dao;

	/**
	 * Installed by dataLoad before every request. Its loadingCompletedStart resets the paging
	 * state in the same way as an empty page.
	 */
	private BaseActivity.LoadingCompleted loadingCompleted = new MyLoadingCompleted();
	// 定位
	private double myLongitude = 0.00;// 经度
	private double myLatitude = 0.00;// 纬度
	/**
	 * Set by onLoadMore, so an empty or failed page knows to take back the startPosition step.
	 */
	protected boolean loadMoreType;
	/**
	 * Set by onRefresh; the next non-empty page clears the old list before it is added.
	 */
	protected boolean refreshOn;
	/**
	 * Blocks a second refresh or load-more while one request is in flight; every result path
	 * clears it.
	 */
	private boolean isloading;
	/**
	 * Finger travel since ACTION_DOWN, positive when the finger moves up the screen.
	 */
	private float deltaY;
	private RelativeLayout rl_top_selectbar;
	/**
	 * Tracks whether rl_top_selectbar is shown. animationAppear and animationDisappear read it
	 * before callers flip it.
	 */
	protected boolean selectbarFlag;
	/**
	 * Created in the constructor, registered in loginInit and unregistered in
	 * unRegisterBrocadReceiver, which checks isLogined so it never unregisters twice.
	 */
	private BroadcastReceiver messageUnreadReceiver;
	private Tencent mTencent;
	/**
	 * Saved on a successful third-party result so callBack can choose which profile API to call on
	 * a first login.
	 */
	private ThirdLoginResult mThirdLoginResult;
	private MainRequirmentDao mainRequirmentDao;

	private MyDialogG myDialog;

	/**
	 * Creates MyDialogG once and reuses it on later calls; this dialog is separate from
	 * showMyDialog/closeMyDialog used for data loading.
	 */
	private void showMyDialog1() {
		if (myDialog == null) {
			myDialog = new MyDialogG(this);
		}
		myDialog.show();
	}

	/**
	 * Dismisses the first-login dialog; handler calls it on error messages, and startFillUserData
	 * posts it before opening PersonDataFill.
	 */
	private void closeMyDialog1() {
		if (myDialog != null & myDialog.isShowing()) {
			myDialog.dismiss();
		}
	}

	private MyBroadCastRecevier receiver;

	/**
	 * One-shot switch: when true, the next dataLoad uses getDataFromServerNoProgress and then sets
	 * it back to false. onRefresh and onLoadMore set it.
	 */
	private boolean noProgress;

	/**
	 * The index of the next page to request. onRefresh resets it to 0 and onLoadMore advances it
	 * by pageSize; a load-more page that fails or comes back empty takes it back.
	 */
	private int startPosition = 0;// 起始位置
	private int pageSize = 20;// 每页中包含的数据条数
	protected static final String TAG = "MainThemeFirstActivity";

	/**
	 * The unread receiver exists from construction, so the null check in unRegisterBrocadReceiver
	 * only matters for the isLogined half.
	 */
	public MainThemeFirstActivity() {
		messageUnreadReceiver = new MessageUnreadReceiver();
	}

	@Override
	protected void onClickEvent(View v) {
		// Receives clicks from every view that registered this activity as its listener in
		// setListener and loginInit. The four category tiles open CategoryResultActivity with type
		// "1" to "4" passed as a string.
		switch (v.getId()) {
		case R.id.leftmenu_btn:
			mNav.toggleLeftDrawer();
			break;
		case R.id.rightmenu_btn:
			mNav.toggleRightDrawer();
			break;
		case R.id.publish_btn:
			publish();
			break;
		case R.id.ll_menu_QQ:
			login("QQ");
			break;
		case R.id.ll_menu_SINA:
			login("SINA");
			break;
		case R.id.rl_menu_message:
			startMessage();
			break;
		case R.id.rl_logined_feedback:
			feedBack();
			break;
		case R.id.rl_login_set:
			settting();
			break;
		case R.id.rl_search_design:
			intent = new Intent(this, CategoryResultActivity.class);
			intent.putExtra("type", "1");
			startActivity(intent);
			break;
		case R.id.rl_search_develop:
			intent = new Intent(this, CategoryResultActivity.class);
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		case R.id.rl_search_life:
			intent = new Intent(this, CategoryResultActivity.class);
			intent.putExtra("type", "3");
			startActivity(intent);
			break;
		case R.id.rl_search_other:
			intent = new Intent(this, CategoryResultActivity.class);
			intent.putExtra("type", "4");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reads the activity's current intent, not the new one passed in, and finishes when it
		// carries flag 256.
		if (getIntent().getIntExtra("flag", -1) == 256) {
			finish();
		}
		super.onNewIntent(intent);
	}

	private void startMessage() {
		Intent intent = new Intent();
		intent.setClass(this, MessageHistoryActivity.class);
		startActivity(intent);
	}

	private void feedBack() {
		Intent intent = new Intent(this, FeedBackActivity.class);
		startActivity(intent);
	}

	private void settting() {
		Intent settingIntent = new Intent(this, SettingActivity.class);
		// Opened for a result so that a SUREEXIT reply can log the user out through exit().
		this.startActivityForResult(settingIntent, SETCODE);
	}

	@Override
	protected void onRestart() {
		// Same flag-256 check as onNewIntent, applied when the activity comes back from being
		// stopped.
		if (getIntent().getIntExtra("flag", -1) == 256) {
			finish();
		}
		super.onRestart();
	}

	private static final int SETCODE = 120;

	/**
	 * Created as a field of the activity, so it is bound to the main thread; SDK callbacks send
	 * messages here so UI work happens on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent by the Weibo and QQ profile callbacks once the profile is in user.
			case PERSONDATAFILL:
				startFillUserData();
				break;
			// Also receives GETINFOERROR messages from collectErrorMessage, because both codes are
			// 120; msg.obj must be a String.
			case SETCODE:
				closeMyDialog1();
				Toast.makeText(MainThemeFirstActivity.this.getApplicationContext(),
						(String) msg.obj, Toast.LENGTH_LONG).show();
				LogUtil.i(MainThemeFirstActivity.TAG, (String) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	private void publish() {
		// A non-empty server user id counts as logged in; otherwise the left drawer opens, showing
		// the login buttons, along with a toast.
		if (!TextUtils.isEmpty(user.getId())) {
			Intent intent = new Intent(MainThemeFirstActivity.this
					.getApplicationContext(), PublishTask.class);
			startActivity(intent);
		} else {
			mNav.toggleLeftDrawer();
			Toast.makeText(MainThemeFirstActivity.this, "请登录",
					Toast.LENGTH_LONG).show();
		}
	}

	private void registerReceiver() {
		// Registered only from loginInit; senders put the unread total in the "count" extra.
		IntentFilter filter = new IntentFilter("cn.lanvenix.message_received_flag");
		MainThemeFirstActivity.this.registerReceiver(messageUnreadReceiver,
				filter);
	}

	/**
	 * A count of 0 hides the badge; any other value is shown as text, for example 3 becomes "3".
	 */
	public void messageCountChange(int count) {
		LogUtil.i(TAG, "消息条目改变");
		if (count == 0) {
			tv_message_num.setVisibility(View.INVISIBLE);
		} else {
			tv_message_num.setVisibility(View.VISIBLE);
			tv_message_num.setText(count + "");
		}
	}

	/**
	 * Both login types go through SinaWeiBo. "SINA" uses type and request code 16; every other
	 * value uses 32, which onActivityResult treats as QQ. Without network only a toast is shown.
	 */
	private void login(String userType) {
		if (!NetUtil.hasNetwork(this)) {
			Toast.makeText(this, "木有网络,请检查网络设置", Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(getApplicationContext(), SinaWeiBo.class);
			if ("SINA".equals(userType)) {
				intent.putExtra("type", 16);
				startActivityForResult(intent, 16);
			} else {
				intent.putExtra("type", 32);
				startActivityForResult(intent, 32);
			}

			overridePendingTransition(R.anim.fragment_slide_left_enter,
					R.anim.fragment_slide_left_exit);
		}
	}

	@Override
	protected void findViewById() {
		// Depends on loadViewLayout having already assigned myListView, iv_main2_adv and
		// categoryAdapter.
		prompt_text = (TextView) findViewById(R.id.prompt_text);
		prompt_linearlayout = (LinearLayout) findViewById(R.id.prompt_linearlayout);
		mainRequirmentDao = new MainRequirmentDao(this);
		img_Left_btn = (ImageView) findViewById(R.id.leftmenu_btn);
		img_Right_btn = (ImageView) findViewById(R.id.rightmenu_btn);
		// 加载数据
		myListView.setPullLoadEnable(false);
		myListView.setVisibility(View.INVISIBLE);
		// Starts as an empty list so the size checks in the offline branch and in the callbacks
		// work before any data exists.
		userRequiredContainer = new ArrayList<UserRequiredMain>();
		iv_main2_adv.setVisibility(View.INVISIBLE);
		iv_sort_design = (ImageView) findViewById(R.id.iv_sort_design);
		iv_sort_develop = (ImageView) findViewById(R.id.iv_sort_develop);
		iv_sort_life = (ImageView) findViewById(R.id.iv_sort_life);
		iv_sort_other = (ImageView) findViewById(R.id.iv_sort_other);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions 0 and 1 (pull header, headimage) are skipped. For the others, the tapped
				// position minus 2 is the index into userRequiredContainer: position 2 is the first entry.
				if (position > 1) {
					int i = position - 2;
					Intent intent = new Intent(MainThemeFirstActivity.this,
							SqxqActivity.class);
					intent.putExtra("requirementId", userRequiredContainer
							.get(i).getId());
					intent.putExtra("currentUserId", userRequiredContainer
							.get(i).getUserId());
					MainThemeFirstActivity.this.startActivity(intent);
				}
			}
		});
		// The header is added before setAdapter, which older ListView versions require; it takes
		// position 1 after the pull header.
		headimage = (RelativeLayout) View.inflate(this, R.layout.headimage, null);
		myListView.addHeaderView(headimage);// 添加头部
		myListView.setAdapter(categoryAdapter);
		ll_menu_QQ = (RelativeLayout) findViewById(R.id.ll_menu_QQ);
		ll_menu_SINA = (RelativeLayout) findViewById(R.id.ll_menu_SINA);
		publish_btn = (ImageView) findViewById(R.id.publish_btn);
		// 进来主页面的时候，刷新数据的操作！需要判断网络。如果网络不连接的话。需要把一开始数据库加载失败的数据替代。
		if (!NetUtil.hasNetwork(this)) {
			showMyDialog();
			ArrayList<UserRequiredMain> userRequiredMainContainer = new ArrayList<UserRequiredMain>();
			ArrayList<UserRequiredMainOthers> userRequiredMainOthersContainer = new ArrayList<UserRequiredMainOthers>();
			ArrayList<UserRequiredMain> inforNewsBeanContainer = mainRequirmentDao
					.getInfoNewsBean();
			ArrayList<UserRequiredMainOthers> modainImgCorpsList = mainRequirmentDao
					.getUserRequiredMainOthers();
			// If the cache is empty, userRequiredContainer is still the empty list created above,
			// so the failure prompt below is shown.
			if (inforNewsBeanContainer.size() > 0) {
				for (int i = 0; i < inforNewsBeanContainer.size(); i++) {
					ArrayList<UserRequiredMainOthers> picList = new ArrayList<UserRequiredMainOthers>();
					UserRequiredMain mainInfor = inforNewsBeanContainer.get(i);
					for (int j = 0; j < modainImgCorpsList.size(); j++) {
						UserRequiredMainOthers inforImgCorps = modainImgCorpsList
								.get(j);
						if (mainInfor.getId().equals(
								inforImgCorps.getRequirementId())) {
							picList.add(inforImgCorps);
							mainInfor.setVistors(picList);
						}
					}
				}
				// The cached list becomes the shown list, and the adapter is given the same
				// reference.
				userRequiredContainer = inforNewsBeanContainer;
				categoryAdapter.setList_Container(userRequiredContainer);
				myListView.setVisibility(View.VISIBLE);
				categoryAdapter.notifyDataSetChanged();
				myListView.invalidate();
			}
			if (userRequiredContainer.size() > 0) {
				iv_main2_adv.setVisibility(View.VISIBLE);
			} else {
				myListView.setVisibility(View.GONE);
				prompt_text.setText("加载失败");
				prompt_linearlayout.setVisibility(View.VISIBLE);
				// Retry only when network is back; startPosition is still 0 here, so the first
				// page is requested.
				prompt_linearlayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!NetUtil
								.hasNetwork(getApplicationContext())) {
							Toast.makeText(
									getApplicationContext(),
									"当前网络不可用！", Toast.LENGTH_LONG)
									.show();
							return;
						}
						dataLoad(startPosition);
						myListView.setVisibility(View.VISIBLE);
						prompt_linearlayout.setVisibility(View.GONE);
					}
				});
			}
			closeMyDialog();
			Toast.makeText(this, "当前网络不可用！", 100).show();
		} else {
			// With network, the first page (startIndex 0) is requested right away.
			dataLoad(startPosition);
		}
		rl_top_selectbar = (RelativeLayout) findViewById(R.id.rl_top_selectbar);

		// 滚动的时候，图片隐藏和显现的操作！
		myListView.setOnTouchListener(new View.OnTouchListener() {

			private float lastY;
			private float firstY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// lastY is updated on every event but firstY only on ACTION_DOWN, so deltaY covers
				// the whole gesture. For example, a press at y 500 dragged to 420 gives deltaY 80,
				// which hides the bar.
				lastY = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					firstY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					deltaY = firstY - lastY;
					if (deltaY > 0) {
						// animationDisappear only animates while selectbarFlag is true, so it is
						// called before the flag is cleared.
						if (selectbarFlag) {
							animationDisappear(rl_top_selectbar);
							rl_top_selectbar.setVisibility(View.GONE);
							selectbarFlag = false;
						}

					} else if (deltaY < 0) {
						// Dragging down while the first visible position is 0 or 1 (header rows)
						// hides the bar instead of showing it.
						if (myListView.getFirstVisiblePosition() <= 1
								&& selectbarFlag) {
							animationDisappear(rl_top_selectbar);
							rl_top_selectbar.setVisibility(View.GONE);
							selectbarFlag = false;
						}
						if (!selectbarFlag
								&& myListView.getFirstVisiblePosition() > 1) {
							LogUtil.e("getFirstVisiblePosition", myListView
									.getFirstVisiblePosition()
									+ "");
							// Called while selectbarFlag is still false, because animationAppear
							// animates only in that state.
							animationAppear(rl_top_selectbar);
							rl_top_selectbar.setVisibility(View.VISIBLE);
							selectbarFlag = true;
						}
					}
					break;
				default:
					break;
				}

				return false;
			}
		});

		// When scrolling stops at the top rows the bar is hidden. selectbarFlag is left unchanged
		// here, so the fade-out plays only if the flag was still true.
		myListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

					// 如果到达首页，则隐藏
					if (myListView.getFirstVisiblePosition() >= 0
							&& myListView.getFirstVisiblePosition() <= 1) {
						rl_top_selectbar.setVisibility(View.GONE);
						animationDisappear(rl_top_selectbar);
					}
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		et_heardedit = (EditText) findViewById(R.id.et_heardedit);
		search_Edit = (EditText) findViewById(R.id.search_Edit);
		rl_search_design = (RelativeLayout) findViewById(R.id.rl_search_design);
		rl_search_develop = (RelativeLayout) findViewById(R.id.rl_search_develop);
		rl_search_life = (RelativeLayout) findViewById(R.id.rl_search_life);
		rl_search_other = (RelativeLayout) findViewById(R.id.rl_search_other);

	}

	/**
	 * 处理第三方登录、资料填写和设置界面的返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The Tencent instance is given every result first; it exists only after getQQUserInfo has
		// run.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		// 104 is the login screen's error result and only produces a toast.
		if (resultCode == 104) {
			Toast.makeText(getApplicationContext(), "登录出错,请稍后重试",
					Toast.LENGTH_LONG).show();
		} else {
			// Result 1 for request 32 is a QQ login. A successful result is saved in
			// mThirdLoginResult and userType before the server login; a failed one shows its error
			// text.
			if ((resultCode == 1) & (requestCode == 32)) {
				if (data != null) {
					ThirdLoginResult result = (ThirdLoginResult) data
							.getSerializableExtra("result");
					if (result.isSucess()) {
						this.mThirdLoginResult = result;
						this.userType = result.getUserType();
						LoginSelfServer(result);
					} else {
						Toast.makeText(getApplicationContext(),
								result.getError(), Toast.LENGTH_LONG).show();
					}
				}
			} else if ((resultCode == 1) & (requestCode == 16)) {
				// 登录回调后的操作，发送UID和相关的信息到自己的服务器
				if (data != null) {
					ThirdLoginResult result = (ThirdLoginResult) data
							.getSerializableExtra("result");
					if (result.isSucess()) {
						this.mThirdLoginResult = result;
						LoginSelfServer(result);

						this.userType = result.getUserType();
					} else {
						Toast.makeText(getApplicationContext(),
								result.getError(), Toast.LENGTH_LONG).show();
					}
				}
			} else if (requestCode == PERSONDATAFILL) {
				// Only the success code with data updates the avatar; an empty pic_name leaves the
				// current icon.
				if ((data != null) && (PERSONDATAFILLSUCESS == resultCode)) {
					String pic_url = data.getStringExtra("pic_url");
					String pic_name = data.getStringExtra("pic_name");
					if (!TextUtils.isEmpty(pic_name)) {
						user.setIconurl(pic_name);
						setImageViewsCon(0, iv_logined_myicon, pic_name);
					}
				}
			}
			// After a successful data fill, logs in again with the tokens saved in preferences.
			if (requestCode == PERSONDATAFILL
					&& resultCode == PERSONDATAFILLSUCESS) {
				LoginSelfServer();
			}
			// Any result from the data-fill or profile screen closes the loading dialog and sets
			// isLogin from isLogined, which loginInit sets to true.
			if (requestCode == PERSONDATAFILL) {
				closeMyDialog();
				isLogin = isLogined;
			}
			if (requestCode == SETCODE && resultCode == SUREEXIT) {
				exit();
			}

		}
	}

	/**
	 * Logs out in the UI only: it resets isLogin, shows the login menu and unregisters receivers.
	 * Saved tokens in preferences are kept.
	 */
	private void exit() {
		isLogin = false;
		rl_unlogin.setVisibility(View.VISIBLE);
		rl_logined.setVisibility(View.GONE);
		unRegisterBrocadReceiver();
	}

	/**
	 * 取得保存在本地的登录信息，重新登录自己的服务器
	 */
	private void LoginSelfServer() {
		// Builds a login request from saved preferences. A userType of "QQ" in any letter case
		// uses the QQ keys; any other value, null included, uses the Weibo keys. Missing keys give
		// "".
		ThirdLoginResult result = new ThirdLoginResult();
		if ("QQ".equalsIgnoreCase(userType)) {
			result.setAccessToken(userSharedPreference.getString("qq_Token",
					""));
			result.setUid(userSharedPreference.getString("qqId", ""));
			result.setUserType("QQ");
		} else {
			result.setAccessToken(userSharedPreference.getString("weiBoToken",
					""));
			result.setUid(userSharedPreference.getString("weiBoId", ""));
			result.setUserType("SINA");
		}
		LoginSelfServer(result);
	}

	/**
	 * 登录自己服务器，用户数据存储
	 * 
	 * @param result
	 */
	private void LoginSelfServer(ThirdLoginResult result) {
		// Saves the third-party credentials under the "account" preferences and posts them to the
		// login URL. A userType other than "SINA" or "QQ" sends no uid or token.
		RequestVo requestVo = new RequestVo();
		requestVo.context = getApplicationContext();
		requestVo.requestUrl = R.string.login;
		SharedPreferences.Editor userEdit = userSharedPreference.edit();
		HashMap<String, String> dataMap = new HashMap<String, String>();
		if (result.getUserType().equals("SINA")) {
			userEdit.putString("userType", "SINA");
			userEdit.putString("weiBoId", result.getUid());
			userEdit.putString("weiBoToken", result.getAccessToken());
			dataMap.put("weiboUid", result.getUid());
			dataMap.put("weiboAccessToken", result.getAccessToken());
		} else if (result.getUserType().equals("QQ")) {
			userEdit.putString("userType", "QQ");
			userEdit.putString("qqId", result.getUid());
			userEdit.putString("qq_Token", result.getAccessToken());
			dataMap.put("qqUid", result.getUid());
			dataMap.put("qqAccessToken", result.getAccessToken());
		}
		// commit writes synchronously, so callBack later reads preferences that already hold these
		// values.
		userEdit.commit();
		// The map is attached here but is still the same object, so the deviceToken entries put
		// below are still sent.
		requestVo.requestDataMap = dataMap;
		requestVo.jsonParser = new LoginResultParser();
		String deviceToken = userSharedPreference.getString("deviceToken", "");
		LogUtil.i("deviceToken", deviceToken);
		if (!TextUtils.isEmpty(deviceToken)) {
			dataMap.put("deviceToken", deviceToken);
			dataMap.put("deviceType", "1");
			// The flag is set when the token is added to the request, before any reply arrives.
			Constant.hasCommitDeviceToken = true;
		}
		// The reply goes to callBack from processLogic.
		getDataFromServer(requestVo, callBack);
	}

	@Override
	protected void loadViewLayout() {
		// 加载主界面的布局
		setContentView(R.layout.center);
		// The drawer is created right after setContentView, and the left menu layout is attached
		// before its two panels are looked up.
		mNav = new SimpleSideDrawer(this);
		iv_main2_adv = (RelativeLayout) findViewById(R.id.iv_main2_adv);
		iv_main2_adv.setVisibility(View.GONE);

		// 加载主菜单布局
		mNav.setLeftBehindContentView(R.layout.leftmenu);
		rl_unlogin = (RelativeLayout) findViewById(R.id.rl_unlogin);
		rl_logined = (RelativeLayout) findViewById(R.id.rl_logined);
		myListView = (NListView) findViewById(R.id.lv_main2_listview);

		// isLogin comes from the base class. If it is already true, the logged-in menu is filled
		// right away through loginInit.
		if (!isLogin) {
			rl_unlogin.setVisibility(View.VISIBLE);
			rl_logined.setVisibility(View.GONE);
		} else {
			rl_unlogin.setVisibility(View.GONE);
			rl_logined.setVisibility(View.VISIBLE);
			loginInit(); // 加载登录以后的菜单
		}
		// 加载右边菜单
		mNav.setRightBehindContentView(R.layout.rightmenu);
		// The adapter is created here, before findViewById attaches it to the list.
		categoryAdapter = new CategoryAdapter(this, myListView);
		// 获取当前定位
		LocationUtil.Loc(this, new LocationUtil.LocationCallBack() {
			@Override
			public void locationCallBack(LocationDesc locationDesc) {
				// Coordinates arrive as integer microdegrees; dividing by 1E6 gives degrees, for
				// example 39915000 becomes 39.915. The adapter then redraws distances.
				myLongitude = locationDesc.getCurrentLocation()
						.getLongitudeE6() / 1E6;
				myLatitude = locationDesc.getCurrentLocation().getLatitudeE6()
						/ 1E6;
				categoryAdapter.setNowLongtitude(myLongitude);
				categoryAdapter.setNowLatitude(myLatitude);
				categoryAdapter.notifyDataSetChanged();
				myListView.invalidate();
			}
		});
	}

	@Override
	protected void processLogic() {
		// Assigned before any login can run, because both LoginSelfServer overloads read it.
		userSharedPreference = getSharedPreferences("account", MODE_PRIVATE);
		callBack = new BaseActivity.DataCallback<LoginResult>() {
			@Override
			public void processData(LoginResult result, boolean arg1) {
				LogUtil.i("登录自己服务器结果", result.toString());
				user.setId(result.getUserId());
				user.setUserToken(result.getUserToken());
				user.setIconurl(result.getMainPicture());
				user.setNickname(result.getName());
				user.setStatics(result.getStatics());
				// First login: the user is not yet counted as logged in. The profile comes from
				// the platform in mThirdLoginResult, and the result then goes through the handler
				// to PersonDataFill.
				if (result.getIsFirstLogin()) {
					isLogin = false;
					showMyDialog1();
					// 如果没注册
					if (mThirdLoginResult.getUserType().equals("SINA")) {
						getWeiboUserInfo(mThirdLoginResult);
					} else if (mThirdLoginResult.getUserType().equals("QQ")) {
						getQQUserInfo();
					}
				} else {
					// Returning user: the server identity and statistics are saved locally, then
					// the logged-in menu is built.
					isLogin = true;
					// 注册了就把里面几个必要的属性存到本地,不存储的属性需要再次调取自己的服务器
					SharedPreferences.Editor edit = userSharedPreference.edit();
					edit.putString("userId", result.getUserId());
					edit.putString("userToken", result.getUserToken());
					edit.putString("userName", result.getName());
					edit.putString("iconUrl", result.getMainPicture());
					edit.putString("userType", userType);
					edit.putString("qqId", result.getQqUid());
					edit.putString("weiBoId", result.getWeiboUid());
					edit.commit();
					FileHelper.saveUseStatics(getApplicationContext(), result
							.getStatics());

					goToLogin();
				}
			}
		};
	}

	/**
	 * Sets the saved token, expiry and open id on a new Tencent instance, then requests the simple
	 * user info asynchronously; BaseApiListener gets the reply.
	 */
	protected void getQQUserInfo() {

		LogUtil.i("MainThemeFirstActivity", "打开腾讯的对话框");
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mTencent.setAccessToken(mThirdLoginResult.getAccessToken(),
				mThirdLoginResult.getExpires_In());
		mTencent.setOpenId(mThirdLoginResult.getUid());
		mTencent.requestAsync("user/get_simple_userinfo", null,
				"GET", new BaseApiListener(), null);
	}

	/**
	 * Asks the Weibo users API for the profile of the numeric uid. Errors go to
	 * collectErrorMessage, and success goes to PERSONDATAFILL.
	 */
	protected void getWeiboUserInfo(ThirdLoginResult result) {
		UsersAPI usersAPI = new UsersAPI(new Oauth2AccessToken(result
				.getAccessToken(), result.getExpires_In()));
		usersAPI.show(Long.parseLong(result.getUid()), new RequestListener() {

			@Override
			public void onIOException(IOException e) {
				collectErrorMessage("登录出错:" + e.getMessage());
			}

			@Override
			public void onError(WeiboException e) {
				collectErrorMessage("登录出错:" + e.getMessage());
			}

			@Override
			public void onComplete(String response) {
				LogUtil.i(TAG, "onComplete" + response);
				UserParser userParser = new UserParser();
				// The parsed profile replaces user entirely, so the server id and token are saved
				// first and then restored.
				String userId = user.getId();
				String userToken = user.getUserToken();
				try {
					user = userParser.parseJSON(response);
					user.setId(userId);
					user.setUserToken(userToken);
				} catch (JSONException e) {
					// This runs on the SDK's thread, so the text goes through the handler.
					collectErrorMessage("获取到的数据异常");
				}
				// This point is reached even after a parse error, so PERSONDATAFILL is still sent.
				userType = "SINA";
				handler.sendEmptyMessage(PERSONDATAFILL);
			}
		});
	}

	/**
	 * Safe to call from any thread: the text goes to handler as msg.obj with code GETINFOERROR,
	 * which the SETCODE case shows as a toast.
	 */
	public void collectErrorMessage(String message) {
		Message msg = handler.obtainMessage();
		msg.what = GETINFOERROR;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	protected void startFillUserData() {
		// Posted rather than called, so the dialog closes on a later pass of the main loop after
		// PersonDataFill has been started.
		handler.post(new Runnable() {
			@Override
			public void run() {
				closeMyDialog1();
			}
		});
		Intent intent = new Intent(this, PersonDataFill.class);
		startActivityForResult(intent, PERSONDATAFILL);
	}

	/**
	 * 完成登录成功后的想要做的事情
	 */
	protected void goToLogin() {
		switchLeftView();
		RelativeLayout rl_menu_mainboard = (RelativeLayout) findViewById(R.id.rl_menu_mainboard);
		rl_menu_mainboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNav.toggleLeftDrawer();
			}
		});
		RelativeLayout rl_menu_aboutus = (RelativeLayout) findViewById(R.id.rl_menu_aboutus);
		rl_menu_aboutus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainThemeFirstActivity.this,
						AboutUsActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout rl_menu_callback = (RelativeLayout) findViewById(R.id.rl_menu_callback);
		rl_menu_callback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainThemeFirstActivity.this,
						FeedBackActivity.class);
				startActivity(intent);
			}
		});
	}

	private void switchLeftView() {
		rl_unlogin.setVisibility(View.GONE);
		rl_logined.setVisibility(View.VISIBLE);
		loginInit();// 加载菜单栏

	}

	/**
	 * Reads the unread total from dao, so it is only valid after loginInit has created dao.
	 */
	public void messageCountChange() {
		LogUtil.i(TAG, "消息条目改变");
		int count = dao.findUnreadMessasgeCount();
		messageCountChange(count);
	}

	/**
	 * True from loginInit until unRegisterBrocadReceiver. It marks that messageUnreadReceiver is
	 * registered.
	 */
	private boolean isLogined = false;

	/**
	 * 登录初始化
	 */
	private void loginInit() {
		// Starts MessageService and opens a MessageDao for the current user id. dao must exist
		// before messageCountChange below reads it.
		isLogined = true;
		Intent ServiceIntent = new Intent(this, MessageService.class);
		startService(ServiceIntent);
		ToastUtil.showToast(getApplicationContext(), "登录成功");
		LogUtil.i("登录自己的服务器结果", user.toString1());
		dao = new MessageDao(this.getApplicationContext(), user.getId());

		rl_login_set = findViewById(R.id.rl_login_set);// 初始化设置界面
		rl_login_set.setOnClickListener(this);
		rl_menu_message = (RelativeLayout) findViewById(R.id.rl_menu_message);// 初始化消息
		// The badge view is looked up before the receiver is registered, so an incoming count
		// always has a view to update.
		tv_message_num = (TextView) findViewById(R.id.tv_menu_messageNum);
		registerReceiver();
		rl_menu_message.setOnClickListener(this);
		rl_logined_backmain = (RelativeLayout) findViewById(R.id.rl_logined_backmain);// 初始化主界面
		rl_logined_backmain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mNav.toggleLeftDrawer();

			}
		});
		rl_logined_top = (RelativeLayout) findViewById(R.id.rl_logined_top);
		rl_logined_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainThemeFirstActivity.this,
						Personal_dataActivity.class);
				startActivityForResult(intent, PERSONDATAFILL);
			}
		});

		// Shows the unread count from the database right away, without waiting for a broadcast.
		messageCountChange();
		rl_logined_feedback = (RelativeLayout) findViewById(R.id.rl_logined_feedback);// 初始化意见反馈
		rl_logined_feedback.setOnClickListener(this);

		tv_logined_published = (TextView) findViewById(R.id.tv_logined_published);// 自己发布的任务数量
		// The three counters come from user.getStatics(), which the server login callback filled
		// in.
		tv_logined_published.setText(user.getStatics().getI());

		tv_logined_logined = (TextView) findViewById(R.id.tv_logined_logined);// 自己登录的天数
		tv_logined_logined.setText(user.getStatics().getA());

		tv_logined_collected = (TextView) findViewById(R.id.tv_logined_collected);// 自己收藏的任务数量
		tv_logined_collected.setText(user.getStatics().getS());

		iv_logined_myicon = (ImageView) findViewById(R.id.iv_logined_myicon);// 初始化头像
		// Loads the avatar from the local cache file or downloads it; see setImageViewsCon.
		setImageViewsCon(0, iv_logined_myicon, user.getIconurl());

		tv_logined_name = (TextView) findViewById(R.id.tv_logined_name);// 初始化名字
		tv_logined_name.setText(user.getNickname());

		rl_menu_right = (RelativeLayout) findViewById(R.id.rl_menu_right);
		rl_menu_left = (RelativeLayout) findViewById(R.id.rl_menu_left);
		rl_menu_middle = (RelativeLayout) findViewById(R.id.rl_menu_middle);

		rl_logined_top = (RelativeLayout) findViewById(R.id.rl_logined_top);// 用户信息的点击，跳到用户信息那个界面
		rl_menu_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainThemeFirstActivity.this,
						CollectionActivity.class);
				startActivity(intent);

			}
		});
		rl_menu_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainThemeFirstActivity.this,
						PublishingNeeds.class);
				startActivity(intent);
			}
		});
		rl_menu_middle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainThemeFirstActivity.this,
						ApplicationRequirements.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receivers before the activity is torn down.
		unRegisterBrocadReceiver();
		super.onDestroy();
	}

	/**
	 * 取消注册的广播
	 */
	private void unRegisterBrocadReceiver() {
		// messageUnreadReceiver is unregistered only if loginInit registered it, and receiver only
		// while isLogin. Clearing isLogined makes a second call do nothing.
		if ((messageUnreadReceiver != null) & isLogined) {
			MainThemeFirstActivity.this.unregisterReceiver(messageUnreadReceiver);
			if ((receiver != null) & isLogin) {
				MainThemeFirstActivity.this.unregisterReceiver(receiver);
			}
			isLogined = false;
		}
	}

	/**
	 * Clicks go to onClickEvent. Each category tile also gets a touch listener that swaps its icon
	 * on press and release and returns false, so the click still fires.
	 */
	@Override
	protected void setListener() {
		img_Left_btn.setOnClickListener(this);
		img_Right_btn.setOnClickListener(this);
		ll_menu_QQ.setOnClickListener(this);
		ll_menu_SINA.setOnClickListener(this);
		publish_btn.setOnClickListener(this);

		rl_search_design.setOnClickListener(this);
		rl_search_design.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iv_sort_design
							.setBackgroundResource(R.drawable.design_icon_o);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					iv_sort_design
							.setBackgroundResource(R.drawable.design_icon);
				}
				return false;
			}
		});
		rl_search_develop.setOnClickListener(this);
		rl_search_develop.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iv_sort_develop
							.setBackgroundResource(R.drawable.empolder_icon_o);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					iv_sort_develop
							.setBackgroundResource(R.drawable.empolder_icon_n);
				}
				return false;
			}
		});
		rl_search_life.setOnClickListener(this);
		rl_search_life.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iv_sort_life.setBackgroundResource(R.drawable.life_icon_o);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					iv_sort_life.setBackgroundResource(R.drawable.life_icon_n);
				}
				return false;
			}
		});
		rl_search_other.setOnClickListener(this);
		rl_search_other.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					iv_sort_other.setBackgroundResource(R.drawable.other_icon_o);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					iv_sort_other.setBackgroundResource(R.drawable.other_icon_n);
				}
				return false;
			}
		});

		myListView.setXListViewListener(this);
		et_heardedit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focus on either search field opens SelectStartingActivity with no transition.
				// Clearing focus afterwards lets the next tap fire again.
				if (v.isFocused() && hasFocus) {
					Intent intent = new Intent(MainThemeFirstActivity.this,
							SelectStartingActivity.class);
					MainThemeFirstActivity.this.startActivity(intent);
					MainThemeFirstActivity.this.overridePendingTransition(0, 0);
					v.clearFocus();
				}
			}
		});
		search_Edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (v.isFocused()) {// 该控件获取焦点时，true,失去是 false;
					Intent intent = new Intent(MainThemeFirstActivity.this,
							SelectStartingActivity.class);
					MainThemeFirstActivity.this.startActivity(intent);
					MainThemeFirstActivity.this.overridePendingTransition(0, 0);
					v.clearFocus();
				}
			}
		});

		// 菜单栏的点击事件和跳转
		RelativeLayout rl_menu_mainboard = (RelativeLayout) findViewById(R.id.rl_menu_mainboard);
		rl_menu_mainboard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mNav.toggleLeftDrawer();
			}
		});
		RelativeLayout rl_menu_aboutus = (RelativeLayout) findViewById(R.id.rl_menu_aboutus);
		rl_menu_aboutus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainThemeFirstActivity.this,
						AboutUsActivity.class);
				startActivity(intent);
			}
		});
		RelativeLayout rl_menu_callback = (RelativeLayout) findViewById(R.id.rl_menu_callback);
		rl_menu_callback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainThemeFirstActivity.this,
						FeedBackActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		// Registers the statistics receiver, then broadcasts the current user to this package so
		// the menu counters refresh at once.
		if (isLogin) {
			if (receiver == null) {
				receiver = new MyBroadCastRecevier();
			}
			IntentFilter filter = new IntentFilter(REVCIER_ACTION);
			MainThemeFirstActivity.this.registerReceiver(receiver, filter);
			Intent inentIntent = new Intent(REVCIER_ACTION);
			inentIntent.setPackage(getPackageName());
			inentIntent.putExtra("user", user);
			sendBroadcast(inentIntent);
		}
		super.onResume();
	}

	/** 加载数据 */
	private void dataLoad(final int startPosition) {
		String startdex = startPosition + "";
		String pageNum = pageSize + "";
		// Runs on each page result. An empty or null page only clears the loading flags (a
		// load-more also takes back its page) and stops the spinners, so the list already shown
		// stays as it is. The failure prompt appears only
		// when nothing at all has been loaded.
		DataCallback<ArrayList<UserRequiredMain>> callbackNew = new DataCallback<ArrayList<UserRequiredMain>>() {
			@Override
			public void processData(ArrayList<UserRequiredMain> param,
					boolean arg1) {
				if (param == null || param.size() == 0) {
					// A load-more page that came back empty is asked for again next time.
					if (loadMoreType) {
						MainThemeFirstActivity.this.startPosition -= pageSize;
					}
					if (refreshOn || loadMoreType || isloading) {
						refreshOn = false;
						loadMoreType = false;
						isloading = false;
					}
					onLoad();
					if (userRequiredContainer.size() > 0) {
						iv_main2_adv.setVisibility(View.VISIBLE);
					} else {
						myListView.setVisibility(View.GONE);
						prompt_text.setText("加载失败");
						prompt_linearlayout.setVisibility(View.VISIBLE);
						prompt_linearlayout
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										if (!NetUtil
												.hasNetwork(getApplicationContext())) {
											Toast.makeText(
													getApplicationContext(),
													"当前网络不可用！", Toast.LENGTH_LONG).show();
											return;
										}
										dataLoad(startPosition);
										myListView.setVisibility(View.VISIBLE);
										prompt_linearlayout
												.setVisibility(View.GONE);
									}
								});
					}
					return;
				}
				// On a refresh, the old list is emptied before the new first page is added, so
				// entries are not duplicated.
				if (refreshOn) {
					userRequiredContainer.clear();
					refreshOn = false;
					delay = false;
				}
				dataUserRequired = param;
				// The page is appended to the adapter's list, which then becomes
				// userRequiredContainer.
				categoryAdapter.addModel(dataUserRequired);
				categoryAdapter.setNowLongtitude(myLongitude);
				categoryAdapter.setNowLatitude(myLatitude);
				myListView.setVisibility(View.VISIBLE);
				userRequiredContainer = (ArrayList<UserRequiredMain>) categoryAdapter
						.getList_Container();
				loadMoreType = false;
				isloading = false;
				delay = false;
				// The stored copy is replaced with a copy of the whole merged list on a background
				// thread, so a refresh or load more meanwhile does not change what it writes.
				// The offline branch in findViewById reads it back when there is no network.
				final ArrayList<UserRequiredMain> cached = new ArrayList<UserRequiredMain>(
						userRequiredContainer);
				new Thread(new Runnable() {
					@Override
					public void run() {
						mainRequirmentDao
								.deleteAll(MainThemeFirstActivity.this);
						mainRequirmentDao.add(cached);
					}
				}).start();
				iv_main2_adv.setVisibility(View.VISIBLE);
				// Load-more is enabled only after a full page. For example, 20 items enable it,
				// while 13 mean the last page and disable it.
				if (dataUserRequired.size() != pageSize) {
					myListView.setPullLoadEnable(false);
				} else {
					myListView.setPullLoadEnable(true);
				}
				onLoad();
				categoryAdapter.notifyDataSetChanged();
				myListView.invalidate();

			}

		};
		// Request body: newest first, status "0", starting at startdex with pageSize items;
		// TwoNewParser turns the reply into the list.
		RequestVo vo = new RequestVo();
		vo.context = context;
		vo.requestUrl = R.string.userRequirement;
		vo.jsonParser = new TwoNewParser();
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("queryOrder", "newest");
		dataMap.put("startIndex", startdex);
		dataMap.put("pageSize", pageNum);
		dataMap.put("status", "0");
		vo.requestDataMap = dataMap;
		// A refresh or load-more uses the no-progress request and consumes the one-shot flag. A
		// first load or retry uses the normal request.
		if (noProgress) {
			this.setLoadingCom(loadingCompleted);
			super.getDataFromServerNoProgress(vo, callbackNew);
			this.noProgress = false;
		} else {
			this.setLoadingCom(loadingCompleted);
			super.getDataFromServer(vo, callbackNew);
		}
	}

	/**
	 * Stops both list indicators and stamps the refresh label with the current local time.
	 */
	private void onLoad() {
		myListView.stopRefresh();
		myListView.stopLoadMore();
		myListView.setRefreshTime("最近更新:" + new Date().toLocaleString());
	}

	/**
	 * Shows an avatar from a file cache keyed by the last path segment of iconPath; for example,
	 * ".../u/face.jpg" maps to "face.jpg" under a "jiankr" folder. External storage is used when
	 * mounted, otherwise the download cache directory.
	 */
	private void setImageViewsCon(int position, final ImageView viewH,
			final String iconPath) {
		fileManager = new FileManager(null);
		String externalPath = Environment.getExternalStorageDirectory().getPath();
		File filedir = new File(externalPath + File.separator + "jiankr");
		if (!filedir.exists()) {
			filedir.mkdirs();
		}

		final String iconname = iconPath.substring(iconPath.lastIndexOf("/") + 1);
		File file;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = new File(externalPath + File.separator + "jiankr" + File.separator
					+ iconname);
		} else {
			String cachePath = Environment.getDownloadCacheDirectory().getPath();
			file = new File(cachePath + File.separator + "jiankr" + File.separator
					+ iconname);
		}
		// An existing non-empty file is decoded through FileManager. Otherwise the image is
		// downloaded, unless iconPath is "".
		if (file.exists() && file.length() > 0) {
			Bitmap map = fileManager.loadFileBack(file, true);
			viewH.setScaleType(ImageView.ScaleType.FIT_XY);
			viewH.setImageBitmap(map);
		} else {
			if (!"".equals(iconPath)) {
				LoadImageAsyncTask asy = new LoadImageAsyncTask(
						new LoadImageAsyncTask.LoadImageCallback() {

							@Override
							public void beforeImageLoad() {
								// A default icon is shown while the download runs.
								viewH.setImageResource(R.drawable.default_icon);
							}

							@Override
							public void afterImageLoad(Bitmap result) {
								try {
									if (result != null) {
										File myCaptureFile;
										if (Environment.getExternalStorageState()
												.equals(
														Environment.MEDIA_MOUNTED)) {
											String externalPath = Environment.getExternalStorageDirectory()
													.getPath();
											myCaptureFile = new File(
													externalPath + File.separator + "jiankr"
															+ File.separator + iconname);
										} else {
											String cachePath = Environment.getDownloadCacheDirectory()
													.getPath();
											myCaptureFile = new File(
													cachePath + File.separator + "jiankr"
															+ File.separator + iconname);
										}
										// The bitmap is saved as JPEG at quality 100, then read
										// back from the file so the view shows the cached copy.
										FileOutputStream os = new FileOutputStream(
												myCaptureFile);
										result.compress(Bitmap.CompressFormat.JPEG,
												100, os);
										os.close();
										if (myCaptureFile.exists()
												&& myCaptureFile.length() > 0) {
											Bitmap map = fileManager
													.loadFileBack(myCaptureFile, true);
											viewH.setScaleType(ImageView.ScaleType.FIT_XY);
											viewH.setImageBitmap(map);
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				asy.execute(iconPath);
			}
		}
	}

	/**
	 * 显现动画效果
	 * 
	 * @param v
	 */
	public void animationAppear(View v) {
		// Fades in over 100 ms and keeps the final alpha. It plays only while selectbarFlag is
		// false, so callers set the flag afterwards.
		AlphaAnimation al = new AlphaAnimation(0f, 1.0f);
		al.setDuration(100);
		al.setFillAfter(true);
		if (!selectbarFlag) {
			v.startAnimation(al);
		}

	}

	/**
	 * 消失动画效果
	 * 
	 * @param v
	 */
	public void animationDisappear(View v) {
		// Mirror of animationAppear: a 100 ms fade-out that plays only while selectbarFlag is
		// true.
		AlphaAnimation al = new AlphaAnimation(1.0f, 0f);
		al.setDuration(100);
		al.setFillAfter(true);
		if (selectbarFlag) {
			v.startAnimation(al);
		}
	}

	/** 刷新的时候。加载的效果的重置 */
	@Override
	public void onRefresh() {
		// Ignored while another load is in flight; otherwise it requests page 0 without the
		// progress dialog, and the callback replaces the list.
		if (isloading) {
			return;
		} else {
			isloading = true;
		}
		delay = true;
		startPosition = 0;
		noProgress = true;
		refreshOn = true;
		dataLoad(startPosition);
	}

	/** 加载更多的时候。加载的效果的重置 */
	@Override
	public void onLoadMore() {
		// Ignored while another load is in flight, so startPosition moves ahead by only one page
		// per request.
		if (isloading) {
			return;
		} else {
			isloading = true;
		}
		delay = true;
		// Advances by one page per call. For example, 0 becomes 20, then 40. onRefresh resets it
		// to 0, and a load-more page that fails or comes back empty takes it back.
		startPosition += pageSize;
		noProgress = true;
		loadMoreType = true;
		dataLoad(startPosition);
	}

	/* 重写onKeyDown,返回键弹出退出确认框 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// The back key is always consumed and opens a confirmation; only the positive button
		// finishes the activity. Other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info).setTitle("退出程序")
					.setMessage("你是否决定退出简客？")
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					})
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * Resets paging state when a request does not deliver a page, in the same way as the
	 * empty-page branch in dataLoad. For example, a load-more at 40 moves startPosition back to
	 * 20.
	 */
	class MyLoadingCompleted extends BaseActivity.LoadingCompleted {
		@Override
		public void loadingCompletedStart() {
			// A failed load-more page is asked for again next time.
			if (loadMoreType) {
				startPosition -= pageSize;
			}
			if (refreshOn || loadMoreType || isloading) {
				refreshOn = false;
				loadMoreType = false;
				isloading = false;
			}
			// Keeps the rows already shown; the retry prompt appears only when the list is empty.
			if (userRequiredContainer.size() > 0) {
				iv_main2_adv.setVisibility(View.VISIBLE);
			} else {
				myListView.setVisibility(View.GONE);
				prompt_text.setText("加载失败");
				prompt_linearlayout.setVisibility(View.VISIBLE);
				prompt_linearlayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!NetUtil
								.hasNetwork(getApplicationContext())) {
							Toast.makeText(
									getApplicationContext(),
									"当前网络不可用！", Toast.LENGTH_LONG)
									.show();
							return;
						}
						dataLoad(startPosition);
						myListView.setVisibility(View.VISIBLE);
						prompt_linearlayout.setVisibility(View.GONE);
					}
				});
			}
			onLoad();
			
		}

	}

	/**
	 * Updates the menu's unread badge from the broadcast's "count" extra; a missing extra counts
	 * as 0 and hides the badge.
	 */
	class MessageUnreadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the activity is finishing are ignored.
			if (MainThemeFirstActivity.this.isFinishing()) {// 如果activity正在结束，不再执行数据分发
				return;
			}
			LogUtil.i(TAG, "收到广播接收者" + intent.getAction());
			int count = intent.getIntExtra("count", 0);
			messageCountChange(count);

		}
	}

	/**
	 * 接受到广播，用于用户数据的视图更新，保证用户信息统计的更新。
	 */
	private class MyBroadCastRecevier extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (isLogin && intent != null) {
				LogUtil.i(TAG, "登录状态：" + isLogin);
				user = (User) intent.getSerializableExtra("user");
				if (tv_logined_published != null) {
					tv_logined_published.setText(user.getStatics().getI());
					tv_logined_logined.setText(user.getStatics().getA());
					tv_logined_collected.setText(user.getStatics().getS());
					FileHelper.saveUseStatics(getApplicationContext(),
							user.getStatics());
				}
			}
		}
	}

	/**
	 * 腾讯QQ的监听
	 * 
	 */
	private class BaseApiListener implements IRequestListener {

		@Override
		public void onComplete(JSONObject response, Object state) {
			doComplete(response, state);
		}

		protected void doComplete(JSONObject response, Object state) {
			LogUtil.i(TAG, "QQ登录结果:" + response.toString());
			// Only these fields change; the server id and token already in user are kept.
			user.setType("QQ");
			user.setNickname(response.optString("nickname"));
			user.setFigureurl_1(response.optString("figureurl_1"));
			user.setFigureurl_qq_1(response.optString("figureurl_qq_1"));
			userType = "QQ";
			handler.sendEmptyMessage(PERSONDATAFILL);
		}

		@Override
		public void onIOException(IOException e, Object state) {
			showResult("IRequestListener.onIOException:", e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e,
				Object state) {
			showResult("IRequestListener.onMalformedURLException", e.toString());
		}

		@Override
		public void onJSONException(JSONException e, Object state) {
			showResult("IRequestListener.onJSONException:", e.getMessage());
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
			showResult("IRequestListener.onConnectTimeoutException:", e
					.getMessage());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e,
				Object state) {
			showResult("IRequestListener.SocketTimeoutException:", e
					.getMessage());
		}

		/**
		 * Every error callback ends here: the error is logged and its text is sent through
		 * collectErrorMessage, which toasts it on the main thread.
		 */
		private void showResult(final String base, String msg) {
			LogUtil.i(base, msg);
			collectErrorMessage("登录出错:" + base + "\n" + msg);
		}

		@Override
		public void onUnknowException(Exception e, Object state) {
			showResult("IRequestListener.onUnknowException:", e.getMessage());
		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object state) {
			showResult("IRequestListener.HttpStatusException:", e.getMessage());
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object state) {
			showResult("IRequestListener.onNetworkUnavailableException:", e
					.getMessage());
		}
	}

}
