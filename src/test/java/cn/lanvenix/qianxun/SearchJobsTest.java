/*
 * Drives the search start, search result, category and older search screens against StandInServer.
 * publish() goes through the app's HTTP publish path, and finished() and stored() write into the
 * server's store directly. Each test then builds an activity with Robolectric, clicks or types
 * into its views, and polls the main looper until the rows read as expected. rows() reads text
 * from the adapter's rendered views, so assertions check what the screen shows. Tests that stop
 * the server do it inside try/finally and restart it. BaseActivity.user and isLogin are reset to
 * steer the login-gated clicks.
 */
package cn.lanvenix.qianxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvenix.qianxun.activity.BaseActivity;
import cn.lanvenix.qianxun.activity.CategoryResultActivity;
import cn.lanvenix.qianxun.activity.PublishTask;
import cn.lanvenix.qianxun.activity.SearchResultActivity;
import cn.lanvenix.qianxun.activity.Search_taskActivity;
import cn.lanvenix.qianxun.activity.SqxqActivity;
import cn.lanvenix.qianxun.activity.UserSpaceActivity;
import cn.lanvenix.qianxun.db.SearchHistoryDao;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.rewrite.SelectStartingActivity;
import cn.lanvenix.qianxun.util.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.LocationManagerProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** 搜索和分类：SelectStartingActivity、SearchResultActivity、CategoryResultActivity、Search_taskActivity（S1-S4） */
public class SearchJobsTest extends AppTest {

	/**
	 * Clears the location set by setTestLocation after every test, so one test's position cannot
	 * change distance sorting in another.
	 */
	@After
	public void clearPlace() {
		LocationManagerProxy.clearTestLocation();
	}

	/** 用发布路径存一条需求，回它的 id */
	private static String publish(User u, String type, String title, String price, String mandate, String lat, String lng)
			throws Exception {
		// Sends the same form fields as the publish screen; description, expire and address are
		// fixed values. Empty latitude and longitude strings give a requirement with no location.
		Map<String, String> m = new HashMap<String, String>();
		m.put("userId", u.getId());
		m.put("userToken", u.getUserToken());
		m.put("type", type);
		m.put("title", title);
		m.put("description", "详情面谈");
		m.put("expire", "2030-01-15");
		m.put("price", price);
		m.put("address", "北京");
		m.put("latitude", lat);
		m.put("longitude", lng);
		m.put("hasMandate", mandate);
		// The reply's "id" is read with fastjson getString, which returns null rather than failing
		// when the reply carries no id.
		String reply = HttpUtil.postRequest(StandInServer.HOST + app().getString(R.string.publishTask), m);
		return JSONObject.parseObject(reply).getString("id");
	}

	/** worker 被 owner 选中并完成了 n 条需求（已完成的不在列表里） */
	private static void finished(User owner, User worker, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Assumes publish appends the new requirement to the end of store.requirements, so the
			// last entry is the one whose status is set to "2" here.
			String done = publish(owner, "1", "已完成的", "10", "0", "", "");
			StandInServer.store.requirements.get(StandInServer.store.requirements.size() - 1).put("status", "2");
			// A candidate record with status "1" links the worker to the finished requirement;
			// finished(b, a, 11) is what makes a's row read "完成11件需求" later.
			JSONObject chosen = new JSONObject();
			chosen.put("requirementId", done);
			chosen.put("userId", worker.getId());
			chosen.put("status", "1");
			StandInServer.store.candidates.add(chosen);
		}
	}

	private static JSONObject stored(String userId) {
		// Returns the store's own JSONObject, so put() on the result changes server data (name,
		// credit, skillss) without any request.
		return StandInServer.store.users.get(userId);
	}

	/** 列表里（去掉头部、底部）每一行 id 这个 TextView 的字 */
	private static List<String> rows(ListView lv, int id) {
		List<String> out = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		// Counts from the header count up to the footers, so a "load more" footer is never taken
		// for a row; a null adapter gives an empty list.
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++) {
			// Each row is inflated fresh with no convertView; a row without the given view adds
			// "", so positions still line up.
			TextView t = (TextView) a.getView(i, null, lv).findViewById(id);
			out.add(t == null ? "" : t.getText().toString());
		}
		return out;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Intent started(Activity a, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so successive calls check launches
		// in order; if nothing was started, i is null and the next line throws.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/** 在列表顶部往下拉再松手：NListView 的下拉刷新 */
	private static void pull(ListView lv) {
		// Touches down at y 0, then moves and lifts at y 400 with the same x, giving a 400-pixel
		// downward drag from the top. The events go straight to onTouchEvent.
		long t = SystemClock.uptimeMillis();
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static View footer(ListView lv) {
		// Takes the adapter's last item as the footer, so it only returns the footer when the list
		// has one; otherwise it returns the last data row.
		return lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
	}

	/** 手指点一下：和 performClick 不同，点不动（clickable 为 false）的按钮不响应 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Real touch events at (1,1) go through the view's own touch handling, which ignores a
		// view whose clickable is false.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
		// Idling runs the click that the view posts on touch-up; without it the assertion after
		// tap would run before any click handler.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 22 条结果：全部、价格各一页；回到全部接着加载；担保请求失败后，回到价格也还能接着加载 */
	private static void tabsKeepLoadMore(Activity s, int id) throws Exception {
		ListView lv = s.findViewById(R.id.lv_main_listview);
		// Waits until the first page shows 20 of the 22 matches; the page is 20 rows.
		waitFor(() -> rows(lv, id).size() == 20);
		click(s, R.id.price_btn);
		waitFor(() -> rows(lv, id).size() == 20);
		click(s, R.id.all_btn);
		// Lets the switch to the all tab finish before its footer is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		footer(lv).performClick();
		// The all tab still knows it has more: 20 + the remaining 2 = 22.
		waitFor(() -> rows(lv, id).size() == 22);
		// The server is down only while the deposit tab loads, so that request fails and shows the
		// prompt. The finally restarts it even if the wait times out, so later steps and tests
		// find it running.
		StandInServer.stop();
		try {
			click(s, R.id.deposit_btn);
			waitFor(() -> s.findViewById(R.id.prompt_linearlayout).getVisibility() == View.VISIBLE);
		} finally {
			StandInServer.start();
		}
		click(s, R.id.price_btn);
		shadowOf(Looper.getMainLooper()).idle();
		// After another tab's request failed, the price tab can still load its remaining 2 rows.
		footer(lv).performClick();
		waitFor(() -> rows(lv, id).size() == 22);
	}

	/** S1: 搜索存下关键字（按需求/用户分开）并打开结果页；点历史再搜；切换模式；清除历史；清空输入 */
	@Test
	public void startScreenKeepsHistoryPerMode() throws Exception {
		SearchHistoryDao dao = new SearchHistoryDao(app());
		// SearchHistoryDao keeps history between activity instances, so both histories are wiped
		// first to make the row lists exact.
		dao.deleteAllRequireHistory();
		dao.deleteAllUserHistory();
		SelectStartingActivity a = Robolectric.buildActivity(SelectStartingActivity.class).setup().get();
		type(a, R.id.et_searchstart_edit, "设计");
		// Non-empty text turns the button from "取消" into "搜索"; emptyKeywordIsRefused covers the
		// empty case.
		assertEquals("搜索", text(a, R.id.tv_searchstart_ok));
		click(a, R.id.tv_searchstart_ok);
		Intent i = started(a, SearchResultActivity.class);
		assertEquals("设计", i.getStringExtra("searchConditon"));
		// The default requirement mode sends type 0; after toggling to "用户" the same button sends
		// type 1.
		assertEquals(0, i.getIntExtra("type", -1));
		assertTrue(a.isFinishing());

		SelectStartingActivity b = Robolectric.buildActivity(SelectStartingActivity.class).setup().get();
		click(b, R.id.tv_searchstart_sort);
		assertEquals("用户", text(b, R.id.tv_searchstart_sort));
		assertEquals("输入用户关键字", ((EditText) b.findViewById(R.id.et_searchstart_edit)).getHint().toString());
		type(b, R.id.et_searchstart_edit, "张三");
		click(b, R.id.tv_searchstart_ok);
		assertEquals(1, started(b, SearchResultActivity.class).getIntExtra("type", -1));

		// A new instance lists only the current mode's history: "设计" for requirements, and "张三"
		// after toggling to users.
		SelectStartingActivity c = Robolectric.buildActivity(SelectStartingActivity.class).setup().get();
		ListView lv = c.findViewById(R.id.lv_searchstarting_listview);
		assertEquals(Arrays.asList("设计"), rows(lv, R.id.tv_search_content));
		click(c, R.id.tv_searchstart_sort);
		assertEquals(Arrays.asList("张三"), rows(lv, R.id.tv_search_content));
		// Clicking a history row searches again with that word in the current user mode, as the
		// type 1 extra confirms.
		lv.performItemClick(null, 0, 0);
		i = started(c, SearchResultActivity.class);
		assertEquals("张三", i.getStringExtra("searchConditon"));
		assertEquals(1, i.getIntExtra("type", -1));

		// 清除用户历史：需求历史还在
		SelectStartingActivity d = Robolectric.buildActivity(SelectStartingActivity.class).setup().get();
		ListView dl = d.findViewById(R.id.lv_searchstarting_listview);
		click(d, R.id.tv_searchstart_sort);
		// In user mode the footer is the clear button; clicking it clears user history only and
		// leaves the list with no adapter at all.
		assertEquals("清除历史记录", ((TextView) footer(dl)).getText().toString());
		footer(dl).performClick();
		assertNull(dl.getAdapter());
		// Toggling back shows the requirement history is still "设计"; toggling again shows the user
		// history is now empty.
		click(d, R.id.tv_searchstart_sort);
		assertEquals(Arrays.asList("设计"), rows(dl, R.id.tv_search_content));
		click(d, R.id.tv_searchstart_sort);
		assertEquals(new ArrayList<String>(), rows(dl, R.id.tv_search_content));

		// 清空输入
		type(d, R.id.et_searchstart_edit, "abc");
		// The clear image empties the box, hides itself and turns the button back to "取消".
		click(d, R.id.iv_searchstart_cancelimage);
		assertEquals("", text(d, R.id.et_searchstart_edit));
		assertEquals(View.GONE, d.findViewById(R.id.iv_searchstart_cancelimage).getVisibility());
		assertEquals("取消", text(d, R.id.tv_searchstart_ok));

		// 清除需求历史后马上再搜同一个词，又记下
		SelectStartingActivity e = Robolectric.buildActivity(SelectStartingActivity.class).setup().get();
		// The footer here clears requirement history in the default mode. Searching "设计" right
		// after must store it again, so the count is 1, not 0.
		footer(e.findViewById(R.id.lv_searchstarting_listview)).performClick();
		type(e, R.id.et_searchstart_edit, "设计");
		click(e, R.id.tv_searchstart_ok);
		assertEquals(1, dao.findAllRequireHistory().size());
	}

	/** S2: 需求搜索和它的排序标签、下拉刷新、新的搜索、点行；切到用户搜索、信用排序、点用户（要登录） */
	@Test
	public void searchResultsSortAndOpen() throws Exception {
		User a = signIn("3001");
		User b = signIn("3002");
		// Gives a 11 finished jobs for b, which shows up as the completed-count text on a's user
		// row.
		finished(b, a, 11);
		stored(a.getId()).put("name", "张工");
		stored(b.getId()).put("name", "李工");
		// The skills JSON renders as "木工   修家具   " on a's row: each name followed by three spaces.
		stored(a.getId()).put("skillss", "[{\"name\":\"木工\"},{\"name\":\"修家具\"}]");
		publish(a, "1", "设计logo", "200", "0", "39.91", "116.40");
		publish(b, "1", "设计海报", "50", "1", "31.23", "121.47");
		String move = publish(b, "3", "搬家 打包", "80", "0", "39.95", "116.30");
		// A blank user with isLogin false makes the user-row click refused until isLogin is set at
		// the end.
		BaseActivity.user = new User();
		BaseActivity.isLogin = false;

		Intent in = new Intent(app(), SearchResultActivity.class).putExtra("searchConditon", "设计").putExtra("type", 0);
		SearchResultActivity s = Robolectric.buildActivity(SearchResultActivity.class, in).setup().get();
		ListView lv = s.findViewById(R.id.lv_main_listview);
		assertEquals("搜索结果", text(s, R.id.tv_title));
		// The all tab lists newest first, so 设计海报, published after 设计logo, comes first.
		waitFor(() -> rows(lv, R.id.textView1).equals(Arrays.asList("设计海报", "设计logo")));
		click(s, R.id.price_btn);
		// The price tab puts 200 before 50, and the deposit tab puts the mandated 设计海报 first.
		waitFor(() -> rows(lv, R.id.textView1).equals(Arrays.asList("设计logo", "设计海报")));
		click(s, R.id.deposit_btn);
		waitFor(() -> rows(lv, R.id.textView1).equals(Arrays.asList("设计海报", "设计logo")));
		click(s, R.id.credit_btn);
		waitFor(() -> rows(lv, R.id.textView1).equals(Arrays.asList("设计logo", "设计海报")));
		click(s, R.id.distance_btn);
		waitFor(() -> rows(lv, R.id.textView1).equals(Arrays.asList("设计logo", "设计海报")));
		// Distance is shown with the unit 米.
		assertTrue(rows(lv, R.id.distance).get(0).endsWith("米"));
		// 回到全部（已加载过，不再请求），下拉刷新拿到新发布的
		click(s, R.id.all_btn);
		publish(a, "1", "设计图标", "30", "0", "", "");
		assertEquals(2, rows(lv, R.id.textView1).size());
		pull(lv);
		waitFor(() -> rows(lv, R.id.textView1).equals(Arrays.asList("设计图标", "设计海报", "设计logo")));

		// 带空格的关键字也有回答
		type(s, R.id.search_edt, "搬家 打包");
		click(s, R.id.search_ImageButton);
		waitFor(() -> rows(lv, R.id.textView1).equals(Arrays.asList("搬家 打包")));
		// Position 1 is the first data row behind the header here, and it opens the requirement's
		// detail with its id.
		lv.performItemClick(null, 1, 0);
		assertEquals(move, started(s, SqxqActivity.class).getStringExtra("requirementId"));

		// Switching to "用户" shows the completion tab and hides the requirement-only price tab.
		click(s, R.id.search_spinner);
		assertEquals("用户", text(s, R.id.search_spinner));
		assertEquals(View.VISIBLE, s.findViewById(R.id.complete_btn).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.price_btn).getVisibility());
		type(s, R.id.search_edt, "工");
		click(s, R.id.search_ImageButton);
		waitFor(() -> rows(lv, R.id.tv_username).equals(Arrays.asList("李工", "张工")));
		click(s, R.id.credit_btn);
		waitFor(() -> rows(lv, R.id.tv_username).equals(Arrays.asList("张工", "李工")));
		assertEquals("完成11件需求", rows(lv, R.id.tv_completeneeds).get(0));
		// 显示着用户时切回“需求”：价格是需求的标签，点不动，信用仍是选中的标签
		click(s, R.id.search_spinner);
		tap(s.findViewById(R.id.price_btn));
		assertEquals(Color.WHITE, ((TextView) s.findViewById(R.id.credit_btn)).getCurrentTextColor());
		// 李工的行复用张工的行：只有自己的一颗红心，没有技能
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("木工   修家具   ", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		row = lv.getAdapter().getView(2, row, lv);
		assertEquals(View.GONE, row.findViewById(R.id.iv_credit1_completeScore2).getVisibility());
		assertEquals("", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		// A user row opens UserSpaceActivity only once isLogin is true; before that, a toast
		// refuses it.
		lv.performItemClick(null, 1, 0);
		assertEquals("登录后才能观看用户信息！", ShadowToast.getTextOfLatestToast());
		BaseActivity.isLogin = true;
		lv.performItemClick(null, 1, 0);
		assertEquals(a.getId(), started(s, UserSpaceActivity.class).getStringExtra("otherUserId"));
	}

	/** S3: 一个分类的需求、各排序标签、加载更多、按关键字搜、用户标签、点行、发布（要登录） */
	@Test
	public void categoryListsSortSearchAndOpen() throws Exception {
		// A fixed test location gives the distance tab a point to measure from; clearPlace removes
		// it afterwards.
		LocationManagerProxy.setTestLocation(39.9, 116.4, "北京");
		User a = signIn("4001");
		User b = signIn("4002");
		stored(a.getId()).put("credit", "30");
		String logo = publish(a, "1", "logo设计", "200", "0", "39.91", "116.40");
		publish(b, "1", "海报", "50", "1", "31.23", "121.47");
		publish(b, "2", "写代码", "900", "1", "39.91", "116.40");
		// Type 1 then holds 21 listed requirements: logo设计, 海报 and 19 errands. 写代码 is type 2, and
		// the finished one has status 2 and is not listed.
		for (int n = 1; n <= 19; n++) {
			publish(b, "1", "跑腿" + n, "10", "0", "", "");
		}
		finished(b, a, 1);
		BaseActivity.user = new User();
		BaseActivity.isLogin = false;

		Intent in = new Intent(app(), CategoryResultActivity.class).putExtra("type", "1");
		CategoryResultActivity c = Robolectric.buildActivity(CategoryResultActivity.class, in).setup().get();
		ListView lv = c.findViewById(R.id.lv_main_listview);
		assertEquals("设计", text(c, R.id.tv_title));
		assertEquals(View.GONE, c.findViewById(R.id.complete_btn).getVisibility());
		// The first page holds 20 rows, newest first, so 跑腿19 is on top.
		waitFor(() -> rows(lv, R.id.tv_nearby_description).size() == 20);
		assertEquals("跑腿19", rows(lv, R.id.tv_nearby_description).get(0));
		footer(lv).performClick();
		// Loading more adds the 21st and oldest row, logo设计.
		waitFor(() -> rows(lv, R.id.tv_nearby_description).size() == 21);
		assertEquals("logo设计", rows(lv, R.id.tv_nearby_description).get(20));
		click(c, R.id.price_btn);
		// Price puts logo设计 (200) first: 写代码 at 900 is in another category.
		waitFor(() -> rows(lv, R.id.tv_nearby_description).size() == 20 && rows(lv, R.id.tv_nearby_description).get(0).equals("logo设计"));
		click(c, R.id.deposit_btn);
		waitFor(() -> rows(lv, R.id.tv_nearby_description).size() == 20 && rows(lv, R.id.tv_nearby_description).get(0).equals("海报"));
		click(c, R.id.credit_btn);
		// Credit puts a's logo设计 first; a's credit was set to 30 above.
		waitFor(() -> rows(lv, R.id.tv_nearby_description).size() == 20 && rows(lv, R.id.tv_nearby_description).get(0).equals("logo设计"));
		click(c, R.id.distance_btn);
		waitFor(() -> rows(lv, R.id.tv_nearby_description).size() == 20
				&& rows(lv, R.id.tv_nearby_description).subList(0, 2).equals(Arrays.asList("logo设计", "海报")));
		lv.performItemClick(null, 1, 0);
		Intent open = started(c, SqxqActivity.class);
		assertEquals(logo, open.getStringExtra("requirementId"));
		// The detail intent also carries the current user's id.
		assertEquals(a.getId(), open.getStringExtra("currentUserId"));

		// 关键字搜索（本分类内）
		type(c, R.id.search_edt, "海报");
		click(c, R.id.search_ImageButton);
		waitFor(() -> rows(lv, R.id.tv_nearby_description).equals(Arrays.asList("海报")));

		// 用户：全部（新的在前）、信用、成单量
		click(c, R.id.search_spinner);
		assertEquals(View.VISIBLE, c.findViewById(R.id.complete_btn).getVisibility());
		// The default names from the store both match this keyword; the all tab puts b, the later
		// user, first.
		type(c, R.id.search_edt, "简客");
		click(c, R.id.search_ImageButton);
		String nameA = stored(a.getId()).getString("name");
		String nameB = stored(b.getId()).getString("name");
		waitFor(() -> rows(lv, R.id.tv_username).equals(Arrays.asList(nameB, nameA)));
		// The completion tab puts a first, with its one finished job.
		click(c, R.id.complete_btn);
		waitFor(() -> rows(lv, R.id.tv_username).equals(Arrays.asList(nameA, nameB)));
		assertEquals("完成1件需求", rows(lv, R.id.tv_completeneeds).get(0));
		click(c, R.id.credit_btn);
		waitFor(() -> rows(lv, R.id.tv_username).equals(Arrays.asList(nameA, nameB)));
		// 显示着用户时切回“需求”：担保是需求的标签，点不动
		click(c, R.id.search_spinner);
		tap(c.findViewById(R.id.deposit_btn));
		assertEquals(Color.WHITE, ((TextView) c.findViewById(R.id.credit_btn)).getCurrentTextColor());
		// Position 2 is the second user row, b's.
		lv.performItemClick(null, 2, 0);
		assertEquals(b.getId(), started(c, UserSpaceActivity.class).getStringExtra("otherUserId"));

		// Publish checks BaseActivity.user: a blank user gets a toast and no launch, while setting
		// it to a opens PublishTask even though isLogin stays false.
		click(c, R.id.tv_next);
		assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(c).getNextStartedActivity());
		BaseActivity.user = a;
		click(c, R.id.tv_next);
		started(c, PublishTask.class);
	}

	/** S3: 服务器连不上时显示“加载失败”，服务器回来后点它重新加载 */
	@Test
	public void categoryFailurePromptRetries() throws Exception {
		User a = signIn("5001");
		publish(a, "4", "遛狗", "20", "0", "", "");
		// The server is stopped before the activity is built, so its very first load fails.
		StandInServer.stop();
		CategoryResultActivity c;
		try {
			Intent in = new Intent(app(), CategoryResultActivity.class).putExtra("type", "4");
			c = Robolectric.buildActivity(CategoryResultActivity.class, in).setup().get();
			waitFor(() -> c.findViewById(R.id.prompt_linearlayout).getVisibility() == View.VISIBLE);
		} finally {
			StandInServer.start();
		}
		assertEquals("加载失败", text(c, R.id.prompt_text));
		// Clicking the failure prompt reloads the list, and the prompt hides once rows arrive.
		c.findViewById(R.id.prompt_linearlayout).performClick();
		ListView lv = c.findViewById(R.id.lv_main_listview);
		waitFor(() -> rows(lv, R.id.tv_nearby_description).equals(Arrays.asList("遛狗")));
		assertEquals(View.GONE, c.findViewById(R.id.prompt_linearlayout).getVisibility());
	}

	/** S2, S3: 每个标签记着自己能不能加载更多：回到已加载的标签接着加载，别的标签请求失败也不抹掉 */
	@Test
	public void tabsKeepTheirLoadMore() throws Exception {
		User a = signIn("5101");
		// Publishes 22 type-1 errands that match "跑腿", so both screens below get a full page of 20
		// and 2 more.
		for (int n = 1; n <= 22; n++) {
			publish(a, "1", "跑腿" + n, "10", "0", "", "");
		}
		Intent in = new Intent(app(), SearchResultActivity.class).putExtra("searchConditon", "跑腿").putExtra("type", 0);
		tabsKeepLoadMore(Robolectric.buildActivity(SearchResultActivity.class, in).setup().get(), R.id.textView1);
		in = new Intent(app(), CategoryResultActivity.class).putExtra("type", "1");
		tabsKeepLoadMore(Robolectric.buildActivity(CategoryResultActivity.class, in).setup().get(), R.id.tv_nearby_description);
	}

	/** S4: 旧的搜索页：任务搜索、菜单切到用户、用户搜索、没有结果、点行 */
	@Test
	public void olderSearchScreenFindsTasksAndUsers() throws Exception {
		User a = signIn("6001");
		stored(a.getId()).put("name", "王设计");
		String logo = publish(a, "1", "设计logo", "200", "0", "39.91", "116.40");
		Search_taskActivity s = Robolectric.buildActivity(Search_taskActivity.class).setup().get();
		ListView lv = s.findViewById(R.id.lv_info);
		assertEquals("搜索", text(s, R.id.tv_title));
		type(s, R.id.search_edt, "设计");
		// Typing text shows the search button.
		assertEquals(View.VISIBLE, s.findViewById(R.id.search_ImageButton).getVisibility());
		click(s, R.id.search_ImageButton);
		waitFor(() -> rows(lv, R.id.listitem_tv_title).equals(Arrays.asList("设计logo")));
		assertEquals("200", rows(lv, R.id.listitem_tv_price).get(0));
		assertEquals("王设计", rows(lv, R.id.listitem_tv_username).get(0));
		// This list has no header, so position 0 is the first row; the detail intent carries flag
		// 1.
		lv.performItemClick(null, 0, 0);
		Intent open = started(s, SqxqActivity.class);
		assertEquals(logo, open.getStringExtra("requirementId"));
		assertEquals(1, open.getIntExtra("flag", 0));

		click(s, R.id.search_spinner);
		// The spinner opens a popup; item 1 of its list switches to user search.
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
		menu.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户", text(s, R.id.search_spinner));
		click(s, R.id.search_ImageButton);
		waitFor(() -> rows(lv, R.id.tv_username).equals(Arrays.asList("王设计")));
		lv.performItemClick(null, 0, 0);
		assertEquals(a.getId(), started(s, UserSpaceActivity.class).getStringExtra("otherUserId"));

		// With no match the message view shows and the list turns INVISIBLE, not GONE.
		type(s, R.id.search_edt, "没有这个人");
		click(s, R.id.search_ImageButton);
		waitFor(() -> s.findViewById(R.id.showMessage).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, lv.getVisibility());

		// 服务器连不上：用户搜索、任务搜索都关掉加载框
		StandInServer.stop();
		try {
			click(s, R.id.search_ImageButton);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			click(s, R.id.search_spinner);
			menu.performItemClick(null, 0, 0);
			shadowOf(Looper.getMainLooper()).idle();
			click(s, R.id.search_ImageButton);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			StandInServer.start();
		}
	}

	/** S1-S4: 没有关键字不能搜：开始页按钮是“取消”并关掉页面；结果页、分类页提示；旧搜索页弹出提示框 */
	@Test
	public void emptyKeywordIsRefused() throws Exception {
		SelectStartingActivity a = Robolectric.buildActivity(SelectStartingActivity.class).setup().get();
		// With an empty box the button reads "取消", closes the start screen and launches nothing.
		assertEquals("取消", text(a, R.id.tv_searchstart_ok));
		click(a, R.id.tv_searchstart_ok);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());

		Intent in = new Intent(app(), SearchResultActivity.class).putExtra("searchConditon", "x").putExtra("type", 0);
		SearchResultActivity s = Robolectric.buildActivity(SearchResultActivity.class, in).setup().get();
		type(s, R.id.search_edt, "");
		click(s, R.id.search_ImageButton);
		assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());

		in = new Intent(app(), CategoryResultActivity.class).putExtra("type", "2");
		CategoryResultActivity c = Robolectric.buildActivity(CategoryResultActivity.class, in).setup().get();
		// The category search box starts as "*".
		assertEquals("*", text(c, R.id.search_edt));
		// Resets toasts so the assertion below can only see this click's toast, not the result
		// page's.
		ShadowToast.reset();
		type(c, R.id.search_edt, "");
		click(c, R.id.search_ImageButton);
		assertEquals("搜索条件不能为空", ShadowToast.getTextOfLatestToast());

		Search_taskActivity t = Robolectric.buildActivity(Search_taskActivity.class).setup().get();
		type(t, R.id.search_edt, "a");
		// The delete button empties the box and hides the search button; the other button then
		// refuses with an alert.
		click(t, R.id.delete_ib);
		assertEquals(View.GONE, t.findViewById(R.id.search_ImageButton).getVisibility());
		click(t, R.id.cancle_ImageButton);
		assertEquals("请先输入搜索关键字。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
