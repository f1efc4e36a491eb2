/*
 * Fills the conversation list with one row per Session: the counterpart's name, a preview of the
 * last message, the time, the unread count, a failed-send marker and an avatar. Rows are recycled
 * through a ViewHolder stored in the view's tag. An avatar is read from a FileManager cache keyed
 * by the last segment of its URL. On a cache miss it is downloaded asynchronously, saved to the
 * cache, and applied only if the row still shows the same URL.
 */
package cn.lanvenix.qianxun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.Session;
import cn.lanvenix.qianxun.util.FileManager;
import cn.lanvenix.qianxun.util.LoadImageAsyncTask;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.util.TimeUtil;

import java.io.FileNotFoundException;
import java.util.List;

public class MessageHistoryAdapter extends BaseAdapter {
	
	/**
	 * Held by reference; positions index straight into it, and item IDs are the positions
	 * themselves.
	 */
	private List<Session> mSessions;
	private Context mContext;
	private static final String TAG = "MessageHistoryAdapter";

	public MessageHistoryAdapter(Context context,List<Session> sessions) {
		this.mContext=context;
		this.mSessions=sessions;
	}

	@Override
	public int getCount() {
		return mSessions.size();
	}

	@Override
	public Object getItem(int position) {
		return mSessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		/**
		 * 第一此进入，convertview肯定为空，那么创建viewholder并绑定其view身上，然后将viewholder作为
		 * view的tag
		 */
		final ViewHolder viewHolder;
		if(convertView!=null){
			view=convertView;
			viewHolder=(ViewHolder) view.getTag();
		}else{//加载子条目布局
			view=View.inflate(mContext, R.layout.message_history_item,null);
			viewHolder=new ViewHolder();
			view.setTag(viewHolder);
			
			viewHolder.iv_icon =(ImageView) view.findViewById(R.id.iv_icon);
			viewHolder.tv_name=(TextView) view.findViewById(R.id.tv_name1);
			viewHolder.tv_content=(TextView) view.findViewById(R.id.tv_content);
			viewHolder.tv_time=(TextView) view.findViewById(R.id.tv_time);
			viewHolder.tv_uncount=(TextView) view.findViewById(R.id.tv_uncount);
			viewHolder.iv__enter=(ImageView) view.findViewById(R.id.iv__enter);
			viewHolder.iv__state=(ImageView) view.findViewById(R.id.iv_send_state);
			
		}
		final Session session=mSessions.get(position);
		if(session!=null){
			// The avatar URL the row now shows; a download finishing after the row was reused for
			// another session leaves the image alone.
			viewHolder.iv_icon.setTag(session.getPic());
			viewHolder.tv_name.setText(session.getNickName());//根据uid显示nickname
			if(session.getUnReadCount()!=0){//没有读的数量
				viewHolder.tv_uncount.setVisibility(View.VISIBLE);
				viewHolder.tv_uncount.setText(session.getUnReadCount()+"");
			}else{
				viewHolder.tv_uncount.setVisibility(View.INVISIBLE);
			}
			//设置状态
			if("system".equalsIgnoreCase(session.getUserId())){
				// System content must contain '!'. The text before the last '!' is shown with a
				// prefix, and the name and icon are replaced by fixed ones.
				String sessionContent = session.getContent();
				int lastIndexOf = sessionContent.lastIndexOf("!");
				viewHolder.tv_content.setText("友情提示:"+sessionContent.substring(0,lastIndexOf));
				viewHolder.tv_name.setText("系统通知");
				viewHolder.iv_icon.setImageResource(R.drawable.logo_a);
			} else {
				// Only type "0" previews the text; null or any other type shows the voice
				// placeholder.
				if (session.getMessageType()!=null && session.getMessageType().equals("0")) {
					viewHolder.tv_content.setText(session.getContent());//设置内容
				} else {
					viewHolder.tv_content.setText("[语音]");//设置内容
				}
				//session.getIsSucess() == "0" 表示发送失败
				if (session.getIsSucess()!=null &&session.getIsSucess().equals("0")) {//失败
					viewHolder.iv__state.setVisibility(View.VISIBLE);
				} else {
					viewHolder.iv__state.setVisibility(View.GONE);
				}
				viewHolder.tv_name.setText(session.getNickName());
				//加载这个对话另一边的头像
				final FileManager fileManager = new FileManager("jiankr");
				if(!TextUtils.isEmpty(session.getPic())){
					final String pic = session.getPic();
					// The cache key is the URL part after the last '/', so ".../head/42.png" gives
					// "42.png".
					final String picPath = pic.substring(pic.lastIndexOf("/")+1, pic.length());
					Bitmap bitmap;
					try {
						// A null result and a FileNotFoundException both start the same download.
						// A downloaded null bitmap is not saved, and it clears the image if the
						// row still shows this URL.
						bitmap = fileManager.loadHeadFile(picPath, false);
						if(bitmap==null){
							LoadImageAsyncTask async=new LoadImageAsyncTask(new LoadImageAsyncTask.LoadImageCallback() {
								@Override
								public void beforeImageLoad() {
								}
								
								@Override
								public void afterImageLoad(Bitmap bitmap) {
									//将bitmap设置到view上
									if (bitmap != null) {
										fileManager.saveHeadFile(picPath, bitmap);
									}
									LogUtil.i(TAG, picPath);
									LogUtil.i(TAG, "去网络下载");
									if (pic.equals(viewHolder.iv_icon.getTag())) {
										viewHolder.iv_icon.setImageBitmap(bitmap);
									}
								}
							});
							async.execute(session.getPic());
						}else{
							viewHolder.iv_icon.setImageBitmap(bitmap);
						}
						// Logged even when a download has just been started.
						LogUtil.i(TAG, "使用缓存");
					} catch (FileNotFoundException e) {
						LoadImageAsyncTask async=new LoadImageAsyncTask(new LoadImageAsyncTask.LoadImageCallback() {
							@Override
							public void beforeImageLoad() {
							}
							
							@Override
							public void afterImageLoad(Bitmap bitmap) {
								//将bitmap设置到view上
								if (bitmap != null) {
									fileManager.saveHeadFile(picPath, bitmap);
								}
								LogUtil.i(TAG, picPath);
								LogUtil.i(TAG, "去网络下载");
								if (pic.equals(viewHolder.iv_icon.getTag())) {
									viewHolder.iv_icon.setImageBitmap(bitmap);
								}
							}
						});
						async.execute(session.getPic());
					}
					
				}else{
					// With no picture URL, the default icon is set as the background, not as the
					// image, and the image a reused row still showed is cleared.
					viewHolder.iv_icon.setBackgroundResource(R.drawable.usericon);
					viewHolder.iv_icon.setImageBitmap(null);
				}
			}
			//long--string
			viewHolder.tv_time.setText(TimeUtil.getHourMinutateSecond(Long.parseLong(session.getLastTime())));//设置时间显示
		}
		
		return view;
	}

	/**
	 * viewholder
	 */
	static class ViewHolder {
		public ImageView iv_icon;//头像
		public TextView tv_name;
		public TextView tv_content;
		public TextView tv_time;
		public TextView tv_uncount;
		public ImageView iv__state;//发送状态
		public ImageView iv__enter;
		
	}
	
}
