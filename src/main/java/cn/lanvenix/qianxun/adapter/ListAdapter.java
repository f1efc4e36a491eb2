/*
 * Turns one of two public lists into rows for an Android list view, choosing between them with the
 * public type field. When type is 1, rows come from list as Assignment entries. Otherwise they
 * come from service_list as Uservice entries. getCount, clearList and getView all read type, so a
 * caller must set type and fill the matching list before the view asks for rows. Each getView call
 * inflates a new row, copies the item's fields into its text views, and starts an avatar load
 * through a newly built image fetcher and cache. Service rows also turn a credit score into a row
 * of heart icons and turn a skills string into space-separated words.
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
import cn.lanvenix.qianxun.domain.Assignment;
import cn.lanvenix.qianxun.domain.Uservice;

import com.tysci.util.bitmap.ImageCache;
import com.tysci.util.bitmap.ImageFetcher;
import com.tysci.util.bitmap.ImageResizer;
import com.tysci.util.bitmap.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps no copy of its data: callers add to and clear the public lists, and the view
 * reads from them on every getView call.
 */
public class ListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Rows used when type is 1. The list is created empty here, and callers add entries to it
	 * directly.
	 */
	public List<Assignment> list = new ArrayList<Assignment>();
	/**
	 * Rows used for every type other than 1 in getView and clearList, and only for type 0 in
	 * getCount.
	 */
	public List<Uservice> service_list = new ArrayList<Uservice>();
	/**
	 * Replaced by a new fetcher on every getView call, so it only ever holds the fetcher built for
	 * the most recent row.
	 */
	private ImageResizer mImageWorker;
	private ImageView iv_credit1;
	/**
	 * Defaults to 0, which selects service_list. getCount tests for 0, while getView and clearList
	 * test for 1, so a type other than 0 or 1 counts rows from list but draws them from
	 * service_list.
	 */
	public int type;
	/**
	 * These fields are reassigned each time a service row is built, so they point into the last
	 * row that getView returned.
	 */
	private ImageView iv_sexicon, iv_credit1_completeScore1,
			iv_credit1_completeScore2, iv_credit1_completeScore3,
			iv_credit1_completeScore4, iv_credit1_completeScore5;
	private TextView tv_username, tv_completeneeds, tv_title;

	/**
	 * The context is kept for later use: getView needs it to size the memory cache and to build
	 * the image fetcher.
	 */
	public ListAdapter(Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getCount() {
		// The row count must match the list that getView indexes. Otherwise get(position) throws
		// for positions past the end of that list.
		return type == 0 ? service_list.size() : list.size();

	}

	@Override
	public Object getItem(int position) {
		// Always returns null, so code that needs the row data must read list or service_list by
		// position itself.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable when the lists are reordered.
		return position;
	}

	/**
	 * Empties only the list that matches the current type. The other list keeps its entries.
	 */
	public void clearList() {
		if (type == 1) {
			list.clear();
		} else {
			service_list.clear();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View mview;
		if (type == 1) {
			// convertView is ignored and the inflate has no parent, so every call builds a
			// completely new row.
			mview = inflater.inflate(R.layout.list_item, null);
			TextView tv = (TextView) mview.findViewById(R.id.listitem_tv_title);
			if (list != null) {
				tv.setText(list.get(position).getTitle());
				TextView tv_price = (TextView) mview
						.findViewById(R.id.listitem_tv_price);
				// The price is turned into a string, parsed as a double and rounded to a long. For
				// example, 12.5 becomes 13 and 12.4 becomes 12. A value that does not parse as a
				// number throws NumberFormatException.
				tv_price.setText(String.valueOf((Math.round(Double
						.parseDouble(list.get(position).getPrice() + "")))));
				TextView tv_time = (TextView) mview
						.findViewById(R.id.listitem_tv_time);
				// Keeps the characters at indices 5 through 9 of the creation time. A string
				// shorter than 10 characters makes subSequence throw.
				tv_time.setText(list.get(position).getCreateTime()
						.subSequence(5, 10));
				TextView tv_username = (TextView) mview
						.findViewById(R.id.listitem_tv_username);
				tv_username.setText(list.get(position).getUserName());

				// remaining time in milliseconds
				long remainTime = list.get(position).getRemainTime();
				// Each step uses integer division, which truncates. For example, 5,400,000 ms
				// gives mins 90, hours 1 and dats 0, so the row shows hours. 90,000,000 ms gives
				// mins 1500, hours 25 and dats 1, so the row shows days.
				long mins = remainTime / (60 * 1000);
				long hours = mins / 60;
				long dats = hours / 24;

				// The branches are checked in order. First a non-positive remaining time shows the
				// expired label. Then mins of 1 or less, which covers anything under 120,000 ms,
				// shows the under-one-minute label. Then minutes under an hour, then hours under a
				// day, and days otherwise.
				if (remainTime <= 0) {
					TextView tv_dats = (TextView) mview
							.findViewById(R.id.listitem_tv_dats);
					tv_dats.setText("已过期");
				} else if (mins <= 1) {
					TextView tv_dats = (TextView) mview
							.findViewById(R.id.listitem_tv_dats);
					tv_dats.setText("<1分钟");
				} else if (mins < 60) {
					TextView tv_dats = (TextView) mview
							.findViewById(R.id.listitem_tv_dats);
					tv_dats.setText(mins + "分钟");
				} else if (dats < 1) {
					TextView tv_dats = (TextView) mview
							.findViewById(R.id.listitem_tv_dats);
					tv_dats.setText(hours + "小时");
				} else {
					TextView tv_dats = (TextView) mview
							.findViewById(R.id.listitem_tv_dats);
					tv_dats.setText(dats + "天");
				}
				ImageView iv = (ImageView) mview
						.findViewById(R.id.listitem_iv_usericon);
				// A new params object, fetcher and cache are built for each row. The memory cache
				// size is one third of the device memory class in bytes. For example, a memory
				// class of 48 gives 1024 * 1024 * 48 / 3 = 16,777,216. The multiplication happens
				// first, so the division does not truncate to zero for small classes.
				ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
						"jiankr");
				cacheParams.memCacheSize = 1024 * 1024
						* Utils.getMemoryClass(context) / 3;
				mImageWorker = new ImageFetcher(context, 120);
				mImageWorker.setImageCache(new ImageCache(context, cacheParams));
				// A null or empty picture path skips the load, and the icon keeps whatever image
				// the layout gives it.
				if (list.get(position).getUserPicture() != null
						&& !list.get(position).getUserPicture().equals("")) {
					mImageWorker.loadImage(
							list.get(position).getUserPicture(), iv);

				}
			}
		} else {
			// Service rows use their own layout. The views looked up below are stored in the
			// shared fields.
			mview = inflater.inflate(R.layout.search_item, null);
			ImageView iv = (ImageView) mview.findViewById(R.id.iv_usericon);
			tv_username = (TextView) mview.findViewById(R.id.tv_username);
			tv_completeneeds = (TextView) mview
					.findViewById(R.id.tv_completeneeds);
			iv_sexicon = (ImageView) mview.findViewById(R.id.iv_sexicon);
			tv_title = (TextView) mview.findViewById(R.id.tv_title);

			iv_credit1_completeScore1 = (ImageView) mview
					.findViewById(R.id.iv_credit1_completeScore1);
			iv_credit1_completeScore2 = (ImageView) mview
					.findViewById(R.id.iv_credit1_completeScore2);
			iv_credit1_completeScore3 = (ImageView) mview
					.findViewById(R.id.iv_credit1_completeScore3);
			iv_credit1_completeScore4 = (ImageView) mview
					.findViewById(R.id.iv_credit1_completeScore4);
			iv_credit1_completeScore5 = (ImageView) mview
					.findViewById(R.id.iv_credit1_completeScore5);

			ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
					"jiankr");
			cacheParams.memCacheSize = 1024 * 1024
					* Utils.getMemoryClass(context) / 3;
			mImageWorker = new ImageFetcher(context, 120);
			mImageWorker.setImageCache(new ImageCache(context, cacheParams));

			// There is no null check on the entry itself, only on its picture path. The picture
			// path gets the same null or empty check as the assignment avatar.
			if (service_list.get(position).getPicture() != null
					&& !service_list.get(position).getPicture().equals("")) {
				mImageWorker.loadImage(service_list.get(position).getPicture(),
						iv);
			}

			tv_username.setText(service_list.get(position).getName());

			// credit level: heart icon tier and count of visible hearts
			if (service_list.get(position).getCredit() <= 10
					&& service_list.get(position).getCredit() >= 0) {
				// Only the icons in the matching branch are changed. A negative credit matches no
				// branch, so every heart keeps its layout default.
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 40
					&& service_list.get(position).getCredit() >= 11) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 90
					&& service_list.get(position).getCredit() >= 41) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				iv_credit1_completeScore3.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore3.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 150
					&& service_list.get(position).getCredit() >= 91) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				iv_credit1_completeScore3.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				iv_credit1_completeScore4.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore4.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 250
					&& service_list.get(position).getCredit() >= 151) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				iv_credit1_completeScore3.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				iv_credit1_completeScore4.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore4.setVisibility(View.VISIBLE);
				iv_credit1_completeScore5.setImageResource(R.drawable.hert2);
				iv_credit1_completeScore5.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 500
					&& service_list.get(position).getCredit() >= 251) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 1000
					&& service_list.get(position).getCredit() >= 501) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 2000
					&& service_list.get(position).getCredit() >= 1001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				iv_credit1_completeScore3.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore3.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 5000
					&& service_list.get(position).getCredit() >= 2001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				iv_credit1_completeScore3.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				iv_credit1_completeScore4.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore4.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 10000
					&& service_list.get(position).getCredit() >= 5001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				iv_credit1_completeScore3.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				iv_credit1_completeScore4.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore4.setVisibility(View.VISIBLE);
				iv_credit1_completeScore5.setImageResource(R.drawable.hert2_2);
				iv_credit1_completeScore5.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 20000
					&& service_list.get(position).getCredit() >= 10001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 50000
					&& service_list.get(position).getCredit() >= 20001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 100000
					&& service_list.get(position).getCredit() >= 50001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				iv_credit1_completeScore3.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore3.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 200000
					&& service_list.get(position).getCredit() >= 100001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				iv_credit1_completeScore3.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				iv_credit1_completeScore4.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore4.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 500000
					&& service_list.get(position).getCredit() >= 200001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				iv_credit1_completeScore3.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				iv_credit1_completeScore4.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore4.setVisibility(View.VISIBLE);
				iv_credit1_completeScore5.setImageResource(R.drawable.hert2_5);
				iv_credit1_completeScore5.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 1000000
					&& service_list.get(position).getCredit() >= 500001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 2000000
					&& service_list.get(position).getCredit() >= 1000001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 5000000
					&& service_list.get(position).getCredit() >= 2000001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				iv_credit1_completeScore3.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore3.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() <= 10000000
					&& service_list.get(position).getCredit() >= 5000001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				iv_credit1_completeScore3.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				iv_credit1_completeScore4.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore4.setVisibility(View.VISIBLE);
			} else if (service_list.get(position).getCredit() >= 10000001) {
				iv_credit1_completeScore1.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore1.setVisibility(View.VISIBLE);
				iv_credit1_completeScore2.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore2.setVisibility(View.VISIBLE);
				iv_credit1_completeScore3.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore3.setVisibility(View.VISIBLE);
				iv_credit1_completeScore4.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore4.setVisibility(View.VISIBLE);
				iv_credit1_completeScore5.setImageResource(R.drawable.hert2_6);
				iv_credit1_completeScore5.setVisibility(View.VISIBLE);
			}

			// The completed-needs count from getCrc() is placed inside a fixed label.
			tv_completeneeds.setText("完成"
					+ service_list.get(position).getCrc() + "件需求");
			// getSkills() must not return null, because equals is called on it directly. An empty
			// value, or the text "(null)" in any letter case, clears the title.
			String info = service_list.get(position).getSkills();
			StringBuffer strBu=new StringBuffer();
			if (info.equals("") || info.toLowerCase().equals("(null)")) {
				tv_title.setText("");
			} else {
				// skills are separated by full-width commas
				String[] info_str = info.split("，");
				if (info_str.length > 0) {
					for(String skill:info_str){
						strBu.append(skill+" ");
					}
				} else {
					strBu.append(info);
				}
				tv_title.setText(strBu.toString());
			}

			// A sex value of 1 selects the girl icon. Every other value, including 0 and unknown
			// codes, selects the boy icon.
			if (service_list.get(position).getSex() == 1) {
				iv_sexicon.setImageResource(R.drawable.girl);
			} else {
				iv_sexicon.setImageResource(R.drawable.boy);
			}
		}
		// The row is returned in every case. For type 1 with a null list, it comes back with only
		// the layout's default content.
		return mview;
	}
}
