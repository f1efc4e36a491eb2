/*
 * Lists users for choosing a message recipient and ticks the one row whose index equals
 * currentPosition. Callers change the selection with setCurrentPosition and must refresh the list
 * themselves; getView reads the index on every bind.
 */
package cn.lanvenix.qianxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.User;

import java.util.List;

/**
 * 选择私信联系人的列表：每行显示昵称，当前选中的那一行显示勾（iv_selected）。
 */
public class CustomerAdapter extends BaseAdapter {

	private Context context;
	private List<User> users;
	/** 选中的行，-1 表示没有选中 */
	private int currentPosition = -1;

	public CustomerAdapter(Context context, List<User> users) {
		this.context = context;
		this.users = users;
	}

	/**
	 * No refresh happens here, so the tick moves only after notifyDataSetChanged or a rebind. An
	 * index outside the list simply ticks nothing.
	 */
	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.selectcustomeritem, parent, false);
		}
		// There is no holder, so both views are looked up on every bind, including for recycled
		// rows.
		ImageView iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
		TextView tv_select_name = (TextView) convertView.findViewById(R.id.tv_select_name);
		tv_select_name.setText(users.get(position).getNickname());
		// INVISIBLE rather than GONE keeps the tick's space, so names stay lined up whether a row
		// is selected or not.
		iv_selected.setVisibility(position == currentPosition ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
