/*
 * Lists the requirements the current user has published and opens one for management. Every
 * onResume posts the session to SysCons.punlist_url through postToHost, and the reply reaches
 * handler on the main looper. handler parses the reply into tasks and attaches a new
 * TaskListAdapter. The adapter and the item click listener both read the tasks field, so a row
 * position always indexes the list that was parsed last. A tap hands the task's id, title,
 * creation time, reward and status to Task_closedActivity as extras.
 */
package cn.lanvenix.qianxun.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.SysCons;
import cn.lanvenix.qianxun.domain.Task;
import cn.lanvenix.qianxun.parser.AcceptRequirementParser;

import java.util.ArrayList;

/**
 * 我发布的需求：SysCons.punlist_url 的列表，点一条进 Task_closedActivity 管理它（选申请人、付款、关闭）
 */
public class PublishingNeeds extends BaseActivity {

	/** 需求状态 "0".."4" 的文字（"4" 只出现在我申请的需求里：选了别人） */
	private static final String[] STATUS = { "待选择", "待完成", "已完成", "已关闭", "未中标" };

	private ListView mylv_demand_demandinfos;
	/**
	 * Replaced as a whole on each reply rather than edited; the adapter reads this field and never
	 * keeps its own copy.
	 */
	private ArrayList<Task> tasks = new ArrayList<Task>();
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				// If parsing throws, tasks keeps the previous list and no new adapter is set, so
				// the old rows stay on screen behind the failure toast.
				tasks = new AcceptRequirementParser().parseJSON((String) msg.obj);
				mylv_demand_demandinfos.setAdapter(new TaskListAdapter());
				if (tasks.isEmpty()) {
					Toast.makeText(PublishingNeeds.this, "您还没有发布需求", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// 连不上（obj 为 null）或回的是错误
				Toast.makeText(PublishingNeeds.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Maps a status code to its label by array index and falls back to the raw text. "1" gives
	 * "待完成". "7" runs past the array and "x" fails to parse, so both come back unchanged, and so
	 * does null.
	 */
	static String statusText(String status) {
		try {
			return STATUS[Integer.parseInt(status)];
		} catch (RuntimeException e) {
			return status;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.fbcjxq_activity);
	}

	@Override
	protected void findViewById() {
		mylv_demand_demandinfos = (ListView) findViewById(R.id.mylv_demand_demandinfos);
	}

	@Override
	protected void setListener() {
		mylv_demand_demandinfos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Task task = tasks.get(position);
				Intent intent = new Intent(PublishingNeeds.this, Task_closedActivity.class);
				intent.putExtra("requirementId", task.getTaskId());
				intent.putExtra("title", task.getTaskTitle());
				intent.putExtra("createTime", task.getCreateTime());
				intent.putExtra("price", task.getRewardMoney());
				intent.putExtra("status", task.getStatus());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected boolean hasTopNai() {
		return true;
	}

	@Override
	protected void initTopShow() {
		tv_title.setText("我发布的需求");
		tv_sure.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从 Task_closedActivity 回来时状态可能变了，每次都重新取
		postToHost(SysCons.punlist_url, user.getSession(), handler, 0);
	}

	@Override
	protected void onClickEvent(View v) {
		if (v.getId() == R.id.tv_cancle) {
			finish();
		}
	}

	/** demand_publish_item 行：标题、状态、发布时间、报酬、申请人数 */
	private class TaskListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row gets all five fields rewritten below, so no text from its previous
			// task remains.
			View view = convertView != null ? convertView : View.inflate(PublishingNeeds.this, R.layout.demand_publish_item, null);
			Task task = tasks.get(position);
			((TextView) view.findViewById(R.id.tv_publishitem_title)).setText(task.getTaskTitle());
			((TextView) view.findViewById(R.id.tv_publishitem_status)).setText(statusText(task.getStatus()));
			((TextView) view.findViewById(R.id.tv_publishitem_publishdate)).setText(task.getCreateTime());
			((TextView) view.findViewById(R.id.tv_publishitem_price)).setText("￥" + task.getRewardMoney());
			((TextView) view.findViewById(R.id.tv_publishitem_count)).setText(task.getCandidatesCount() + "人申请");
			return view;
		}
	}
}
