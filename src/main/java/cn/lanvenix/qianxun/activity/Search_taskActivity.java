/*
 * Runs a keyword search against one of two remote Solr-style select endpoints, users or
 * requirements, chosen from a drop-down, and shows the results in a single list. The pop-up menu
 * stores the chosen index in item_id and posts message 256 so the handler relabels the button. The
 * search button reads item_id, shows a progress dialog and starts a background thread. That thread
 * parses the JSON reply and posts message 1 (users) or 2 (requirements) with a list. handleMessage
 * then loads that list into the shared adapter on the main thread, toggles the empty-result text
 * and closes the dialog. Tapping a row opens a user space or a requirement detail screen,
 * depending on the adapter type.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.adapter.ListAdapter;
import cn.lanvenix.qianxun.domain.Assignment;
import cn.lanvenix.qianxun.domain.Uservice;
import cn.lanvenix.qianxun.myview.MyDialogG;
import cn.lanvenix.qianxun.myview.PopMenu;
import cn.lanvenix.qianxun.util.CommUtil;
import cn.lanvenix.qianxun.util.HttpUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class Search_taskActivity extends Activity implements AdapterView.OnItemClickListener {

	private Button search_spinner;
	private EditText search_edt;
	private ImageButton search_ImageButton;
	private ImageButton delete_ib;
	private ImageButton cancle_ImageButton;
	private TextView search_back;
	private TextView search_title;
	private TextView tv_next;
	private TextView showMessage; 
	private ListView lv_info;
	private PopMenu popMenu;
	private ArrayList<String> itemList;
	private Context mContext;

	static final int WRAP_CONETNT = -2;

	private ListAdapter adapter;
	private MyDialogG myDialog;

	/**
	 * Menu labels; their order must match the item_id checks, where 1 runs the user search and any
	 * other value runs the requirement search.
	 */
	String[] menuItems = { "任务", "用户" };

	/**
	 * Index of the chosen search type; it starts at 0, so a search made before any menu choice
	 * queries requirements.
	 */
	private int item_id = 0;

	/**
	 * Binds the views, builds the pop-up menu and attaches every listener; nothing is fetched
	 * until the search button is pressed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_task);

		mContext = this;

		search_spinner = (Button)findViewById(R.id.search_spinner);
		search_edt = (EditText) findViewById(R.id.search_edt);
		delete_ib = (ImageButton) findViewById(R.id.delete_ib);
		cancle_ImageButton = (ImageButton) findViewById(R.id.cancle_ImageButton);
		search_back = (TextView) findViewById(R.id.tv_cancle);
		search_title = (TextView) findViewById(R.id.tv_title);
		search_title.setText("搜索");

		showMessage = (TextView)findViewById(R.id.showMessage);

		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setVisibility(View.GONE);
		search_ImageButton = (ImageButton) findViewById(R.id.search_ImageButton);

		popMenu = new PopMenu(getApplicationContext());
		popMenu.addItems(menuItems);

		// The handler reads itemList to relabel the spinner for message 256, so it is taken after
		// the items are added.
		itemList = popMenu.getItemList();

		search_spinner.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popMenu.showAsDropDown(v);
			}
		});

		popMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The selection reaches the UI through the handler; message 256 sets the button
				// text from itemList and dismisses the menu.
				item_id = position;
				handler.sendEmptyMessage(256);

			}
		});

		// This button is visible only while the field is empty (see delete_ib), so it just reminds
		// the user to type a keyword; both dialog buttons only close the dialog.
		cancle_ImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Search_taskActivity.this)
				.setTitle("温馨提示：")
				.setMessage("请先输入搜索关键字。")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {

					}
				})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {

					}
				}).show();

			}
		});

		search_ImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no network the dialog is never opened; closeMyDialog here only hides one
				// still showing from an earlier search.
				if(!HttpUtil.isNetworkAvailable(mContext)){
					closeMyDialog();
					Toast.makeText(getApplicationContext(),
							"当前网络不可用", 10).show();
					return;
				}
                // The dialog is closed only when handler receives message 1 or 2. If the request
                // or parsing throws, the message carries an empty list, so "no result" shows.
                showMyDialog();
				// An empty keyword is not rejected and is sent as is.
				String q = search_edt.getText().toString(); 
				try{
					if(item_id==1){ //user
						Map<String, String> rawParams = new HashMap<String, String>();
						// The keyword is URL-encoded before it goes into the params; start 0 and
						// rows 30 ask for the first 30 matches as JSON.
						rawParams.put("q", URLEncoder.encode(q));
						rawParams.put("start", "0");
						rawParams.put("rows", "30");
						rawParams.put("wt", "json");
						rawParams.put("indent","true");
						// The request runs off the main thread, and results come back only through
						// handler, because views may be touched only on the UI thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try{
									Message message = new Message();
									message.what = 1;
									String result = HttpUtil.getRequest(getResources().getString(R.string.app_host) + "/solr/user/select", rawParams);
									Log.d("result", result);
									List<Uservice> list = CommUtil.JsonServiceToList(result);
									message.obj = list;
									handler.sendMessage(message);
								}catch(Exception e){
									e.printStackTrace();
									// On any failure an empty user list is still posted with what
									// 1, so the handler shows the no-result text and closes the
									// dialog.
									handler.sendMessage(handler.obtainMessage(1, new ArrayList<Uservice>()));
								}
							}
						}).start();
					}else{
						Map<String, String> rawParams = new HashMap<String, String>();
						rawParams.put("wt", "json");
						rawParams.put("indent","true");
						// The requirement search adds the sfield, pt and sort params, passed
						// exactly as written, alongside the same paging of start 0 and 30 rows.
						rawParams.put("q", URLEncoder.encode(q));
						rawParams.put("sfield", "location");
						rawParams.put("pt", "45.15,-93.85");
						rawParams.put("sort", "geodist%28%29%20asc&fl=*,distance:geodist%28%29");
						rawParams.put("start", "0");
						rawParams.put("rows", "30");
						
						 new Thread(new Runnable() {
							@Override
							public void run() {
								try{
									Message message = new Message();
									message.what = 2;
									String result = HttpUtil.getRequest(getResources().getString(R.string.app_host) + "/solr/requirement/select", rawParams);
									List<Assignment> list = CommUtil.JsonParaseToList(result);
									message.obj = list;
									handler.sendMessage(message);
								}catch(Exception e){
									e.printStackTrace();
									// Same fallback as the user branch, using what 2 and an empty
									// requirement list.
									handler.sendMessage(handler.obtainMessage(2, new ArrayList<Assignment>()));
								}
							}
						}).start();
					}
				}catch(Exception e){
					e.printStackTrace();
				}





			}
		});

		lv_info = (ListView) findViewById(R.id.lv_info);
		// One adapter serves both result types; setType in the handler decides which of its lists
		// the rows come from.
		adapter = new ListAdapter(this);
		lv_info.setAdapter(adapter);

		// 单击查询列表Item项
		lv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getType says which list is loaded: 0 means service_list (users), 1 means list
				// (requirements). position indexes that list.
				if(adapter.getType() == 0){
					Intent intent = new Intent(Search_taskActivity.this,UserSpaceActivity.class);
					intent.putExtra("otherUserId", adapter.service_list.get(position).getId());
					startActivity(intent);
				}else if(adapter.getType() == 1){
					Intent intent = new Intent(Search_taskActivity.this,SqxqActivity.class);
					intent.putExtra("requirementId", adapter.list.get(position).getId());
					intent.putExtra("flag", 1);
					startActivity(intent);
				}

			}
		});

		search_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {

				// Any edit shows the delete and search buttons and hides the cancel reminder.
				delete_ib.setVisibility(View.VISIBLE);
				cancle_ImageButton.setVisibility(View.GONE);
				search_ImageButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		delete_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which shows delete and search; the three
				// visibility calls must come after setText to restore the empty-field state.
				search_edt.setText("");
				delete_ib.setVisibility(View.GONE);
				cancle_ImageButton.setVisibility(View.VISIBLE);
				search_ImageButton.setVisibility(View.GONE);
			}
		});

		search_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Search_taskActivity.this.finish();

			}
		});

		new BaseAdapter() {

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LinearLayout ll = new LinearLayout(Search_taskActivity.this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ImageView iv = new ImageView(Search_taskActivity.this);
				ll.addView(iv);
				TextView tv = new TextView(Search_taskActivity.this);
				tv.setText(" " + menuItems[position]);
				tv.setTextSize(20);
				tv.setTextColor(Color.GRAY);
				ll.addView(tv);
				return ll;
			}
		};
	}

	/**
	 * Reuses one MyDialogG across searches and creates it on first use while the activity is not
	 * finishing.
	 */
	protected void showMyDialog(){
		if(!isFinishing()&&myDialog==null){
			myDialog = new MyDialogG(this, R.style.MyDialog);
		}
		myDialog.show();
	}

	/**
	 * Does nothing when no dialog has been created yet.
	 */
	protected void closeMyDialog(){
		if(myDialog!=null){
			myDialog.dismiss();
		}
	}

	/**
	 * Mirrors the pop-up menu listener: it stores the index and lets the handler update the
	 * button.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		item_id = position;
		handler.sendEmptyMessage(256);
	}

	/**
	 * Message codes: 1 carries user results, 2 carries requirement results, and 256 reports a menu
	 * choice.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){ //user
				@SuppressWarnings("unchecked")
				List<Uservice> list = (List<Uservice>) msg.obj;
				// Users get type 0 and divider height 0, while requirements get type 1 and height
				// 1; the type is set before the list is assigned, so row clicks read the list that
				// matches it.
				adapter.setType(0);
				adapter.clearList();
				lv_info.setDividerHeight(0);
				adapter.service_list = list;
				// A null or empty list shows showMessage and hides the list; a failed request,
				// which posts an empty list, ends here.
				if(list!=null&&list.size()>0){
					showMessage.setVisibility(View.INVISIBLE);
					lv_info.setVisibility(View.VISIBLE);
				}else{
					showMessage.setVisibility(View.VISIBLE);
					lv_info.setVisibility(View.INVISIBLE);
				}
				adapter.notifyDataSetChanged();
				lv_info.invalidate();
				closeMyDialog();
			}else if(msg.what==2){ //requirement
				@SuppressWarnings("unchecked")
				List<Assignment> list = (List<Assignment>) msg.obj;
				adapter.setType(1);
				adapter.clearList();
				adapter.list = list;
				lv_info.setDividerHeight(1);
				if(list!=null&&list.size()>0){
					showMessage.setVisibility(View.INVISIBLE);
					lv_info.setVisibility(View.VISIBLE);
				}else{
					showMessage.setVisibility(View.VISIBLE);
					lv_info.setVisibility(View.INVISIBLE);
				}
				adapter.notifyDataSetChanged();
				lv_info.invalidate();
				closeMyDialog();
			}else if (msg.what == 256) {
				// item_id indexes itemList; picking the second entry gives item_id 1, and the
				// button shows that entry's text.
				search_spinner.setText(itemList.get(item_id));
				popMenu.dismiss();
			}
		}
	};
}
