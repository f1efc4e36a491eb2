/*
 * Checks StandInServer's rules through the app's own NetUtil and parsers, so requests and replies
 * take the same path as on the screens. vo is given a path resource, a parser and alternating keys
 * and values.
 */
package cn.lanvenix.qianxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cn.lanvenix.qianxun.domain.EasyInfo;
import cn.lanvenix.qianxun.domain.ErrorInfo;
import cn.lanvenix.qianxun.domain.LoginResult;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.domain.UserRequiredMain;
import cn.lanvenix.qianxun.parser.LoginResultParser;
import cn.lanvenix.qianxun.parser.SucessParser;
import cn.lanvenix.qianxun.parser.TwoNewParser;
import cn.lanvenix.qianxun.util.NetUtil;

import java.util.ArrayList;

import org.junit.Test;

/** 替身服务器的规则，经由应用自己的 NetUtil 访问 */
public class StandInServerTest extends AppTest {

	@Test
	public void signInMakesOneUserPerUidAndStaysFirstUntilProfileSaved() {
		// Signing in twice with the same weibo uid gives the same id and token, and isFirstLogin
		// stays true since no profile was saved. A qq uid makes a different user.
		LoginResult first = (LoginResult) NetUtil.post(vo(R.string.login, new LoginResultParser(), "weiboUid", "1001", "weiboAccessToken", "t"));
		LoginResult again = (LoginResult) NetUtil.post(vo(R.string.login, new LoginResultParser(), "weiboUid", "1001", "weiboAccessToken", "t"));
		LoginResult other = (LoginResult) NetUtil.post(vo(R.string.login, new LoginResultParser(), "qqUid", "Q1", "qqAccessToken", "t"));
		assertEquals(first.getUserId(), again.getUserId());
		assertEquals(first.getUserToken(), again.getUserToken());
		assertTrue(again.getIsFirstLogin());
		assertNotEquals(first.getUserId(), other.getUserId());
	}

	@Test
	public void wrongTokenGivesTheErrorReply() {
		User user = signIn("1002");
		// A bad token is parsed as ErrorInfo with a non-empty message, not as success.
		Object reply = NetUtil.post(vo(R.string.publishTask, new SucessParser(), "userId", user.getId(), "userToken", "bad", "title", "t", "price", "5"));
		assertTrue(reply instanceof ErrorInfo);
		assertTrue(((ErrorInfo) reply).getError().length() > 0);
	}

	@Test
	public void requirementsComeNewestFirstInPages() {
		User user = signIn("1003");
		for (String title : new String[] { "一", "二", "三" }) {
			assertEquals(EasyInfo.SUCCESS, NetUtil.post(vo(R.string.publishTask, new SucessParser(), "userId", user.getId(),
					"userToken", user.getUserToken(), "title", title, "price", "10.00", "type", "1")));
		}
		// The three requirements come back newest first. Page one holds 三 and 二; startIndex 2 with
		// pageSize 2 leaves only 一. The row's user name is the nickname.
		ArrayList<UserRequiredMain> page1 = (ArrayList<UserRequiredMain>) NetUtil.getSearchResult(vo(R.string.userRequirement,
				new TwoNewParser(), "queryOrder", "newest", "startIndex", "0", "pageSize", "2", "status", "0"));
		ArrayList<UserRequiredMain> page2 = (ArrayList<UserRequiredMain>) NetUtil.getSearchResult(vo(R.string.userRequirement,
				new TwoNewParser(), "queryOrder", "newest", "startIndex", "2", "pageSize", "2", "status", "0"));
		assertEquals(2, page1.size());
		assertEquals("三", page1.get(0).getTitle());
		assertEquals("二", page1.get(1).getTitle());
		assertEquals(1, page2.size());
		assertEquals("一", page2.get(0).getTitle());
		assertEquals(user.getNickname(), page2.get(0).getUserName());
	}
}
