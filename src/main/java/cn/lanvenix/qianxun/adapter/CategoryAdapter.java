/*
 * Turns a list of UserRequiredMain into rows for an NListView, reusing each row's views through a
 * ViewHolder. Callers fill and page the backing list with setList_Container, addModel and
 * removeModel, then call notifyDataSetChanged themselves. Before rows are drawn they pass the
 * current position with setNowLatitude and setNowLongtitude. getView reads those coordinates and
 * hands them with each item's coordinates to distanceText, which RequirementAdapter also calls.
 * Avatars load through one ImageFetcher that is backed by a memory cache.
 */
package cn.lanvenix.qianxun.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.UserRequiredMain;
import cn.lanvenix.qianxun.myview.NListView;

import com.tysci.util.bitmap.ImageCache;
import com.tysci.util.bitmap.ImageFetcher;
import com.tysci.util.bitmap.ImageResizer;
import com.tysci.util.bitmap.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页和分类页的需求列表（UserRequiredMain）。每行（item_nearby）显示标题、价格、发布人头像和名字，
 * 需求有坐标且已知当前位置时显示离当前位置的距离。
 */
public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private List<UserRequiredMain> list_Container;
	private ImageResizer mImageWorker;
	private int current_Channal_Code;
	/**
	 * Longitude and latitude both start at 0. distanceText reads the pair (0, 0) as "no location
	 * yet", so no distances show until a setter stores a non-zero value.
	 */
	private double nowLongtitude;
	private double nowLatitude;
	private NListView listView;

	public CategoryAdapter(Context context, NListView listView) {
		this.context = context;
		this.listView = listView;
		list_Container = new ArrayList<UserRequiredMain>();
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("jiankr");
		// The memory cache gets a third of the app's memory class, in bytes. For example, a memory
		// class of 48 gives 1024 * 1024 * 48 / 3 = 16 MB.
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(context) / 3;
		mImageWorker = new ImageFetcher(context, 120);
		mImageWorker.setImageCache(new ImageCache(context, cacheParams));
	}

	public void setCurrent_Channal_Code(int current_Channal_Code) {
		this.current_Channal_Code = current_Channal_Code;
	}

	/** 返回正在显示的列表本身（不是拷贝） */
	public List<UserRequiredMain> getList_Container() {
		return list_Container;
	}

	/** 直接用传进来的列表，不拷贝；调用方自己 notifyDataSetChanged */
	public void setList_Container(List<UserRequiredMain> list_Container) {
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
		// Each element is cast, so an element that is not a UserRequiredMain throws
		// ClassCastException. Elements added before it stay in the list.
		for (Object t : newlist) {
			list_Container.add((UserRequiredMain) t);
		}
	}

	/** 清空当前列表（就地清空） */
	public void removeModel() {
		// If setList_Container was used, this clears the caller's list object too, because the
		// adapter holds that same list.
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
		// The row is inflated only when the list has no recycled view. A recycled row brings its
		// ViewHolder in the tag, so findViewById runs once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_nearby, parent, false);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_nearby_description);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_nearby_money);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_nearby_distance);
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.tv_nearby_pics);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_nearby_picsName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserRequiredMain item = list_Container.get(position);
		holder.tv_title.setText(item.getTitle());
		holder.tv_money.setText("￥" + item.getPrice());
		holder.tv_name.setText(item.getUserName());
		String distance = distanceText(nowLatitude, nowLongtitude, item.getLatitude(), item.getLongitude());
		// The distance view is set to GONE or VISIBLE on every bind. A recycled row would
		// otherwise keep the visibility left over from its last item.
		if (distance == null) {
			holder.tv_distance.setVisibility(View.GONE);
		} else {
			holder.tv_distance.setText(distance);
			holder.tv_distance.setVisibility(View.VISIBLE);
		}
		// 头像优先用小图
		holder.iv_pic.setImageDrawable(null);
		// If the small picture address is null or empty, the full picture address is used. That
		// address may itself be empty.
		if (!TextUtils.isEmpty(item.getUserPictureSmall())) {
			mImageWorker.loadImage(item.getUserPictureSmall(), holder.iv_pic);
		} else {
			mImageWorker.loadImage(item.getUserPicture(), holder.iv_pic);
		}
		return convertView;
	}

	/**
	 * 当前位置 (nowLat, nowLng) 到 (lat, lng) 的距离文字，例如 "350米"、"1.2公里"。
	 * 还没有定位（0,0）或坐标为空、不是数字时返回 null。
	 */
	static String distanceText(double nowLat, double nowLng, String lat, String lng) {
		// Both current coordinates must be exactly 0 for "no fix", so a position with only one
		// coordinate at 0 still counts as known. A null lat or lng returns null here, before
		// parsing.
		if ((nowLat == 0 && nowLng == 0) || TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
			return null;
		}
		double lat2, lng2;
		try {
			lat2 = Double.parseDouble(lat);
			lng2 = Double.parseDouble(lng);
		} catch (NumberFormatException e) {
			return null;
		}
		// 球面距离（半正矢公式），地球半径 6371 公里
		double dLat = Math.toRadians(lat2 - nowLat);
		double dLng = Math.toRadians(lng2 - nowLng);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(nowLat))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double meters = 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// The test uses the unrounded value. So 999.6 m passes it and is shown as "1000米", not
		// "1.0公里".
		if (meters < 1000) {
			return Math.round(meters) + "米";
		}
		return String.format("%.1f公里", meters / 1000);
	}

	/**
	 * Caches the five child views of one item_nearby row. getView stores it in the row's tag.
	 */
	static class ViewHolder {
		TextView tv_title, tv_money, tv_distance, tv_name;
		ImageView iv_pic;
	}
}
