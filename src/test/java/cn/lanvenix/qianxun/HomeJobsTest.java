/*
 * Drives the launch flow and the home screen end to end against StandInServer, mostly under
 * Robolectric. LoadingActivity decides between the guide and home, using the STUDY and account
 * preferences and whether a network is active. MainThemeFirstActivity loads paged requirements,
 * caches them for offline use, and routes its menus to other screens. Most helpers are static and
 * share the static next field. The network helper keeps per-test state in wifi, so it can cut the
 * connection and later restore the original connection.
 */
package cn.lanvenix.qianxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvenix.qianxun.activity.AboutUsActivity;
import cn.lanvenix.qianxun.activity.ApplicationRequirements;
import cn.lanvenix.qianxun.activity.BaseActivity;
import cn.lanvenix.qianxun.activity.CategoryResultActivity;
import cn.lanvenix.qianxun.activity.CollectionActivity;
import cn.lanvenix.qianxun.activity.FeedBackActivity;
import cn.lanvenix.qianxun.activity.LoadingActivity;
import cn.lanvenix.qianxun.activity.MessageHistoryActivity;
import cn.lanvenix.qianxun.activity.PersonDataFill;
import cn.lanvenix.qianxun.activity.Personal_dataActivity;
import cn.lanvenix.qianxun.activity.PublishTask;
import cn.lanvenix.qianxun.activity.PublishingNeeds;
import cn.lanvenix.qianxun.activity.SettingActivity;
import cn.lanvenix.qianxun.activity.SinaWeiBo;
import cn.lanvenix.qianxun.activity.SplashActivity;
import cn.lanvenix.qianxun.activity.SqxqActivity;
import cn.lanvenix.qianxun.db.MainRequirmentDao;
import cn.lanvenix.qianxun.domain.ThirdLoginResult;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.rewrite.MainThemeFirstActivity;
import cn.lanvenix.qianxun.rewrite.SelectStartingActivity;
import cn.lanvenix.qianxun.util.HttpUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** 启动和首页：LoadingActivity、SplashActivity、MainThemeFirstActivity（H1-H12） */
public class HomeJobsTest extends AppTest {

	/**
	 * Holds the intent that the last started() call found. It is a static field because the
	 * waitFor lambda assigns it, and a lambda cannot assign a local variable.
	 */
	private static Intent next;

	/** 等 a 打开下一个页面（LoadingActivity 在它的计时器线程上打开），核对是 screen，回它的 Intent */
	private static Intent started(Activity a, Class<?> screen) throws Exception {
		// Cleared first so that an intent left from an earlier wait is never mistaken for the new
		// one.
		next = null;
		// getNextStartedActivity removes the intent it returns, so the loop keeps what it found in
		// next instead of calling it a second time.
		waitFor(() -> (next = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** a 用 startActivityForResult 以 code 打开了 screen */
	private static Intent startedForResult(Activity a, Class<?> screen, int code) throws Exception {
		// started() only reads the plain queue of started intents. The for-result queue is read
		// separately, so the request code can be checked.
		started(a, screen);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(code, r.requestCode);
		return r.intent;
	}

	/** 从桌面图标启动：LoadingActivity 收到 MAIN/LAUNCHER 的 Intent */
	private static LoadingActivity launch() {
		// Gives the same MAIN action and LAUNCHER category that a home-screen tap sends.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(app(), LoadingActivity.class);
		return Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
	}

	/** 打开首页（手指操作的触摸模式，像手机上那样），等列表第一次加载完 */
	private static MainThemeFirstActivity home() throws Exception {
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		// Touch mode is set just before, so focus and clicks behave as they would under a finger.
		MainThemeFirstActivity a = Robolectric.buildActivity(MainThemeFirstActivity.class).setup().get();
		// Either condition means the first load has finished: rows arrived, or the failure prompt
		// was shown. That lets tests run against an empty server with the same helper.
		waitFor(() -> rows(a).size() > 0 || a.findViewById(R.id.prompt_linearlayout).getVisibility() == View.VISIBLE);
		return a;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_main2_listview);
	}

	/** 首页列表里（去掉头部、底部）每一行的标题 */
	private static List<String> rows(Activity a) {
		ListView lv = list(a);
		List<String> out = new ArrayList<String>();
		ListAdapter ad = lv.getAdapter();
		// Adapter positions include header and footer views, so the loop starts after the headers
		// and stops before the footers. For example, with two headers, one footer and 20 items,
		// getCount is 23 and positions 2 to 21 are read. A null adapter gives an empty list.
		for (int i = lv.getHeaderViewsCount(); ad != null && i < ad.getCount() - lv.getFooterViewsCount(); i++) {
			// Passing a null convertView builds a fresh row, so reading it leaves the rows on
			// screen untouched.
			out.add(((TextView) ad.getView(i, null, lv).findViewById(R.id.tv_nearby_description)).getText().toString());
		}
		return out;
	}

	/** 用发布路径存一条需求，回它的 id */
	private static String publish(User u, String title) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		m.put("userId", u.getId());
		m.put("userToken", u.getUserToken());
		m.put("type", "1");
		m.put("title", title);
		m.put("price", "10");
		// The requirement is posted directly through HttpUtil, with no screen involved, so the
		// home list reads whatever the server stored.
		String reply = HttpUtil.postRequest(StandInServer.HOST + app().getString(R.string.publishTask), m);
		// The server's JSON reply carries the new requirement's id. Tests compare that id with
		// intent extras.
		return JSONObject.parseObject(reply).getString("id");
	}

	/** 断网或联网 */
	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The first call remembers the network info the shadow started with. A later call with on
		// set to true can then restore it after it was set to null.
		if (wifi == null) {
			wifi = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : null);
	}

	/**
	 * This is an instance field, and JUnit creates a new test instance for each test method, so
	 * the saved connection never leaks between tests.
	 */
	private NetworkInfo wifi;

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** H1: 第一次启动：缩放过的标志，2 秒后打开引导页（个推已初始化）；引导页最后一页的按钮进入首页 */
	@Test
	public void firstLaunchShowsTheGuideThenHome() throws Exception {
		LoadingActivity a = launch();
		// The logo's bitmap width is read back to check how the image was scaled.
		int logo = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView1)).getDrawable()).getBitmap().getWidth();
		int screen = Math.min(a.getResources().getDisplayMetrics().widthPixels, a.getResources().getDisplayMetrics().heightPixels);
		// The logo must be nine tenths of the shorter screen side, within 2 px of rounding. For
		// example, a 480 by 800 screen gives 480 * 9 / 10 = 432.
		assertEquals(screen * 9 / 10, logo, 2);
		started(a, SplashActivity.class);
		// LoadingActivity finishes itself after it opens the next screen.
		assertTrue(a.isFinishing());
		assertNotNull(BaseActivity.user);
		assertFalse(BaseActivity.isLogin);
		// A non-empty deviceToken shows that the push client was initialised during launch.
		assertFalse(app().getSharedPreferences("account", 0).getString("deviceToken", "").isEmpty());

		// The guide is built from the captured intent, as the system would start it.
		SplashActivity s = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
		ViewPager pages = (ViewPager) s.findViewById(R.id.guidePages);
		assertEquals(3, pages.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) s.findViewById(R.id.viewGroup)).getChildCount());
		// Page index 2 is the last of the three pages, the one that holds the enter button.
		pages.setCurrentItem(2);
		s.findViewById(R.id.enter).performClick();
		started(s, MainThemeFirstActivity.class);
		assertTrue(s.isFinishing());
	}

	/** H1: 第一次启动时没网：问“你好像没有联网哦！”；从网络设置回来有网了，记下已启动过并打开引导页 */
	@Test
	public void firstLaunchOfflineAsksForTheNetworkThenShowsTheGuide() throws Exception {
		// The network is cut before launch, so the first-launch check sees no active connection.
		network(false);
		LoadingActivity a = launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你好像没有联网哦！", shadowOf(d).getTitle().toString());
		// 对话框在主线程上，计时器线程不为它一直转着消息循环
		assertEquals(Looper.getMainLooper(), d.getWindow().getDecorView().getHandler().getLooper());
		network(true);
		// The connection is restored before the button is pressed, so the check that runs after
		// returning from settings finds a network.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> (next = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, next.getAction());
		// Robolectric does not deliver activity results by itself. Handing back a cancelled result
		// imitates the user returning from the settings screen.
		shadowOf(a).receiveResult(next, Activity.RESULT_CANCELED, null);
		started(a, SplashActivity.class);
		// A count of "1" in the STUDY preferences marks that the app has been launched before.
		assertEquals("1", app().getSharedPreferences("STUDY", 0).getString("count", null));
	}

	/** H1: 以后的启动直接进首页：记住的用户登录着，没记住的是空用户 */
	@Test
	public void laterLaunchOpensHomeWithTheRememberedUser() throws Exception {
		// Presetting the launch marker makes LoadingActivity skip the guide.
		app().getSharedPreferences("STUDY", 0).edit().putString("count", "1").commit();
		User u = signIn("1001");
		// The in-memory user is wiped, so only the saved account preferences can restore the
		// sign-in.
		BaseActivity.user = new User();
		BaseActivity.isLogin = false;
		started(launch(), MainThemeFirstActivity.class);
		assertTrue(BaseActivity.isLogin);
		assertEquals(u.getId(), BaseActivity.user.getId());
		assertEquals(u.getNickname(), BaseActivity.user.getNickname());

		// Clearing the account preferences removes the remembered user, and the next launch gets a
		// user with an empty id.
		app().getSharedPreferences("account", 0).edit().clear().commit();
		started(launch(), MainThemeFirstActivity.class);
		assertFalse(BaseActivity.isLogin);
		assertEquals("", BaseActivity.user.getId());
	}

	/** H2: 最新需求进列表并存进 SQLite；没网时显示缓存和“当前网络不可用！” */
	@Test
	public void homeListLoadsAndIsCachedForOffline() throws Exception {
		User u = signIn("1001");
		publish(u, "修电脑");
		publish(u, "搬家");
		// The test signs out after publishing, which shows the home list loads without a session.
		BaseActivity.user = new User();
		BaseActivity.isLogin = false;
		MainThemeFirstActivity a = home();
		// The list shows the newest items first: "搬家" was published after "修电脑".
		assertEquals(List.of("搬家", "修电脑"), rows(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_main2_adv).getVisibility());
		// The SQLite cache is written after the list shows, so the test waits on the DAO rather
		// than checking it once.
		waitFor(() -> new MainRequirmentDao(app()).getInfoNewsBean().size() == 2);

		network(false);
		// The second home screen starts offline, so its rows can only come from the cache the
		// first screen wrote.
		MainThemeFirstActivity b = home();
		assertEquals(List.of("搬家", "修电脑"), rows(b));
		assertEquals("当前网络不可用！", ShadowToast.getTextOfLatestToast());
	}

	/** H2: 没有数据时是“加载失败”；没网时点它提示，有网时点它重新加载 */
	@Test
	public void failedLoadShowsPromptThatRetries() throws Exception {
		// Nothing has been published yet, so the first load comes back empty and the failure
		// prompt replaces the list.
		MainThemeFirstActivity a = home();
		assertEquals("加载失败", text(a, R.id.prompt_text));
		assertEquals(View.GONE, list(a).getVisibility());
		User u = signIn("1001");
		publish(u, "修电脑");
		network(false);
		// While offline, a tap on the prompt only shows a toast and does not reload.
		click(a, R.id.prompt_linearlayout);
		assertEquals("当前网络不可用！", ShadowToast.getTextOfLatestToast());
		network(true);
		click(a, R.id.prompt_linearlayout);
		waitFor(() -> rows(a).size() == 1);
		assertEquals(View.GONE, a.findViewById(R.id.prompt_linearlayout).getVisibility());
	}

	/** H3: 一页 20 条，点“查看更多”接着加载；下拉刷新从头重新加载 */
	@Test
	public void loadMoreAndPullToRefresh() throws Exception {
		User u = signIn("1001");
		// Twenty-one items are one more than a page of 20, which leaves exactly one for "view
		// more".
		for (int n = 1; n <= 21; n++) {
			publish(u, "任务" + n);
		}
		MainThemeFirstActivity a = home();
		assertEquals(20, rows(a).size());
		ListView lv = list(a);
		// The last adapter position is the footer, the "view more" row.
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		waitFor(() -> rows(a).size() == 21);
		// The oldest item, "任务1", is the one left for the second page, so it ends up as the 21st
		// row.
		assertEquals("任务1", rows(a).get(20));

		publish(u, "任务22");
		// A synthetic drag of 400 px downward, made of a down, a move and an up event, triggers
		// pull-to-refresh.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
		waitFor(() -> rows(a).get(0).equals("任务22"));
		// Refresh reloads only the first page of 20. "任务22" is now at the top, and the count drops
		// from 21 back to 20.
		assertEquals(20, rows(a).size());
	}

	/** H3: “查看更多”连不上服务器或取回空页后，下一次还取那一页，一条不跳 */
	@Test
	public void loadMoreAfterAFailedOrEmptyPageSkipsNothing() throws Exception {
		User u = signIn("1001");
		for (int n = 1; n <= 20; n++) {
			publish(u, "任务" + n);
		}
		MainThemeFirstActivity a = home();
		StandInServer.stop();
		try {
			// With the server stopped, this load fails.
			loadMore(a);
		} finally {
			StandInServer.start();
		}
		// Twenty items fill exactly one page, so the second page comes back empty and no rows are
		// added.
		loadMore(a);
		assertEquals(20, rows(a).size());
		publish(u, "任务21");
		// After one failed attempt and one empty page, the same second page is requested again. It
		// now holds one item, which is appended as row 21.
		loadMore(a);
		assertEquals(21, rows(a).size());
		assertEquals("任务1", rows(a).get(20));
	}

	/** 点“查看更多”，等这次加载完（底部的转圈换回文字） */
	private static void loadMore(Activity a) throws Exception {
		ListView lv = list(a);
		// Header and footer views are handed back by the adapter as the same objects shown on
		// screen, so the helper watches the live footer.
		View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
		footer.performClick();
		// While a load runs, the footer's hint text is hidden behind a spinner. The text becoming
		// visible again marks the end of that load.
		waitFor(() -> footer.findViewById(R.id.xlistview_footer_hint_textview).getVisibility() == View.VISIBLE);
	}

	/** H4: 点一行打开需求详情；点列表头部什么也不开 */
	@Test
	public void tapRowOpensDetail() throws Exception {
		User u = signIn("1001");
		publish(u, "修电脑");
		String id = publish(u, "搬家");
		MainThemeFirstActivity a = home();
		ListView lv = list(a);
		// Position 1 is a header, so clicking it starts nothing.
		lv.performItemClick(null, 1, 0);
		assertNull(shadowOf(a).getNextStartedActivity());
		// Position 2 is the first data row, which holds "搬家", the newest requirement, so its id is
		// expected in the intent.
		lv.performItemClick(null, 2, 0);
		Intent i = started(a, SqxqActivity.class);
		assertEquals(id, i.getStringExtra("requirementId"));
		assertEquals(u.getId(), i.getStringExtra("currentUserId"));
	}

	/** H5: 两个搜索框得到焦点都打开搜索页，之后交出焦点 */
	@Test
	public void searchBoxesOpenSearch() throws Exception {
		MainThemeFirstActivity a = home();
		View box = a.findViewById(R.id.et_heardedit);
		// Giving focus to the box opens the search screen. The box then gives up focus, so
		// returning to home does not open search again.
		assertTrue(box.requestFocus());
		started(a, SelectStartingActivity.class);
		assertFalse(box.hasFocus());
		// 列表往下翻时出现的搜索栏
		a.findViewById(R.id.rl_top_selectbar).setVisibility(View.VISIBLE);
		assertTrue(a.findViewById(R.id.search_Edit).requestFocus());
		started(a, SelectStartingActivity.class);
		assertFalse(a.findViewById(R.id.search_Edit).hasFocus());
	}

	/** H6: 右边菜单的四个分类打开分类结果页，type 为 "1".."4" */
	@Test
	public void categoriesOpenResults() throws Exception {
		MainThemeFirstActivity a = home();
		// The right menu has to be opened first, so the category rows are shown.
		click(a, R.id.rightmenu_btn);
		assertTrue(a.findViewById(R.id.rl_search_design).isShown());
		int[] ids = { R.id.rl_search_design, R.id.rl_search_develop, R.id.rl_search_life, R.id.rl_search_other };
		for (int n = 0; n < 4; n++) {
			click(a, ids[n]);
			// The loop pairs each row in order with the type string n + 1, so design gives "1" and
			// other gives "4".
			assertEquals(String.valueOf(n + 1), started(a, CategoryResultActivity.class).getStringExtra("type"));
		}
	}

	/** H7: 登录了点“发布”打开发布页；没登录时打开左边菜单并提示“请登录” */
	@Test
	public void publishNeedsSignIn() throws Exception {
		MainThemeFirstActivity a = home();
		click(a, R.id.publish_btn);
		// Without a session, publishing is refused. The left menu opens at its sign-in options
		// instead.
		assertEquals("请登录", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.ll_menu_SINA).isShown());
		assertNull(shadowOf(a).getNextStartedActivity());

		signIn("1001");
		// A fresh home screen is built after signIn, so it reads the signed-in state.
		MainThemeFirstActivity b = home();
		click(b, R.id.publish_btn);
		started(b, PublishTask.class);
	}

	/** H8: 新浪微博第一次登录：取微博资料，打开资料填写；填完再登录，左边菜单换成登录后的样子 */
	@Test
	public void sinaFirstSignInFillsProfileThenSignsIn() throws Exception {
		MainThemeFirstActivity a = home();
		click(a, R.id.ll_menu_SINA);
		Intent sina = startedForResult(a, SinaWeiBo.class, 16);
		// The value 16 is used both as the request code and as the type extra sent to SinaWeiBo.
		assertEquals(16, sina.getIntExtra("type", 0));
		// A result code of 1 carrying a ThirdLoginResult imitates a successful third-party sign-in
		// with uid "123456".
		shadowOf(a).receiveResult(sina, 1,
				new Intent().putExtra("result", new ThirdLoginResult(true, "123456", "token", "3600", "SINA")));
		Intent fill = startedForResult(a, PersonDataFill.class, 101);
		// The nickname is built from a fixed prefix and the uid. isLogin stays false until the
		// profile fill is finished.
		assertEquals("微博用户123456", BaseActivity.user.getNickname());
		assertFalse(BaseActivity.isLogin);

		PersonDataFill p = Robolectric.buildActivity(PersonDataFill.class, fill).setup().get();
		assertEquals("微博用户123456", text(p, R.id.et_name));
		((TextView) p.findViewById(R.id.et_email)).setText("a@b.com");
		((TextView) p.findViewById(R.id.et_password)).setText("123456");
		((TextView) p.findViewById(R.id.et_re_password)).setText("123456");
		click(p, R.id.tv_next);
		waitFor(() -> p.isFinishing());
		// Robolectric does not return results between screens, so the fill page's result is passed
		// to home by hand.
		shadowOf(a).receiveResult(fill, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		waitFor(() -> a.findViewById(R.id.rl_logined).getVisibility() == View.VISIBLE);
		assertTrue(BaseActivity.isLogin);
		assertEquals("微博用户123456", text(a, R.id.tv_logined_name));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The new user's id is saved in the account preferences, so a later launch can sign in
		// again.
		assertEquals(BaseActivity.user.getId(), app().getSharedPreferences("account", 0).getString("userId", ""));
	}

	/** H8: QQ 第一次登录取 QQ 资料、打开资料填写；没网时不打开登录页，提示“木有网络,请检查网络设置” */
	@Test
	public void qqFirstSignInAndOfflineRefusal() throws Exception {
		MainThemeFirstActivity a = home();
		click(a, R.id.ll_menu_QQ);
		Intent qq = startedForResult(a, SinaWeiBo.class, 32);
		shadowOf(a).receiveResult(qq, 1,
				new Intent().putExtra("result", new ThirdLoginResult(true, "OPENID9", "token", "3600", "QQ")));
		startedForResult(a, PersonDataFill.class, 101);
		assertEquals("QQ用户OPENID9", BaseActivity.user.getNickname());

		network(false);
		// While offline, tapping sign-in shows a toast and opens no screen.
		click(a, R.id.ll_menu_SINA);
		assertEquals("木有网络,请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** H9: 登录后的左边菜单：各项打开的页面；设置页退出登录后换回未登录的菜单 */
	@Test
	public void signedInDrawerItems() throws Exception {
		User u = signIn("1001");
		MainThemeFirstActivity a = home();
		assertEquals(u.getNickname(), text(a, R.id.tv_logined_name));
		// The published counter is "0" because this user has published nothing.
		assertEquals("0", text(a, R.id.tv_logined_published));
		click(a, R.id.rl_logined_top);
		Intent profile = startedForResult(a, Personal_dataActivity.class, 101);
		// Cancelling on the profile screen leaves the user signed in.
		shadowOf(a).receiveResult(profile, Activity.RESULT_CANCELED, null);
		assertTrue(BaseActivity.isLogin);
		click(a, R.id.rl_menu_left);
		started(a, PublishingNeeds.class);
		click(a, R.id.rl_menu_middle);
		started(a, ApplicationRequirements.class);
		click(a, R.id.rl_menu_right);
		started(a, CollectionActivity.class);
		click(a, R.id.rl_menu_message);
		started(a, MessageHistoryActivity.class);
		click(a, R.id.rl_logined_feedback);
		started(a, FeedBackActivity.class);
		click(a, R.id.rl_login_set);
		Intent setting = startedForResult(a, SettingActivity.class, 120);
		// The settings screen answering SUREEXIT signs the user out, and the menu switches back to
		// its signed-out layout.
		shadowOf(a).receiveResult(setting, SettingActivity.SUREEXIT, null);
		assertFalse(BaseActivity.isLogin);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_unlogin).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.rl_logined).getVisibility());
	}

	/** H9: 以后启动时记住的 QQ 用户在资料页保存后回到首页，用记住的 QQ 账号重新登录 */
	@Test
	public void profileSavedOnALaterLaunchSignsInAgainWithQq() throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		m.put("qqUid", "Q1");
		m.put("qqAccessToken", "t");
		// Signing in through the login endpoint with QQ fields creates the user on the server.
		JSONObject r = JSONObject.parseObject(HttpUtil.postRequest(StandInServer.HOST + app().getString(R.string.login), m));
		// The user is marked on the server as having a complete profile, so the later sign-in does
		// not ask for the profile fill.
		StandInServer.store.users.get(r.getString("userId")).put("hasCompleteProfile", "true");
		// The account preferences are written as a remembered QQ user, which is what the launch
		// reads.
		app().getSharedPreferences("account", 0).edit().putString("userId", r.getString("userId"))
				.putString("userToken", r.getString("userToken")).putString("userType", "QQ").putString("qqId", "Q1")
				.putString("qq_Token", "t").commit();
		app().getSharedPreferences("STUDY", 0).edit().putString("count", "1").commit();
		started(launch(), MainThemeFirstActivity.class);
		MainThemeFirstActivity a = home();
		click(a, R.id.rl_logined_top);
		Intent profile = startedForResult(a, Personal_dataActivity.class, 101);
		// The toast record is reset, so the wait below can only match the toast from this new
		// sign-in.
		ShadowToast.reset();
		// A result code of 102 with pic_name is what makes home sign in again with the stored QQ
		// account.
		shadowOf(a).receiveResult(profile, 102, new Intent().putExtra("pic_name", r.getString("mainPicture")));
		waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(BaseActivity.isLogin);
		assertEquals(r.getString("userId"), BaseActivity.user.getId());
	}

	/** H10: 未登录的左边菜单：首页收起菜单，关于我们，意见反馈 */
	@Test
	public void signedOutDrawerItems() throws Exception {
		MainThemeFirstActivity a = home();
		click(a, R.id.leftmenu_btn);
		assertTrue(a.findViewById(R.id.rl_menu_mainboard).isShown());
		click(a, R.id.rl_menu_mainboard);
		assertFalse(a.findViewById(R.id.rl_menu_mainboard).isShown());
		click(a, R.id.rl_menu_aboutus);
		started(a, AboutUsActivity.class);
		click(a, R.id.rl_menu_callback);
		// 没登录也能反馈：服务器记下 userId 为空的反馈
		FeedBackActivity f = Robolectric.buildActivity(FeedBackActivity.class, started(a, FeedBackActivity.class)).setup().get();
		((EditText) f.findViewById(R.id.et_feedback)).setText("很好用");
		// The feedback screen can be used while signed out.
		click(f, R.id.tv_next);
		waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// The server stores anonymous feedback with an empty userId, not with a missing one.
		assertEquals("", StandInServer.store.feedbacks.get(0).getString("userId"));
	}

	/** H11: 未读消息的广播改角标（0 时隐藏）；回到首页时刷新计数 */
	@Test
	public void unreadBadgeAndCountersOnResume() throws Exception {
		// Another user publishes the requirement, so user 1001 has something to collect.
		String id = publish(signIn("1002"), "修电脑");
		signIn("1001");
		ActivityController<MainThemeFirstActivity> c = Robolectric.buildActivity(MainThemeFirstActivity.class).setup();
		MainThemeFirstActivity a = c.get();
		// The badge is driven by this broadcast action and its count extra.
		app().sendBroadcast(new Intent("cn.lanvenix.message_received_flag").putExtra("count", 3));
		waitFor(() -> a.findViewById(R.id.tv_menu_messageNum).getVisibility() == View.VISIBLE);
		assertEquals("3", text(a, R.id.tv_menu_messageNum));
		app().sendBroadcast(new Intent("cn.lanvenix.message_received_flag").putExtra("count", 0));
		// A count of zero hides the badge as INVISIBLE, not GONE.
		waitFor(() -> a.findViewById(R.id.tv_menu_messageNum).getVisibility() == View.INVISIBLE);

		// 在详情页收藏一条，回到首页时“我收藏的”是 1
		SqxqActivity s = Robolectric.buildActivity(SqxqActivity.class, new Intent().putExtra("requirementId", id)).setup().get();
		waitFor(() -> text(s, R.id.tv_main_title).length() > 0);
		click(s, R.id.sqxq_btn_shoucang);
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// Pausing and resuming home makes it refresh its counters from the server.
		c.pause().resume();
		waitFor(() -> text(a, R.id.tv_logined_collected).equals("1"));
	}

	/** H12: 返回键先问“你是否决定退出简客？”，取消留下，确定退出 */
	@Test
	public void backAsksBeforeLeaving() throws Exception {
		MainThemeFirstActivity a = home();
		// Back is sent as a key-down event straight to the activity, and it opens the confirm
		// dialog.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你是否决定退出简客？", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The main looper is idled so the dismissal posted by the button click actually runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming finishes home, and the wait covers the finish happening after the click
		// returns.
		waitFor(() -> a.isFinishing());
	}
}
