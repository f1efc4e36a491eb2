/*
 * Binds a list of Sure_closed records to rows of the task_closed_list_item layout. getView
 * inflates a row only when no recycled view is passed, and keeps the row's child views in a
 * ViewHolder stored as its tag. It then fills the avatar through an image fetcher and fills the
 * name, completion count, address and sex icon from the record at that position. The list is held
 * by reference, so rows show whatever the caller's list holds when the list view next asks.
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
import cn.lanvenix.qianxun.domain.Sure_closed;

import com.tysci.util.bitmap.ImageCache;
import com.tysci.util.bitmap.ImageFetcher;
import com.tysci.util.bitmap.ImageResizer;
import com.tysci.util.bitmap.Utils;

import java.util.ArrayList;

public class Sure_ListAdapter extends BaseAdapter {
	ArrayList<Sure_closed> sureList;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list itself rather than a copy. It must not be null, since getCount calls
	 * size on it.
	 */
	public Sure_ListAdapter(Context context, ArrayList<Sure_closed> sureList) {
		this.context = context;
		this.sureList = sureList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return sureList.size();
	}

	@Override
	public Object getItem(int position) {
		return sureList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflation and the findViewById lookups happen once per new row. A recycled convertView
		// already carries its ViewHolder as its tag, so both branches end with a holder whose
		// views belong to convertView.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.task_closed_list_item, null);
			viewHolder.task_closed_listitem_usericon = (ImageView) convertView.findViewById(R.id.task_closed_listitem_usericon);
			viewHolder.task_closed_listitem_username = (TextView) convertView.findViewById(R.id.task_closed_listitem_username);
			viewHolder.task_closed_listitem_status = (TextView) convertView.findViewById(R.id.task_closed_listitem_status);
			viewHolder.task_closed_listitem_sex=(ImageView)convertView.findViewById(R.id.task_closed_listitem_sex);
	
			viewHolder.task_closed_listitem_position = (TextView) convertView.findViewById(R.id.task_closed_listitem_position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each bind builds a new fetcher with its own cache named "jiankr" and stores it in
		// mImageWorker, replacing the one from the previous bind.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("jiankr");
		// The multiplication runs before the integer division. With a memory class of 48 this
		// gives 1024*1024*48 = 50,331,648, and a third is 16,777,216.
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(context) / 3; // Set memory cache to 1/3 of app memory
		mImageWorker = new ImageFetcher(context, 120);
		mImageWorker.setImageCache(new ImageCache(context, cacheParams));
		mImageWorker.loadImage(sureList.get(position).getPicture(), viewHolder.task_closed_listitem_usericon);
		viewHolder.task_closed_listitem_username.setText(sureList.get(position).getName());
		// A null or empty completion count hides the status view; a recycled row shows it again.
		if ((sureList.get(position).getCompleteRequirementCount() == null) || sureList.get(position).getCompleteRequirementCount().equals("")) {
			viewHolder.task_closed_listitem_status.setVisibility(View.GONE);
		} else {
			viewHolder.task_closed_listitem_status.setVisibility(View.VISIBLE);
			viewHolder.task_closed_listitem_status.setText(sureList.get(position).getCompleteRequirementCount());
		}
		viewHolder.task_closed_listitem_position.setText(sureList.get(position).getAddress());
		// The sex value must not be null. Exactly "0" picks the boy icon, and any other value,
		// including an empty string, picks the girl icon. Both branches set an image, so a
		// recycled row never keeps the previous record's icon.
		if((sureList.get(position).getSex().equals("0"))){
			viewHolder.task_closed_listitem_sex.setImageResource(R.drawable.boy);		
		}else{
			viewHolder.task_closed_listitem_sex.setImageResource(R.drawable.girl);		
		
		}

		return convertView;
	}

	/**
	 * Holds only the fetcher created by the latest getView call.
	 */
	private ImageResizer mImageWorker;

	/**
	 * Holds the child views found for one inflated row, so binding a recycled row skips the
	 * lookups.
	 */
	private class ViewHolder {
		TextView task_closed_listitem_credit;
		ImageView task_closed_listitem_usericon;
		TextView task_closed_listitem_username;
		TextView task_closed_listitem_status;
		TextView task_closed_listitem_position;
		ImageView task_closed_listitem_sex;
	}

}
