/*
 * Shows the requirements the current user has applied for. processLogic posts the session to
 * SysCons.continue_url through BaseActivity.postToHost, and the reply comes back on the main
 * thread in handler. The handler parses it with AcceptRequirementParser, replaces tasks and
 * installs a fresh BearListAdapter over it. Tapping a row opens SqxqActivity with that task's id
 * under "requirementId", so the click listener and the adapter both index the same tasks list.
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
 * 我申请的需求：SysCons.continue_url 的列表（申请时间、我的申请状态），点一条进 SqxqActivity 看需求详情
 */
public class ApplicationRequirements extends BaseActivity {

	private ListView mylv_demand_demandinfosTwo;
	private ArrayList<Task> tasks = new ArrayList<Task>();
	/**
	 * Bound to the main looper, so handleMessage runs on the UI thread and may touch the list view
	 * even though postToHost sends from a worker thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				// The list is replaced, not appended to; if parsing throws, tasks keeps its
				// earlier contents (empty at first) and no adapter is set, so the list shows
				// nothing.
				tasks = new AcceptRequirementParser().parseJSON((String) msg.obj);
				mylv_demand_demandinfosTwo.setAdapter(new BearListAdapter());
				if (tasks.isEmpty()) {
					Toast.makeText(ApplicationRequirements.this, "您还没有申请需求", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				// 连不上（obj 为 null）或回的是错误
				Toast.makeText(ApplicationRequirements.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.applicationrequirements);
	}

	@Override
	protected void findViewById() {
		mylv_demand_demandinfosTwo = (ListView) findViewById(R.id.mylv_demand_demandinfosTwo);
	}

	@Override
	protected void setListener() {
		mylv_demand_demandinfosTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ApplicationRequirements.this, SqxqActivity.class);
				// position indexes tasks directly, which lines up because getCount and getView in
				// BearListAdapter read the same list.
				intent.putExtra("requirementId", tasks.get(position).getTaskId());
				startActivity(intent);
			}
		});
	}

	@Override
	protected void processLogic() {
		postToHost(SysCons.continue_url, user.getSession(), handler, 0);
	}

	@Override
	protected boolean hasTopNai() {
		return true;
	}

	@Override
	protected void initTopShow() {
		tv_title.setText("我申请的需求");
		tv_sure.setVisibility(View.GONE);
	}

	@Override
	protected void onClickEvent(View v) {
		if (v.getId() == R.id.tv_cancle) {
			finish();
		}
	}

	/** demand_bear_item 行：标题、我的申请状态、申请时间、报酬 */
	private class BearListAdapter extends BaseAdapter {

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
			// A recycled row is reused when the list view offers one, so every field below must be
			// set on each call or stale text from another task would show.
			View view = convertView != null ? convertView : View.inflate(ApplicationRequirements.this, R.layout.demand_bear_item, null);
			// The status label comes from PublishingNeeds.statusText, the same mapping
			// CollectionActivity uses for its rows.
			Task task = tasks.get(position);
			((TextView) view.findViewById(R.id.tv_bearitem_title)).setText(task.getTaskTitle());
			((TextView) view.findViewById(R.id.tv_bearitem_status)).setText(PublishingNeeds.statusText(task.getStatus()));
			((TextView) view.findViewById(R.id.tv_bearitem_beardate)).setText(task.getCreateTime());
			((TextView) view.findViewById(R.id.tv_bearitem_price)).setText("￥" + task.getRewardMoney());
			return view;
		}
	}
}
