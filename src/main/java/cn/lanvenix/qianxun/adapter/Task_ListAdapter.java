/*
 * Binds Sure_closed records to task_closed_list_item rows: avatar, name, completion count,
 * address, sex icon, and a framed thumbnail of the candidate's appended picture when one exists.
 * getView inflates a row and keeps its views in a tagged ViewHolder only when no recycled view is
 * given. It then loads both images through an image fetcher built during that same call. Tapping
 * the avatar opens UserSpaceActivity for that record's user id. getItem returns null, so callers
 * must read records from their own list by position.
 */
package cn.lanvenix.qianxun.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.activity.UserSpaceActivity;
import cn.lanvenix.qianxun.domain.Sure_closed;

import com.tysci.util.bitmap.ImageCache;
import com.tysci.util.bitmap.ImageFetcher;
import com.tysci.util.bitmap.ImageResizer;
import com.tysci.util.bitmap.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Task_ListAdapter extends BaseAdapter {
	ArrayList<Sure_closed> sureList;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Keeps the caller's list itself. It must not be null, since getCount calls size on it.
	 */
	public Task_ListAdapter(Context context, ArrayList<Sure_closed> sureList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.sureList = sureList;
	}

	@Override
	public int getCount() {
		return sureList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflation and the lookups run only for a new row. A recycled row brings back its
		// ViewHolder through its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.task_closed_list_item, null);
			viewHolder = new ViewHolder();
			viewHolder.task_closed_listitem_usericon = (ImageView) convertView.findViewById(R.id.task_closed_listitem_usericon);
			viewHolder.task_closed_listitem_username = (TextView) convertView.findViewById(R.id.task_closed_listitem_username);
			viewHolder.task_closed_listitem_status = (TextView) convertView.findViewById(R.id.task_closed_listitem_status);
			viewHolder.task_closed_listitem_position = (TextView) convertView.findViewById(R.id.task_closed_listitem_position);
			viewHolder.task_closed_listitem_sex =(ImageView)convertView.findViewById(R.id.task_closed_listitem_sex);
			viewHolder.task_closed_candidateAppendedPicturekuang =(ImageView) convertView.findViewById(R.id.task_closed_candidateAppendedPicturekuang);
			viewHolder.task_closed_candidateAppendedPicture =(ImageView)convertView.findViewById(R.id.task_closed_candidateAppendedPicture);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.task_closed_listitem_username.setText(sureList.get(position).getName());
		// The count is always set here, and the status view is never hidden.
		viewHolder.task_closed_listitem_status.setText(sureList.get(position).getCompleteRequirementCount());
		viewHolder.task_closed_listitem_position
		.setText(sureList.get(position).getAddress());
		// Each bind builds a new fetcher and cache named "jiankr" and stores it in mImageWorker.
		// Both image loads below use this fetcher.
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams("jiankr");
		// With a memory class of 48 this is 1024*1024*48 = 50,331,648, and the integer division by
		// three gives 16,777,216.
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(context) / 3; // Set memory cache to 1/3 of app memory
		mImageWorker = new ImageFetcher(context, 120);
		mImageWorker.setImageCache(new ImageCache(context, cacheParams));
		// The map must not be null. The thumbnail is the value under key 0, and an empty map hides
		// both the frame and the picture; a recycled row shows them again.
		Map<Integer, String> thumbnails = sureList.get(position).getCandidateAppendedPicture_little();
		if (thumbnails.size() != 0) {
			viewHolder.task_closed_candidateAppendedPicturekuang.setVisibility(View.VISIBLE);
			viewHolder.task_closed_candidateAppendedPicture.setVisibility(View.VISIBLE);
			mImageWorker.loadImage(thumbnails.get(0), viewHolder.task_closed_candidateAppendedPicture);
		} else {
			thumbnails = new HashMap<Integer, String>();

			viewHolder.task_closed_candidateAppendedPicturekuang.setVisibility(View.GONE);
			viewHolder.task_closed_candidateAppendedPicture.setVisibility(View.GONE);

		}
		mImageWorker.loadImage(sureList.get(position).getPicture(), viewHolder.task_closed_listitem_usericon);
		// The sex value must not be null. Exactly "0" picks the boy icon and anything else the
		// girl icon, so a recycled row always gets its icon replaced.
		if((sureList.get(position).getSex().equals("0"))){
			viewHolder.task_closed_listitem_sex.setImageResource(R.drawable.boy);		
		}else{
			viewHolder.task_closed_listitem_sex.setImageResource(R.drawable.girl);		
		
		}
		// A new listener replaces the recycled row's listener on every bind, so a tap uses the
		// position this row was last bound to. The record's id goes in the "otherUserId" extra,
		// and the constructor's context starts the activity.
		viewHolder.task_closed_listitem_usericon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserSpaceActivity.class);
				intent.putExtra("otherUserId", sureList.get(position).getId());
				context.startActivity(intent);
			}
		});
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
		ImageView task_closed_listitem_usericon;
		TextView task_closed_listitem_username;
		TextView task_closed_listitem_status;
		TextView task_closed_listitem_position;
		TextView task_juli;
		ImageView task_closed_candidateAppendedPicture;

		ImageView task_closed_candidateAppendedPicturekuang;
		ImageView task_closed_listitem_sex;
	}
}
