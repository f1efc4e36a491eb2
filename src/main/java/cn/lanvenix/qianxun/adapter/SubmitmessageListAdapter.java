/*
 * Binds a list of Submit comments to rows showing the commenter's name, a date cut to sixteen
 * characters, the comment text and an avatar. Rows reuse their views through a ViewCache kept in
 * the row tag. When BaseActivity.user has a non-empty id, tapping the avatar opens
 * UserSpaceActivity with the commenter's user id under "otherUserId". getItem returns null for
 * every position, so callers must index submitList by position.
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
import cn.lanvenix.qianxun.activity.BaseActivity;
import cn.lanvenix.qianxun.activity.UserSpaceActivity;
import cn.lanvenix.qianxun.domain.Submit;

import com.tysci.util.bitmap.ImageCache;
import com.tysci.util.bitmap.ImageFetcher;
import com.tysci.util.bitmap.ImageResizer;
import com.tysci.util.bitmap.Utils;

import java.util.ArrayList;

public class SubmitmessageListAdapter extends BaseAdapter {
	
	private ArrayList<Submit> submitList; //数据列表
	private Context context;
	private LayoutInflater inflater;
	private ImageResizer mImageWorker;
	TextView submit_listitem_username,submit_listitem_date,submit_listitem_message,submit_listitem_credit;
	ImageView submit_listitem_usericon;
	
	/**
	 * The list is kept by reference and must not be null, since getCount calls size() on it.
	 */
	public SubmitmessageListAdapter(Context context,
			ArrayList<Submit> submitList) {
		super();
		this.context = context;
		this.submitList = submitList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return submitList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewCache viewCache;
		if (convertView == null) {
			viewCache = new ViewCache();
			convertView = inflater.inflate(R.layout.submit_list_item, null);

			viewCache.submit_listitem_username = (TextView) convertView.findViewById(R.id.submit_listitem_username);
			viewCache.submit_listitem_date = (TextView) convertView.findViewById(R.id.submit_listitem_date);
			viewCache.submit_listitem_message = (TextView) convertView.findViewById(R.id.submit_listitem_message);
			viewCache.submit_listitem_usericon = (ImageView) convertView.findViewById(R.id.submit_listitem_usericon);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		// 判断是否有人登陆
		if (BaseActivity.user.getId() == null || BaseActivity.user.getId().equals("")) {
			viewCache.submit_listitem_usericon.setClickable(false);
		} else {
			// The anonymous listener captures the final position, so each bind installs a listener
			// for the row's current entry.
			viewCache.submit_listitem_usericon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserSpaceActivity.class);
					intent.putExtra("otherUserId", submitList.get(position).getUserId());
					context.startActivity(intent);
				}
			});
		}

		viewCache.submit_listitem_username.setText(submitList.get(position).getUserName());
		if (!submitList.get(position).getCommentTime().equals("")) {
			// The first sixteen characters are kept, so a value shaped like "YYYY-MM-DD HH:MM:SS"
			// shows as "YYYY-MM-DD HH:MM"; a non-empty time shorter than sixteen characters throws
			// StringIndexOutOfBoundsException, and a null time throws NullPointerException on the
			// equals call.
			viewCache.submit_listitem_date.setText(submitList.get(position).getCommentTime().substring(0,16));
		} else {
			// An empty time clears the date a recycled row still shows.
			viewCache.submit_listitem_date.setText("");
		}
		
		viewCache.submit_listitem_message.setText(submitList.get(position).getComment());
		//下载并显示头像
		ImageCache.ImageCacheParams cacheParams = null;
		cacheParams = new ImageCache.ImageCacheParams("jiankr");
		// The cache size is one third of the memory class in bytes, so a memory class of 48 gives
		// 16777216 bytes.
		cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(context) / 3;

		mImageWorker = new ImageFetcher(context, 120);
		mImageWorker.setImageCache(new ImageCache(context, cacheParams));
		mImageWorker.loadImage(submitList.get(position).getUserPicture(),viewCache.submit_listitem_usericon);
		return convertView;
	}
	
	private final class ViewCache {
		public TextView submit_listitem_username;
		public TextView submit_listitem_date;
		public TextView submit_listitem_message;
		public ImageView submit_listitem_credit;
		public ImageView submit_listitem_usericon;
	}

}
