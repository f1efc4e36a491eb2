/*
 * Lists the user's saved requirements as raw JSONObjects and lets a long press remove one.
 * processLogic posts the session with what LIST. The long-press dialog stores the row in removing
 * and posts with what REMOVE, either to cancelcollection_url with the parameters in the query
 * string or to deletecollection_url with the session plus the row's id. One main-looper handler
 * tells the two replies apart by msg.what and, on a "success" result, drops removing from the list
 * and refreshes the adapter.
 */
package cn.lanvenix.qianxun.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.SysCons;
import cn.lanvenix.qianxun.domain.UserStatics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏：SysCons.collection_url 的列表，点一条进 SqxqActivity；长按可以取消收藏（cancelcollection_url）
 * 或删除这条收藏（deletecollection_url）
 */
public class CollectionActivity extends BaseActivity {

	/**
	 * Message codes for handler: LIST for the initial load, REMOVE for either removal action.
	 */
	private static final int LIST = 1;
	private static final int REMOVE = 2;

	private ListView collectionListview;
	private ArrayList<JSONObject> collections = new ArrayList<JSONObject>();
	/**
	 * One adapter over collections, set in setListener and refreshed with notifyDataSetChanged
	 * after each change.
	 */
	private CollectionAdapter adapter = new CollectionAdapter();
	/** 正在取消或删除的那一行 */
	private JSONObject removing;
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (msg.what == LIST) {
					JSONArray array = new JSONArray((String) msg.obj);
					// Rows are appended to collections; this relies on the load running once from
					// onCreate, while the list is still empty.
					for (int i = 0; i < array.length(); i++) {
						collections.add(array.getJSONObject(i));
					}
					adapter.notifyDataSetChanged();
					if (collections.isEmpty()) {
						Toast.makeText(CollectionActivity.this, "您还没有收藏需求", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Both removal endpoints are read the same way: "result" equal to "success"
					// means done, otherwise the "error" text is shown.
					JSONObject reply = new JSONObject((String) msg.obj);
					if ("success".equals(reply.optString("result"))) {
						// JSONObject does not override equals, so this removes exactly the object
						// stored at long-press time, whatever its position is now.
						collections.remove(removing);
						// Passes -1 to UserStatics.plus for the value kept under getS/setS, and
						// only after the server confirms.
						user.getStatics().setS(UserStatics.plus(user.getStatics().getS(), -1));
						adapter.notifyDataSetChanged();
						Toast.makeText(CollectionActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(CollectionActivity.this, "操作失败:" + reply.optString("error"), Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) {
				// 连不上（obj 为 null）或回的是错误
				Toast.makeText(CollectionActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.collection);
	}

	@Override
	protected void findViewById() {
		collectionListview = (ListView) findViewById(R.id.collectionListview);
	}

	@Override
	protected void setListener() {
		collectionListview.setAdapter(adapter);
		collectionListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CollectionActivity.this, SqxqActivity.class);
				// The row's "requirementId" string is what SqxqActivity receives, under the same
				// key ApplicationRequirements uses.
				intent.putExtra("requirementId", collections.get(position).optString("requirementId"));
				startActivity(intent);
			}
		});
		collectionListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				removing = collections.get(position);
				new AlertDialog.Builder(CollectionActivity.this).setItems(new String[] { "取消收藏", "删除" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Map<String, String> map = new HashMap<String, String>();
								// which is 0 for "取消收藏" and 1 for "删除", following the order of the
								// item array.
								if (which == 0) {
									// cancelcollection_url 以 "?" 结尾，参数直接接在后面
									postToHost(SysCons.cancelcollection_url + "userId=" + user.getId() + "&userToken=" + user.getUserToken()
											+ "&requirementId=" + removing.optString("requirementId"), map, handler, REMOVE);
								} else {
									// Delete sends the collection record's own "id" together with
									// the session, not its requirementId.
									map.putAll(user.getSession());
									map.put("id", removing.optString("id"));
									postToHost(SysCons.deletecollection_url, map, handler, REMOVE);
								}
							}
						}).show();
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	@Override
	protected void processLogic() {
		postToHost(SysCons.collection_url, user.getSession(), handler, LIST);
	}

	@Override
	protected boolean hasTopNai() {
		return true;
	}

	@Override
	protected void initTopShow() {
		tv_title.setText("我的收藏");
		tv_sure.setVisibility(View.GONE);
	}

	@Override
	protected void onClickEvent(View v) {
		if (v.getId() == R.id.tv_cancle) {
			finish();
		}
	}

	/** collection_item 行：标题、需求状态、收藏时间、发布者、报酬 */
	private class CollectionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return collections.size();
		}

		@Override
		public Object getItem(int position) {
			return collections.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when offered, so all five fields are rewritten on every
			// call.
			View view = convertView != null ? convertView : View.inflate(CollectionActivity.this, R.layout.collection_item, null);
			// optString gives empty text for missing keys; e.g. a row without "price" shows just
			// "￥".
			JSONObject c = collections.get(position);
			((TextView) view.findViewById(R.id.collection_title)).setText(c.optString("title"));
			((TextView) view.findViewById(R.id.collection_status)).setText(PublishingNeeds.statusText(c.optString("status")));
			((TextView) view.findViewById(R.id.collection_beardate)).setText(c.optString("createTime"));
			((TextView) view.findViewById(R.id.collection_name)).setText(c.optString("userName"));
			((TextView) view.findViewById(R.id.collection_price)).setText("￥" + c.optString("price"));
			return view;
		}
	}
}
