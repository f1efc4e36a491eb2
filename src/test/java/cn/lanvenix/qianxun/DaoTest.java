/*
 * Tests for the app's local SQLite stores under Robolectric: the home-list offline cache with its
 * visitors, the cache upgrade, search history, and private messages with sessions and unread
 * counts. The database helpers are process singletons whose tables outlive a test, so each test
 * first clears its own tables or uses its own user ids such as "dao7". Parser output from JSON
 * replies in the server's format feeds the DAOs, so parsing and storage are exercised together.
 */
package cn.lanvenix.qianxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.lanvenix.qianxun.db.MainRequirmentDBHelper;
import cn.lanvenix.qianxun.db.MainRequirmentDao;
import cn.lanvenix.qianxun.db.MessageDao;
import cn.lanvenix.qianxun.db.SearchHistoryDao;
import cn.lanvenix.qianxun.domain.Message;
import cn.lanvenix.qianxun.domain.RequireHistory;
import cn.lanvenix.qianxun.domain.Session;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.domain.UserHistory;
import cn.lanvenix.qianxun.domain.UserRequiredMain;
import cn.lanvenix.qianxun.domain.UserRequiredMainOthers;
import cn.lanvenix.qianxun.parser.TwoNewParser;
import cn.lanvenix.qianxun.parser.UnReadMessageParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * 本地数据库（Robolectric 的 SQLite）：首页离线缓存、搜索历史、私信和会话。
 * 几个 DBHelper 是进程里的单例，数据会留到下一个测试，所以每个测试先清空自己用的表或用自己的用户 id。
 */
public class DaoTest extends AppTest {

	/** H2 首页列表存进缓存，断网时原样读回，访客按 requirementId 对回需求；刷新时先清空 */
	@Test
	public void requirementCacheGivesBackRowsAndVisitorsUntilCleared() throws Exception {
		// 替身服务器 userRequirement 回的两行（字段与 RequirementPaths.row 相同）
		String reply = "[{\"id\":\"4\",\"userId\":\"1\",\"title\":\"修电脑\",\"price\":\"25.00\",\"createTime\":\"2013-05-20 10:00:00\","
				+ "\"expire\":\"3\",\"hasMandate\":\"1\",\"latitude\":\"39.9\",\"longitude\":\"116.4\",\"type\":\"2\",\"viewCount\":\"6\","
				+ "\"mainPicture\":\"\",\"mainPictureSmall\":\"\",\"applyCount\":\"2\",\"userName\":\"简客用户1\",\"userCredit\":\"5\","
				+ "\"userPicture\":\"http://127.0.0.1:18089/image/avatar/1.png\",\"userPictureSmall\":\"http://127.0.0.1:18089/image/avatar/1.png\","
				+ "\"vistors\":[{\"requirementId\":\"4\",\"visitorId\":\"2\",\"visitorPictureSmall\":\"http://127.0.0.1:18089/image/avatar/2.png\"}]},"
				+ "{\"id\":\"3\",\"userId\":\"2\",\"title\":\"遛狗\",\"price\":\"10.00\",\"createTime\":\"2013-05-19 09:00:00\",\"expire\":\"1\","
				+ "\"hasMandate\":\"0\",\"latitude\":\"\",\"longitude\":\"\",\"type\":\"3\",\"viewCount\":\"0\",\"mainPicture\":\"\",\"mainPictureSmall\":\"\","
				+ "\"applyCount\":\"0\",\"userName\":\"简客用户2\",\"userCredit\":\"0\",\"userPicture\":\"\",\"userPictureSmall\":\"\",\"vistors\":[]}]";
		// The cache is fed exactly what TwoNewParser produces from a two-row reply, the first row
		// carrying one visitor.
		ArrayList<UserRequiredMain> rows = new TwoNewParser().parseJSON(reply);
		MainRequirmentDao dao = new MainRequirmentDao(app());
		// Starting empty makes the counts and order below depend only on this test's rows; the
		// assertion also requires deleteAll to return true.
		assertTrue(dao.deleteAll(app()));
		dao.add(rows);

		// Rows come back in insertion order: id 4 first, then id 3.
		ArrayList<UserRequiredMain> cached = dao.getInfoNewsBean();
		assertEquals(2, cached.size());
		UserRequiredMain first = cached.get(0);
		assertEquals("4", first.getId());
		assertEquals("修电脑", first.getTitle());
		assertEquals("2", first.getType());
		assertEquals("25.00", first.getPrice());
		assertEquals("简客用户1", first.getUserName());
		assertEquals("2", first.getApplyCount());
		assertEquals("http://127.0.0.1:18089/image/avatar/1.png", first.getUserPictureSmall());
		assertEquals("遛狗", cached.get(1).getTitle());
		// Visitors are read separately from rows; the single visitor keeps requirementId 4, which
		// links it to the first row.
		ArrayList<UserRequiredMainOthers> visitors = dao.getUserRequiredMainOthers();
		assertEquals(1, visitors.size());
		assertEquals(first.getId(), visitors.get(0).getRequirementId());
		assertEquals("http://127.0.0.1:18089/image/avatar/2.png", visitors.get(0).getVisitorPictureSmall());
		// check finds a cached row by id, here the second one.
		assertTrue(dao.check("3"));

		// Clearing must drop both the rows and the visitors.
		assertTrue(dao.deleteAll(app()));
		assertEquals(0, dao.getInfoNewsBean().size());
		assertEquals(0, dao.getUserRequiredMainOthers().size());
		assertFalse(dao.check("3"));
	}

	/** H2 缓存库升级到新版本：需求表删掉重建，旧的缓存行不再读回 */
	@Test
	public void requirementCacheUpgradeRecreatesTheTable() {
		MainRequirmentDao dao = new MainRequirmentDao(app());
		UserRequiredMain row = new UserRequiredMain();
		row.setTitle("遛狗");
		// A row with only a title is enough to show the upgrade discards existing data; List.of
		// needs Java 9 or later.
		dao.add(new ArrayList<UserRequiredMain>(List.of(row)));
		MainRequirmentDBHelper helper = MainRequirmentDBHelper.getInstance(app());
		// onUpgrade is called directly on the singleton helper's database, going from version 1 to
		// 2.
		helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
		assertEquals(0, dao.getInfoNewsBean().size());
	}

	/** S1 搜索历史：需求和用户各存各的，按保存先后列出，内容相同即同一条；清空只清当前模式 */
	@Test
	public void searchHistoryKeepsEachModeApartAndClearsOneMode() {
		SearchHistoryDao dao = new SearchHistoryDao(app());
		// Both kinds are cleared first because the helper keeps data between tests.
		dao.deleteAllRequireHistory();
		dao.deleteAllUserHistory();
		assertTrue(dao.insertRequireHistory(new RequireHistory("设计")));
		assertTrue(dao.insertRequireHistory(new RequireHistory("家教")));
		assertTrue(dao.insertUserHistory(new UserHistory("张三")));

		List<RequireHistory> requires = dao.findAllRequireHistory();
		assertEquals(2, requires.size());
		assertEquals("设计", requires.get(0).getContent());
		assertEquals("家教", requires.get(1).getContent());
		// contains succeeds with a new object holding the same text, so RequireHistory equality is
		// by content.
		assertTrue(requires.contains(new RequireHistory("家教")));
		assertEquals(1, dao.findAllUserHistory().size());
		assertEquals("张三", dao.findAllUserHistory().get(0).getContent());

		// Clearing requirement history leaves the one user entry.
		dao.deleteAllRequireHistory();
		assertEquals(0, dao.findAllRequireHistory().size());
		assertEquals(1, dao.findAllUserHistory().size());
	}

	/**
	 * G4 收到的私信和系统通知建起用户和会话、记未读；G1 会话列表、头像、未读数，长按删除连消息一起删；
	 * G2 打开对话按时间列出双方消息并记为已读，发出的消息和重发结果更新会话；G3 新联系人进联系人列表。
	 */
	@Test
	public void messagesMakeSessionsAndUnreadCountsPerAccount() throws Exception {
		// The second argument scopes data to an account; "dao7" is used by this test only.
		MessageDao dao = new MessageDao(app(), "dao7");
		// Deleting every session with true also removes its messages, clearing what earlier runs
		// left.
		for (Session s : dao.findAllSession()) {
			dao.deleteSession(s.getUserId(), true);
		}
		String reply = "{\"instantMessages\":{\"dao5\":["
				+ "{\"id\":\"11\",\"senderId\":\"dao5\",\"receiverId\":\"dao7\",\"sendTime\":\"2013-05-20 10:00:00\",\"mType\":\"1\",\"message\":\"在吗\"},"
				+ "{\"id\":\"12\",\"senderId\":\"dao5\",\"receiverId\":\"dao7\",\"sendTime\":\"2013-05-20 10:01:00\",\"mType\":\"1\",\"message\":\"明天有空吗\"}]},"
				+ "\"requirementMessages\":[{\"message\":\"有人报名了你的需求\",\"rid\":\"42\",\"createTime\":\"2013-05-20 10:02:00\"}]}";
		// The reply holds two instant messages from dao5 and one requirement notice; the parser
		// turns them into three Message objects for receiver dao7.
		List<Message> incoming = new UnReadMessageParser("dao7").parseJSON(reply);
		for (Message m : incoming) {
			assertTrue(dao.addMessage(m));
		}
		// Three unread overall: two from dao5 plus the system notice.
		assertEquals(3, dao.findUnreadMessasgeCount());
		assertEquals(2, dao.findUnreadMessasgeCount("dao5"));
		// Saving the user's picture and nickname makes the dao5 session show that picture.
		dao.updateUser(new User("http://127.0.0.1:18089/image/avatar/5.png", "老王", "dao5"));
		Session withFive = session(dao, "dao5");
		// A session keeps the latest message, here the second one.
		assertEquals("明天有空吗", withFive.getContent());
		assertEquals(incoming.get(1).getTime(), withFive.getLastTime());
		assertEquals("http://127.0.0.1:18089/image/avatar/5.png", withFive.getPic());
		assertEquals("老王", dao.findUser("dao5").getNickname());
		// The system session's content joins the notice text and the requirement id with "!".
		assertEquals("有人报名了你的需求!42", session(dao, "system").getContent());

		// 我的回复（MessageDetailActivity 发送成功后 addMessage(msg, 1)）
		String replyTime = String.valueOf(Long.parseLong(incoming.get(1).getTime()) + 60000);
		dao.addMessage(new Message("", "dao7", "dao5", replyTime, "有空", "1", "0", "1"), 1);
		assertEquals("有空", session(dao, "dao5").getContent());
		// Three messages in time order: the two received, then the reply sent by dao7.
		List<Message> talk = dao.findAllMessageByUserId("dao5");
		assertEquals(3, talk.size());
		assertEquals("在吗", talk.get(0).getContent());
		assertEquals("有空", talk.get(2).getContent());
		assertEquals("dao7", talk.get(2).getFromUser());
		// After the reply and reading the conversation, dao5 has no unread messages and the total
		// drops from 3 to 1, only the system notice.
		assertEquals(0, dao.findUnreadMessasgeCount("dao5"));
		assertEquals(1, dao.findUnreadMessasgeCount());

		// 发给新联系人失败，重发成功（dealWithReSendpMessageResult）
		Message toNine = new Message("", "dao7", "dao9", replyTime, "你好", "1", "0", "0");
		// Sending to an unknown id with state "0" creates both a contact and a session marked
		// unsent.
		dao.addMessage(toNine, 1);
		assertTrue(containsUser(dao.findAllUser(), "dao9"));
		assertEquals("0", session(dao, "dao9").getIsSucess());
		toNine.setIsSucess("1");
		int rows = dao.findAllMessage().size();
		// Updating the stored message's state changes it in place; the row count stays the same.
		assertTrue(dao.updateMessageState(toNine));
		assertEquals(rows, dao.findAllMessage().size());
		// A message with another time finds no stored row, so the update returns false.
		assertFalse(dao.updateMessageState(new Message("", "dao7", "dao9", "1", "你好", "1", "0", "1")));
		// The session is refreshed separately so its state also reads "1".
		dao.updateSession(toNine, 1);
		assertEquals("1", dao.findAllMessageByUserId("dao9").get(0).getIsSucess());
		assertEquals("1", session(dao, "dao9").getIsSucess());

		// Deleting with true removes the session and its messages.
		dao.deleteSession("dao5", true);
		assertEquals(null, session(dao, "dao5"));
		assertEquals(0, dao.findAllMessageByUserId("dao5").size());
		// Another account id sees none of dao7's sessions.
		assertEquals(0, new MessageDao(app(), "dao8").findAllSession().size());
	}

	/**
	 * Linear search by user id; null when no session matches.
	 */
	private static Session session(MessageDao dao, String userId) {
		for (Session s : dao.findAllSession()) {
			if (userId.equals(s.getUserId())) {
				return s;
			}
		}
		return null;
	}

	private static boolean containsUser(List<User> users, String id) {
		for (User u : users) {
			if (id.equals(u.getId())) {
				return true;
			}
		}
		return false;
	}
}
