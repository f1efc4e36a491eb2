/*
 * Turns a list of RequirmentModel into searchresult rows, reusing each row's views through a
 * ViewHolder. Callers manage the backing list with setList_Container, addModel and removeModel and
 * call notifyDataSetChanged themselves. getView fills text from each item, formats the remaining
 * time with remainText, and shows a distance from CategoryAdapter.distanceText using the position
 * stored by setNowLatitude and setNowLongtitude. Those coordinates start at 0, which distanceText
 * treats as not yet located.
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
import cn.lanvenix.qianxun.domain.RequirmentModel;
import cn.lanvenix.qianxun.myview.NListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果里的需求列表（RequirmentModel）。每行（searchresult）显示标题、价格、描述、剩余时间、
 * 是否托管，需求有坐标且已知当前位置时显示距离。
 */
public class RequirementAdapter extends BaseAdapter {

	private Context context;
	private List<RequirmentModel> list_Container;
	private int current_Channal_Code;
	/**
	 * Both coordinates start at 0, which distanceText reads as "no location yet", so the distance
	 * view stays hidden until real values are set.
	 */
	private double nowLongtitude;
	private double nowLatitude;
	private NListView listView;

	public RequirementAdapter(Context context, NListView listView) {
		this.context = context;
		this.listView = listView;
		list_Container = new ArrayList<RequirmentModel>();
	}

	public void setCurrent_Channal_Code(int current_Channal_Code) {
		this.current_Channal_Code = current_Channal_Code;
	}

	/** 返回正在显示的列表本身（不是拷贝） */
	public List<RequirmentModel> getList_Container() {
		return list_Container;
	}

	/** 直接用传进来的列表，不拷贝；调用方自己 notifyDataSetChanged */
	public void setList_Container(List<RequirmentModel> list_Container) {
		this.list_Container = list_Container;
	}

	public void setNowLongtitude(double nowLongtitude) {
		this.nowLongtitude = nowLongtitude;
	}

	public void setNowLatitude(double nowLatitude) {
		this.nowLatitude = nowLatitude;
	}

	/** 追加一页数据，调用方自己 notifyDataSetChanged */
	public void addModel(List<?> newlist) {
		for (Object t : newlist) {
			// The cast throws ClassCastException for any element that is not a RequirmentModel.
			// Elements added before it stay.
			list_Container.add((RequirmentModel) t);
		}
	}

	/** 清空当前列表（就地清空） */
	public void removeModel() {
		// Clears the same list object a caller passed to setList_Container, not a copy.
		list_Container.clear();
	}

	@Override
	public int getCount() {
		return list_Container.size();
	}

	@Override
	public Object getItem(int position) {
		return list_Container.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row is inflated and its views found only for a new row. A recycled row's ViewHolder
		// comes back from its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.searchresult, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.textView1);
			holder.price = (TextView) convertView.findViewById(R.id.price);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.days_show = (TextView) convertView.findViewById(R.id.days_show);
			holder.isdeposit = (ImageView) convertView.findViewById(R.id.isdeposit);
			holder.deposit_show = (TextView) convertView.findViewById(R.id.deposit_show);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RequirmentModel item = list_Container.get(position);
		holder.title.setText(item.getTitle());
		holder.price.setText("￥" + item.getPrice());
		holder.description.setText(item.getDescription());
		holder.days_show.setText(remainText(item.getRemainTime()));
		// hasMandate 为 "1" 或 "true" 表示报酬已托管
		boolean mandate = "1".equals(item.getHasMandate()) || "true".equals(item.getHasMandate());
		// Both the icon and the text are set on every bind, so a recycled row never keeps the
		// previous item's held state.
		holder.isdeposit.setVisibility(mandate ? View.VISIBLE : View.GONE);
		holder.deposit_show.setText(mandate ? "已托管" : "未托管");
		// location_0_coordinate 是纬度，location_1_coordinate 是经度
		String distance = CategoryAdapter.distanceText(nowLatitude, nowLongtitude,
				item.getLocation_0_coordinate(), item.getLocation_1_coordinate());
		// The distance view is hidden on every bind that has no distance, so a recycled row does
		// not show a stale value.
		if (distance == null) {
			holder.distance.setVisibility(View.GONE);
		} else {
			holder.distance.setText(distance);
			holder.distance.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/** 剩余毫秒数换成 "已过期"、"<1分钟"、"N分钟"、"N小时"、"N天"；不是数字时原样显示 */
	private String remainText(String remainTime) {
		long time;
		try {
			// A null or non-numeric string throws NumberFormatException and is returned unchanged,
			// so null comes back as null.
			time = Long.parseLong(remainTime);
		} catch (NumberFormatException e) {
			return remainTime;
		}
		// Whole minutes, hours and days are floored before the checks. Example: 3,600,000 ms gives
		// 60 minutes, 1 hour and 0 days, so "1小时". 90,000,000 ms gives 1500 minutes, 25 hours and
		// 1 day, so "1天".
		long mins = time / (60 * 1000);
		long hours = mins / 60;
		long days = hours / 24;
		if (time <= 0) {
			return "已过期";
		} else if (mins <= 1) {
			return "<1分钟";
		} else if (mins < 60) {
			return mins + "分钟";
		} else if (days < 1) {
			return hours + "小时";
		}
		return days + "天";
	}

	/**
	 * Caches the seven child views of one searchresult row. getView stores it in the row's tag.
	 */
	static class ViewHolder {
		TextView title, price, description, days_show, deposit_show, distance;
		ImageView isdeposit;
	}
}
