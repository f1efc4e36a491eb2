/*
 * Lists points of interest from an AMap paged search result as rows of the taskposition_item
 * layout. The constructor reads page 1 of the result once and loads no other page. Each row's
 * background depends on its place in the list, so the first and last rows use their own selectors.
 */
package cn.lanvenix.qianxun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.util.LogUtil;

import com.amap.api.search.core.AMapException;
import com.amap.api.search.poisearch.PoiItem;
import com.amap.api.search.poisearch.PoiPagedResult;

import java.util.List;

public class TaskPositionAdapter extends BaseAdapter {

	private static final String TAG = "TaskPositionAdapter";
	private PoiPagedResult mPoiPagedResult;
	private List<PoiItem> allPage = null;
	private Context mContext;

	public TaskPositionAdapter(PoiPagedResult poiPagedResult, Context context) {
		mPoiPagedResult = poiPagedResult;
		// If the result is null, page 1 is null, or getPage throws AMapException, allPage stays
		// null. getCount then reports 0, so the list view never calls getItem or getView.
		try {
			if (mPoiPagedResult != null) {
				List<PoiItem> page = mPoiPagedResult.getPage(1);
				if (page != null) {
					allPage = page;
				} else {
					LogUtil.i(TAG, "返回结果为空");
				}
			}
		} catch (AMapException e) {
			e.printStackTrace();
		}
		mContext = context;
	}

	@Override
	public int getCount() {
		return allPage == null ? 0 : allPage.size();
	}

	@Override
	public Object getItem(int position) {
		return allPage.get(position).toString();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Recycled rows are reused as they are, because the background and text are reset below
		// for every position.
		if (convertView!= null) {
			view=convertView;
		} else {
			view=View.inflate(mContext, R.layout.taskposition_item, null);
		}
		// The first-row check wins, so a one-row list gets the top background. With three rows,
		// row 0 gets top, row 1 the middle selector and row 2 bottom.
		if (position ==0) {
		//得到相应的item_bg布局
			view.setBackgroundResource(R.drawable.publish_topitem_selector);
		} else if (position == allPage.size()-1) {
			view.setBackgroundResource(R.drawable.publish_bottomitem_selector);
		} else {
			view.setBackgroundResource(R.drawable.publish_item_mind_selector);
		}
		((TextView) view.findViewById(R.id.tv_task_position1)).setText(allPage.get(position).toString());
		return view;
	}
}
