/*
 * UI tests for the requirement detail screen and the screens around it: comments, report, picture
 * viewer, another user's space, feedback, and about-us. Each test logs in through AppTest.signIn,
 * publishes through the app's HTTP helper against StandInServer, drives activities with
 * Robolectric, and checks widget text, the next started Intent, or StandInServer.store, where the
 * server keeps what it received. Requests finish asynchronously, so toast and list checks go
 * through waitFor, and tests that stop the server restart it in finally so later tests still reach
 * it.
 */
package cn.lanvenix.qianxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvenix.qianxun.activity.AboutUsActivity;
import cn.lanvenix.qianxun.activity.BaseActivity;
import cn.lanvenix.qianxun.activity.FeedBackActivity;
import cn.lanvenix.qianxun.activity.JubaoActivity;
import cn.lanvenix.qianxun.activity.MessageDetailActivity;
import cn.lanvenix.qianxun.activity.PictureActivity;
import cn.lanvenix.qianxun.activity.SqxqActivity;
import cn.lanvenix.qianxun.activity.SubmitActivity;
import cn.lanvenix.qianxun.activity.Submitmessage;
import cn.lanvenix.qianxun.activity.UserSpaceActivity;
import cn.lanvenix.qianxun.domain.Sqxq;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.util.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** 需求详情和个人空间：R1 R4 R5 R11 A6 M4 M5 */
public class DetailJobsTest extends AppTest {

	/** 以 BaseActivity.user 用应用的 R.string.publishTask 请求发布一条需求，回它的 id */
	private static String publish(String title) throws Exception {
		// Starts from the logged-in user's session fields, so the publisher is whoever signIn set
		// last.
		Map<String, String> m = new HashMap<String, String>(BaseActivity.user.getSession());
		m.put("title", title);
		m.put("price", "50");
		m.put("type", "3");
		m.put("address", "人民路1号");
		m.put("description", "周末帮忙搬家");
		// A fixed future expiry keeps the requirement open during the test.
		m.put("expire", "2030-01-01");
		String reply = HttpUtil.postRequest(StandInServer.HOST + app().getString(R.string.publishTask), m);
		// The server's JSON reply carries the new requirement's id in "id".
		return JSON.parseObject(reply).getString("id");
	}

	private static <T extends Activity> T open(Class<T> screen, String key, String value) {
		// setup runs create, start and resume, so the screen's loading has begun when this
		// returns.
		return Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra(key, value)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void toast(String expected) throws Exception {
		// Toasts come from main-thread callbacks, so this polls until the latest toast text
		// matches.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static Intent started(Activity a, int clicked) {
		// performClick runs the handler synchronously; getNextStartedActivity then returns the
		// Intent it started and removes it from the queue, or gives null if none.
		a.findViewById(clicked).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private SqxqActivity openDetail(String id) throws Exception {
		SqxqActivity a = open(SqxqActivity.class, "requirementId", id);
		// The title filling in marks the detail request as finished.
		waitFor(() -> text(a, R.id.tv_main_title).length() > 0);
		return a;
	}

	// R1：详情显示需求，申请、收藏、分享记在服务器上；看过的人和浏览数也记下
	@Test
	public void detailShowsRequirementAndStoresApplyCollectShare() throws Exception {
		// Two accounts: the publisher creates the requirement, then "me" becomes the current user
		// who views it.
		User publisher = signIn("pub");
		String id = publish("帮忙搬家");
		User me = signIn("me");
		SqxqActivity a = openDetail(id);
		assertEquals("帮忙搬家", text(a, R.id.tv_main_title));
		assertEquals(publisher.getNickname(), text(a, R.id.tv_main_username));
		// Price 50 shows with a currency sign, and type "3" is shown by its category name.
		assertEquals("￥50", text(a, R.id.tv_main_price));
		assertEquals("生活", text(a, R.id.tv_main_type));
		assertEquals("已发布", text(a, R.id.tv_main_status));
		// Opening the detail as me counted one view and recorded me as the first visitor.
		JSONObject q = StandInServer.store.requirements.get(0);
		assertEquals("1", q.getString("viewCount"));
		assertEquals(me.getId(), q.getJSONArray("vistors").getJSONObject(0).getString("visitorId"));

		a.findViewById(R.id.sqxq_btn_applyjoin).performClick();
		// Applying opens a dialog with a text field; its positive button sends the words.
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) form.findViewById(R.id.application_edittext)).setText("我有车");
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("申请成功");
		assertEquals("我有车", StandInServer.store.candidates.get(0).getString("candidateWords"));
		a.findViewById(R.id.sqxq_btn_shoucang).performClick();
		toast("收藏成功");
		assertEquals(id, StandInServer.store.collections.get(0).getString("requirementId"));
		a.findViewById(R.id.sqxq_btn_share).performClick();
		toast("分享成功");
		// Sharing records shareWB as "1" on the server.
		assertEquals("1", StandInServer.store.shares.get(0).getString("shareWB"));
	}

	// R1：从详情去私信发布者、留言、举报、发布者的空间和图片
	@Test
	public void detailOpensContactCommentsReportSpaceAndPicture() throws Exception {
		User publisher = signIn("pub");
		String id = publish("帮忙搬家");
		// Giving the requirement a main picture lets the image click be checked below.
		StandInServer.store.requirements.get(0).put("mainPicture", publisher.getIconurl());
		signIn("me");
		SqxqActivity a = openDetail(id);

		a.findViewById(R.id.sqxq_btn_contact).performClick();
		// Contact shows a dialog whose message button opens the chat screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_contact_message).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getStringExtra("from").length() > 0);
		// The chat receives the requirement as a Sqxq whose user id is the publisher's.
		assertEquals(publisher.getId(), ((Sqxq) chat.getSerializableExtra("user")).getUserId());
		// Each started call consumes its own Intent, so these checks don't see each other's
		// Intents.
		assertEquals(SubmitActivity.class.getName(), started(a, R.id.tv_main_re2).getComponent().getClassName());
		assertEquals(id, started(a, R.id.sqxq_renwu_ju).getStringExtra("requirementId"));
		assertEquals(publisher.getId(), started(a, R.id.layout_username).getStringExtra("otherUserId"));
		assertEquals(publisher.getIconurl(), started(a, R.id.iv_mian_icon).getStringExtra("mainPicture"));
	}

	// R1：没登录时申请只提示登录，服务器上什么也不记
	@Test
	public void detailAsksGuestToSignIn() throws Exception {
		signIn("pub");
		String id = publish("帮忙搬家");
		// Replacing the user with an empty one makes the viewer a guest.
		BaseActivity.user = new User();
		SqxqActivity a = openDetail(id);
		a.findViewById(R.id.sqxq_btn_applyjoin).performClick();
		// Checked without waiting: the prompt is shown synchronously and no request goes out.
		assertEquals("请您先登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, StandInServer.store.candidates.size());
	}

	// R4：留言列表每页 30 条，滑到底取下一页；写一条留言
	@Test
	public void commentsPageAndPost() throws Exception {
		signIn("pub");
		String id = publish("帮忙搬家");
		// 31 comments fill one page of 30 and leave one for the next page.
		for (int i = 1; i <= 31; i++) {
			JSONObject c = new JSONObject();
			c.put("id", "c" + i);
			c.put("requirementId", id);
			c.put("userId", BaseActivity.user.getId());
			c.put("comment", "第" + i + "条");
			c.put("commentTime", "2024-05-01 10:00:00");
			StandInServer.store.comments.add(c);
		}
		SubmitActivity list = open(SubmitActivity.class, "requirementId", id);
		ListView lv = (ListView) list.findViewById(R.id.lv_main_message);
		waitFor(() -> lv.getAdapter().getCount() == 30);
		// Selecting the last loaded row counts as reaching the bottom and loads the second page.
		lv.setSelection(29);
		waitFor(() -> lv.getAdapter().getCount() == 31);
		lv.setSelection(30);
		// The last row shows "第1条", so the first-added comment lists last.
		waitFor(() -> lv.getChildCount() > 0 && "第1条".equals(text(lv.getChildAt(lv.getChildCount() - 1), R.id.submit_listitem_message)));

		// The write button's Intent is reused to build Submitmessage, carrying whatever extras the
		// list passed.
		Intent write = started(list, R.id.tv_next);
		Submitmessage s = Robolectric.buildActivity(Submitmessage.class, write).setup().get();
		((EditText) s.findViewById(R.id.submitmessage_text)).setText("我可以帮忙");
		s.findViewById(R.id.tv_next).performClick();
		toast("留言成功");
		assertTrue(s.isFinishing());
		// Index 31 because the 31 seeded comments come first.
		assertEquals("我可以帮忙", StandInServer.store.comments.get(31).getString("comment"));
	}

	// R4：只有一页的留言列表，写完留言回来时列出新留言
	@Test
	public void newCommentListedOnReturn() throws Exception {
		signIn("pub");
		String id = publish("帮忙搬家");
		// Kept as a controller so it can be paused and resumed later, as when returning from
		// another screen.
		ActivityController<SubmitActivity> list = Robolectric.buildActivity(SubmitActivity.class,
				new Intent(app(), SubmitActivity.class).putExtra("requirementId", id)).setup();
		ListView lv = (ListView) list.get().findViewById(R.id.lv_main_message);
		Submitmessage s = Robolectric.buildActivity(Submitmessage.class, started(list.get(), R.id.tv_next)).setup().get();
		((EditText) s.findViewById(R.id.submitmessage_text)).setText("我可以帮忙");
		s.findViewById(R.id.tv_next).performClick();
		toast("留言成功");
		// Resuming reloads the list; with one page the new comment shows without scrolling.
		list.pause().resume();
		waitFor(() -> lv.getAdapter().getCount() == 1);
	}

	// R5：空的举报被拒绝；填写后举报记在服务器上
	@Test
	public void reportRefusesEmptyThenSends() throws Exception {
		signIn("pub");
		String id = publish("帮忙搬家");
		JubaoActivity a = open(JubaoActivity.class, "requirementId", id);
		// Empty text is refused synchronously and the screen stays open.
		a.findViewById(R.id.tv_next).performClick();
		assertEquals("请填写举报内容", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		((EditText) a.findViewById(R.id.jubao_text)).setText("虚假需求");
		a.findViewById(R.id.tv_next).performClick();
		toast("举报成功！");
		assertEquals("虚假需求", StandInServer.store.reports.get(0).getString("report"));
		// Reports from this screen are stored with type "5".
		assertEquals("5", StandInServer.store.reports.get(0).getString("type"));
	}

	// R4 R5：连不上服务器时留言和举报都提示网络连接超时；留言页关上加载框，留着可以再发
	@Test
	public void commentAndReportSayWhenTheServerIsUnreachable() throws Exception {
		signIn("pub");
		Submitmessage s = open(Submitmessage.class, "id", "1");
		((EditText) s.findViewById(R.id.submitmessage_text)).setText("我可以帮忙");
		JubaoActivity j = open(JubaoActivity.class, "requirementId", "1");
		((EditText) j.findViewById(R.id.jubao_text)).setText("虚假需求");
		// Both screens are opened before the server stops, so only the sends fail.
		StandInServer.stop();
		try {
			s.findViewById(R.id.tv_next).performClick();
			toast("网络连接超时");
			// After the failure the loading dialog is closed and the screen stays for another try.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(s.isFinishing());
			j.findViewById(R.id.tv_next).performClick();
			// The comment's toast was the first; the report's is the second, with the same text.
			waitFor(() -> ShadowToast.shownToastCount() == 2);
			assertEquals("网络连接超时", ShadowToast.getTextOfLatestToast());
		} finally {
			// Restarting keeps the server up for the class's remaining tests and for the
			// AfterClass stop.
			StandInServer.start();
		}
	}

	// R11：按地址显示图片
	@Test
	public void pictureShowsImageFromUrl() throws Exception {
		User u = signIn("pub");
		PictureActivity a = open(PictureActivity.class, "mainPicture", u.getIconurl());
		waitFor(() -> ((ImageView) a.findViewById(R.id.picture_imageView)).getDrawable() != null);
	}

	// R11：图片的服务器迟迟不答时页面照样马上打开，不在主线程上等下载
	@Test
	public void pictureOpensWhileTheDownloadWaits() throws Exception {
		// A socket that accepts connections but never answers; port 0 picks a free port.
		try (ServerSocket slow = new ServerSocket(0)) {
			long start = System.currentTimeMillis();
			open(PictureActivity.class, "mainPicture", "http://127.0.0.1:" + slow.getLocalPort() + "/p.png");
			// Opening within 5 s shows the screen does not wait on the unanswered request on the
			// main thread.
			assertTrue(System.currentTimeMillis() - start < 5000);
		}
	}

	// A6：别人的空间：资料、发布的需求（点开详情）、服务，发私信
	@Test
	public void userSpaceShowsProfileTasksAndServices() throws Exception {
		User other = signIn("pub");
		String id = publish("帮忙搬家");
		// The server's user record keeps services under the field name "skillss".
		JSONArray skills = JSON.parseArray("[{\"id\":1,\"name\":\"搬家\",\"description\":\"有货车\"}]");
		StandInServer.store.users.get(other.getId()).put("skillss", skills);
		signIn("me");
		UserSpaceActivity a = open(UserSpaceActivity.class, "otherUserId", other.getId());
		ListView tasks = (ListView) a.findViewById(R.id.lv_task);
		// The task adapter appears once the space's requests return.
		waitFor(() -> tasks.getAdapter() != null);
		assertEquals(other.getNickname(), text(a, R.id.tv_username));
		assertEquals(1, tasks.getAdapter().getCount());
		// Clicking the only task opens its detail with the requirement id.
		shadowOf(tasks).performItemClick(0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(SqxqActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getStringExtra("requirementId"));

		a.findViewById(R.id.tv_service).performClick();
		assertEquals(1, ((ListView) a.findViewById(R.id.service_show)).getAdapter().getCount());
		Intent chat = started(a, R.id.tv_next);
		assertEquals(MessageDetailActivity.class.getName(), chat.getComponent().getClassName());
		// The chat gets the other user as a User, unlike the detail screen's Sqxq.
		assertEquals(other.getId(), ((User) chat.getSerializableExtra("user")).getId());
	}

	// A6：没有发布、完成和服务时的提示
	@Test
	public void userSpaceSaysWhenEmpty() throws Exception {
		User other = signIn("pub");
		signIn("me");
		UserSpaceActivity a = open(UserSpaceActivity.class, "otherUserId", other.getId());
		// Each tab shows its own empty message; the finished tab needs a wait, the services tab
		// does not.
		waitFor(() -> "暂无发布需求".equals(text(a, R.id.tv_nodata_indicate)));
		a.findViewById(R.id.tv_finished).performClick();
		waitFor(() -> "暂无完成任务".equals(text(a, R.id.tv_nodata_indicate)));
		a.findViewById(R.id.tv_service).performClick();
		assertEquals("暂无服务信息", text(a, R.id.tv_nodata_indicate));
	}

	// A6：资料没读到（连不上服务器）时点发私信，页面不崩，也不打开私信页
	@Test
	public void userSpaceSendsNoMessageWithoutTheProfile() throws Exception {
		User other = signIn("pub");
		signIn("me");
		// Stopping before opening makes the profile load fail.
		StandInServer.stop();
		try {
			UserSpaceActivity a = open(UserSpaceActivity.class, "otherUserId", other.getId());
			toast(app().getString(R.string.net_error));
			// null means the click started no screen.
			assertNull(started(a, R.id.tv_next));
		} finally {
			StandInServer.start();
		}
	}

	// M4：空的反馈被拒绝；填写后发送
	@Test
	public void feedbackRefusesEmptyThenSends() throws Exception {
		signIn("pub");
		// Built without an Intent, since the feedback screen needs no extras.
		FeedBackActivity a = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		a.findViewById(R.id.tv_next).performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_feedback)).setText("很好用");
		a.findViewById(R.id.tv_next).performClick();
		toast("感谢您的反馈");
		assertEquals("很好用", StandInServer.store.feedbacks.get(0).getString("feedback"));
	}

	// M5：关于我们：两个微博链接和写信
	@Test
	public void aboutUsOpensLinksAndMail() throws Exception {
		AboutUsActivity a = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals("关于我们", text(a, R.id.tv_title));
		// Each link click starts an Intent whose data is the link.
		assertEquals("http://t.qq.com/sampleaccount", started(a, R.id.tencent_view).getDataString());
		assertEquals("http://weibo.com/sampleaccount", started(a, R.id.sina_view).getDataString());
		// Mail goes through a chooser; the actual send Intent is inside its EXTRA_INTENT.
		Intent chooser = started(a, R.id.email);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Cancel finishes the screen.
		a.findViewById(R.id.tv_cancle).performClick();
		assertTrue(a.isFinishing());
	}
}
