/*
 * Manages one requirement the user published. processLogic takes the id, title, time, price and
 * status from the intent extras, draws the header and asks SysCons.Sure_closed_url for the
 * candidates. handler fills sureList from that array and makes the candidate with status "1" the
 * chosen one. A candidate is picked in Choose_people, whose OK result marks that candidate and
 * moves status to "1". The pay and close buttons post to fukuanurl and nocloseTaskurl, and a
 * "success" result moves status to "2" or "3". showStatus redraws every panel from status and
 * chosen after each of these steps.
 */
package cn.lanvenix.qianxun.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.adapter.Sure_ListAdapter;
import cn.lanvenix.qianxun.domain.Sure_closed;
import cn.lanvenix.qianxun.domain.SysCons;

import com.tysci.util.bitmap.ImageCache;
import com.tysci.util.bitmap.ImageFetcher;
import com.tysci.util.bitmap.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理我发布的一条需求（PublishingNeeds 传来 requirementId、title、createTime、price、status）：
 * SysCons.Sure_closed_url 的申请人列表，点一个申请人进 Choose_people 选定他；选定后可以确认付款
 * （fukuanurl，需求完成，报酬给承接人），还没选定时可以关闭需求（nocloseTaskurl）
 */
public class Task_closedActivity extends BaseActivity {

	/**
	 * These are what codes for handler replies; CHOOSE is the request code for Choose_people.
	 */
	private static final int CANDIDATES = 1;
	private static final int PAY = 2;
	private static final int CLOSE = 3;
	private static final int CHOOSE = 4;

	private TextView task_closed_title, task_closed_date, task_closed_price, task_closed_yiwancheng, task_closed_yiguanbi;
	private View task_closed_cjlinearlayout;
	private ImageView sure_closed_usericon, sure_closed_sex;
	private TextView sure_closed_username, sure_closed_status, sure_closed_position;
	private ListView task_closed_listview_applicant;
	private Button task_closed_querenfukuang, task_closed_closetaskbotton;
	/**
	 * status holds "0" to "3" as a string, and showStatus keys every panel on it.
	 */
	private String requirementId, status;
	private ArrayList<Sure_closed> sureList = new ArrayList<Sure_closed>();
	/** 被选中的承接人，没有时 null */
	private Sure_closed chosen;
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == CANDIDATES) {
					// A reply that is not a JSON array, or null, throws here and ends in the
					// failure toast.
					JSONArray array = new JSONArray((String) msg.obj);
					for (int i = 0; i < array.length(); i++) {
						Sure_closed sure = parse(array.getJSONObject(i));
						sureList.add(sure);
						// If several candidates carry status "1", the last one in the array
						// becomes chosen.
						if ("1".equals(sure.getStatus())) {
							chosen = sure;
						}
					}
					// The adapter shares sureList, so positions from clicks and from Choose_people
					// index the same objects.
					task_closed_listview_applicant.setAdapter(new Sure_ListAdapter(Task_closedActivity.this, sureList));
					showStatus();
					return;
				}
				JSONObject reply = new JSONObject((String) msg.obj);
				// Any result other than "success" leaves status untouched.
				if (!"success".equals(reply.optString("result"))) {
					Toast.makeText(Task_closedActivity.this, "操作失败:" + reply.optString("error"), Toast.LENGTH_SHORT).show();
				} else if (msg.what == PAY) {
					status = "2";
					Toast.makeText(Task_closedActivity.this, "付款成功，需求已完成", Toast.LENGTH_SHORT).show();
				} else {
					status = "3";
					Toast.makeText(Task_closedActivity.this, "需求已关闭", Toast.LENGTH_SHORT).show();
				}
				showStatus();
			} catch (Exception e) {
				// 连不上（obj 为 null）或回的是错误
				Toast.makeText(Task_closedActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 一个申请人：图片是 URL 数组，放进键 0..n-1 的表 */
	private static Sure_closed parse(JSONObject o) throws Exception {
		Sure_closed sure = new Sure_closed();
		sure.setId(o.optString("id"));
		sure.setName(o.optString("name"));
		sure.setPicture(o.optString("picture"));
		sure.setSex(o.optString("sex"));
		sure.setAddress(o.optString("address"));
		sure.setCompleteRequirementCount(o.optString("completeRequirementCount"));
		sure.setCandidateWords(o.optString("candidateWords"));
		sure.setStatus(o.optString("status"));
		sure.setCandidateAppendedPicture(pictures(o.getJSONArray("candidateAppendedPicture")));
		sure.setCandidateAppendedPicture_little(pictures(o.getJSONArray("candidateAppendedPicture_little")));
		return sure;
	}

	/**
	 * ["a","b"] becomes {0="a", 1="b"}.
	 */
	private static HashMap<Integer, String> pictures(JSONArray urls) throws Exception {
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		for (int i = 0; i < urls.length(); i++) {
			map.put(i, urls.getString(i));
		}
		return map;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.task_closed);
	}

	@Override
	protected void findViewById() {
		task_closed_title = (TextView) findViewById(R.id.task_closed_title);
		task_closed_date = (TextView) findViewById(R.id.task_closed_date);
		task_closed_price = (TextView) findViewById(R.id.task_closed_price);
		task_closed_yiwancheng = (TextView) findViewById(R.id.task_closed_yiwancheng);
		task_closed_yiguanbi = (TextView) findViewById(R.id.task_closed_yiguanbi);
		task_closed_cjlinearlayout = findViewById(R.id.task_closed_cjlinearlayout);
		sure_closed_usericon = (ImageView) findViewById(R.id.sure_closed_usericon);
		sure_closed_sex = (ImageView) findViewById(R.id.sure_closed_sex);
		sure_closed_username = (TextView) findViewById(R.id.sure_closed_username);
		sure_closed_status = (TextView) findViewById(R.id.sure_closed_status);
		sure_closed_position = (TextView) findViewById(R.id.sure_closed_position);
		task_closed_listview_applicant = (ListView) findViewById(R.id.task_closed_listview_applicant);
		task_closed_querenfukuang = (Button) findViewById(R.id.task_closed_querenfukuang);
		task_closed_closetaskbotton = (Button) findViewById(R.id.task_closed_closetaskbotton);
	}

	@Override
	protected void setListener() {
		task_closed_querenfukuang.setOnClickListener(this);
		task_closed_closetaskbotton.setOnClickListener(this);
		task_closed_listview_applicant.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Choose_people 读的参数；选定后带回 id、cjr_position、isSuccess
				Sure_closed sure = sureList.get(position);
				Intent intent = new Intent(Task_closedActivity.this, Choose_people.class);
				intent.putExtra("requirementId", requirementId);
				intent.putExtra("id", sure.getId());
				intent.putExtra("name", sure.getName());
				intent.putExtra("position", position);
				intent.putExtra("picture", sure.getPicture());
				intent.putExtra("candidateWords", sure.getCandidateWords());
				intent.putExtra("crc", sure.getCompleteRequirementCount());
				intent.putExtra("candidateAppendedPicture", sure);
				startActivityForResult(intent, CHOOSE);
			}
		});
	}

	@Override
	protected void processLogic() {
		requirementId = getIntent().getStringExtra("requirementId");
		status = getIntent().getStringExtra("status");
		task_closed_title.setText(getIntent().getStringExtra("title"));
		task_closed_date.setText(getIntent().getStringExtra("createTime"));
		task_closed_price.setText("￥" + getIntent().getStringExtra("price"));
		// Drawn once from the extras before the candidates arrive. chosen is still null at this
		// point, so the taker panel stays hidden.
		showStatus();
		post(SysCons.Sure_closed_url, CANDIDATES);
	}

	/** 按状态显示承接人、付款/关闭按钮和"已完成"/"已关闭" */
	private void showStatus() {
		task_closed_cjlinearlayout.setVisibility(chosen == null ? View.GONE : View.VISIBLE);
		// Status "1" shows only the pay button and "0" shows only the close button. "2" and "3"
		// hide both buttons and show the finished or closed label.
		task_closed_querenfukuang.setVisibility("1".equals(status) ? View.VISIBLE : View.GONE);
		task_closed_closetaskbotton.setVisibility("0".equals(status) ? View.VISIBLE : View.GONE);
		task_closed_yiwancheng.setVisibility("2".equals(status) ? View.VISIBLE : View.GONE);
		task_closed_yiguanbi.setVisibility("3".equals(status) ? View.VISIBLE : View.GONE);
		if (chosen != null) {
			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("jiankr");
			// Uses a third of the memory class, in bytes. A class of 48 gives 1024*1024*48/3 =
			// 16,777,216 bytes.
			cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(this) / 3;
			ImageFetcher fetcher = new ImageFetcher(this, 120);
			fetcher.setImageCache(new ImageCache(this, cacheParams));
			fetcher.loadImage(chosen.getPicture(), sure_closed_usericon);
			sure_closed_username.setText(chosen.getName());
			// "0" draws the boy icon, and any other value, empty included, draws the girl icon.
			sure_closed_sex.setImageResource("0".equals(chosen.getSex()) ? R.drawable.boy : R.drawable.girl);
			// This label shows the candidate's completed-requirement count.
			sure_closed_status.setText(chosen.getCompleteRequirementCount());
			sure_closed_position.setText(chosen.getAddress());
		}
	}

	private void post(final String path, final int what) {
		// Every request sends the session fields plus requirementId, and the reply comes back to
		// handler under what.
		final Map<String, String> map = user.getSession();
		map.put("requirementId", requirementId);
		postToHost(path, map, handler, what);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both RESULT_OK and isSuccess are required; cjr_position falls back to 0 when absent.
		if (requestCode == CHOOSE && resultCode == RESULT_OK && data.getBooleanExtra("isSuccess", false)) {
			chosen = sureList.get(data.getIntExtra("cjr_position", 0));
			// Marked in the shared list object that the adapter shows, instead of refetching the
			// candidates.
			chosen.setStatus("1");
			status = "1";
			showStatus();
		}
	}

	@Override
	protected boolean hasTopNai() {
		return true;
	}

	@Override
	protected void initTopShow() {
		tv_title.setText("管理需求");
		tv_sure.setVisibility(View.GONE);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			finish();
			break;
		case R.id.task_closed_querenfukuang:
			// Only reachable while status is "1", because the button is hidden otherwise.
			post(SysCons.fukuanurl, PAY);
			break;
		case R.id.task_closed_closetaskbotton:
			// Only visible while status is "0".
			post(SysCons.nocloseTaskurl, CLOSE);
			break;
		}
	}
}
