package cn.lanvenix.qianxun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvenix.qianxun.activity.PublishTask;
import cn.lanvenix.qianxun.activity.TaskPositionActivity;
import cn.lanvenix.qianxun.domain.TaskHappenPosition;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.model.LatLng;
import com.amap.api.search.poisearch.PoiSearch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** 发布需求和我的任务：PublishTask、TaskPositionActivity、PublishingNeeds、Task_closedActivity、Choose_people …… */
public class TaskJobsTest extends AppTest {

	@After
	public void clearPlaces() {
		LocationManagerProxy.clearTestLocation();
		PoiSearch.clearPoints();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** R2: 填好表单（类型、标题、截止日期、报酬、TaskPositionActivity 选的地点、托管、分享）发布，服务器存下这条需求 */
	@Test
	public void publishStoresTheRequirement() throws Exception {
		signIn("2001");
		PublishTask a = Robolectric.buildActivity(PublishTask.class).setup().get();
		click(a, R.id.tv_task_type);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		type(a, R.id.et_task_title, "修电脑");
		type(a, R.id.et_task_description, "开不了机");
		type(a, R.id.et_rewardMoney, "50");
		click(a, R.id.ll_expire);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(2030, 0, 15);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2030-01-15", ((TextView) a.findViewById(R.id.tv_deadTime)).getText().toString());
		click(a, R.id.rl_selectPosition);
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(TaskPositionActivity.class.getName(), pick.getComponent().getClassName());
		TaskHappenPosition place = new TaskHappenPosition();
		place.setPositionDes("中关村");
		place.setTaskPoint(new com.amap.api.location.core.GeoPoint(39980000, 116310000));
		place.setPeoplePoint(place.getTaskPoint());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("taskHappenPosition", place));
		((android.widget.CheckBox) a.findViewById(R.id.cb_hasmanate)).setChecked(true);
		click(a, R.id.iv_share_sina);
		click(a, R.id.tv_publish_task);
		waitFor(() -> a.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject q = StandInServer.store.requirements.get(0);
		assertEquals("2", q.getString("type"));
		assertEquals("修电脑", q.getString("title"));
		assertEquals("2030-01-15 23:59:59", q.getString("expire"));
		assertEquals("中关村", q.getString("address"));
		assertEquals("116.31", q.getString("longitude"));
		assertEquals("1", q.getString("hasMandate"));
		assertEquals("1", q.getString("shareWB"));
		assertEquals("0", q.getString("shareQQ"));
	}

	/** R2: 没填标题不发布 */
	@Test
	public void publishWithoutTitleIsRefused() {
		signIn("2002");
		PublishTask a = Robolectric.buildActivity(PublishTask.class).setup().get();
		click(a, R.id.tv_task_type);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		type(a, R.id.et_rewardMoney, "50");
		click(a, R.id.tv_publish_task);
		assertEquals("请填写需求标题", ShadowToast.getTextOfLatestToast());
		assertTrue(StandInServer.store.requirements.isEmpty());
	}

	/** R3: 定位后列出 200 米内的点；点地图换位置后列出那里的点；选一个点返回 taskHappenPosition */
	@Test
	public void taskPositionListsNearbyPointsAndReturnsThePick() throws Exception {
		LocationManagerProxy.setTestLocation(39.98, 116.31, "海淀区 中关村");
		PoiSearch.addPoint("中关村广场", 39.9805, 116.3105);
		PoiSearch.addPoint("清华大学", 40.0, 116.33);
		TaskPositionActivity a = Robolectric.buildActivity(TaskPositionActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_position);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("中关村广场", list.getAdapter().getItem(0));
		a.onMapClick(new LatLng(40.0001, 116.3301));
		waitFor(() -> "清华大学".equals(list.getAdapter().getItem(0)));
		shadowOf(list).performItemClick(0);
		assertTrue(a.isFinishing());
		TaskHappenPosition p = (TaskHappenPosition) shadowOf(a).getResultIntent().getSerializableExtra("taskHappenPosition");
		assertEquals("清华大学", p.getPositionDes());
		assertEquals(40000100, p.getTasklatitude());
	}

	/** R3: 自定义地点没填时提示 */
	@Test
	public void emptyTypedPlaceIsRefused() {
		TaskPositionActivity a = Robolectric.buildActivity(TaskPositionActivity.class).setup().get();
		assertEquals("单击选择位置", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		type(a, R.id.et_customerLocation, "  ");
		click(a, R.id.bt_sureLocation);
		assertEquals("请您输入一个自定义地点", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getResultIntent());
	}
}
