/*
 * Tests the account, settings and money screens: each test opens a real activity, types and
 * clicks, waits for a toast or view change, then checks the user's server record through me().
 * Screens are linked by hand: an activity's started intent is taken from its shadow and answered
 * with receiveResult, as the other screen would answer. Several tests stop StandInServer around a
 * click and start it again in finally, so the next test finds it running. LaidOutSpinner is
 * installed only for the bank card tests, and threadsIn scans every live thread's stack to check
 * that request threads have ended.
 */
package cn.lanvenix.qianxun.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.lanvenix.qianxun.AppTest;
import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.SkillsModel;
import cn.lanvenix.qianxun.domain.TaskHappenPosition;
import cn.lanvenix.qianxun.domain.ThirdLoginResult;
import cn.lanvenix.qianxun.domain.User;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.app.sdk.AliPay;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** 账号、设置和钱（A1-A5, A7, M1-M3, M6-M8），经由真实界面和替身服务器 */
public class AccountJobsTest extends AppTest {

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		// A null intent means a plain launch. A given intent gets its class set to c, so callers
		// only supply extras; setup runs create through resume.
		return Robolectric.buildActivity(c, intent == null ? new Intent(app(), c) : intent.setClass(app(), c)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void waitToast(String s) throws Exception {
		// Compares with s.equals, so a still-null latest toast simply does not match yet.
		waitFor(() -> s.equals(toast()));
	}

	/** 服务器上登录用户的记录 */
	private static JSONObject me() {
		// The same record is seeded with put before a screen opens and read after it saves; a user
		// must already be signed in.
		return StandInServer.store.users.get(BaseActivity.user.getId());
	}

	private static Intent result(String key, java.io.Serializable value) {
		return new Intent().putExtra(key, value);
	}

	private static void confirmDialog() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** 还有线程在跑 c 的代码（如它提交请求的线程） */
	private static boolean threadsIn(Class<?> c) {
		// Matches class names by prefix, so inner and anonymous classes of c, such as its request
		// runnables, also count.
		return Thread.getAllStackTraces().values().stream()
				.anyMatch(s -> Arrays.stream(s).anyMatch(f -> f.getClassName().startsWith(c.getName())));
	}

	/**
	 * A2 登录页的两个按钮打开授权页；A1 授权页把重定向里的 token 作为结果交回（页面由测试扮演授权服务），
	 * QQ 的参数按名字读；取消（QQ 的重定向没有参数）和只有错误码的微博重定向交回失败
	 */
	@Test
	public void signInPagesHandBackTheToken() {
		LoginActivity login = open(LoginActivity.class, null);
		click(login, R.id.bt_sina);
		// The Sina button starts the page with type 16 and the QQ button with type 32. Both start
		// SinaWeiBo, and the type selects which authorize URL it loads.
		assertEquals(16, shadowOf(login).getNextStartedActivity().getIntExtra("type", 0));
		click(login, R.id.bt_QQ);
		Intent qq = shadowOf(login).getNextStartedActivity();
		assertEquals(SinaWeiBo.class.getName(), qq.getComponent().getClassName());
		assertEquals(32, qq.getIntExtra("type", 0));

		// Each case gives a type, the redirect URL and the expected uid, or null for failure. The
		// Weibo token is in the fragment and QQ's in the query. The two QQ orders show the
		// parameters are read by name, not position.
		String[][] cases = { { "16", "http://www.app-host.example/#access_token=WT&expires_in=3600&uid=123", "123" },
				{ "32", "http://www.qq.com/?access_token=QT&expires_in=7776000&openid=OID", "OID" },
				{ "32", "http://www.qq.com/?openid=OID&expires_in=7776000&access_token=QT", "OID" }, { "32", "http://www.qq.com", null },
				{ "16", "http://www.app-host.example/?error=access_denied", null } };
		for (String[] c : cases) {
			SinaWeiBo page = open(SinaWeiBo.class, new Intent().putExtra("type", Integer.parseInt(c[0])));
			WebView web = (WebView) page.findViewById(R.id.webView);
			assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(c[0].equals("16") ? "https://open.weibo.cn/oauth2/authorize?"
					: "https://openmobile.qq.com/oauth2.0/m_authorize?"));
			// Feeding the redirect to onPageStarted is enough: the page finishes at once with
			// result code 1, whether it succeeded or failed.
			shadowOf(web).getWebViewClient().onPageStarted(web, c[1], null);
			assertTrue(page.isFinishing());
			assertEquals(1, shadowOf(page).getResultCode());
			ThirdLoginResult r = (ThirdLoginResult) shadowOf(page).getResultIntent().getSerializableExtra("result");
			assertEquals(c[2] != null, r.isSucess());
			// On failure the error must be the cancel message; on success the uid is the Weibo uid
			// or the QQ openid.
			assertEquals(c[2] == null ? "您取消了登录授权" : c[2], c[2] == null ? r.getError() : r.getUid());
		}
		SinaWeiBo page = open(SinaWeiBo.class, new Intent().putExtra("type", 16));
		WebView web = (WebView) page.findViewById(R.id.webView);
		// A redirect carrying only error_code, not error, must also end as a failure.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://www.app-host.example/?error_code=21330", null);
		assertFalse(((ThirdLoginResult) shadowOf(page).getResultIntent().getSerializableExtra("result")).isSucess());
		assertEquals("授权QQ登录", text(open(SinaWeiBo.class, new Intent().putExtra("type", 32)), R.id.tv_title));
	}

	/** A3 首次登录填资料：邮箱不对不发送；相册/裁剪选头像，地点、性别、生日、电话，保存时随头像一起送出，资料从此算填完 */
	@Test
	public void personDataFillChecksEmailAndUploadsTheAvatar() throws Exception {
		User u = signIn("w3");
		// Makes the user look like a first Weibo login with a location and a third-party icon, so
		// the page prefills name and location and downloads the icon.
		u.setType("SINA");
		u.setOpenId("w3");
		u.setLocation("北京");
		u.setFigureurl_1(u.getIconurl());
		BaseActivity.userType = "SINA";
		PersonDataFill a = open(PersonDataFill.class, null);
		assertEquals(u.getNickname(), text(a, R.id.et_name));
		assertEquals("北京", text(a, R.id.tv_location));
		waitFor(() -> new File(a.getCacheDir(), u.getId() + ".png").exists()); // 第三方头像已下载

		type(a, R.id.et_email, "abc");
		click(a, R.id.tv_next);
		// The invalid email is refused before any save request.
		assertEquals("请输入有效的邮箱", toast());

		click(a, R.id.iv_icon);
		// Item 1 of the avatar dialog is the album, which must start ACTION_GET_CONTENT and then a
		// crop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		File picked = new File(a.getCacheDir(), "picked.jpg");
		// An empty file is enough here, because the crop result below supplies the bitmap.
		new FileOutputStream(picked).close();
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(85, 85, Bitmap.Config.ARGB_8888)));

		click(a, R.id.tv_location);
		Intent where = shadowOf(a).getNextStartedActivity();
		assertEquals("我的地点", where.getStringExtra("title"));
		TaskHappenPosition p = new TaskHappenPosition();
		p.setPositionDes("中关村");
		shadowOf(a).receiveResult(where, Activity.RESULT_OK, result("taskHappenPosition", p));
		assertEquals("中关村", text(a, R.id.tv_location));
		click(a, R.id.rl_gender);
		// Gender item 1 is expected to be saved as sex "1".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(a, R.id.tv_birthday);
		DatePickerDialog birthday = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Zero-based month: (1990, 0, 2) is 2 January 1990.
		birthday.updateDate(1990, 0, 2);
		birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "1990-01-02".equals(text(a, R.id.tv_birthday)));
		type(a, R.id.et_phone, "13800000000");

		type(a, R.id.et_email, "me@mail.example");
		type(a, R.id.et_password, "123456");
		type(a, R.id.et_re_password, "123456");
		click(a, R.id.tv_next);
		waitToast("保存成功");
		// 102 is the result code the first-login page returns after a successful save.
		assertEquals(102, shadowOf(a).getResultCode());
		assertEquals("me@mail.example", me().getString("email"));
		assertEquals("123456", me().getString("password"));
		assertEquals("true", me().getString("hasCompleteProfile"));
		assertEquals("中关村", me().getString("address"));
		assertEquals("1", me().getString("sex"));
		assertEquals("1990-01-02", me().getString("birthday"));
		assertEquals("13800000000", me().getString("phone"));
		assertTrue(me().getString("mainPicture").contains("/image/upload/"));
		// Checks that the avatar bytes reached the server, not just the picture URL.
		assertTrue(StandInServer.store.pictures.values().iterator().next().length > 0);
	}

	/** A3 没有下载过第三方头像，从相册选了图又取消裁剪：保存时上传的是选的那张图 */
	@Test
	public void personDataFillUploadsThePickedPictureWhenCropIsCancelled() throws Exception {
		User u = signIn("w8");
		u.setType("SINA");
		u.setOpenId("w8");
		BaseActivity.userType = "SINA";
		PersonDataFill a = open(PersonDataFill.class, null);
		click(a, R.id.iv_icon);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent album = shadowOf(a).getNextStartedActivity();
		File picked = new File(a.getCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			// Three known bytes identify this exact file in the uploaded picture.
			out.write(new byte[] { 1, 2, 3 });
		}
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// Cancelling the crop with no data must keep the picked file as the avatar to upload.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		type(a, R.id.et_email, "me@mail.example");
		type(a, R.id.et_password, "123456");
		type(a, R.id.et_re_password, "123456");
		click(a, R.id.tv_next);
		waitToast("保存成功");
		assertArrayEquals(new byte[] { 1, 2, 3 }, StandInServer.store.pictures.values().iterator().next());
	}

	/** A4 我的资料：读出，改了保存，服务、改密码、地点各自打开它们的界面；回首页结果 102 和头像地址 */
	@Test
	public void personalDataShowsEditsAndSaves() throws Exception {
		signIn("w4");
		me().put("email", "a@mail.example");
		me().put("sex", "1");
		// Seeds the record before the page opens; sex "1" is expected to show as "女", and the one
		// skill as one row.
		me().put("skillss", JSONArray.parseArray("[{\"id\":\"77\",\"name\":\"修电脑\",\"description\":\"上门\"}]"));
		Personal_dataActivity a = open(Personal_dataActivity.class, null);
		waitFor(() -> "a@mail.example".equals(text(a, R.id.tv_personaldata_email)));
		assertEquals("女", text(a, R.id.tv_personaldata_sex));
		ListView services = (ListView) a.findViewById(R.id.lv_personaldata_service);
		assertEquals(1, services.getAdapter().getCount());

		click(a, R.id.bt_personaldata_addService);
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(0x100, add.getIntExtra("service", 0));
		// Answers the add-service request on its own intent, with a jsonStr holding both skills,
		// so the list grows to two rows.
		shadowOf(a).receiveResult(add, Activity.RESULT_OK, add.putExtra("jsonStr",
				"{\"skillss\":[{\"id\":77,\"name\":\"修电脑\",\"description\":\"上门\"},{\"id\":78,\"name\":\"搬家\",\"description\":\"周末\"}]}"));
		assertEquals(2, services.getAdapter().getCount());
		// Clicking row 1 must open editing (0x101) for the skill with id 78.
		services.performItemClick(null, 1, 1);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(0x101, edit.getIntExtra("service", 0));
		assertEquals(78, ((SkillsModel) edit.getSerializableExtra("SkillsModel")).getId());
		click(a, R.id.relativelayout_btn_password);
		assertEquals(Change_passwordActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.relativelayout_btn_address);
		TaskHappenPosition p = new TaskHappenPosition();
		p.setPositionDes("五道口");
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, result("taskHappenPosition", p));

		type(a, R.id.tv_personaldata_username, "小王");
		type(a, R.id.tv_personaldata_phone, "13800000000");
		click(a, R.id.personal_data_save);
		waitFor(a::isFinishing);
		assertEquals(102, shadowOf(a).getResultCode());
		// The avatar address handed back must be the server's current mainPicture; sex stays "1"
		// because it was not changed.
		assertEquals(me().getString("mainPicture"), shadowOf(a).getResultIntent().getStringExtra("pic_name"));
		assertEquals("小王", me().getString("name"));
		assertEquals("13800000000", me().getString("phone"));
		assertEquals("五道口", me().getString("address"));
		assertEquals("1", me().getString("sex"));
	}

	/** A5 添加、修改、删除一项服务（服务器给新条目数字 id）；空着的字段给"请填写完整" */
	@Test
	public void addServiceAddsEditsAndDeletes() throws Exception {
		signIn("w5");
		// 0x100 with an empty skills array opens the add mode, titled "添加服务".
		AddServiceActivity add = open(AddServiceActivity.class, new Intent().putExtra("service", 0x100).putExtra("skills", "[]"));
		assertEquals("添加服务", text(add, R.id.tv_title));
		type(add, R.id.service_edit, "修电脑");
		// Only the name is filled, so the completeness check stops the submit.
		click(add, R.id.submit_btn);
		assertEquals("请填写完整", toast());
		type(add, R.id.description_edit, "上门");
		click(add, R.id.submit_btn);
		waitFor(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		assertTrue(shadowOf(add).getResultIntent().getStringExtra("jsonStr").contains("修电脑"));
		// The server gives the new skill its id; it is read back to build the edit request.
		JSONObject skill = me().getJSONArray("skillss").getJSONObject(0);

		// 0x101 with the current skills and a SkillsModel carrying the server id opens edit mode
		// for that skill.
		Intent editing = new Intent().putExtra("service", 0x101).putExtra("skills", me().getJSONArray("skillss").toJSONString())
				.putExtra("SkillsModel", new SkillsModel(skill.getIntValue("id"), "修电脑", "上门"));
		AddServiceActivity edit = open(AddServiceActivity.class, editing);
		assertEquals("上门", text(edit, R.id.description_edit));
		type(edit, R.id.service_edit, "修手机");
		click(edit, R.id.submit_btn);
		waitFor(edit::isFinishing);
		// Still one skill after the edit, so the edit replaced the entry rather than adding one.
		assertEquals(1, me().getJSONArray("skillss").size());
		skill = me().getJSONArray("skillss").getJSONObject(0);
		assertEquals("修手机", skill.getString("name"));

		// Reuses the edit intent with the refreshed skills; tv_next deletes the skill, leaving
		// none.
		AddServiceActivity delete = open(AddServiceActivity.class, editing.putExtra("skills", me().getJSONArray("skillss").toJSONString())
				.putExtra("SkillsModel", new SkillsModel(skill.getIntValue("id"), "修手机", "上门")));
		click(delete, R.id.tv_next);
		waitFor(delete::isFinishing);
		assertEquals(0, me().getJSONArray("skillss").size());
	}

	/** A5 连不上服务器时保存服务：加载框关上，提示网络错误，页面留着 */
	@Test
	public void addServiceShowsTheNetworkError() throws Exception {
		signIn("w5");
		AddServiceActivity add = open(AddServiceActivity.class, new Intent().putExtra("service", 0x100).putExtra("skills", "[]"));
		type(add, R.id.service_edit, "修电脑");
		type(add, R.id.description_edit, "上门");
		StandInServer.stop();
		try {
			click(add, R.id.submit_btn);
			waitToast(app().getString(R.string.net_error));
		} finally {
			StandInServer.start();
		}
		// The loading dialog must close even though the request failed, and the page must stay
		// open.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(add.isFinishing());
	}

	/** A7 修改密码：确认按钮点一次就发送；返回点一次就关页 */
	@Test
	public void changePassword() throws Exception {
		signIn("w7");
		// Seeds the old password the form is checked against.
		me().put("password", "123456");
		Change_passwordActivity a = open(Change_passwordActivity.class, null);
		type(a, R.id.change_oldpassword, "123456");
		type(a, R.id.change_newpassword, "654321");
		type(a, R.id.change_surenewpassword, "654321");
		click(a, R.id.changepassword_surebtn);
		waitToast("已成功修改密码");
		assertEquals("654321", me().getString("password"));
		assertTrue(a.isFinishing());
		// A fresh instance checks that cancel closes the page on one click.
		Change_passwordActivity back = open(Change_passwordActivity.class, null);
		click(back, R.id.tv_cancle);
		assertTrue(back.isFinishing());
	}

	/** M1 设置：读出绑定和开关；唯一的绑定不让解；两个推送开关；经授权页绑定 QQ；确认后解绑微博 */
	@Test
	public void settingsBindUnbindAndPush() throws Exception {
		signIn("w6");
		SettingActivity a = open(SettingActivity.class, null);
		// The balance label filling in marks the settings as loaded from the server.
		waitFor(() -> "￥0".equals(text(a, R.id.tv_balence)));
		assertEquals("已绑定", text(a, R.id.tv_setting_tiesina));
		assertEquals("未绑定", text(a, R.id.tv_setting_QQ));
		click(a, R.id.tv_setting_tiesina);
		// Weibo is the only binding, so trying to unbind it shows the refusal toast.
		assertEquals("不可以解绑了哦,不然我就找不到你了!", toast());

		click(a, R.id.iv_allowNewMessage);
		click(a, R.id.iv_allowPushTask);
		// One click on each toggle must turn both push flags off on the server.
		waitFor(() -> "false".equals(me().getString("allowPush")) && "false".equals(me().getString("allowPushNewRequirement")));

		click(a, R.id.tv_setting_QQ);
		// The QQ bind goes through the sign-in page, which gives request code 32, the same value
		// as QQ's type.
		IntentForResult auth = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(32, auth.requestCode);
		// Answers the way the sign-in page does: result code 1 and a successful ThirdLoginResult.
		shadowOf(a).receiveResult(auth.intent, 1, result("result", new ThirdLoginResult(true, "OID", "QT", "7776000", "QQ")));
		waitFor(() -> "已绑定".equals(text(a, R.id.tv_setting_QQ)));
		assertEquals("OID", me().getString("qqUid"));

		// With QQ now bound, Weibo is no longer the only binding, so it can be unbound after
		// confirming.
		click(a, R.id.tv_setting_tiesina);
		confirmDialog();
		waitFor(() -> "未绑定".equals(text(a, R.id.tv_setting_tiesina)));
		assertEquals("", me().getString("weiboUid"));
	}

	/** M1 设置：余额不到 100 不能提现；充值、协议（M3 网页）、关于、反馈、银行卡、提现的界面；退出登录 */
	@Test
	public void settingsMoneyPagesAndLogout() throws Exception {
		signIn("w8");
		SettingActivity a = open(SettingActivity.class, null);
		waitFor(() -> "￥0".equals(text(a, R.id.tv_balence)));
		// A balance of 0 is below the 100 needed to withdraw.
		click(a, R.id.tiXian);
		assertEquals("当前余额小于100元，不能提现", toast());
		// Rows and pages pair by index. The last one started is the agreement page, which is
		// reused below.
		int[] rows = { R.id.reCharge, R.id.about_us, R.id.rl_setting_feedback, R.id.rl_setting_useragrement };
		Class<?>[] pages = { ReChargeActivity.class, AboutUsActivity.class, FeedBackActivity.class, WebViewActivity.class };
		Intent started = null;
		for (int i = 0; i < rows.length; i++) {
			click(a, rows[i]);
			started = shadowOf(a).getNextStartedActivity();
			assertEquals(pages[i].getName(), started.getComponent().getClassName());
		}
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
		assertEquals("用户协议", text(web, R.id.tv_title));
		assertEquals("http://www.app-host.example/app/useragreement.html", shadowOf((WebView) web.findViewById(R.id.wb_agrement)).getLastLoadedUrl());

		// 解除银行卡后标签为"未设置"，提现页据此让人先设置银行卡；提现页里设置的卡回到设置页
		me().put("balance", "200");
		SettingActivity b = open(SettingActivity.class, null);
		waitFor(() -> "￥200".equals(text(b, R.id.tv_balence)));
		click(b, R.id.bindBank);
		// 0x102 is the result BindBankActivity returns after unbinding, and it turns the label to
		// "未设置".
		shadowOf(b).receiveResult(shadowOf(b).getNextStartedActivity(), 0x102, null);
		assertEquals("未设置", text(b, R.id.imageView6));
		click(b, R.id.tiXian);
		IntentForResult tixian = shadowOf(b).getNextStartedActivityForResult();
		assertEquals("未设置", tixian.intent.getStringExtra("bank_type"));
		// 0x302 with bankType is the withdraw page's answer; the label takes the bank name it
		// carries.
		shadowOf(b).receiveResult(tixian.intent, 0x302, new Intent().putExtra("bankType", "中国农业银行"));
		assertEquals("中国农业银行", text(b, R.id.imageView6));

		// me() goes through BaseActivity.user, so the record is held before logging out in order
		// to read deviceToken afterwards.
		JSONObject mine = me();
		mine.put("deviceToken", "D8");
		click(b, R.id.exit_btn);
		assertEquals(SettingActivity.SUREEXIT, shadowOf(b).getResultCode());
		// Logging out must empty the "account" preferences.
		assertTrue(app().getSharedPreferences("account", 0).getAll().isEmpty());
		waitFor(() -> "".equals(mine.getString("deviceToken")));
	}

	/** M2 BlindActivity：经 SDK 绑定（替身 SDK 报错）、确认后解绑 QQ、退出 */
	@Test
	public void blindActivityBindsThroughSdksAndUnbinds() throws Exception {
		signIn("w9");
		me().put("qqUid", "Q9");
		// QQ is marked bound both on the server and in preferences before the page opens.
		app().getSharedPreferences("account", 0).edit().putString("isBindingWeibo", "true").putString("isBindingQq", "true").commit();
		BlindActivity a = open(BlindActivity.class, new Intent().putExtra("blingType", "SINA"));
		// Opening with blingType "SINA" starts the SDK binding, which is expected to fail with
		// this message.
		waitToast("Auth error : 微博服务在此不可用");
		assertEquals("已绑定", text(a, R.id.tv_setting_QQ));

		click(a, R.id.tv_setting_QQ);
		confirmDialog();
		// Unbinding writes "false" to the preference, which the test waits on before checking the
		// label and the server.
		waitFor(() -> "false".equals(app().getSharedPreferences("account", 0).getString("isBindingQq", "")));
		assertEquals("未绑定", text(a, R.id.tv_setting_QQ));
		assertEquals("", me().getString("qqUid"));
		click(a, R.id.tv_setting_QQ);
		// Binding QQ again goes through its SDK, which reports the service as unavailable.
		waitToast("QQ登录服务在此不可用");

		click(a, R.id.exit_btn);
		assertEquals(BlindActivity.SUREEXIT, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	/** Robolectric 的 setSelection(int) 以 null 视图回调 onItemSelected；真机排版后带着选中的视图回调，这里照真机 */
	@Implements(AbsSpinner.class)
	public static class LaidOutSpinner extends ShadowAbsSpinner {
		@RealObject
		AbsSpinner spinner;

		@Implementation
		protected void setSelection(int position) {
			// Routes the one-argument call to the two-argument one with animation off, which is
			// how the selection callback gets its view.
			spinner.setSelection(position, false);
		}
	}

	/** M6 绑定银行卡（没选开户行、空着的字段都拦下），再解除 */
	@Test
	@Config(shadows = LaidOutSpinner.class)
	public void bindBankBindsAndUnbinds() throws Exception {
		signIn("w10");
		BindBankActivity a = open(BindBankActivity.class, null);
		// With no bank chosen, the first check fires before the field checks.
		click(a, R.id.submit_btn);
		assertEquals("请先选择开户行", toast());
		((Spinner) a.findViewById(R.id.bank_choice)).setSelection(1);
		click(a, R.id.submit_btn);
		assertEquals("请填写完整", toast());
		type(a, R.id.kahao_edit, "6222000011112222");
		type(a, R.id.kaihuming_edit, "王小明");
		type(a, R.id.pass_edit, "666666");
		click(a, R.id.submit_btn);
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("中国工商银行", shadowOf(a).getResultIntent().getStringExtra("bankType"));
		assertEquals("6222000011112222", me().getString("cardNumber"));

		BindBankActivity b = open(BindBankActivity.class, null);
		// A bound card makes the button read "解除设置"; clicking it unbinds and returns 0x102.
		assertEquals("解除设置", text(b, R.id.submit_btn));
		click(b, R.id.submit_btn);
		waitFor(() -> "确认设置".equals(text(b, R.id.submit_btn)));
		assertEquals(0x102, shadowOf(b).getResultCode());
		assertEquals("", me().getString("cardNumber"));
	}

	/** M6 连不上服务器时，绑定和解除都关掉进度框并提示失败；每个请求的线程做完就结束 */
	@Test
	@Config(shadows = LaidOutSpinner.class)
	public void bindBankWithoutReplySaysSo() throws Exception {
		signIn("w13");
		BindBankActivity a = open(BindBankActivity.class, null);
		((Spinner) a.findViewById(R.id.bank_choice)).setSelection(1);
		type(a, R.id.kahao_edit, "6222000011112222");
		type(a, R.id.kaihuming_edit, "王小明");
		type(a, R.id.pass_edit, "666666");
		StandInServer.stop();
		try {
			click(a, R.id.submit_btn);
			// With the server stopped, the bind must fail with this toast and close the progress
			// dialog.
			waitToast("用户名或密码错误");
		} finally {
			StandInServer.start();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the server back, the same filled form must go through.
		click(a, R.id.submit_btn);
		waitFor(a::isFinishing);

		BindBankActivity b = open(BindBankActivity.class, null);
		StandInServer.stop();
		try {
			click(b, R.id.submit_btn);
			waitToast("解除设置失败");
		} finally {
			StandInServer.start();
		}
		click(b, R.id.submit_btn);
		waitFor(() -> "确认设置".equals(text(b, R.id.submit_btn)));
		// Checks that no thread is still running BindBankActivity code once both requests are
		// done.
		waitFor(() -> !threadsIn(BindBankActivity.class));
	}

	/** M7 提现：少于 100、超过余额、密码不对都拦下；成功后服务器余额减少 */
	@Test
	public void withdrawChecksAndTakesMoneyOff() throws Exception {
		signIn("w11");
		// Seeds balance, card and account password, so only the amount and the password decide
		// each try.
		me().put("balance", "500");
		me().put("cardNumber", "6222");
		me().put("accountPassword", "666666");
		TiXianActivity a = open(TiXianActivity.class, new Intent().putExtra("banlence_money", "￥500").putExtra("bank_type", "中国工商银行"));
		// The order matters, since only the last try succeeds. Amounts 50 and 600 fall outside
		// 100..500, and 000000 is the wrong password; 500 - 200 leaves "300".
		String[][] tries = { { "50", "666666", "提现金额不能少于100" }, { "600", "666666", "提现金额不能大于账户总额" },
				{ "200", "000000", "账户密码输入不正确" }, { "200", "666666", "提现成功" } };
		for (String[] t : tries) {
			type(a, R.id.tixian_edit, t[0]);
			type(a, R.id.tixian_pass, t[1]);
			click(a, R.id.tixian_btn);
			waitToast(t[2]);
		}
		assertEquals("300", me().getString("balance"));
		assertTrue(a.isFinishing());
	}

	/** M7 连不上服务器时关掉进度框并提示失败；提交的线程做完就结束 */
	@Test
	public void withdrawWithoutReplySaysSo() throws Exception {
		signIn("w14");
		TiXianActivity a = open(TiXianActivity.class, new Intent().putExtra("banlence_money", "￥500").putExtra("bank_type", "中国工商银行"));
		type(a, R.id.tixian_edit, "200");
		type(a, R.id.tixian_pass, "666666");
		StandInServer.stop();
		try {
			click(a, R.id.tixian_btn);
			// Without a server reply, this toast is shown and the progress dialog closes.
			waitToast("账户密码输入不正确");
		} finally {
			StandInServer.start();
		}
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> !threadsIn(TiXianActivity.class));
	}

	/** M8 充值：支付宝替身答未付时余额不变；只有测试让它付款后，服务器收到通知才加余额 */
	@Test
	public void rechargeCreditsOnlyWhenPaid() throws Exception {
		signIn("w12");
		ReChargeActivity a = open(ReChargeActivity.class, null);
		type(a, R.id.money_edit_input, "50");
		click(a, R.id.recharge_btn);
		waitToast("充值未完成");
		// A recharge that is not paid never sets a balance, so the field stays null.
		assertEquals(null, me().getString("balance"));
		assertEquals("WAIT_BUYER_PAY", StandInServer.store.trades.get(0).getString("trade_status"));

		// Only after setNextPaid does the next payment count as paid, and the server credits the
		// 50.
		AliPay.setNextPaid();
		click(a, R.id.recharge_btn);
		waitToast("充值成功");
		assertEquals("50", me().getString("balance"));
		assertTrue(a.isFinishing());
	}
}
