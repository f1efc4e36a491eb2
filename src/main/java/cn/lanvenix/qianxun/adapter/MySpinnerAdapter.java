/*
 * Shows spinner items in the myspinner layout by filling its R.id.text view, and reuses a recycled
 * view when one is given. Only the closed spinner view is overridden; dropdown rows come from
 * ArrayAdapter using the resource passed in.
 */
package cn.lanvenix.qianxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;

/**
 * 下拉框（开户行）的适配器：选中项也用 myspinner 布局，里面的 TextView 是 R.id.text，
 * 选中后调用方用它改字号。
 */
public class MySpinnerAdapter extends ArrayAdapter<String> {

	private Context context;

	/**
	 * ArrayAdapter keeps resource for its own views, including the dropdown rows, while getView
	 * below always uses myspinner.
	 */
	public MySpinnerAdapter(Context context, int resource, String[] items) {
		super(context, resource, items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// R.layout.myspinner must contain a TextView with id text, or the lookup below returns
			// null and setText fails.
			convertView = LayoutInflater.from(context).inflate(R.layout.myspinner, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.text);
		text.setText(getItem(position));
		return convertView;
	}
}
