/*
 * Shows the search entry screen, where the user types a keyword to search either requirements or
 * users and sees the stored search history for the chosen kind. All wiring happens in
 * loadViewLayout. The sort label's text ("需求" or "用户") is the single mode flag that every listener
 * reads. Each mode reloads its history from SearchHistoryDao into a field that the matching
 * adapter renders. A shared footer view, present only while that list is non-empty, clears the
 * history. Searching or tapping a history row opens SearchResultActivity with the keyword and type
 * 0 for requirements or 1 for users, then closes this screen.
 */
package cn.lanvenix.qianxun.rewrite;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.activity.BaseActivity;
import cn.lanvenix.qianxun.activity.SearchResultActivity;
import cn.lanvenix.qianxun.db.SearchHistoryDao;
import cn.lanvenix.qianxun.domain.RequireHistory;
import cn.lanvenix.qianxun.domain.UserHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索的界面，输入框的时候调用
 * 
 */
public class SelectStartingActivity extends BaseActivity {

	private ListView lv_searchstarting_listview;
	private EditText et_searchstart_edit;
	private TextView tv_searchstart_sort;
	private TextView tv_search_content;
	private TextView tv_searchstart_ok;
	private ImageView iv_searchstart_cancelimage;
	private ArrayList<String> textArrayList;
	private SearchHistoryDao searchHistoryDao;
	/**
	 * Backing lists for the two adapters. MyAdapterRequire and MyAdapterUser read these fields on
	 * every call, so the list refreshes when a field is reassigned and a new adapter is set.
	 */
	private List<RequireHistory> findAllRequireHistory;
	private List<UserHistory> findAllUserHistory;
	/**
	 * A single footer instance is moved between modes. It is removed before being added again so
	 * the list never shows it twice.
	 */
	private View footer;
	private boolean requireFooterFlag;
	private boolean userFooterFlag;
	private RequireHistory requireHistory;
	private UserHistory userHistory;
	protected boolean textSortFlag;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.search_starting);
		textArrayList = new ArrayList<String>();
		/*
		 * 输入栏的确定TextView
		 */
		tv_searchstart_ok = (TextView) findViewById(R.id.tv_searchstart_ok);
		/*
		 * 进入要先是取消状态
		 */
		tv_searchstart_ok.setText("取消");
		/*
		 * 输入栏的排序
		 */
		tv_searchstart_sort = (TextView) findViewById(R.id.tv_searchstart_sort);
		/*
		 * 输入栏的EidtText
		 */
		et_searchstart_edit = (EditText) findViewById(R.id.et_searchstart_edit);
		/*
		 * listview显示
		 */
		lv_searchstarting_listview = (ListView) findViewById(R.id.lv_searchstarting_listview);
		/*
		 * 输入栏的cancel按钮
		 */
		iv_searchstart_cancelimage = (ImageView) findViewById(R.id.iv_searchstart_cancelimage);

		footer = View.inflate(this, R.layout.search_starting_footer, null);
		// The starting mode follows whatever text the layout gives the sort label. Only the
		// matching history is loaded, so the other list stays null until the user switches mode.
		if (tv_searchstart_sort.getText().equals("需求")) {
			searchHistoryDao = new SearchHistoryDao(context);
			findAllRequireHistory = searchHistoryDao.findAllRequireHistory();
			if (findAllRequireHistory.size() > 0) {
				lv_searchstarting_listview.addFooterView(footer);
			}
			lv_searchstarting_listview.setAdapter(new MyAdapterRequire());
		} else {
			searchHistoryDao = new SearchHistoryDao(context);
			findAllUserHistory = searchHistoryDao.findAllUserHistory();
			if (findAllUserHistory.size() > 0) {
				lv_searchstarting_listview.addFooterView(footer);
			}
			lv_searchstarting_listview.setAdapter(new MyAdapterUser());
		}
		/*
		 * 排序的点击事件。
		 */
		tv_searchstart_sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the mode. It removes the footer first, relabels the sort label and
				// changes the hint, then loads the other kind's history and rebuilds the adapter.
				if (tv_searchstart_sort.getText().equals("需求")) {
					lv_searchstarting_listview.removeFooterView(footer);
					tv_searchstart_sort.setText("用户");
					et_searchstart_edit.setHint("输入用户关键字");
					searchHistoryDao = new SearchHistoryDao(context);
					findAllUserHistory = searchHistoryDao.findAllUserHistory();
					if (findAllUserHistory.size() > 0) {
						lv_searchstarting_listview.addFooterView(footer);
					}
					lv_searchstarting_listview.setAdapter(new MyAdapterUser());
				} else {
					lv_searchstarting_listview.removeFooterView(footer);
					tv_searchstart_sort.setText("需求");
					et_searchstart_edit.setHint("输入需求关键字");
					searchHistoryDao = new SearchHistoryDao(context);
					findAllRequireHistory = searchHistoryDao
							.findAllRequireHistory();
					if (findAllRequireHistory.size() > 0) {
						lv_searchstarting_listview.addFooterView(footer);
					}

					lv_searchstarting_listview.setAdapter(new MyAdapterRequire());
				}
			}
		});
		/*
		 * 点击输入框的“取消”或者“搜索”
		 */
		tv_searchstart_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = et_searchstart_edit.getText().toString();
				CharSequence sortText = tv_searchstart_sort.getText();
				if (content != null) {
					// The button's own text decides the action. The text watcher below keeps it at
					// "取消" for empty input and "搜索" otherwise.
					if (tv_searchstart_ok.getText().equals("取消")) {
						finish();
						// Passing 0 for both animations closes the screen without a transition.
						overridePendingTransition(0, 0);
					} else if (tv_searchstart_ok.getText().equals("搜索")) {
						if (sortText.equals("需求")) {
							requireHistory = new RequireHistory(content);
							SearchHistoryDao searchHistoryDao = new SearchHistoryDao(
									context);
							// The duplicate check uses the in-memory list's contains, so whether
							// an equal keyword is skipped depends on how RequireHistory defines
							// equality.
							if (!findAllRequireHistory
									.contains(requireHistory)) {
								searchHistoryDao
										.insertRequireHistory(requireHistory);
							}
							// Reloads the list after the possible insert so the field matches the
							// database.
							findAllRequireHistory = searchHistoryDao
									.findAllRequireHistory();
							/*
							 * 点击“搜索” 搜索结果界面
							 */
							Intent intent = new Intent(
									SelectStartingActivity.this,
									SearchResultActivity.class);
							// The keyword goes under "searchConditon", spelled as is. Type 0 marks
							// a requirement search, and 1 marks the user search below.
							intent.putExtra("searchConditon", content);
							intent.putExtra("type", 0);
							startActivity(intent);
							finish();
							// This runs after finish(), so the list is rebound while the activity
							// is already closing.
							lv_searchstarting_listview
									.setAdapter(new MyAdapterRequire());
						} else {
							userHistory = new UserHistory(content);
							SearchHistoryDao searchHistoryDao = new SearchHistoryDao(
									context);
							// Same duplicate check as above, relying on UserHistory equality.
							if (!findAllUserHistory.contains(userHistory)) {
								searchHistoryDao.insertUserHistory(userHistory);
							}
							findAllUserHistory = searchHistoryDao
									.findAllUserHistory();
							/*
							 * 点击“搜索” 搜索结果界面
							 */
							Intent intent = new Intent(
									SelectStartingActivity.this,
									SearchResultActivity.class);
							intent.putExtra("searchConditon", content);
							intent.putExtra("type", 1);
							startActivity(intent);
							finish();
							lv_searchstarting_listview
									.setAdapter(new MyAdapterUser());
						}
					}
				}
			}
		});

		
		et_searchstart_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text restores "取消" but leaves the clear icon visible; only tapping the
				// icon hides it.
				if (TextUtils.isEmpty(s)) {
					tv_searchstart_ok.setText("取消");
				} else {
					tv_searchstart_ok.setText("搜索");
					iv_searchstart_cancelimage.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Deletes every history entry of the current mode from the database and from the in-memory
		// list, then detaches the footer and the adapter so the list shows nothing.
		footer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CharSequence sortText = tv_searchstart_sort.getText();
				if (sortText.equals("需求")) {
					lv_searchstarting_listview.removeFooterView(footer);
					lv_searchstarting_listview.setAdapter(null);
					searchHistoryDao = new SearchHistoryDao(context);
					searchHistoryDao.deleteAllRequireHistory();
					findAllRequireHistory.clear();
				} else if (sortText.equals("用户")) {
					lv_searchstarting_listview.removeFooterView(footer);
					lv_searchstarting_listview.setAdapter(null);
					searchHistoryDao = new SearchHistoryDao(context);
					searchHistoryDao.deleteAllUserHistory();
					findAllUserHistory.clear();
				}
			}
		});

		lv_searchstarting_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CharSequence sortText = tv_searchstart_sort.getText();
						if (sortText.equals("需求")) {
							// Reads the history again from the database and indexes it by the
							// tapped position. This expects the DAO to return rows in the same
							// order the adapter was built from. The list has no header, so
							// position 0 is the first row.
							searchHistoryDao = new SearchHistoryDao(context);
							List<RequireHistory> requireAllHistory = searchHistoryDao
									.findAllRequireHistory();
							String content = requireAllHistory.get(position)
									.getContent();
							// Fills the field before leaving, which also fires the text watcher.
							et_searchstart_edit.setText(content);
							/*
							 * 点击历史记录 搜索结果界面
							 */
							Intent intent = new Intent(
									SelectStartingActivity.this,
									SearchResultActivity.class);
							intent.putExtra("searchConditon", content);
							intent.putExtra("type", 0);
							startActivity(intent);
							finish();
						} else if (sortText.equals("用户")) {
							searchHistoryDao = new SearchHistoryDao(context);
							List<UserHistory> userAllHistory = searchHistoryDao
									.findAllUserHistory();
							String content = userAllHistory.get(position)
									.getContent();
							et_searchstart_edit.setText(content);
							/*
							 * 点击历史记录 搜索结果界面
							 */
							Intent intent = new Intent(
									SelectStartingActivity.this,
									SearchResultActivity.class);
							intent.putExtra("searchConditon", content);
							intent.putExtra("type", 1);
							startActivity(intent);
							finish();
						}

					}
				});

		iv_searchstart_cancelimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text triggers the watcher, which switches the button back to "取消".
				et_searchstart_edit.setText("");
				iv_searchstart_cancelimage.setVisibility(View.GONE);

			}
		});

	}

	/**
	 * Left empty because all listeners are attached in loadViewLayout.
	 */
	@Override
	protected void setListener() {

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back finishes the screen without animation, and super still handles the key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		
			finish();
			overridePendingTransition(0, 0);
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onClickEvent(View paramView) {

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void findViewById() {

	}

	/*
	 * 需求历史的ListView适配器。
	 */
	public class MyAdapterRequire extends BaseAdapter {

		private TextView tv_search_content;

		/**
		 * Counts straight from the field. This adapter is only set after findAllRequireHistory has
		 * been loaded, so the field is non-null while it is attached.
		 */
		@Override
		public int getCount() {

			return findAllRequireHistory.size();
		}

		/**
		 * Returns the position itself rather than the history entry.
		 */
		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Inflates a fresh row on every call, ignoring convertView. It stores the label in this
		 * adapter's own field, which hides the activity's tv_search_content.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(SelectStartingActivity.this,
					R.layout.search_starting_items, null);
			tv_search_content = (TextView) view
					.findViewById(R.id.tv_search_content);
			tv_search_content.setText(findAllRequireHistory.get(position)
					.getContent());
			return view;
		}

	}

	/*
	 * 用户历史的ListView适配器。
	 */
	public class MyAdapterUser extends BaseAdapter {

		@Override
		public int getCount() {

			return findAllUserHistory.size();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Builds rows the same way as the requirement adapter, except that the label goes into the
		 * activity's tv_search_content field.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(SelectStartingActivity.this,
					R.layout.search_starting_items, null);
			tv_search_content = (TextView) view
					.findViewById(R.id.tv_search_content);
			tv_search_content.setText(findAllUserHistory.get(position)
					.getContent());
			return view;
		}

	}

}
