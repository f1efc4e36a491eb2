/*
 * Base class for Robolectric tests. The class rules start and stop the in-process StandInServer
 * once per test class, and before each test its data and the static login state in BaseActivity
 * are cleared. Helpers build RequestVo requests and log in through the app's own login request.
 * waitFor pumps the main looper so results posted by background threads get delivered while the
 * test polls for a condition.
 */
package cn.lanvenix.qianxun;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.lanvenix.qianxun.activity.BaseActivity;
import cn.lanvenix.qianxun.domain.LoginResult;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.parser.BaseParser;
import cn.lanvenix.qianxun.parser.LoginResultParser;
import cn.lanvenix.qianxun.util.NetUtil;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/**
 * 测试的共同基础：替身服务器在进程里运行，每个测试前清空它和静态的登录状态；
 * waitFor 让主线程处理后台线程送回的消息，直到条件成立。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StandInServer.stop();
	}

	@Before
	public void resetState() {
		StandInServer.reset();
		// Screens read these static fields, so a fresh empty User and isLogin false keep one
		// test's login from leaking into the next.
		BaseActivity.user = new User();
		BaseActivity.isLogin = false;
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 处理主线程消息直到 condition 成立，最多等 10 秒 */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Background work posts its results to the main looper; idling it runs those messages
			// before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// The short sleep gives background threads time, and the 10 s deadline is checked
			// after each failed attempt.
			Thread.sleep(20);
		}
	}

	/** 一个请求：R.string 路径、解析器和成对的参数名、参数值 */
	protected static RequestVo vo(int url, BaseParser<?> parser, String... keyValues) {
		RequestVo vo = new RequestVo();
		vo.context = app();
		vo.requestUrl = url;
		vo.jsonParser = parser;
		vo.requestDataMap = new HashMap<String, String>();
		// keyValues alternates name and value, e.g. ("a", "1", "b", "2") gives {a=1, b=2}; an odd
		// count throws ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < keyValues.length; i += 2) {
			vo.requestDataMap.put(keyValues[i], keyValues[i + 1]);
		}
		return vo;
	}

	/** 用应用自己的登录请求（R.string.login）以微博账号登录，并像首页那样记下用户 */
	protected static User signIn(String weiboUid) {
		// The access token is derived from the uid, e.g. uid "pub" sends "token-pub".
		LoginResult result = (LoginResult) NetUtil.post(vo(R.string.login, new LoginResultParser(), "weiboUid", weiboUid,
				"weiboAccessToken", "token-" + weiboUid));
		User user = new User();
		user.setId(result.getUserId());
		user.setUserToken(result.getUserToken());
		user.setNickname(result.getName());
		user.setIconurl(result.getMainPicture());
		user.setStatics(result.getStatics());
		// Writes the same account preferences and static fields the home screen sets, so later
		// screens see a logged-in user.
		app().getSharedPreferences("account", 0).edit().putString("userId", user.getId())
				.putString("userToken", user.getUserToken()).putString("userName", user.getNickname()).commit();
		BaseActivity.user = user;
		BaseActivity.isLogin = true;
		return user;
	}
}
