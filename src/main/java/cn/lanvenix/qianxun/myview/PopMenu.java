/*
 * Drop-down menu of strings shown in a PopupWindow under an anchor view. One list backs both the
 * adapter and getItemList, so addItems appends and refreshes the rows, and the position of a click
 * indexes straight into getItemList. Clicks go to the listener set on the inner ListView. The menu
 * does not close itself on click, so callers call dismiss.
 */
package cn.lanvenix.qianxun.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;

import java.util.ArrayList;

/**
 * 下拉菜单：一个 PopupWindow 里放一列文字（布局 popmenu，每行 pomenu_item），点一行回调 OnItemClickListener。
 */
public class PopMenu {

	private Context context;
	private ArrayList<String> itemList;
	private PopupWindow popupWindow;
	private ListView listView;
	private PopAdapter adapter;

	public PopMenu(Context context) {
		this.context = context;
		itemList = new ArrayList<String>();
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.listView);
		adapter = new PopAdapter();
		listView.setAdapter(adapter);
		// Fixed width from the popmenu_width dimension; the height follows the rows.
		popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(
				R.dimen.popmenu_width), ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景，点菜单外面才会关掉
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Focusable lets the popup take touches and close on the back key; together with the
		// background set above, outside touches close it as well.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void addItems(String[] items) {
		// Duplicates are kept and nothing removes items, so they accumulate across calls.
		for (String item : items) {
			itemList.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	/** 菜单项本身（addItems 加进去的那个列表），按点击的 position 取 */
	public ArrayList<String> getItemList() {
		return itemList;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	/** 在 parent 下面弹出 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent, 0, context.getResources()
				.getDimensionPixelSize(R.dimen.popmenu_yoff));
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return itemList.size();
		}

		@Override
		public Object getItem(int position) {
			return itemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row is inflated only when convertView is null, and reused rows
			// just get their text overwritten.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
			}
			TextView tv_typecontent = (TextView) convertView.findViewById(R.id.tv_typecontent);
			tv_typecontent.setText(itemList.get(position));
			return convertView;
		}
	}
}
