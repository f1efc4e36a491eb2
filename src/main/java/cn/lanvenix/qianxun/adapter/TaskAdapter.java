/*
 * Shows Task records in rows of the publisheditem layout: remaining time, title, whole-number
 * reward, position, and a status label while the flag is on. getView reuses a recycled row with
 * its tagged ViewHolder, or inflates a new row, and fills it from the task at that position.
 * setFlag controls whether rows bound after the call get a status label.
 */
package cn.lanvenix.qianxun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.Task;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter {

	private ArrayList<Task> mData;
	private Context mContext;
	/**
	 * When true, getView maps the task status to a label text and background. When false, the
	 * label is hidden. Defaults to true.
	 */
	private boolean flag = true;

	public TaskAdapter(ArrayList<Task> data, Context context) {
		mData = data;
		mContext = context;
	}

	public void setFlag(boolean showStatus) {
		flag = showStatus;
	}

	public int getCount() {
		return mData.size();
	}

	/**
	 * Returns the task's id rather than the Task object, so callers of getItem receive that id.
	 */
	public Object getItem(int position) {
		return mData.get(position).getTaskId();
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		final Task task = mData.get(position);
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = View.inflate(mContext, R.layout.publisheditem, null);
			holder = new ViewHolder();
			holder.tv_space_deadLine = (TextView) view.findViewById(R.id.tv_space_deadLine);
			holder.tv_space_desc = (TextView) view.findViewById(R.id.tv_space_desc);
			holder.tv_space_money = (TextView) view.findViewById(R.id.tv_space_money);
			holder.tv_space_position = (TextView) view.findViewById(R.id.tv_space_position);
			holder.tv_space_state = (TextView) view.findViewById(R.id.tv_space_state);
			view.setTag(holder);
		}
		holder.tv_space_deadLine.setText(task.getRemainTime());
		holder.tv_space_desc.setText(task.getTaskTitle());
		// The reward string must contain a dot, and the text before the first dot is shown, so
		// "25.00" becomes "25". With no dot, indexOf gives -1 and subSequence throws.
		int dot = task.getRewardMoney().indexOf(".");
		CharSequence rewardMoney = task.getRewardMoney().subSequence(0, dot );
		holder.tv_space_money.setText(rewardMoney);
		holder.tv_space_position.setText(task.getTaskPosition());
		if (flag == true) {
			boolean closed = false;
			// 任务状态0已创建，1进行中，2已完成，3已关闭，4已过期
			// 5退款中，6已删除
			int status = Integer.valueOf(task.getStatus());
			String state = null;
			// getStatus must hold a decimal integer, or Integer.valueOf throws. Statuses 1, 3 and
			// 4 set closed and get the closed background, while 0, 2, 5 and 6 get the in
			// background. A value outside 0 to 6 matches no case, so state stays null and the in
			// background is used.
			switch (status) {
			case 0:
				state = "已发布";
				break;

			case 1:
				state = "进行中";
				closed = true;
				break;
			case 2:
				state = "已完成";
				break;
			case 3:
				state = "已关闭";
				closed = true;
				break;
			case 4:
				state = "已过期";
				closed = true;
				break;
			case 5:
				state = "退款中";
				break;
			case 6:
				state = "已删除";
				break;
			}
			if (closed == true) {
				holder.tv_space_state.setBackgroundResource(R.drawable.closed);
			} else if (closed == false) {
				holder.tv_space_state.setBackgroundResource(R.drawable.in);
			}
			holder.tv_space_state.setText(state);
		} else {
			holder.tv_space_state.setVisibility(View.GONE);
		}

		return view;
	}

	static class ViewHolder {
		public TextView tv_space_desc;
		public TextView tv_space_state;
		public TextView tv_space_deadLine;
		public TextView tv_space_position;
		public TextView tv_space_money;
	}

}
