/*
 * Drives the requirement screens through Robolectric: publishing, picking a place, my published
 * and applied-for requirements, choosing and paying a candidate, and collections. Requests go to
 * StandInServer, and the checks read StandInServer.store, toasts and view visibility. The helpers
 * post straight to the server under a user's session, which sets up state that other screens would
 * normally create. They also answer an activity's pending album request with a real PNG, and wait
 * until a list adapter holds a given row count. Location and POI points are static, so they are
 * cleared after every test.
 */
package cn.lanvenix.qianxun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvenix.qianxun.activity.ApplicationRequirements;
import cn.lanvenix.qianxun.activity.BaseActivity;
import cn.lanvenix.qianxun.activity.Choose_people;
import cn.lanvenix.qianxun.activity.CollectionActivity;
import cn.lanvenix.qianxun.activity.PictureActivity;
import cn.lanvenix.qianxun.activity.PublishTask;
import cn.lanvenix.qianxun.activity.PublishingNeeds;
import cn.lanvenix.qianxun.activity.SqxqActivity;
import cn.lanvenix.qianxun.activity.TaskPositionActivity;
import cn.lanvenix.qianxun.activity.Task_closedActivity;
import cn.lanvenix.qianxun.adapter.Sure_ListAdapter;
import cn.lanvenix.qianxun.adapter.Task_ListAdapter;
import cn.lanvenix.qianxun.domain.SearchUserModel;
import cn.lanvenix.qianxun.domain.Sure_closed;
import cn.lanvenix.qianxun.domain.SysCons;
import cn.lanvenix.qianxun.domain.TaskHappenPosition;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.parser.UserSearchPaser;
import cn.lanvenix.qianxun.util.HttpUtil;
import cn.lanvenix.qianxun.util.NetUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.amap.api.search.poisearch.PoiSearch;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** 发布需求和我的任务：R2 R3 R6 R7 R8 R9 R10 */
public class TaskJobsTest extends AppTest {

	@After
	public void clearPlaces() {
		// Without this, a later TaskPositionActivity would see an earlier test's location and
		// points. mapTapsCloseTheDialogAndListTheLastPoint depends on no location being set, so
		// that locating times out.
		LocationManagerProxy.clearTestLocation();
		PoiSearch.clearPoints();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Takes a View rather than an Activity, so it reads both adapter rows built by getView and a
	 * window's decor view.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** u 以自己的会话请求 path（发布、申请、收藏这些别的页面的路径），回服务器的应答 */
	private static JSONObject post(User u, String path, String... keyValues) throws Exception {
		// The session map is copied, so the added pairs never touch the User. keyValues alternate
		// key and value; an odd count throws ArrayIndexOutOfBoundsException on the last key.
		Map<String, String> m = new HashMap<String, String>(u.getSession());
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put(keyValues[i], keyValues[i + 1]);
		}
		// path comes from a string resource or a SysCons constant and is appended to
		// StandInServer.HOST; the reply body is parsed as one JSON object.
		return JSON.parseObject(HttpUtil.postRequest(StandInServer.HOST + path, m));
	}

	private static String publish(User u, String title) throws Exception {
		// Price 50 and type 3 are fixed. The returned id is what later apply, choose and collect
		// requests send as requirementId.
		return post(u, app().getString(R.string.publishTask), "title", title, "price", "50", "type", "3").getString("id");
	}

	/** a 从相册挑了一张图片（a 刚用 startActivityForResult 打开了相册）；回这张图片 */
	private static File album(Activity a, String name) throws Exception {
		// Writes real bytes to disk so later checks can compare the served image with this file
		// byte for byte.
		File png = new File(app().getCacheDir(), name);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
		// getNextStartedActivity consumes the newest started intent, so the album request must be
		// the one still pending when this is called.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		return png;
	}

	/** 列表有了 n 行后回它 */
	private static ListView rows(Activity a, int id, int n) throws Exception {
		ListView list = (ListView) a.findViewById(id);
		// The adapter is set or refilled after a request returns, so this waits for it to exist
		// and to hold exactly n rows; n = 0 waits for an emptied list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
		return list;
	}

	/** 像 PublishingNeeds 那样打开一条需求的管理页 */
	private static Task_closedActivity manage(String id, String status) {
		// Only status varies between callers: "0" where no candidate is chosen yet, "1" after
		// choosepeopreurl has chosen one.
		Intent i = new Intent(app(), Task_closedActivity.class).putExtra("requirementId", id).putExtra("title", "修电脑")
				.putExtra("createTime", "2030-01-01 10:00:00").putExtra("price", "50.00").putExtra("status", status);
		return Robolectric.buildActivity(Task_closedActivity.class, i).setup().get();
	}

	/** R2 R1 R11: 填好表单（类型、标题、截止日期、报酬、TaskPositionActivity 选的地点、托管、分享、相册的图片）发布，服务器存下这条需求；详情里显示图片 */
	@Test
	public void publishStoresTheRequirement() throws Exception {
		signIn("2001");
		PublishTask a = Robolectric.buildActivity(PublishTask.class).setup().get();
		click(a, R.id.tv_task_type);
		// Item 1 of the type dialog is expected to be stored as type "2" (see the check on the
		// stored type).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(a, R.id.et_task_title, "修电脑");
		type(a, R.id.et_task_description, "开不了机");
		type(a, R.id.et_rewardMoney, "50");
		click(a, R.id.ll_expire);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so (2030, 0, 15) is 15 January 2030. Idling the main
		// looper lets pending main-thread work run before the label is read.
		date.updateDate(2030, 0, 15);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2030-01-15", ((TextView) a.findViewById(R.id.tv_deadTime)).getText().toString());
		click(a, R.id.rl_selectPosition);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskPositionActivity.class.getName(), pick.getComponent().getClassName());
		TaskHappenPosition place = new TaskHappenPosition();
		place.setPositionDes("中关村");
		// GeoPoint takes microdegrees: 116310000 is 116.31, the longitude expected on the server.
		place.setTaskPoint(new com.amap.api.location.core.GeoPoint(39980000, 116310000));
		place.setPeoplePoint(place.getTaskPoint());
		// Answers the position picker the way TaskPositionActivity does, with the place as the
		// serializable extra taskHappenPosition.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("taskHappenPosition", place));
		((android.widget.CheckBox) a.findViewById(R.id.cb_hasmanate)).setChecked(true);
		// Only the Sina share is toggled, so shareWB must be "1" and shareQQ "0".
		click(a, R.id.iv_share_sina);
		click(a, R.id.iv_task_image);
		File png = album(a, "task.png");
		click(a, R.id.tv_publish_task);
		// The screen finishes only after the publish reply arrives, so its finishing marks the
		// request as done.
		waitFor(() -> a.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject q = StandInServer.store.requirements.get(0);
		assertEquals("2", q.getString("type"));
		assertEquals("修电脑", q.getString("title"));
		// The chosen day is sent with an end-of-day time of 23:59:59.
		assertEquals("2030-01-15 23:59:59", q.getString("expire"));
		assertEquals("中关村", q.getString("address"));
		assertEquals("116.31", q.getString("longitude"));
		assertEquals("1", q.getString("hasMandate"));
		assertEquals("1", q.getString("shareWB"));
		assertEquals("0", q.getString("shareQQ"));
		// Opens the detail page for the stored id. Comparing the bytes behind its mainPicture URL
		// with the PNG proves the upload survived unchanged.
		SqxqActivity s = Robolectric.buildActivity(SqxqActivity.class, new Intent().putExtra("requirementId", q.getString("id"))).setup().get();
		waitFor(() -> s.findViewById(R.id.iv_mian_icon).getVisibility() == View.VISIBLE);
		click(s, R.id.iv_mian_icon);
		assertArrayEquals(Files.readAllBytes(png.toPath()), new URL(shadowOf(s).getNextStartedActivity().getStringExtra("mainPicture")).openStream().readAllBytes());
	}

	/** R2: 没填标题不发布 */
	@Test
	public void publishWithoutTitleIsRefused() {
		signIn("2002");
		PublishTask a = Robolectric.buildActivity(PublishTask.class).setup().get();
		click(a, R.id.tv_task_type);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(a, R.id.et_rewardMoney, "50");
		// Type and reward are filled and only the title is missing, so the title check is the one
		// that must fire before any request.
		click(a, R.id.tv_publish_task);
		assertEquals("请填写需求标题", ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.store.requirements.isEmpty());
	}

	/** R3: 定位后列出 200 米内的点；点地图换位置后列出那里的点；选一个点返回 taskHappenPosition */
	@Test
	public void taskPositionListsNearbyPointsAndReturnsThePick() throws Exception {
		// The first point is about 70 m from the location, inside 200 m. The second is about 2 km
		// north, outside it, so only one row may appear.
		LocationManagerProxy.setTestLocation(39.98, 116.31, "海淀区 中关村");
		PoiSearch.addPoint("中关村广场", 39.9805, 116.3105);
		PoiSearch.addPoint("清华大学", 40.0, 116.33);
		TaskPositionActivity a = Robolectric.buildActivity(TaskPositionActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_position);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("中关村广场", list.getAdapter().getItem(0));
		// The tap lands about 15 m from the second point, so the list must switch to it.
		a.onMapClick(new LatLng(40.0001, 116.3301));
		waitFor(() -> "清华大学".equals(list.getAdapter().getItem(0)));
		shadowOf(list).performItemClick(0);
		// The activity finishes in the item click itself, with no wait.
		assertTrue(a.isFinishing());
		TaskHappenPosition p = (TaskHappenPosition) shadowOf(a).getResultIntent().getSerializableExtra("taskHappenPosition");
		assertEquals("清华大学", p.getPositionDes());
		// 40000100 is the tapped latitude 40.0001 in microdegrees, not the point's own 40.0
		// (40000000), so the returned place carries the tap position.
		assertEquals(40000100, p.getTasklatitude());
	}

	/**
	 * R3: 定位超时后点地图：那里没有地方或搜索出错时加载框照样关上；先点的搜索慢、后点的先回来时，
	 * 列表留着后点那里的地方
	 */
	@Test
	public void mapTapsCloseTheDialogAndListTheLastPoint() throws Exception {
		PoiSearch.addPoint("中关村广场", 39.9805, 116.3105);
		PoiSearch.addPoint("清华大学", 40.0, 116.33);
		TaskPositionActivity a = Robolectric.buildActivity(TaskPositionActivity.class).setup().get();
		// No test location is set, so ten seconds of main-looper time let the locating step time
		// out; the loading dialog is then the latest dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		Dialog loading = ShadowDialog.getLatestDialog();
		ListView list = (ListView) a.findViewById(R.id.lv_position);
		// No point lies near (39.0, 116.0), so the search returns nothing and the dialog must
		// still close on an empty result.
		a.onMapClick(new LatLng(39.0, 116.0));
		waitFor(() -> !loading.isShowing());
		assertEquals(0, list.getAdapter().getCount());
		// failNext makes only the next search fail, which should close the dialog and show the
		// failure toast.
		PoiSearch.failNext();
		a.onMapClick(new LatLng(39.0, 116.0));
		waitFor(() -> !loading.isShowing());
		assertEquals("搜索失败", ShadowToast.getTextOfLatestToast());

		CountDownLatch slowNetwork = new CountDownLatch(1);
		// The next search blocks until the latch is released, so the first tap below answers after
		// the second.
		PoiSearch.holdNext(slowNetwork);
		a.onMapClick(new LatLng(39.9805, 116.3105));
		// Read between the two taps, so the private field still holds the first tap's search
		// thread.
		Field search = TaskPositionActivity.class.getDeclaredField("thread");
		search.setAccessible(true);
		Thread first = (Thread) search.get(a);
		a.onMapClick(new LatLng(40.0001, 116.3301));
		waitFor(() -> list.getAdapter().getCount() > 0 && "清华大学".equals(list.getAdapter().getItem(0)));
		slowNetwork.countDown();
		// Joining the released thread and then idling the main looper lets the late first result
		// be fully handled. The list must still show the second tap's place.
		first.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("清华大学", list.getAdapter().getItem(0));
	}

	/** R3: 自定义地点没填时提示 */
	@Test
	public void emptyTypedPlaceIsRefused() {
		TaskPositionActivity a = Robolectric.buildActivity(TaskPositionActivity.class).setup().get();
		assertEquals("单击选择位置", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		// Only spaces are typed, so blank input must be refused just like empty input.
		type(a, R.id.et_customerLocation, "  ");
		click(a, R.id.bt_sureLocation);
		assertEquals("请您输入一个自定义地点", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getResultIntent());
	}

	/** R6: 我发布的需求列出标题、状态、申请人数，点一条进 Task_closedActivity */
	@Test
	public void publishingNeedsListsMineAndOpensOne() throws Exception {
		User b = signIn("3002");
		// a signs in last, and the screen below is expected to list a's requirements.
		User a = signIn("3001");
		String id = publish(a, "修电脑");
		// One application from b is what makes the row read "1人申请".
		post(b, SysCons.application_taskurl, "requirementId", id, "candidateWords", "我会修");
		PublishingNeeds p = Robolectric.buildActivity(PublishingNeeds.class).setup().get();
		ListView list = rows(p, R.id.mylv_demand_demandinfos, 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("修电脑", text(row, R.id.tv_publishitem_title));
		assertEquals("待选择", text(row, R.id.tv_publishitem_status));
		assertEquals("1人申请", text(row, R.id.tv_publishitem_count));
		shadowOf(list).performItemClick(0);
		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(Task_closedActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getStringExtra("requirementId"));
	}

	/**
	 * R1 R7 R8: 申请人在申请表里附一张相册的图片；发布者点他进 Choose_people，看到图片，点开是 PictureActivity；
	 * 选定他，回来确认付款：需求完成，报酬记到他的余额
	 */
	@Test
	public void chooseACandidateThenPayCreditsHim() throws Exception {
		User a = signIn("3001");
		String id = publish(a, "修电脑");
		User b = signIn("3002");
		SqxqActivity s = Robolectric.buildActivity(SqxqActivity.class, new Intent().putExtra("requirementId", id)).setup().get();
		// Waits for the detail to load before applying, so the apply button acts on a loaded
		// requirement.
		waitFor(() -> text(s.getWindow().getDecorView(), R.id.tv_main_title).length() > 0);
		click(s, R.id.sqxq_btn_applyjoin);
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.application_edittext)).setText("我会修");
		form.findViewById(R.id.application_Imageview1).performClick();
		// The album is answered on s because the form's image view starts the album from the
		// activity, not from the dialog.
		File png = album(s, "work.png");
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "申请成功".equals(ShadowToast.getTextOfLatestToast()));
		// b was signed in last to apply; the publisher a must be the current user to manage
		// candidates.
		BaseActivity.user = a;
		Task_closedActivity t = manage(id, "0");
		ListView list = rows(t, R.id.task_closed_listview_applicant, 1);
		assertEquals(b.getNickname(), text(list.getAdapter().getView(0, null, list), R.id.task_closed_listitem_username));
		shadowOf(list).performItemClick(0);
		// This same intent builds Choose_people and later carries its result back to t, so request
		// and result match.
		Intent choose = shadowOf(t).getNextStartedActivity();
		Choose_people c = Robolectric.buildActivity(Choose_people.class, choose).setup().get();
		assertEquals("我会修", text(c.getWindow().getDecorView(), R.id.choose_people_text));
		assertEquals("完成0件需求", text(c.getWindow().getDecorView(), R.id.tv_choosepeople_crc));
		// Exactly one picture was attached, so only the first picture view shows.
		assertEquals(View.VISIBLE, c.findViewById(R.id.choose_people_pic).getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.choose_people_pic2).getVisibility());
		click(c, R.id.choose_people_pic);
		Intent picture = shadowOf(c).getNextStartedActivity();
		assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
		assertArrayEquals(Files.readAllBytes(png.toPath()), new URL(picture.getStringExtra("mainPicture")).openStream().readAllBytes());
		click(c, R.id.choose_people_btn);
		waitFor(() -> c.isFinishing());
		// Delivers Choose_people's result code and intent to t, as the framework would when it
		// finishes.
		shadowOf(t).receiveResult(choose, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals(View.VISIBLE, t.findViewById(R.id.task_closed_cjlinearlayout).getVisibility());
		assertEquals(b.getNickname(), text(t.getWindow().getDecorView(), R.id.sure_closed_username));
		click(t, R.id.task_closed_querenfukuang);
		waitFor(() -> t.findViewById(R.id.task_closed_yiwancheng).getVisibility() == View.VISIBLE);
		assertEquals("付款成功，需求已完成", ShadowToast.getTextOfLatestToast());
		assertEquals("2", StandInServer.store.requirements.get(0).getString("status"));
		// The price of 50 is credited as "50.00"; status "2" marks the requirement as done.
		assertEquals("50.00", StandInServer.store.users.get(b.getId()).getString("balance"));
		// 付过款的这一单算进他的 completeScore
		List<SearchUserModel> found = (List<SearchUserModel>) NetUtil.post(vo(R.string.userServiceSearch, new UserSearchPaser(), "q", b.getNickname()));
		assertEquals("1", found.get(0).getCompleteScore());
	}

	/** R7: 还没选定申请人的需求可以关闭 */
	@Test
	public void closeAnOpenRequirement() throws Exception {
		User a = signIn("3001");
		String id = publish(a, "修电脑");
		Task_closedActivity t = manage(id, "0");
		// Waiting for the empty applicant list ensures the page has loaded before close is
		// clicked.
		rows(t, R.id.task_closed_listview_applicant, 0);
		click(t, R.id.task_closed_closetaskbotton);
		waitFor(() -> t.findViewById(R.id.task_closed_yiguanbi).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, t.findViewById(R.id.task_closed_closetaskbotton).getVisibility());
		// Status "3" is the closed state stored by the close request.
		assertEquals("3", StandInServer.store.requirements.get(0).getString("status"));
	}

	/** R7: 申请人的一行（没有完成数、没有附图）重用给下一个申请人时，显示他的完成数和附图 */
	@Test
	public void recycledCandidateRowShowsCountAndPicture() {
		ArrayList<Sure_closed> candidates = new ArrayList<Sure_closed>();
		// The first candidate has an empty count and no picture. The second has count "3" and one
		// picture under key 0.
		for (String count : new String[] {"", "3"}) {
			Sure_closed c = new Sure_closed();
			c.setSex("0");
			c.setCompleteRequirementCount(count);
			c.setCandidateAppendedPicture_little(new HashMap<Integer, String>());
			candidates.add(c);
		}
		candidates.get(1).getCandidateAppendedPicture_little().put(0, StandInServer.HOST + "/p.png");
		for (BaseAdapter adapter : new BaseAdapter[] {new Sure_ListAdapter(app(), candidates), new Task_ListAdapter(app(), candidates)}) {
			// Row 0 is passed as convertView for position 1. The views it hid for candidate 0 must
			// show again for candidate 1, and both adapters must do this.
			View row = adapter.getView(1, adapter.getView(0, null, null), null);
			assertEquals(View.VISIBLE, row.findViewById(R.id.task_closed_listitem_status).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.task_closed_candidateAppendedPicturekuang).getVisibility());
			assertEquals(View.VISIBLE, row.findViewById(R.id.task_closed_candidateAppendedPicture).getVisibility());
		}
	}

	/** R8: 已选定了别人时再选，服务器不答应，提示"申请失败！"并留在页面上；连不上服务器时提示网络连接超时 */
	@Test
	public void choosingASecondCandidateIsRefused() throws Exception {
		User b = signIn("3002");
		User c = signIn("3003");
		User a = signIn("3001");
		String id = publish(a, "修电脑");
		post(b, SysCons.application_taskurl, "requirementId", id, "candidateWords", "我会修");
		post(c, SysCons.application_taskurl, "requirementId", id, "candidateWords", "我也会");
		// b is chosen directly on the server, so the page opened next has status "1" and two
		// applicants.
		post(a, SysCons.choosepeopreurl, "requirementId", id, "candidateId", b.getId());
		Task_closedActivity t = manage(id, "1");
		ListView list = rows(t, R.id.task_closed_listview_applicant, 2);
		// Row 1 is c, the applicant who was not chosen.
		shadowOf(list).performItemClick(1);
		Choose_people p = Robolectric.buildActivity(Choose_people.class, shadowOf(t).getNextStartedActivity()).setup().get();
		click(p, R.id.choose_people_btn);
		waitFor(() -> "申请失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!p.isFinishing());
		// c's candidate record keeps status "0" after the refused choice.
		assertEquals("0", StandInServer.store.candidates.get(1).getString("status"));
		StandInServer.stop();
		try {
			click(p, R.id.choose_people_btn);
			waitFor(() -> "网络连接超时".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restarting in finally keeps the server up for later tests even if the wait fails.
			StandInServer.start();
		}
	}

	/** R9: 我申请的需求列出我的申请状态，点一条进 SqxqActivity */
	@Test
	public void applicationRequirementsListsWhatIAppliedFor() throws Exception {
		User a = signIn("3001");
		User b = signIn("3002");
		String first = publish(a, "修电脑");
		String second = publish(a, "搬家");
		post(b, SysCons.application_taskurl, "requirementId", first, "candidateWords", "我会修");
		post(b, SysCons.application_taskurl, "requirementId", second, "candidateWords", "我有车");
		// Only the first requirement gets b chosen, giving one "待完成" and one "待选择" row.
		post(a, SysCons.choosepeopreurl, "requirementId", first, "candidateId", b.getId());
		ApplicationRequirements r = Robolectric.buildActivity(ApplicationRequirements.class).setup().get();
		ListView list = rows(r, R.id.mylv_demand_demandinfosTwo, 2);
		// The later-published requirement is listed first, so row 0 is "搬家" and row 1 is the first
		// id.
		assertEquals("搬家", text(list.getAdapter().getView(0, null, list), R.id.tv_bearitem_title));
		assertEquals("待选择", text(list.getAdapter().getView(0, null, list), R.id.tv_bearitem_status));
		assertEquals("待完成", text(list.getAdapter().getView(1, null, list), R.id.tv_bearitem_status));
		shadowOf(list).performItemClick(1);
		Intent next = shadowOf(r).getNextStartedActivity();
		assertEquals(SqxqActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(first, next.getStringExtra("requirementId"));
	}

	/** R10: 我的收藏，点一条进 SqxqActivity；长按取消收藏一条、删除另一条 */
	@Test
	public void collectionsCanBeCancelledOrDeleted() throws Exception {
		User a = signIn("3001");
		User b = signIn("3002");
		// "修电脑" is collected first and "搬家" second. Row 0 is "搬家", so the list shows the newest
		// first.
		post(b, SysCons.addcollection_url, "requirementId", publish(a, "修电脑"));
		String second = publish(a, "搬家");
		post(b, SysCons.addcollection_url, "requirementId", second);
		CollectionActivity c = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		ListView list = rows(c, R.id.collectionListview, 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("搬家", text(row, R.id.collection_title));
		assertEquals(a.getNickname(), text(row, R.id.collection_name));
		shadowOf(list).performItemClick(0);
		assertEquals(second, shadowOf(c).getNextStartedActivity().getStringExtra("requirementId"));
		// The long-click listener is called directly; item 0 of the dialog it opens cancels the
		// collection.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		rows(c, R.id.collectionListview, 1);
		assertEquals("修电脑", text(list.getAdapter().getView(0, null, list), R.id.collection_title));
		// The old row view is passed again; position 0 now holds "修电脑", and item 1 deletes it.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		rows(c, R.id.collectionListview, 0);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.store.collections.isEmpty());
	}
}
