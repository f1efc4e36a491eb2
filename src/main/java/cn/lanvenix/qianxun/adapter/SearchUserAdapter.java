/*
 * Binds a list of SearchUserModel entries to ListView rows, each showing a name, a sex icon, a
 * completed-needs count, a skill line, an avatar and up to five score icons. All reads and writes
 * go through list_Container: both constructors leave it non-null, addModel appends to it,
 * removeModel clears it, and getCount and getView read it. getView reuses rows through a
 * ViewHolder kept in each row's tag, then binds text and icons and starts an avatar load through
 * an image fetcher built for that bind. The completeScore value picks both how many score icons
 * show and which of four drawables they use.
 */
package cn.lanvenix.qianxun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvenix.cache.image.ImageDownloader;
import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.SearchUserModel;
import cn.lanvenix.qianxun.myview.NListView;

import com.tysci.util.bitmap.ImageCache;
import com.tysci.util.bitmap.ImageFetcher;
import com.tysci.util.bitmap.ImageResizer;
import com.tysci.util.bitmap.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchUserAdapter extends BaseAdapter{
	
	private Context context;
	private List<SearchUserModel> list_Container;
	/**
	 * Shared by every getView call and overwritten on each one, so it only ever holds the holder
	 * of the row bound last.
	 */
	private ViewHolder viewHolder = null;
	private ImageResizer mImageWorker;
	private ImageDownloader mDownloader;
	private HashMap<String, Object> image_list;
	private int _start_index;
	private int _end_index;
	private boolean lodingView;
	private int current_Channal_Code;
	private double nowLongtitude;
	private double nowLatitude;
	private NListView listView;

	/**
	 * list_Container is always null at this point, so a fresh empty list is created; image_list is
	 * created only by this constructor.
	 */
	public SearchUserAdapter(Context context,NListView listView) {
		this.context = context;
		mDownloader = new ImageDownloader(true);
		image_list = new HashMap<String, Object>();
		this.listView = listView;
		if (list_Container == null) {
			list_Container = new ArrayList<SearchUserModel>();
		}
		
	}

	/**
	 * The caller's list is kept by reference, so addModel and removeModel also change that list; a
	 * null argument is replaced by an empty list.
	 */
	public SearchUserAdapter(Context context, List<SearchUserModel> list,NListView listView) {
		this.context = context;
		this.list_Container = list;
		this.listView = listView;
		mDownloader = new ImageDownloader(true);
		if (list == null) {
			list_Container = new ArrayList<SearchUserModel>();
		}
	}
	
	public int getCurrent_Channal_Code() {
		return current_Channal_Code;
	}

	public void setCurrent_Channal_Code(int current_Channal_Code) {
		this.current_Channal_Code = current_Channal_Code;
	}
	
	public List<SearchUserModel> getList_Container() {
		return list_Container;
	}

	/**
	 * Stored as given; a null list makes getCount and getView throw NullPointerException.
	 */
	public void setList_Container(List<SearchUserModel> list_Container) {
		this.list_Container = list_Container;
	}

	public int getCount() {
		return list_Container.size();
	}

	/**
	 * Positions at or past the end return null instead of throwing, while a negative position
	 * still reaches List.get and throws IndexOutOfBoundsException.
	 */
	public Object getItem(int position) {
		if(position >= getCount())
			return null;
		return list_Container.get(position);
	}

	/**
	 * The id is the position itself, so an item's id changes when entries before it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row inflates search_item without a parent and caches every child lookup in a
		// ViewHolder stored as the row's tag, so recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.search_item,
					null);
			viewHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
			viewHolder.iv_sexicon = (ImageView) convertView.findViewById(R.id.iv_sexicon);
			viewHolder.tv_completeneeds = (TextView) convertView.findViewById(R.id.tv_completeneeds);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.iv_credit1_completeScore1 = (ImageView) convertView.findViewById(R.id.iv_credit1_completeScore1);
			viewHolder.iv_credit1_completeScore2 = (ImageView) convertView.findViewById(R.id.iv_credit1_completeScore2);
			viewHolder.iv_credit1_completeScore3 = (ImageView) convertView.findViewById(R.id.iv_credit1_completeScore3);
			viewHolder.iv_credit1_completeScore4 = (ImageView) convertView.findViewById(R.id.iv_credit1_completeScore4);
			viewHolder.iv_credit1_completeScore5 = (ImageView) convertView.findViewById(R.id.iv_credit1_completeScore5);
			viewHolder.iv_userIcon = (ImageView) convertView.findViewById(R.id.iv_usericon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null entry skips all binding, and the row is returned as inflated or as it was last
		// bound.
		SearchUserModel searchUserModel = list_Container.get(position);
		if(searchUserModel != null) {
			viewHolder.tv_username.setText(searchUserModel.getName());
			// Integer.parseInt throws NumberFormatException for a null, non-numeric or
			// out-of-int-range score, which aborts the whole bind.
			int completeScroe = Integer.parseInt(list_Container.get(position).getCompleteScore());
			// A recycled row keeps the previous user's hearts, so all five are hidden first.
			viewHolder.iv_credit1_completeScore1.setVisibility(View.GONE);
			viewHolder.iv_credit1_completeScore2.setVisibility(View.GONE);
			viewHolder.iv_credit1_completeScore3.setVisibility(View.GONE);
			viewHolder.iv_credit1_completeScore4.setVisibility(View.GONE);
			viewHolder.iv_credit1_completeScore5.setVisibility(View.GONE);
			// Each drawable covers five tiers of one to five icons: hert2 for 0–250, hert2_2 for
			// 251–10000, hert2_5 for 10001–500000 and hert2_6 from 500001. For example 1500 falls
			// in 1001–2000 and shows three hert2_2 icons; a negative score matches no branch and
			// leaves all five hidden.
			if (completeScroe <= 10 && completeScroe >= 0) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
			} else if (completeScroe <= 40 && completeScroe >= 11) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
			} else if (completeScroe <= 90 && completeScroe >= 41){
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore3.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore3.setVisibility(View.VISIBLE);
			} else if (completeScroe <= 150 && completeScroe >= 91) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore3.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore4.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore4.setVisibility(View.VISIBLE);
			} else if (completeScroe <= 250 && completeScroe >= 151) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore3.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore4.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore4.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore5.setImageResource(R.drawable.hert2);
				viewHolder.iv_credit1_completeScore5.setVisibility(View.VISIBLE);
			} else if (completeScroe <= 500 && completeScroe >= 251) {
				// From 251 the drawable changes to hert2_2 and the icon count starts again at one.
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				} else  if (completeScroe <= 1000 && completeScroe >= 501) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				} else  if (completeScroe <= 2000 && completeScroe >= 1001) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore3.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				} else  if (completeScroe <= 5000 && completeScroe >= 2001) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore3.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore4.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore4.setVisibility(View.VISIBLE);
				} else  if (completeScroe <= 10000 && completeScroe >= 5001) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore3.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore4.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore4.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore5.setImageResource(R.drawable.hert2_2);
				viewHolder.iv_credit1_completeScore5.setVisibility(View.VISIBLE);
				} else  if (completeScroe <= 20000 && completeScroe >= 10001) {
				// From 10001 the drawable changes to hert2_5, again starting from a single icon.
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				} else if (completeScroe <= 50000 && completeScroe >= 20001) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				} else  if (completeScroe <= 100000 && completeScroe >= 50001) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore3.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				} else  if (completeScroe <= 200000 && completeScroe >= 100001) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore3.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore4.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore4.setVisibility(View.VISIBLE);
				} else  if (completeScroe <= 500000 && completeScroe >= 200001) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore3.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore4.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore4.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore5.setImageResource(R.drawable.hert2_5);
				viewHolder.iv_credit1_completeScore5.setVisibility(View.VISIBLE);
				} else if (completeScroe <= 1000000 && completeScroe >= 500001) {
				// From 500001 the drawable changes to hert2_6, again starting from a single icon.
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				} else  if (completeScroe <= 2000000 && completeScroe >= 1000001) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				} else  if (completeScroe <= 5000000 && completeScroe >= 2000001) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore3.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				} else  if (completeScroe <= 10000000 && completeScroe >= 5000001) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore3.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore4.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore4.setVisibility(View.VISIBLE);
				} else  if (completeScroe >= 10000001) {
				viewHolder.iv_credit1_completeScore1.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore2.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore3.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore4.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore4.setVisibility(View.VISIBLE);
				viewHolder.iv_credit1_completeScore5.setImageResource(R.drawable.hert2_6);
				viewHolder.iv_credit1_completeScore5.setVisibility(View.VISIBLE);
			}
			// The count is joined into the text by string conversion, so a null count would appear
			// as the word "null".
			viewHolder.tv_completeneeds.setText("完成" + list_Container.get(position).getCompleteCount() + "件需求");
			// The sex string must parse as an int; 1 selects the girl icon and every other number
			// the boy icon, while a non-numeric value throws NumberFormatException.
			if (Integer.parseInt(list_Container.get(position).getSex()) == 1) {
				viewHolder.iv_sexicon.setImageResource(R.drawable.girl);
			} else {
				viewHolder.iv_sexicon.setImageResource(R.drawable.boy);
			}
			
			String skillString = list_Container.get(position).getSkills();
			// A null or blank skill string leaves tv_title empty.
			viewHolder.tv_title.setText("");
			if (skillString != null && !"".equals(skillString.trim())) {
				// Only strings containing a comma are reformatted; a single skill is shown
				// unchanged, including any surrounding spaces.
				if (skillString.contains(",")) {
					viewHolder.tv_title.setText(spliteString(skillString));
				} else {
					viewHolder.tv_title.setText(skillString);
				}
			}
			
			// The memory cache is sized to a third of the app's memory class in bytes; for a
			// memory class of 48 that is 1024 * 1024 * 48 / 3 = 16777216 bytes. Multiplying before
			// dividing keeps the integer result exact.
			ImageCache.ImageCacheParams cacheParams = null;
			cacheParams = new ImageCache.ImageCacheParams("jiankr");
			cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(context) / 3;

			// A new fetcher with its own ImageCache is built on every bind and replaces the one
			// held in mImageWorker.
			mImageWorker = new ImageFetcher(context, 120);
			mImageWorker.setImageCache(new ImageCache(context, cacheParams));
			// The small picture is used when it is non-null and non-empty; otherwise getPicture is
			// loaded, whatever its value.
			if (list_Container.get(position).getPictureSmall()!=null&&!list_Container.get(position).getPictureSmall().equals("")) {
				mImageWorker.loadImage(list_Container.get(position).getPictureSmall(),viewHolder.iv_userIcon);
			} else {
				mImageWorker.loadImage(list_Container.get(position).getPicture(),viewHolder.iv_userIcon);
			}
		}
		
		return convertView;
	}
	
	//转换title标签
	private String spliteString(String string) {
		// String.split drops trailing empty parts but keeps leading ones, and each part is
		// followed by three spaces: "a,b," gives "a   b   ", and ",a" gives "   a   ".
		String[] skills = string.split(",");
		StringBuffer stringBuffer = new StringBuffer();
		for (String skill : skills) {
			stringBuffer.append(skill+"   ");
		}
		return stringBuffer.toString();
	}
	
	/**
	 * Filled once when a row is inflated and then reused for every later bind of that row.
	 */
	static class ViewHolder {
		TextView tv_username,tv_title, tv_completeneeds;
		ImageView iv_credit1_completeScore1, iv_credit1_completeScore2, iv_credit1_completeScore3, iv_credit1_completeScore4,
		iv_credit1_completeScore5, iv_sexicon, iv_userIcon;
	}
	
	/**
	 * 给adapter添加新的模型
	 * @param newlist
	 */
	public void addModel(List<?> newlist) {
		// Each element is cast to SearchUserModel; an element of another type throws
		// ClassCastException partway through, leaving the earlier elements already added. The
		// ListView only sees the new rows after notifyDataSetChanged is called on the adapter.
		if (list_Container != null || list_Container.size() != 0) {
			for (Object t : newlist) {
				list_Container.add((SearchUserModel)t);
			}
			return;
		}
	}
	
	//移除模型对象
	public void removeModel() {
		// Empties the held list, which is the caller's own list when the three-argument
		// constructor was used.
		list_Container.clear();
	}
	
}
