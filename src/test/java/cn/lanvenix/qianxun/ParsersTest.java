/*
 * Checks that the app's response parsers turn server replies into its domain objects: ids, titles,
 * prices, profiles, settings and local messages. Some cases post real requests through
 * NetUtil.post to StandInServer. They seed it first with signIn and publish, or by writing
 * straight into StandInServer.store, so what they assert depends on that shared store. The other
 * cases hand literal JSON text to a parser's parseJSON. The helper millis turns server time text
 * into the epoch millis the message parsers should yield, and assertMessage checks the fields
 * every parsed Message carries.
 */
package cn.lanvenix.qianxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.lanvenix.qianxun.domain.EasyInfo;
import cn.lanvenix.qianxun.domain.LoginResult;
import cn.lanvenix.qianxun.domain.Message;
import cn.lanvenix.qianxun.domain.RequirmentModel;
import cn.lanvenix.qianxun.domain.SearchUserModel;
import cn.lanvenix.qianxun.domain.SettingInfo;
import cn.lanvenix.qianxun.domain.Task;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.domain.UserRequiredMain;
import cn.lanvenix.qianxun.domain.UserSpace;
import cn.lanvenix.qianxun.parser.AcceptRequirementParser;
import cn.lanvenix.qianxun.parser.BaseParser;
import cn.lanvenix.qianxun.parser.HotParser;
import cn.lanvenix.qianxun.parser.InstantMessageParser;
import cn.lanvenix.qianxun.parser.LoginResultParser;
import cn.lanvenix.qianxun.parser.MapRecParser;
import cn.lanvenix.qianxun.parser.MessageParser;
import cn.lanvenix.qianxun.parser.NearbyParser;
import cn.lanvenix.qianxun.parser.NewParser;
import cn.lanvenix.qianxun.parser.RequirmentPaser;
import cn.lanvenix.qianxun.parser.SettingInfoParser;
import cn.lanvenix.qianxun.parser.SucessParser;
import cn.lanvenix.qianxun.parser.SystemMessageParser;
import cn.lanvenix.qianxun.parser.TwoNewParser;
import cn.lanvenix.qianxun.parser.UnBlindParser;
import cn.lanvenix.qianxun.parser.UnReadMessageParser;
import cn.lanvenix.qianxun.parser.UpdateUserInfoParser;
import cn.lanvenix.qianxun.parser.UseInfoParser;
import cn.lanvenix.qianxun.parser.UserParser;
import cn.lanvenix.qianxun.parser.UserSearchPaser;
import cn.lanvenix.qianxun.parser.UserSpaceParser;
import cn.lanvenix.qianxun.util.NetUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

import server.StandInServer;

/**
 * 各个解析器读服务器回复的规则：替身服务器有的路径（login、userRequirement、publish、userInfoParts、feedback）
 * 用它真的回复，经由 NetUtil.post；其余用阅读笔记里的回复样子。
 */
public class ParsersTest extends AppTest {

	private static void publish(User user, String title, String price) {
		assertEquals(EasyInfo.SUCCESS, NetUtil.post(vo(R.string.publishTask, new SucessParser(), "userId", user.getId(),
				"userToken", user.getUserToken(), "title", title, "price", price, "type", "2", "longitude", "116.4", "latitude", "39.9")));
	}

	/**
	 * Parses the server's "yyyy-MM-dd HH:mm:ss" text in the JVM's default time zone. For example,
	 * "2013-05-20 10:00:00" gives the epoch millisecond of that local wall-clock time.
	 */
	private static long millis(String serverTime) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(serverTime).getTime();
	}

	/**
	 * H2/S3 首页和分类列表（TwoNewParser，经 checkResponse 的数组回复）与 G7 的 HotParser 及同形的 NewParser、
	 * NearbyParser、MapRecParser：各行的 id、标题、报酬、发布者、小头像和访客按服务器的行对齐。
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void requirementListParsersReadTheServersRows() {
		User user = signIn("2001");
		publish(user, "修电脑", "25.00");
		publish(user, "遛狗", "10.00");
		// Adds a visitor straight onto the first stored requirement, so the list reply shows
		// exactly one visitor for it and none for the other. The test assumes index 0 is the first
		// requirement published, "修电脑".
		JSONObject visitor = new JSONObject();
		visitor.put("requirementId", StandInServer.store.requirements.get(0).getString("id"));
		visitor.put("visitorId", "99");
		visitor.put("visitorPictureSmall", StandInServer.HOST + "/image/avatar/99.png");
		StandInServer.store.requirements.get(0).getJSONArray("vistors").add(visitor);
		// Alternating key/value pairs passed to vo as the request parameters: newest first, page
		// from index 0, up to 20 rows, status "0".
		String[] list = { "queryOrder", "newest", "startIndex", "0", "pageSize", "20", "status", "0" };

		ArrayList<UserRequiredMain> rows = (ArrayList<UserRequiredMain>) NetUtil.post(vo(R.string.userRequirement, new TwoNewParser(), list));
		assertEquals(2, rows.size());
		// The order of the two rows is not assumed, so each is picked out by its title.
		UserRequiredMain dog = rows.get(0).getTitle().equals("遛狗") ? rows.get(0) : rows.get(1);
		UserRequiredMain pc = rows.get(0) == dog ? rows.get(1) : rows.get(0);
		assertEquals(StandInServer.store.requirements.get(0).getString("id"), pc.getId());
		assertEquals("25.00", pc.getPrice());
		assertEquals(user.getNickname(), pc.getUserName());
		assertEquals(user.getIconurl(), pc.getUserPictureSmall());
		// Nobody has applied to either requirement, so the apply count reads "0".
		assertEquals("0", pc.getApplyCount());
		assertEquals("99", pc.getVistors().get(0).getVisitorId());
		assertEquals(StandInServer.HOST + "/image/avatar/99.png", pc.getVistors().get(0).getVisitorPictureSmall());
		assertEquals(0, dog.getVistors().size());

		// These four parsers each return a map of parallel lists, where index i of every list
		// describes the same row. Only the key of the id list differs, so idKeys lines up with
		// parsers by index.
		BaseParser<?>[] parsers = { new HotParser(), new NewParser(), new NearbyParser(), new MapRecParser() };
		String[] idKeys = { "idList", "idList_new", "idList_nearby", "idList" };
		for (int p = 0; p < parsers.length; p++) {
			Map<String, Object> map = (Map<String, Object>) NetUtil.post(vo(R.string.userRequirement, parsers[p], list));
			// Compares position i of each list with row i from TwoNewParser, which also checks
			// that all five parsers keep the server's row order.
			for (int i = 0; i < rows.size(); i++) {
				assertEquals(rows.get(i).getId(), ((List<String>) map.get(idKeys[p])).get(i));
				assertEquals(rows.get(i).getTitle(), ((List<String>) map.get("titleList")).get(i));
				assertEquals(rows.get(i).getUserPictureSmall(), ((List<String>) map.get("userPictureList")).get(i));
				assertEquals(rows.get(i).getLongitude(), ((List<String>) map.get("longitudeList")).get(i));
			}
			// Only the first three parsers are checked for the price and user name lists.
			// MapRecParser, at p == 3, skips this check.
			if (p < 3) {
				assertEquals(rows.get(1).getPrice(), ((List<String>) map.get("priceList")).get(1));
				assertEquals(rows.get(1).getUserName(), ((List<String>) map.get("userNameList")).get(1));
			}
		}
	}

	/** S2 搜索结果（Solr 形的 response.docs）和 A6 用户空间的任务列表：列表行显示和点进去用的字段 */
	@Test
	public void searchAndTaskParsersReadTheirShapes() throws Exception {
		// Solr-shaped search reply: the rows are under response.docs, and numFound and start sit
		// beside them.
		String requirements = "{\"responseHeader\":{\"status\":0},\"response\":{\"numFound\":1,\"start\":0,\"docs\":[{\"id\":\"4\","
				+ "\"title\":\"修电脑\",\"price\":\"25.00\",\"userName\":\"简客用户1\",\"userPicture\":\"http://127.0.0.1:18089/image/avatar/1.png\","
				+ "\"hasMandate\":\"1\",\"remainTime\":\"86400000\",\"createTime\":\"2013-05-20 10:00:00\",\"visitorCount\":\"3\",\"distance\":\"1.5\"}]}}";
		List<RequirmentModel> found = new RequirmentPaser().parseJSON(requirements);
		assertEquals(1, found.size());
		assertEquals("4", found.get(0).getId());
		assertEquals("修电脑", found.get(0).getTitle());
		assertEquals("25.00", found.get(0).getPrice());
		assertEquals("简客用户1", found.get(0).getUserName());
		assertEquals("1.5", found.get(0).getDistance());
		// The doc has no address field, and the parser is expected to give an empty string rather
		// than null.
		assertEquals("", found.get(0).getAddress());

		String users = "{\"response\":{\"numFound\":2,\"start\":0,\"docs\":[{\"id\":\"1\",\"name\":\"简客用户1\",\"sex\":\"1\",\"completeScore\":\"4\","
				+ "\"completeCount\":\"7\",\"skills\":\"修电脑,遛狗\",\"pictureSmall\":\"http://127.0.0.1:18089/image/avatar/1.png\"},"
				+ "{\"id\":\"2\",\"name\":\"简客用户2\",\"sex\":\"0\",\"completeScore\":\"0\",\"completeCount\":\"0\"}]}}";
		List<SearchUserModel> people = new UserSearchPaser().parseJSON(users);
		assertEquals(2, people.size());
		assertEquals("1", people.get(0).getId());
		assertEquals("简客用户1", people.get(0).getName());
		assertEquals("4", people.get(0).getCompleteScore());
		assertEquals("修电脑,遛狗", people.get(0).getSkills());
		// The second user has no skills field. Unlike the missing address above, this one is
		// expected to come back as null.
		assertNull(people.get(1).getSkills());

		// The task list reply is a bare top-level JSON array, with no wrapper object.
		String tasks = "[{\"id\":\"4\",\"title\":\"修电脑\",\"address\":\"海淀区\",\"price\":\"25.00\",\"remainTime\":\"2天\",\"status\":\"2\","
				+ "\"candidatesCount\":\"1\",\"createTime\":\"2013-05-20 10:00:00\",\"expire\":\"3\",\"type\":\"2\"}]";
		ArrayList<Task> done = new AcceptRequirementParser().parseJSON(tasks);
		assertEquals("4", done.get(0).getTaskId());
		assertEquals("修电脑", done.get(0).getTaskTitle());
		assertEquals("海淀区", done.get(0).getTaskPosition());
		assertEquals("25.00", done.get(0).getRewardMoney());
		assertEquals("2天", done.get(0).getRemainTime());
		assertEquals("2", done.get(0).getStatus());
	}

	/**
	 * H8 登录回复（统计数、名字、头像）；G4 发信人的名字头像与 A6 用户空间资料（userInfoParts，服务列表是
	 * 可再解析的 JSON 数组文本）。
	 */
	@Test
	public void accountParsersReadLoginAndProfileReplies() throws Exception {
		User user = signIn("2002");
		publish(user, "修电脑", "25.00");
		// Writes a skill list onto the stored user so that the userInfoParts reply has one to
		// return. It is read back later as JSON text.
		StandInServer.store.users.get(user.getId()).put("skillss",
				JSON.parseArray("[{\"id\":3,\"name\":\"修电脑\",\"description\":\"上门服务\"}]"));

		// Logs in with the same Weibo uid that signIn used, so the reply describes the user who
		// has just published one requirement. The three counters are expected as "1", "0" and "0".
		LoginResult login = (LoginResult) NetUtil.post(vo(R.string.login, new LoginResultParser(), "weiboUid", "2002", "weiboAccessToken", "t"));
		assertEquals("1", login.getStatics().getI());
		assertEquals("0", login.getStatics().getA());
		assertEquals("0", login.getStatics().getS());
		assertEquals(user.getNickname(), login.getName());
		assertEquals(StandInServer.HOST + "/image/avatar/" + user.getId() + ".png", login.getMainPicture());
		assertEquals("2002", login.getWeiboUid());

		User sender = (User) NetUtil.post(vo(R.string.userInfoParts, new UseInfoParser(), "userId", user.getId(),
				"userToken", user.getUserToken(), "targetUserId", user.getId(), "names", "mainPicture,name"));
		assertEquals(user.getNickname(), sender.getNickname());
		assertEquals(login.getMainPicture(), sender.getIconurl());
		// 名字为 JSON null 的回复（UseInfoParser 注释里的样子）：名字是空的，不是 "null"
		assertEquals("", new UseInfoParser().parseJSON("{\"mainPicture\":\"\",\"name\":null}").getNickname());

		UserSpace space = (UserSpace) NetUtil.post(vo(R.string.userInfoParts, new UserSpaceParser(), "userId", user.getId(),
				"userToken", user.getUserToken(), "targetUserId", user.getId(), "names",
				"address,completeScore,id,mainPictureMid,mainPictureSmall,name,sex,skills,sponsorScore"));
		assertEquals(user.getId(), space.getId());
		assertEquals(user.getNickname(), space.getName());
		// A freshly signed-in user is expected to have sex "0" and completeScore "0".
		assertEquals("0", space.getSex());
		assertEquals(login.getMainPicture(), space.getMainPictureSmall());
		assertEquals("0", space.getCompleteScore());
		// getSkillss returns text, which org.json re-parses here to reach the first skill's name.
		assertEquals("修电脑", new JSONArray(space.getSkillss()).getJSONObject(0).getString("name"));
	}

	/** H8/A3 微博资料（UserParser）、M1 设置（SettingInfoParser）、解绑（UnBlindParser）、A3 保存资料的原样回复 */
	@Test
	public void thirdPartyAndSettingsParsersReadTheirShapes() throws Exception {
		// Weibo-shaped profile: the numeric id becomes the string openId, and gender "m" is read
		// as "male". The next line checks that "f" is read as "female".
		User sina = new UserParser().parseJSON("{\"id\":1404376560,\"screen_name\":\"zaku\",\"name\":\"zaku\",\"gender\":\"m\","
				+ "\"location\":\"北京 海淀区\",\"profile_image_url\":\"http://tp1.sinaimg.cn/1404376560/50/0/1\"}");
		assertEquals("SINA", sina.getType());
		assertEquals("1404376560", sina.getOpenId());
		assertEquals("zaku", sina.getNickname());
		assertEquals("male", sina.getGender());
		assertEquals("北京 海淀区", sina.getLocation());
		assertEquals("http://tp1.sinaimg.cn/1404376560/50/0/1", sina.getFigureurl_1());
		assertEquals("female", new UserParser().parseJSON("{\"id\":1,\"name\":\"小红\",\"gender\":\"f\"}").getGender());
		// A reply carrying ret, nickname and figureurl_1, with no id, is expected to be read as a
		// QQ user.
		User qq = new UserParser().parseJSON("{\"ret\":0,\"nickname\":\"QQ昵称\",\"figureurl_1\":\"http://qzapp.qlogo.cn/50\"}");
		assertEquals("QQ", qq.getType());
		assertEquals("QQ昵称", qq.getNickname());
		assertEquals("http://qzapp.qlogo.cn/50", qq.getFigureurl_1());

		// allowPush arrives as a JSON boolean, while the other flags arrive as strings. The
		// getters are expected to give the text "true" or "false" either way.
		SettingInfo info = new SettingInfoParser().parseJSON("{\"allowPush\":true,\"allowPushNewRequirement\":\"false\","
				+ "\"balance\":\"123.45\",\"isBindingQq\":\"false\",\"isBindingWeibo\":\"true\"}");
		assertEquals("true", info.getAllowPush());
		assertEquals("false", info.getAllowPushNewRequirement());
		assertEquals("123.45", info.getBalance());
		assertEquals("false", info.getIsBindingQq());
		assertEquals("true", info.getIsBindingWeibo());

		// UnBlindParser yields the value of result, and UpdateUserInfoParser returns the reply
		// text unchanged.
		assertEquals("success", new UnBlindParser().parseJSON("{\"result\":\"success\"}"));
		String saved = "{\"userId\":\"1\",\"userToken\":\"abc\"}";
		assertEquals(saved, new UpdateUserInfoParser().parseJSON(saved));
	}

	/**
	 * G4 私信（文字和语音）、未读（私信加需求通知）、系统通知变成本地消息：发信人、收信人、毫秒时间、内容
	 * （语音是 "id,秒数"，通知是 "内容!需求id"）、类型、未读；没有文字的通知把原文作为反馈交给服务器。
	 * G2/G3 发送结果（SucessParser 不分大小写）和 MessageParser 的 result。
	 */
	@Test
	public void messageParsersMakeLocalMessages() throws Exception {
		String text = "{\"id\":\"11\",\"senderId\":\"5\",\"receiverId\":\"7\",\"sendTime\":\"2013-05-20 10:00:00\",\"mType\":\"1\",\"message\":\"在吗\"}";
		String voice = "{\"id\":\"12\",\"senderId\":\"5\",\"receiverId\":\"7\",\"sendTime\":\"2013-05-20 10:01:00\",\"mType\":\"0\",\"soundLength\":\"4\"}";
		// Note the mapping of types. Server mType "1", which has text in message, becomes
		// messageType "0". mType "0", a voice message with no message field, becomes "1" with
		// content "id,soundLength", so here "12" and "4" give "12,4".
		List<Message> instant = new InstantMessageParser().parseJSON("[" + text + "," + voice + "]");
		assertEquals(2, instant.size());
		assertMessage(instant.get(0), "5", "7", millis("2013-05-20 10:00:00"), "在吗", "0");
		assertMessage(instant.get(1), "5", "7", millis("2013-05-20 10:01:00"), "12,4", "1");

		// The receiver id passed to the constructor becomes toUser for the requirement notice,
		// whose sender is "system". Instant messages are grouped by sender id, here "5". The
		// result holds 3 messages: the 2 instant messages first, then the requirement notice with
		// content "message!rid", which gives "有人报名了你的需求!42".
		List<Message> unread = new UnReadMessageParser("7").parseJSON("{\"instantMessages\":{\"5\":[" + text + "," + voice + "]},"
				+ "\"requirementMessages\":[{\"message\":\"有人报名了你的需求\",\"rid\":\"42\",\"createTime\":\"2013-05-20 10:02:00\"}]}");
		assertEquals(3, unread.size());
		assertMessage(unread.get(1), "5", "7", millis("2013-05-20 10:01:00"), "12,4", "1");
		assertMessage(unread.get(2), "system", "7", millis("2013-05-20 10:02:00"), "有人报名了你的需求!42", "0");

		User user = signIn("2003");
		// The parser is built with the signed-in user's id, which becomes toUser, and with app(),
		// which it uses for its feedback request.
		SystemMessageParser system = new SystemMessageParser(user.getId(), app());
		Message notice = system.parseJSON("{\"message\":\"需求已过期\",\"rid\":\"9\",\"createTime\":\"2013-05-21 08:00:00\"}");
		assertMessage(notice, "system", user.getId(), millis("2013-05-21 08:00:00"), "需求已过期!9", "0");
		// A notice with no message text still parses, and its content is "!" plus rid, so "!9".
		// The raw reply text is also posted to the server as feedback, so the store is expected to
		// hold exactly that one feedback entry afterwards.
		String odd = "{\"rid\":\"9\",\"createTime\":\"2013-05-21 08:00:00\"}";
		assertEquals("!9", system.parseJSON(odd).getContent());
		assertEquals(1, StandInServer.store.feedbacks.size());
		assertEquals(odd, StandInServer.store.feedbacks.get(0).getString("feedback"));

		// The result value is compared without regard to case, so "SUCCESS" counts as success and
		// "fail" maps to FAIL.
		assertEquals(EasyInfo.SUCCESS, new SucessParser().parseJSON("{\"result\":\"SUCCESS\"}"));
		assertEquals(EasyInfo.FAIL, new SucessParser().parseJSON("{\"result\":\"fail\"}"));
		assertEquals("success", ((Map<?, ?>) new MessageParser().parseJSON("{\"result\":\"success\"}")).get("result"));
	}

	/**
	 * Every parsed message is expected to be unread, with state "0", and marked sent, with
	 * isSucess "1". Its time text must parse as a long equal to the given epoch millis.
	 */
	private static void assertMessage(Message m, String from, String to, long time, String content, String messageType) {
		assertEquals(from, m.getFromUser());
		assertEquals(to, m.getToUser());
		assertEquals(time, Long.parseLong(m.getTime()));
		assertEquals(content, m.getContent());
		assertEquals(messageType, m.getMessageType());
		assertEquals("0", m.getState());
		assertEquals("1", m.getIsSucess());
	}
}
