/*
 * Shows search results for either requirements or users in one pull-to-refresh list, with tabs
 * that reorder the same query (all, deposit, credit, price, distance, completed). A search or tab
 * click sets the mode in CLICK_CODE and the channel in STATUE_CODE. processLogic then either sends
 * a paged request or, when that channel has been fetched since its counter was last reset, only
 * restores the pull-to-load state. The response callback appends the batch to the attached adapter
 * and posts to handler, which reads the page size, toggles load-more, bumps the channel counter
 * and redraws. Refresh and load-more gestures reset the counter and set FLAG_CODE before calling
 * processLogic again; the mode, channel, flags and counters are static fields shared across
 * instances.
 */
package cn.lanvenix.qianxun.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.adapter.RequirementAdapter;
import cn.lanvenix.qianxun.adapter.SearchUserAdapter;
import cn.lanvenix.qianxun.domain.LocationDesc;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.RequirmentModel;
import cn.lanvenix.qianxun.domain.SearchUserModel;
import cn.lanvenix.qianxun.myview.NListView;
import cn.lanvenix.qianxun.parser.RequirmentPaser;
import cn.lanvenix.qianxun.parser.UserSearchPaser;
import cn.lanvenix.qianxun.util.LocationUtil;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.util.NetUtil;

import com.amap.api.location.core.GeoPoint;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the list's own refresh, load-more and item-click listener, so setListener registers
 * this activity for all three along with the button clicks.
 */
public class SearchResultActivity extends BaseActivity implements
		NListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * showMessage is shown when the current channel has no rows; prompt_text belongs to the
	 * failure prompt.
	 */
	private TextView tv_title, tv_cancle, publish_btn, showMessage;
	private NListView listView;
	/**
	 * prompt_linearlayout holds the failure prompt and prompt_seatchframelayout the list area;
	 * loadingCompletedStart and isShowListView swap their visibility.
	 */
	private LinearLayout change_flag, prompt_linearlayout;
	private FrameLayout prompt_seatchframelayout;
	private Context context;
	private TextView prompt_text;

	// search tab
	private Button search_spinner, search_ImageButton;
	private EditText search_edt;

	/**
	 * Channel tabs. complete_btn applies only to user mode, while deposit_btn and price_btn apply
	 * only to requirement mode. changeButtonStatus paints the tapped tab with white text on the
	 * selected background and the rest in gray.
	 */
	private Button all_btn, deposit_btn, credit_btn, price_btn, distance_btn,
			complete_btn;

	// record search key
	private String qString = "*";

	/**
	 * Paging offset sent as the start parameter, kept as a string because it goes straight into
	 * the request map. Tab clicks and refresh set it to 0; onLoadMore sets it to the number of
	 * rows the attached adapter already holds.
	 */
	private String startIndex;

	/**
	 * Rows asked for per request, set to 20 in findViewById; sendMessage compares each returned
	 * batch with it to decide whether another page may exist.
	 */
	private int pageSize;

	/**
	 * Rebuilt on every processLogic call with the endpoint, parser and parameters for the current
	 * mode and channel.
	 */
	private RequestVo vo;

	/**
	 * Set by onRefresh so that the next non-empty response clears the current channel's list
	 * before appending, replacing the old rows instead of extending them. It is cleared again in
	 * processData and in loadingCompletedStart.
	 */
	private boolean isOnRefresh = false;

	// requirement lists
	private List<?> middle_Container;
	/**
	 * Per-channel requirement lists. findViewById allocates them and deleteCache empties them on a
	 * new search; after each response the current channel's field is pointed at the adapter's
	 * list.
	 */
	private List<RequirmentModel> allList_Container;
	private List<RequirmentModel> deposit_Container;
	private List<RequirmentModel> credit_Container;
	private List<RequirmentModel> price_Container;
	private List<RequirmentModel> distance_Container;

	// user lists
	private List<SearchUserModel> middleUser_Container;
	/**
	 * User-mode lists for the all, credit, complete and distance channels, handled the same way as
	 * the requirement lists above.
	 */
	private List<SearchUserModel> allUserList_Container;
	private List<SearchUserModel> creditUser_Container;
	private List<SearchUserModel> completeUser_Container;
	private List<SearchUserModel> distanceUser_Container;

	// local GPS
	private double nowLongitude = 116.3972282409668d;
	/**
	 * Fallback coordinates for the distance sort and the adapter until the location callback in
	 * findViewById replaces both.
	 */
	private double nowLatitude = 39.90960456049752d;

	// all
	private static boolean isAllLoadMore = false;
	/**
	 * Per-channel load-more flags, true once handler has seen a full page for that channel and
	 * false after a short page or in loadingCompletedStart. processLogic hands them to
	 * changeStatues to restore pull-to-load when a tab is revisited, and onLoadMore resets a
	 * channel's counter only while its flag is true. Unlike the choose flags and counters,
	 * findViewById leaves these static flags as they are.
	 */
	private static boolean isDepositLoadMore = false;
	private static boolean isCreditLoadMore = false;
	private static boolean isPriceLoadMore = false;
	private static boolean isDistanceLoadMore = false;

	// User
	private static boolean isUserCompleteLoadMore = false;
	/**
	 * Same flags for the user-mode channels, with isUserCompleteLoadMore for the complete tab.
	 */
	private static boolean isUserAllLoadMore = false;
	private static boolean isUserCreditLoadMore = false;
	private static boolean isUserDistanceLoadMore = false;

	/**
	 * Both adapters are bound to the same listView. Only the one matching CLICK_CODE is attached,
	 * yet handler notifies both after every message.
	 */
	private RequirementAdapter requirementAdapter;
	private SearchUserAdapter searchUserAdapter;

	/**
	 * Passed to BaseActivity through setLoadingCom before every request.
	 */
	private BaseActivity.LoadingCompleted loadingCompleted = new MyLoadingCompleted();

	// 加载等条状态 和 频率
	private static boolean isAllChoose = false;
	/**
	 * Choose flags mark the tab already selected in each mode, so a second tap on it returns early
	 * without reloading. Each tab click sets its own flag and clears the others of its mode.
	 */
	private static boolean isDepositChoose = false;
	private static boolean isCreditChoose = false;
	private static boolean isPriceChoose = false;
	private static boolean isDistanceChoose = false;

	private static boolean isUserAllChoose = false;
	private static boolean isUserCreditChoose = false;
	private static boolean isUserDistanceChoose = false;
	private static boolean isUserCompleteChoose = false;

	/**
	 * Per-channel fetch counters. handler increments the current one on every success message, and
	 * while it is non-zero processLogic skips the network for that channel. changeCount zeroes
	 * them all, onRefresh zeroes the current one, and onLoadMore zeroes it only while that channel
	 * may load more.
	 */
	private static int isLoadAllCount = 0;
	private static int isLoadPriceCount = 0;
	private static int isLoadDepositCount = 0;
	private static int isLoadCreditCount = 0;
	private static int isLoadDistanceCount = 0;

	/**
	 * User-mode counterparts of the counters above, with isUserLoadComplete for the complete
	 * channel.
	 */
	private static int isUserLoadAllCount = 0;
	private static int isUserLoadCreditCount = 0;
	private static int isUserLoadDistanceCount = 0;
	private static int isUserLoadComplete = 0;

	// 0 - requirement search, 1 - user search
	private static int current_Code_Choose;

	// REQUIRMENT AND USER CLICK

	// REQUIRMENT_SHOW - requirement, USER_SHOW - user
	private static int CLICK_CODE;

	// 操作逻辑 标记 ； NORMAL_CODE-默认 REFRESH_CODE-刷新 DOWNLOAD_MORE_CODE-加载更多
	private static int FLAG_CODE;

	// 当前频道 ALL_CHANNAL ~ COMPLETE_CHANNAL
	private static int STATUE_CODE;

	/**
	 * Values of CLICK_CODE, the mode whose results are on screen. current_Code_Choose instead
	 * follows the spinner and becomes CLICK_CODE only when a search is run.
	 */
	private static final int USER_SHOW = 1537;
	private static final int REQUIRMENT_SHOW = 1536;

	private static final int SETCODE = 120;

	/**
	 * msg.what values for handler; FAILURE_CODE is sent when a response is null or empty.
	 */
	private static final int SUCCEED_CODE = 0x100;

	private static final int FAILURE_CODE = 0x101;

	/**
	 * SHORT_CODE and LONG_CODE travel in msg.arg1 with SUCCEED_CODE and tell handler whether the
	 * last batch was under pageSize or reached it.
	 */
	private static final int SHORT_CODE = 0x102;

	// 正常列表
	private static final int NORMAL_CODE = 0x400;
	// 刷新
	private static final int REFRESH_CODE = 0x401;
	// 加载更多
	private static final int DOWNLOAD_MORE_CODE = 0x402;

	private static final int LONG_CODE = 0x103;

	/**
	 * Values of STATUE_CODE; processLogic maps each one to a sort order and picks the matching
	 * counter and load-more flag.
	 */
	private static final int ALL_CHANNAL = 0x200;

	private static final int DEPOSIT_CHANNAL = 0x201;

	private static final int CREDIT_CHANNAL = 0x202;

	private static final int PRICE_CHANNAL = 0x203;

	private static final int DISTANCE_CHANNAL = 0x204;

	private static final int COMPLETE_CHANNAL = 0x205;

	private static final int SEARCH_CHANNAL = 0x206;

	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; every key, back included, then reaches the superclass
		// handler.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * One click handler for every registered view. changeButtonStatus first repaints the tabs, or
	 * toggles the spinner label, or handles cancel and publish. The switch then changes mode, list
	 * and channel and calls processLogic. onLoad at the end stops any refresh or load-more
	 * indicator on every path that does not return early.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onClickEvent(View view) {
		startIndex = "0"; // 标签的第一页从头取，加载更多在 onLoadMore 里另算起点
		changeButtonStatus(view.getId());
		switch (view.getId()) {
		case R.id.search_spinner:
			initShow();
			break;
		case R.id.search_ImageButton:
			qString = search_edt.getText().toString();
			// An empty query stops here; the tab colors have already been reset to the all tab by
			// changeButtonStatus.
			if (qString.equals("")) {
				Toast.makeText(this, "搜索条件不能为空", 10).show();
				return;
			}
			try {
				qString = new String(qString.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A new search always lands on the all channel, and changeCount zeroes every counter
			// so each tab fetches again the first time it is opened with the new query.
			STATUE_CODE = ALL_CHANNAL;
			startIndex = String.valueOf(0);
			changeCount();
			// isUserAllChoose is set while every requirement choose flag is cleared, so in
			// requirement mode a later tap on the all tab passes its early-return check.
			isUserAllChoose = true;
			isUserCompleteChoose = false;
			isUserCreditChoose = false;
			isUserDistanceChoose = false;
			isAllChoose = false;
			isCreditChoose = false;
			isDepositChoose = false;
			isPriceChoose = false;
			isDistanceChoose = false;
			// Pull-to-load stays off until the first page shows whether more rows exist.
			listView.setPullLoadEnable(false);
			// The adapter matching the mode is attached before its models are removed. The
			// complete tab is clickable only in user mode, deposit and price only in requirement
			// mode.
			if (current_Code_Choose == 0) {
				// 选择搜索 完成交易按钮 也就不可点击
				CLICK_CODE = REQUIRMENT_SHOW;
				requirementAdapter.setList_Container(allList_Container);
				listView.setAdapter(requirementAdapter);
				requirementAdapter.removeModel();
				requirementAdapter.notifyDataSetChanged();
				complete_btn.setClickable(false);
				deposit_btn.setClickable(true);
				price_btn.setClickable(true);
			} else {
				CLICK_CODE = USER_SHOW;
				searchUserAdapter.setList_Container(allUserList_Container);
				listView.setAdapter(searchUserAdapter);
				searchUserAdapter.removeModel();
				searchUserAdapter.notifyDataSetChanged();
				// And shows Complete_BUtton
				complete_btn.setClickable(true);
			}
			// needs to delete cache
			deleteCache();
			// Every counter is now zero, so this call really requests page one.
			processLogic();
			break;
		// Tabs shared by both modes branch on CLICK_CODE rather than the spinner, so they act on
		// the results actually shown.
		case R.id.all_btn:
			// 当前为 requirement page状态
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isAllChoose) {
					return;
				}
				isAllChoose = true;
				isCreditChoose = false;
				isDepositChoose = false;
				isPriceChoose = false;
				isDistanceChoose = false;
				listView.setPullLoadEnable(false);
				requirementAdapter.setList_Container(allList_Container);
				requirementAdapter.setCurrent_Channal_Code(ALL_CHANNAL);
				requirementAdapter.notifyDataSetChanged();
			} else {
				if (isUserAllChoose) {
					return;
				}
				isUserAllChoose = true;
				isUserCompleteChoose = false;
				isUserCreditChoose = false;
				isUserDistanceChoose = false;
				listView.setPullLoadEnable(false);
				searchUserAdapter.setList_Container(allUserList_Container);
				searchUserAdapter.notifyDataSetChanged();
			}
			// The channel is set only after the list swap, so processLogic builds the request and
			// picks the counter for the tab just chosen.
			STATUE_CODE = ALL_CHANNAL;
			processLogic();
			break;
		// This tab has no CLICK_CODE branch. It can only take taps while user results are shown,
		// because it is made unclickable in requirement mode.
		case R.id.complete_btn:
			if (isUserCompleteChoose) {
				return;
			}
			isUserAllChoose = false;
			isUserCompleteChoose = true;
			isUserCreditChoose = false;
			isUserDistanceChoose = false;
			listView.setPullLoadEnable(false);
			STATUE_CODE = COMPLETE_CHANNAL;
			searchUserAdapter.setList_Container(completeUser_Container);
			searchUserAdapter.notifyDataSetChanged();
			processLogic();
			break;
		// A requirement-only tab; initShow makes it unclickable while user results are on screen,
		// and its sort is hasMandate descending.
		case R.id.deposit_btn:
			if (isDepositChoose) {
				return;
			}
			isAllChoose = false;
			isCreditChoose = false;
			isDepositChoose = true;
			isPriceChoose = false;
			isDistanceChoose = false;
			listView.setPullLoadEnable(false);
			STATUE_CODE = DEPOSIT_CHANNAL;
			requirementAdapter.setList_Container(deposit_Container);
			requirementAdapter.setCurrent_Channal_Code(DEPOSIT_CHANNAL);
			requirementAdapter.notifyDataSetChanged();
			processLogic();
			break;
		case R.id.credit_btn:
			// 当前为 requirement page状态
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isCreditChoose) {
					return;
				}
				isAllChoose = false;
				isCreditChoose = true;
				isDepositChoose = false;
				isPriceChoose = false;
				isDistanceChoose = false;
				listView.setPullLoadEnable(false);
				requirementAdapter.setList_Container(credit_Container);
				requirementAdapter.setCurrent_Channal_Code(CREDIT_CHANNAL);
				requirementAdapter.notifyDataSetChanged();
			} else {
				if (isUserCreditChoose) {
					return;
				}
				isUserAllChoose = false;
				isUserCompleteChoose = false;
				isUserCreditChoose = true;
				isUserDistanceChoose = false;
				listView.setPullLoadEnable(false);
				searchUserAdapter.setList_Container(creditUser_Container);
				searchUserAdapter.notifyDataSetChanged();
			}
			STATUE_CODE = CREDIT_CHANNAL;
			processLogic();
			break;
		// A requirement-only tab like deposit; its request sorts by price descending.
		case R.id.price_btn:
			if (isPriceChoose) {
				return;
			}
			isAllChoose = false;
			isCreditChoose = false;
			isDepositChoose = false;
			isPriceChoose = true;
			isDistanceChoose = false;
			listView.setPullLoadEnable(false);
			STATUE_CODE = PRICE_CHANNAL;
			requirementAdapter.setList_Container(price_Container);
			requirementAdapter.setCurrent_Channal_Code(PRICE_CHANNAL);
			requirementAdapter.notifyDataSetChanged();
			processLogic();
			break;
		// In either mode this channel sends the current coordinates and sorts by distance
		// ascending.
		case R.id.distance_btn:
			// 当前为 requirement page状态
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isDistanceChoose) {
					return;
				}
				isAllChoose = false;
				isCreditChoose = false;
				isDepositChoose = false;
				isPriceChoose = false;
				isDistanceChoose = true;
				listView.setPullLoadEnable(false);
				requirementAdapter.setList_Container(distance_Container);
				requirementAdapter.setCurrent_Channal_Code(DISTANCE_CHANNAL);
				requirementAdapter.notifyDataSetChanged();
			} else {
				if (isUserDistanceChoose) {
					return;
				}
				isUserAllChoose = false;
				isUserCompleteChoose = false;
				isUserCreditChoose = false;
				isUserDistanceChoose = true;
				listView.setPullLoadEnable(false);
				searchUserAdapter.setList_Container(distanceUser_Container);
				searchUserAdapter.notifyDataSetChanged();
			}
			STATUE_CODE = DISTANCE_CHANNAL;
			processLogic();
			break;
		default:
			break;
		}
		onLoad();
	}

	/**
	 * Reads the mode from the spinner label, which changeButtonStatus has already toggled. "需求"
	 * selects requirement search and hides the complete tab; any other label selects user search
	 * and hides the deposit and price tabs. The deposit and price tabs shown while user results
	 * are still on screen take no taps until a requirement search.
	 */
	private void initShow() {
		if (search_spinner.getText().toString().equals("需求")) {
			current_Code_Choose = 0;
			complete_btn.setVisibility(View.GONE);
			deposit_btn.setVisibility(View.VISIBLE);
			price_btn.setVisibility(View.VISIBLE);
			search_edt.setHint("输入需求关键字");
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				complete_btn.setClickable(false);
			} else {
				complete_btn.setClickable(true);
			}
			deposit_btn.setClickable(CLICK_CODE == REQUIRMENT_SHOW);
			price_btn.setClickable(CLICK_CODE == REQUIRMENT_SHOW);
		} else {
			current_Code_Choose = 1;
			complete_btn.setVisibility(View.VISIBLE);
			deposit_btn.setVisibility(View.GONE);
			price_btn.setVisibility(View.GONE);
			search_edt.setHint("输入用户关键字");
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				complete_btn.setClickable(false);
			} else {
				complete_btn.setClickable(true);
			}
		}
	}

	/**
	 * Sets the spinner label, visible tabs and hint from current_Code_Choose as delivered by the
	 * intent. Any value other than 0 or 1, such as the -1 returned when the type extra is absent,
	 * changes nothing here.
	 */
	private void initShowDefault() {
		if (current_Code_Choose == 0) {
			search_spinner.setText("需求");
			complete_btn.setVisibility(View.GONE);
			deposit_btn.setVisibility(View.VISIBLE);
			price_btn.setVisibility(View.VISIBLE);
			search_edt.setHint("输入需求关键字");
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				complete_btn.setClickable(false);
			} else {
				complete_btn.setClickable(true);
			}
		} else {
			if (current_Code_Choose == 1) {
				search_spinner.setText("用户");
				complete_btn.setVisibility(View.VISIBLE);
				deposit_btn.setVisibility(View.GONE);
				price_btn.setVisibility(View.GONE);
				search_edt.setHint("输入用户关键字");
				if (CLICK_CODE == REQUIRMENT_SHOW) {
					complete_btn.setClickable(false);
				} else {
					complete_btn.setClickable(true);
				}
			}
		}
	}

	/**
	 * Zeroes every channel counter in both modes so the next processLogic for any channel goes to
	 * the network; called at start-up and on each new search.
	 */
	private void changeCount() {
		isLoadAllCount = 0;
		isLoadCreditCount = 0;
		isLoadDepositCount = 0;
		isLoadDistanceCount = 0;
		isLoadPriceCount = 0;
		isUserLoadAllCount = 0;
		isUserLoadComplete = 0;
		isUserLoadCreditCount = 0;
		isUserLoadDistanceCount = 0;
	}

	// when you click search button , list needs to be deleted
	private void deleteCache() {
		// Only the activity's field lists are cleared here; onClickEvent has just emptied the
		// attached adapter through removeModel before this runs.
		allList_Container.clear();
		deposit_Container.clear();
		credit_Container.clear();
		price_Container.clear();
		distance_Container.clear();

		completeUser_Container.clear();
		allUserList_Container.clear();
		creditUser_Container.clear();
		distance_Container.clear();
		distanceUser_Container.clear();
	}

	/**
	 * Runs before the switch in onClickEvent on every click. For tabs it repaints backgrounds and
	 * text colors: white text on the selected tab, gray elsewhere. For the spinner it flips the
	 * label so initShow can read the new mode. Cancel and publish are handled only here.
	 */
	private void changeButtonStatus(int id) {
		switch (id) {
		case R.id.search_spinner:
			// Flips between the two labels; any label other than 需求 becomes 需求.
			if (search_spinner.getText().equals("需求")) {
				search_spinner.setText("用户");
			} else {
				search_spinner.setText("需求");
			}
			break;
		// A new search repaints the tabs as if the all tab were selected, matching the channel
		// onClickEvent switches to.
		case R.id.search_ImageButton:
			all_btn.setBackgroundResource(R.drawable.select_left_on);
			complete_btn.setBackgroundResource(R.drawable.select_mid_n);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_n);
			credit_btn.setBackgroundResource(R.drawable.select_mid_n);
			price_btn.setBackgroundResource(R.drawable.select_mid_n);
			distance_btn.setBackgroundResource(R.drawable.select_mid_n);
			all_btn.setTextColor(Color.parseColor("#ffffff"));
			deposit_btn.setTextColor(Color.parseColor("#666666"));
			credit_btn.setTextColor(Color.parseColor("#666666"));
			price_btn.setTextColor(Color.parseColor("#666666"));
			distance_btn.setTextColor(Color.parseColor("#666666"));
			complete_btn.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.all_btn:
			all_btn.setBackgroundResource(R.drawable.select_left_on);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_n);
			credit_btn.setBackgroundResource(R.drawable.select_mid_n);
			price_btn.setBackgroundResource(R.drawable.select_mid_n);
			distance_btn.setBackgroundResource(R.drawable.select_right_n);
			complete_btn.setBackgroundResource(R.drawable.select_mid_n);
			complete_btn.setTextColor(Color.parseColor("#666666"));
			all_btn.setTextColor(Color.parseColor("#ffffff"));
			deposit_btn.setTextColor(Color.parseColor("#666666"));
			credit_btn.setTextColor(Color.parseColor("#666666"));
			price_btn.setTextColor(Color.parseColor("#666666"));
			distance_btn.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.complete_btn:
			all_btn.setBackgroundResource(R.drawable.select_left_n);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_n);
			complete_btn.setBackgroundResource(R.drawable.select_mid_o);
			complete_btn.setTextColor(Color.parseColor("#ffffff"));
			credit_btn.setBackgroundResource(R.drawable.select_mid_n);
			price_btn.setBackgroundResource(R.drawable.select_mid_n);
			distance_btn.setBackgroundResource(R.drawable.select_right_n);
			all_btn.setTextColor(Color.parseColor("#666666"));
			deposit_btn.setTextColor(Color.parseColor("#666666"));
			credit_btn.setTextColor(Color.parseColor("#666666"));
			price_btn.setTextColor(Color.parseColor("#666666"));
			distance_btn.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.deposit_btn:
			all_btn.setBackgroundResource(R.drawable.select_left_n);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_o);
			credit_btn.setBackgroundResource(R.drawable.select_mid_n);
			price_btn.setBackgroundResource(R.drawable.select_mid_n);
			distance_btn.setBackgroundResource(R.drawable.select_right_n);
			complete_btn.setBackgroundResource(R.drawable.select_mid_n);
			complete_btn.setTextColor(Color.parseColor("#666666"));
			all_btn.setTextColor(Color.parseColor("#666666"));
			deposit_btn.setTextColor(Color.parseColor("#ffffff"));
			credit_btn.setTextColor(Color.parseColor("#666666"));
			price_btn.setTextColor(Color.parseColor("#666666"));
			distance_btn.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.credit_btn:
			all_btn.setBackgroundResource(R.drawable.select_left_n);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_n);
			credit_btn.setBackgroundResource(R.drawable.select_mid_o);
			price_btn.setBackgroundResource(R.drawable.select_mid_n);
			distance_btn.setBackgroundResource(R.drawable.select_right_n);
			complete_btn.setBackgroundResource(R.drawable.select_mid_n);
			complete_btn.setTextColor(Color.parseColor("#666666"));
			all_btn.setTextColor(Color.parseColor("#666666"));
			deposit_btn.setTextColor(Color.parseColor("#666666"));
			credit_btn.setTextColor(Color.parseColor("#ffffff"));
			price_btn.setTextColor(Color.parseColor("#666666"));
			distance_btn.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.price_btn:
			all_btn.setBackgroundResource(R.drawable.select_left_n);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_n);
			credit_btn.setBackgroundResource(R.drawable.select_mid_n);
			price_btn.setBackgroundResource(R.drawable.select_mid_o);
			distance_btn.setBackgroundResource(R.drawable.select_right_n);
			complete_btn.setBackgroundResource(R.drawable.select_mid_n);
			complete_btn.setTextColor(Color.parseColor("#666666"));
			all_btn.setTextColor(Color.parseColor("#666666"));
			deposit_btn.setTextColor(Color.parseColor("#666666"));
			credit_btn.setTextColor(Color.parseColor("#666666"));
			price_btn.setTextColor(Color.parseColor("#ffffff"));
			distance_btn.setTextColor(Color.parseColor("#666666"));
			break;
		case R.id.distance_btn:
			all_btn.setBackgroundResource(R.drawable.select_left_n);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_n);
			credit_btn.setBackgroundResource(R.drawable.select_mid_n);
			price_btn.setBackgroundResource(R.drawable.select_mid_n);
			distance_btn.setBackgroundResource(R.drawable.select_right_on);
			complete_btn.setBackgroundResource(R.drawable.select_mid_n);
			complete_btn.setTextColor(Color.parseColor("#666666"));
			all_btn.setTextColor(Color.parseColor("#666666"));
			deposit_btn.setTextColor(Color.parseColor("#666666"));
			credit_btn.setTextColor(Color.parseColor("#666666"));
			price_btn.setTextColor(Color.parseColor("#666666"));
			distance_btn.setTextColor(Color.parseColor("#ffffff"));
			break;

		case R.id.tv_cancle:
			finish();
			break;
		// Publishing needs a logged-in user; an empty user id shows a prompt instead of opening
		// PublishTask.
		case R.id.tv_next:
			if (TextUtils.isEmpty(user.getId())) {
				Toast.makeText(this, "请您先登录！", 10).show();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						PublishTask.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * Besides binding views, this hook resets per-search state: page size, choose flags, counters,
	 * FLAG_CODE to NORMAL_CODE and the channel to all. Those fields are static and would otherwise
	 * carry over from an earlier instance. It then reads the query and mode from the intent,
	 * attaches the matching adapter, creates the channel lists and, in requirement mode, asks for
	 * the current location.
	 */
	@Override
	protected void findViewById() {
		context = SearchResultActivity.this;
		// default
		startIndex = "0";
		pageSize = 20;
		isAllChoose = false;
		isCreditChoose = false;
		isDepositChoose = false;
		isPriceChoose = false;
		isDistanceChoose = false;
		isUserAllChoose = false;
		isUserCompleteChoose = false;
		isUserCreditChoose = false;
		isUserDistanceChoose = false;
		FLAG_CODE = NORMAL_CODE;
		STATUE_CODE = ALL_CHANNAL;
		changeCount();

		prompt_text = (TextView) findViewById(R.id.prompt_text);
		prompt_linearlayout = (LinearLayout) findViewById(R.id.prompt_linearlayout);

		prompt_seatchframelayout = (FrameLayout) findViewById(R.id.prompt_seatchframelayout);

		change_flag = (LinearLayout) findViewById(R.id.change_flag);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_title = (TextView) findViewById(R.id.tv_title);
		publish_btn = (TextView) findViewById(R.id.tv_next);

		showMessage = (TextView) findViewById(R.id.showMessage);

		all_btn = (Button) findViewById(R.id.all_btn);
		all_btn.setBackgroundResource(R.drawable.select_left_on);
		deposit_btn = (Button) findViewById(R.id.deposit_btn);
		credit_btn = (Button) findViewById(R.id.credit_btn);
		price_btn = (Button) findViewById(R.id.price_btn);
		distance_btn = (Button) findViewById(R.id.distance_btn);

		search_spinner = (Button) findViewById(R.id.search_spinner);
		search_ImageButton = (Button) findViewById(R.id.search_ImageButton);

		complete_btn = (Button) findViewById(R.id.complete_btn);

		search_edt = (EditText) findViewById(R.id.search_edt);

		listView = (NListView) findViewById(R.id.lv_main_listview);
		// Load-more stays off until a full page arrives.
		listView.setPullLoadEnable(false);

		requirementAdapter = new RequirementAdapter(
				getApplicationContext(), listView);
		searchUserAdapter = new SearchUserAdapter(getApplicationContext(),
				listView);

		// Intent changed
		Intent intent = getIntent();
		if (intent != null) {
			qString = intent.getStringExtra("searchConditon");
			// The type extra picks the mode: 0 for requirements, 1 for users. A missing extra
			// gives -1, which attaches no adapter and leaves CLICK_CODE at its previous static
			// value.
			current_Code_Choose = intent.getIntExtra("type", -1);
			if (current_Code_Choose == 0) {
				CLICK_CODE = REQUIRMENT_SHOW;
				listView.setAdapter(requirementAdapter);
			} else {
				if (current_Code_Choose == 1) {
					CLICK_CODE = USER_SHOW;
					listView.setAdapter(searchUserAdapter);
				}
			}
			initShowDefault();
		} else {
			// Without an intent the query falls back to the wildcard and requirement mode is
			// assumed, though no adapter is attached on this path.
			qString = "*";
			CLICK_CODE = REQUIRMENT_SHOW;
		}
		initValue();
		if (CLICK_CODE == REQUIRMENT_SHOW) {
			complete_btn.setClickable(false);
		} else {
			complete_btn.setClickable(true);
		}
		search_edt.setText(qString);
		// Places the cursor after the last character of the incoming query.
		search_edt.setSelection(search_edt.length());

		// The channel lists come into existence here; deleteCache, processData and isShowListView
		// all rely on this having run.
		allList_Container = new ArrayList<RequirmentModel>();
		deposit_Container = new ArrayList<RequirmentModel>();
		credit_Container = new ArrayList<RequirmentModel>();
		price_Container = new ArrayList<RequirmentModel>();
		distance_Container = new ArrayList<RequirmentModel>();

		completeUser_Container = new ArrayList<SearchUserModel>();
		allUserList_Container = new ArrayList<SearchUserModel>();
		creditUser_Container = new ArrayList<SearchUserModel>();
		distanceUser_Container = new ArrayList<SearchUserModel>();
		// GPS to get location information
		if (CLICK_CODE == REQUIRMENT_SHOW) {
			// Location is only requested in requirement mode, where it feeds the distance sort and
			// the requirement adapter.
			LocationUtil.Loc(this, new LocationUtil.LocationCallBack() {
				@Override
				public void locationCallBack(LocationDesc locationDesc) {
					GeoPoint currentLocation = locationDesc
							.getCurrentLocation();
					// Converts microdegree integers to degrees, for example 120500000 / 1E6 =
					// 120.5.
					nowLongitude = currentLocation.getLongitudeE6() / 1E6d;
					nowLatitude = currentLocation.getLatitudeE6() / 1E6d;
					requirementAdapter.setNowLongtitude(nowLongitude);
					requirementAdapter.setNowLatitude(nowLatitude);
					LogUtil.e("locationCallBack", nowLongitude + "..."
							+ nowLatitude);
					// Redraws so that rows already shown pick up the new coordinates.
					requirementAdapter.notifyDataSetChanged();
					listView.invalidate();
				}
			});
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.search_task_copy);
	}

	// 初始化右上角布局
	private void initValue() {
		tv_cancle.setVisibility(View.VISIBLE);
		publish_btn.setVisibility(View.VISIBLE);
		publish_btn.setBackgroundResource(R.drawable.main_2_publish);

		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("搜索结果");
	}

	/**
	 * Builds the request for the current mode and channel. It then sends it or, when that
	 * channel's counter is non-zero, skips the network and only posts a success message through
	 * changeStatues. The callback below appends the rows, and handler makes the paging decisions.
	 */
	@Override
	protected void processLogic() {

		DataCallback<List<?>> dataCallback = new DataCallback<List<?>>() {

			@Override
			public void processData(List<?> paramObject, boolean paramBoolean) {
				// A null or empty response, including a load-more page past the last row, ends in
				// FAILURE_CODE, which turns pull-to-load off.
				if ((paramObject != null) && (paramObject.size() > 0)) {

					if (CLICK_CODE == REQUIRMENT_SHOW) {
						middle_Container = paramObject;
					} else {
						middleUser_Container = (List<SearchUserModel>) paramObject;
					}

					// when refresh data , needs to delete cache;
					switch (STATUE_CODE) {
					// On refresh the current channel's list is emptied first, so the fresh page
					// replaces the old rows instead of following them. isOnRefresh is then cleared
					// so later pages append.
					case ALL_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							if (isOnRefresh) {
								allList_Container.clear();
								isOnRefresh = false;
							}
						} else {
							if (isOnRefresh) {
								allUserList_Container.clear();
								isOnRefresh = false;
							}
						}
						break;
					case DEPOSIT_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							if (isOnRefresh) {
								deposit_Container.clear();
								isOnRefresh = false;
							}
						}
						break;
					case CREDIT_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							if (isOnRefresh) {
								credit_Container.clear();
								isOnRefresh = false;
							}
						} else {
							if (isOnRefresh) {
								creditUser_Container.clear();
								isOnRefresh = false;
							}
						}
						break;
					case PRICE_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							if (isOnRefresh) {
								price_Container.clear();
								isOnRefresh = false;
							}
						}
						break;
					case DISTANCE_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							if (isOnRefresh) {
								distance_Container.clear();
								isOnRefresh = false;
							}
						} else {
							if (isOnRefresh) {
								distanceUser_Container.clear();
								isOnRefresh = false;
							}
						}
						break;
					case COMPLETE_CHANNAL:
						if (CLICK_CODE == USER_SHOW) {
							if (isOnRefresh) {
								completeUser_Container.clear();
								isOnRefresh = false;
							}
						}
						break;

					default:
						break;
					}
					// The batch is appended to the attached adapter; requirement rows also receive
					// the current coordinates.
					if (CLICK_CODE == REQUIRMENT_SHOW) {
						requirementAdapter.addModel(middle_Container);
						requirementAdapter.setNowLongtitude(nowLongitude);
						requirementAdapter.setNowLatitude(nowLatitude);
					} else {
						searchUserAdapter.addModel(middleUser_Container);
					}
					// Judge is shorter Or Longer
					Message msg = handler.obtainMessage();
					// The channel field is pointed at the adapter's list, and sendMessage then
					// compares the batch size with pageSize. Deposit and price have no user branch
					// and complete has no requirement branch, so those combinations post no
					// success message.
					switch (STATUE_CODE) {
					case ALL_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							allList_Container = requirementAdapter
									.getList_Container();
							sendMessage(msg, middle_Container, allList_Container);
						} else {
							allUserList_Container = searchUserAdapter
									.getList_Container();
							sendMessage(msg, middleUser_Container, allUserList_Container);
						}
						break;
					case DEPOSIT_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							deposit_Container = requirementAdapter
									.getList_Container();
							sendMessage(msg, middle_Container, deposit_Container);
						}
						break;
					case CREDIT_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							credit_Container = requirementAdapter
									.getList_Container();
							sendMessage(msg, middle_Container,
									credit_Container);
						} else {
							creditUser_Container = searchUserAdapter
									.getList_Container();
							sendMessage(msg, middleUser_Container,
									creditUser_Container);
						}
						break;
					case PRICE_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							price_Container = requirementAdapter
									.getList_Container();
							sendMessage(msg, middle_Container, price_Container);
						}
						break;
					case DISTANCE_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							distance_Container = requirementAdapter
									.getList_Container();
							sendMessage(msg, middle_Container,
									distance_Container);
						} else {
							distanceUser_Container = searchUserAdapter
									.getList_Container();
							sendMessage(msg, middleUser_Container,
									distanceUser_Container);
						}
						break;
					case COMPLETE_CHANNAL:
						if (CLICK_CODE == USER_SHOW) {
							completeUser_Container = searchUserAdapter
									.getList_Container();
							sendMessage(msg, middleUser_Container,
									completeUser_Container);
						}
						break;
					default:
						break;
					}

					// The batch is cleared only after sendMessage has read its size; clearing it
					// first would make every page look short.
					if (CLICK_CODE == REQUIRMENT_SHOW) {
						middle_Container.clear();
					} else {
						middleUser_Container.clear();
					}
				} else {
					handler.sendEmptyMessage(FAILURE_CODE);
				}
			}

		};
		// The endpoint and parser follow CLICK_CODE, so they match the results on screen, not the
		// spinner.
		vo = new RequestVo();
		vo.context = context;
		if (CLICK_CODE == REQUIRMENT_SHOW) {
			vo.requestUrl = R.string.userRequirmentSearch;
			vo.jsonParser = new RequirmentPaser();
		} else {
			vo.requestUrl = R.string.userServiceSearch;
			vo.jsonParser = new UserSearchPaser();
		}

		// start and rows page the result: start 40 with rows 20 asks for results 40 to 59. The
		// sort values already carry URL-encoded spaces.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("q", qString);
		map.put("start", startIndex);
		map.put("rows", pageSize + "");
		map.put("wt", "json");
		map.put("indent", "true");

		// The all channel adds no sort and keeps the server's default order; the distance channel
		// also sends the current latitude and longitude as pt.
		switch (STATUE_CODE) {
		case ALL_CHANNAL:
			break;
		case DEPOSIT_CHANNAL:
			map.put("sort", "hasMandate%20desc");
			break;
		case CREDIT_CHANNAL:
			map.put("sort", "completeScore%20desc");
			break;
		case PRICE_CHANNAL:
			map.put("sort", "price%20desc");
			break;
		case DISTANCE_CHANNAL:
			map.put("sfield", "location");
			map.put("pt", nowLatitude + "," + nowLongitude);
			map.put("sort", "geodist()%20asc&fl=*,distance:geodist()");
			break;
		case COMPLETE_CHANNAL:
			map.put("sort", "completeCount%20desc");
			break;
		}
		vo.requestDataMap = map;

		// A channel fetched since its counter was last reset is not requested again; changeStatues
		// restores its pull-to-load state from the saved load-more flag. An unknown channel
		// returns without a request or a message.
		switch (STATUE_CODE) {
		case ALL_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isLoadAllCount != 0) {
					changeStatues(DOWNLOAD_MORE_CODE, isAllLoadMore);
					return;
				}
			} else {
				if (isUserLoadAllCount != 0) {
					changeStatues(DOWNLOAD_MORE_CODE, isUserAllLoadMore);
					return;
				}
			}
			break;
		case DEPOSIT_CHANNAL:
			if (isLoadDepositCount != 0) {
				changeStatues(DOWNLOAD_MORE_CODE, isDepositLoadMore);
				return;
			}
			break;
		case CREDIT_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isLoadCreditCount != 0) {
					changeStatues(DOWNLOAD_MORE_CODE, isCreditLoadMore);
					return;
				}
			} else {
				if (isUserLoadCreditCount != 0) {
					changeStatues(DOWNLOAD_MORE_CODE, isUserCreditLoadMore);
					return;
				}
			}
			break;
		case PRICE_CHANNAL:
			if (isLoadPriceCount != 0) {
				changeStatues(DOWNLOAD_MORE_CODE, isPriceLoadMore);
				return;
			}
			break;
		case DISTANCE_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isLoadDistanceCount != 0) {
					changeStatues(DOWNLOAD_MORE_CODE, isDistanceLoadMore);
					return;
				}
			} else {
				if (isUserLoadDistanceCount != 0) {
					changeStatues(DOWNLOAD_MORE_CODE, isUserDistanceLoadMore);
					return;
				}
			}
			break;
		case COMPLETE_CHANNAL:
			if (isUserLoadComplete != 0) {
				changeStatues(DOWNLOAD_MORE_CODE, isUserCompleteLoadMore);
				return;
			}
			break;
		default:
			return;
		}
		requestDataType(vo, dataCallback);
	}

	// arg1 1280: more pages can be loaded, 1281: no more pages. A channel that can load more gets
	// 1280 whatever the last action was, since the tab click has just switched pull-to-load off.
	private void changeStatues(int code, boolean isLoadMore) {
		// Always called with DOWNLOAD_MORE_CODE. After a load-more gesture, or when the channel
		// may load more, arg1 carries 1280 or 1281. Otherwise the plain success message leaves
		// pull-to-load as it is, for example when revisiting a finished channel after a normal
		// load.
		if (FLAG_CODE == code || isLoadMore) {
			Message msg = handler.obtainMessage();
			if (isLoadMore) {
				msg.arg1 = 1280;
				msg.what = SUCCEED_CODE;
				handler.sendMessage(msg);
			} else {
				msg.arg1 = 1281;
				msg.what = SUCCEED_CODE;
				handler.sendMessage(msg);
			}
		} else {
			handler.sendEmptyMessage(SUCCEED_CODE);
		}
	}

	/**
	 * Judges a batch against pageSize 20. 12 new rows with a non-empty list give SHORT_CODE and
	 * disable load-more, and 20 rows give LONG_CODE and enable it. A short batch with an empty
	 * list sends a bare success that leaves pull-to-load unchanged.
	 */
	private void sendMessage(Message msg, List<?> middleList, List<?> listContainer){
		if (middleList.size() < pageSize
				&& listContainer.size() > 0) {
			msg.arg1 = SHORT_CODE;
			msg.what = SUCCEED_CODE;
			handler.sendMessage(msg);
		} else {
			if (middleList.size() >= pageSize) {
				msg.arg1 = LONG_CODE;
				msg.what = SUCCEED_CODE;
				handler.sendMessage(msg);
			} else {
				handler.sendEmptyMessage(SUCCEED_CODE);
			}
		}
	}
	// Judge which way is use

	private void requestDataType(RequestVo vo, DataCallback<List<?>> dataCallback) {
		// NORMAL_CODE goes through getDataFromServer, while refresh and load-more go through
		// getDataFromServerNoProgress. Any other FLAG_CODE sends nothing.
		switch (FLAG_CODE) {
		case NORMAL_CODE:
			// The loading callback is registered again before each request.
			setLoadingCom(loadingCompleted);
			getDataFromServer(vo, dataCallback);
			break;
		case REFRESH_CODE:
		case DOWNLOAD_MORE_CODE:
			setLoadingCom(loadingCompleted);
			getDataFromServerNoProgress(vo, dataCallback);
			break;
		}
	}

	/**
	 * Completion hook that BaseActivity receives through setLoadingCom.
	 */
	class MyLoadingCompleted extends BaseActivity.LoadingCompleted {

		@Override
		public void loadingCompletedStart() {
			// Clears the refresh flag and the load-more flag of the current channel only; the
			// other channels keep theirs.
			isOnRefresh = false;
			switch (STATUE_CODE) {
			case ALL_CHANNAL:
				if (CLICK_CODE == REQUIRMENT_SHOW) {
					isAllLoadMore = false;
				} else {
					isUserAllLoadMore = false;
				}
				break;
			case DEPOSIT_CHANNAL:
				isDepositLoadMore = false;
				break;
			case CREDIT_CHANNAL:
				if (CLICK_CODE == REQUIRMENT_SHOW) {
					isCreditLoadMore = false;
				} else {
					isUserCreditLoadMore = false;
				}
				break;
			case PRICE_CHANNAL:
				isPriceLoadMore = false;
				break;
			case DISTANCE_CHANNAL:
				if (CLICK_CODE == REQUIRMENT_SHOW) {
					isDistanceLoadMore = false;
				} else {
					isUserDistanceLoadMore = false;
				}
				break;
			case COMPLETE_CHANNAL:
				isUserCompleteLoadMore = false;
				break;
			}
			// With no rows in the attached adapter, the list area is replaced by a 加载失败 prompt.
			// Tapping the prompt retries processLogic only when NetUtil reports a network. With
			// rows present, processLogic is called directly.
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (requirementAdapter.getList_Container().size() <= 0) {
					prompt_seatchframelayout.setVisibility(View.GONE);
					prompt_text.setText("加载失败");
					prompt_linearlayout.setVisibility(View.VISIBLE);
					prompt_linearlayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (!NetUtil.hasNetwork(getApplicationContext())) {
								Toast.makeText(getApplicationContext(),
										"当前网络不可用！", Toast.LENGTH_LONG).show();
							} else {
								processLogic();
								prompt_seatchframelayout.setVisibility(View.VISIBLE);
								prompt_linearlayout.setVisibility(View.GONE);
							}

						}

					});
				} else {
					processLogic();
				}
			} else {
				if (searchUserAdapter.getList_Container().size() <= 0) {
					prompt_seatchframelayout.setVisibility(View.GONE);
					prompt_text.setText("加载失败");
					prompt_linearlayout.setVisibility(View.VISIBLE);
					prompt_linearlayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (!NetUtil.hasNetwork(getApplicationContext())) {
								Toast.makeText(getApplicationContext(),
										"当前网络不可用！", Toast.LENGTH_LONG).show();
							} else {
								processLogic();
								prompt_seatchframelayout.setVisibility(View.VISIBLE);
								prompt_linearlayout.setVisibility(View.GONE);
							}

						}

					});
				} else {
					processLogic();
				}
			}
			// Stops the refresh and load-more indicators whichever branch ran.
			onLoad();
		}

	}

	/**
	 * Bound to the looper of the thread that constructs the activity, so all list and view changes
	 * from a response happen there. On success it sets pull-to-load and the channel's load-more
	 * flag from arg1, bumps the channel counter so revisiting the tab skips the network, stops the
	 * indicators and redraws through both adapters.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCEED_CODE:
				isShowListView();
				// SHORT_CODE means there is no further page, so pull-to-load goes off and the
				// channel's load-more flag is cleared.
				if (msg.arg1 == SHORT_CODE) {
					listView.setPullLoadEnable(false);
					switch (STATUE_CODE) {
					case ALL_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							isAllLoadMore = false;
						} else {
							isUserAllLoadMore = false;
						}
						break;
					case DEPOSIT_CHANNAL:
						isDepositLoadMore = false;
						break;
					case CREDIT_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							isCreditLoadMore = false;
						} else {
							isUserCreditLoadMore = false;
						}
						break;
					case PRICE_CHANNAL:
						isPriceLoadMore = false;
						break;
					case DISTANCE_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							isDistanceLoadMore = false;
						} else {
							isUserDistanceLoadMore = false;
						}
						break;
					case COMPLETE_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							isDistanceLoadMore = false;
						} else {
							isUserCompleteLoadMore = false;
						}
						break;
					}
				} else {
					// LONG_CODE means a full page arrived, so pull-to-load comes on and the
					// channel's load-more flag is set for later revisits.
					if (msg.arg1 == LONG_CODE) {
						listView.setPullLoadEnable(true);
						switch (STATUE_CODE) {
						case ALL_CHANNAL:
							if (CLICK_CODE == REQUIRMENT_SHOW) {
								isAllLoadMore = true;
							} else {
								isUserAllLoadMore = true;
							}
							break;
						case DEPOSIT_CHANNAL:
							isDepositLoadMore = true;
							break;
						case CREDIT_CHANNAL:
							if (CLICK_CODE == REQUIRMENT_SHOW) {
								isCreditLoadMore = true;
							} else {
								isUserCreditLoadMore = true;
							}
							break;
						case PRICE_CHANNAL:
							isPriceLoadMore = true;
							break;
						case DISTANCE_CHANNAL:
							if (CLICK_CODE == REQUIRMENT_SHOW) {
								isDistanceLoadMore = true;
							} else {
								isUserDistanceLoadMore = true;
							}
							break;
						case COMPLETE_CHANNAL:
							if (CLICK_CODE == REQUIRMENT_SHOW) {
								isDistanceLoadMore = true;
							} else {
								isUserCompleteLoadMore = true;
							}
							break;
						}
					} else {
						// 1280 and 1281 come from changeStatues on a revisit and only toggle
						// pull-to-load; a bare success leaves it as it was.
						if (msg.arg1 == 1280) {
							listView.setPullLoadEnable(true);
						} else {
							// 没有更多数据 不可加载更多
							if (msg.arg1 == 1281) {
								listView.setPullLoadEnable(false);
							}
						}
					}
				}

				// Every success, including the ones changeStatues posts on a revisit, increments
				// the channel counter, so it stays non-zero until a reset.
				switch (STATUE_CODE) {
				case ALL_CHANNAL:
					if (CLICK_CODE == REQUIRMENT_SHOW) {
						++isLoadAllCount;
					} else {
						++isUserLoadAllCount;
					}
					break;
				case DEPOSIT_CHANNAL:
					++isLoadDepositCount;
					break;
				case CREDIT_CHANNAL:
					if (CLICK_CODE == REQUIRMENT_SHOW) {
						++isLoadCreditCount;
					} else {
						++isUserLoadCreditCount;
					}
					break;
				case PRICE_CHANNAL:
					++isLoadPriceCount;
					break;
				case DISTANCE_CHANNAL:
					if (CLICK_CODE == REQUIRMENT_SHOW) {
						++isLoadDistanceCount;
					} else {
						++isUserLoadDistanceCount;
					}
					break;
				case COMPLETE_CHANNAL:
					++isUserLoadComplete;
					break;
				default:
					break;
				}
				onLoad();
				requirementAdapter.notifyDataSetChanged();
				searchUserAdapter.notifyDataSetChanged();
				listView.invalidate();
				break;
			case FAILURE_CODE:
				// 若失败改变listview没有数据
				onLoad();
				isShowListView();

				requirementAdapter.notifyDataSetChanged();
				searchUserAdapter.notifyDataSetChanged();
				listView.invalidate();
				listView.postInvalidate();
				listView.setPullLoadEnable(false);
				break;

			}
		}

	};

	/**
	 * Brings back the list area in place of a failure prompt, then shows either the list or
	 * showMessage depending on whether the current channel's list is empty. Channel and mode pairs
	 * with no branch leave visibility as it was.
	 */
	private void isShowListView() {
		prompt_seatchframelayout.setVisibility(View.VISIBLE);
		prompt_linearlayout.setVisibility(View.GONE);
		switch (STATUE_CODE) {
		case ALL_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (allList_Container.size() <= 0) {
					listView.setVisibility(View.INVISIBLE);
					showMessage.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					showMessage.setVisibility(View.INVISIBLE);
				}
			} else {
				if (allUserList_Container.size() <= 0) {
					listView.setVisibility(View.INVISIBLE);
					showMessage.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					showMessage.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case DEPOSIT_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (deposit_Container.size() <= 0) {
					listView.setVisibility(View.INVISIBLE);
					showMessage.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					showMessage.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case CREDIT_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (credit_Container.size() <= 0) {
					listView.setVisibility(View.INVISIBLE);
					showMessage.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					showMessage.setVisibility(View.INVISIBLE);
				}
			} else {
				if (creditUser_Container.size() <= 0) {
					listView.setVisibility(View.INVISIBLE);
					showMessage.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					showMessage.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case PRICE_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (price_Container.size() <= 0) {
					listView.setVisibility(View.INVISIBLE);
					showMessage.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					showMessage.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case DISTANCE_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (distance_Container.size() <= 0) {
					listView.setVisibility(View.INVISIBLE);
					showMessage.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					showMessage.setVisibility(View.INVISIBLE);
				}
			} else {
				if (distanceUser_Container.size() <= 0) {
					listView.setVisibility(View.INVISIBLE);
					showMessage.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					showMessage.setVisibility(View.INVISIBLE);
				}
			}
			break;
		case COMPLETE_CHANNAL:
			if (CLICK_CODE == USER_SHOW) {
				if (completeUser_Container.size() <= 0) {
					listView.setVisibility(View.INVISIBLE);
					showMessage.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					showMessage.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
	}

	@Override
	protected void setListener() {
		// Registers this activity as the click listener of every tab, the spinner, search, cancel
		// and publish, and as the list's item-click and refresh/load-more listener.
		tv_cancle.setOnClickListener(this);
		publish_btn.setOnClickListener(this);
		all_btn.setOnClickListener(this);
		deposit_btn.setOnClickListener(this);
		credit_btn.setOnClickListener(this);
		price_btn.setOnClickListener(this);
		distance_btn.setOnClickListener(this);
		search_spinner.setOnClickListener(this);
		search_ImageButton.setOnClickListener(this);
		complete_btn.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
	}

	/**
	 * Restarts the current channel from offset 0. It marks isOnRefresh so processData clears the
	 * list before appending, turns pull-to-load off if the channel was loaded before, and zeroes
	 * the counter so processLogic really sends the request.
	 */
	@Override
	public void onRefresh() {
		startIndex = "0";
		isOnRefresh = true;
		// when refresh, needs change isPullLoadEnable is true or false
		switch (STATUE_CODE) {
		case ALL_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isLoadAllCount != 0) {
					listView.setPullLoadEnable(false);
				}
				isLoadAllCount = 0;
			} else {
				if (isUserLoadAllCount != 0) {
					listView.setPullLoadEnable(false);
				}
				isUserLoadAllCount = 0;
			}
			break;
		case DEPOSIT_CHANNAL:
			if (isLoadDepositCount != 0) {
				listView.setPullLoadEnable(false);
			}
			isLoadDepositCount = 0;
			break;
		case CREDIT_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isLoadCreditCount != 0) {
					listView.setPullLoadEnable(false);
				}
				isLoadCreditCount = 0;
			} else {
				if (isUserLoadCreditCount != 0) {
					listView.setPullLoadEnable(false);
				}
				isUserLoadCreditCount = 0;
			}
			break;
		case PRICE_CHANNAL:
			if (isLoadPriceCount != 0) {
				listView.setPullLoadEnable(false);
			}
			isLoadPriceCount = 0;
			break;
		case DISTANCE_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isLoadDistanceCount != 0) {
					listView.setPullLoadEnable(false);
				}
				isLoadDistanceCount = 0;
			} else {
				if (isUserLoadDistanceCount != 0) {
					listView.setPullLoadEnable(false);
				}
				isUserLoadDistanceCount = 0;
			}
			break;
		case COMPLETE_CHANNAL:
			if (isUserLoadComplete != 0) {
				listView.setPullLoadEnable(false);
			}
			isUserLoadComplete = 0;
			break;
		}
		// 设置为刷新状态
		FLAG_CODE = REFRESH_CODE;
		// FLAG_CODE is now REFRESH_CODE, so the request runs without the progress path that
		// NORMAL_CODE takes.
		processLogic();
	}

	@Override
	public void onLoadMore() {
		// The next page starts where the shown rows end; 40 rows shown gives start 40.
		if (CLICK_CODE == REQUIRMENT_SHOW) {
			startIndex = String.valueOf(requirementAdapter.getList_Container()
					.size());
		} else {
			startIndex = String.valueOf(searchUserAdapter.getList_Container()
					.size());
		}
		// The counter is zeroed only while the channel may load more. Otherwise a non-zero counter
		// makes processLogic skip the request, and changeStatues answers with 1281, turning
		// pull-to-load off.
		switch (STATUE_CODE) {
		case ALL_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isAllLoadMore) {
					isLoadAllCount = 0;
				}
			} else {
				if (isUserAllLoadMore) {
					isUserLoadAllCount = 0;
				}
			}
			break;
		case DEPOSIT_CHANNAL:
			if (isDepositLoadMore) {
				isLoadDepositCount = 0;
			}
			break;
		case CREDIT_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isCreditLoadMore) {
					isLoadCreditCount = 0;
				}
			} else {
				if (isUserCreditLoadMore) {
					isUserLoadCreditCount = 0;
				}
			}
			break;
		case PRICE_CHANNAL:
			if (isPriceLoadMore) {
				isLoadPriceCount = 0;
			}
			break;
		case DISTANCE_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isDistanceLoadMore) {
					isLoadDistanceCount = 0;
				}
			} else {
				if (isUserDistanceLoadMore) {
					isUserLoadDistanceCount = 0;
				}
			}
			break;
		case COMPLETE_CHANNAL:
			if (isUserCompleteLoadMore) {
				isUserLoadComplete = 0;
			}
			break;
		}
		// 设置为加载更多状态
		FLAG_CODE = DOWNLOAD_MORE_CODE;
		processLogic();
	}

	/**
	 * Called after every click, completed load and handler message; it stamps the refresh label
	 * with the device's locale date format.
	 */
	private void onLoad() {

		listView.stopRefresh();

		listView.stopLoadMore();

		listView.setRefreshTime("最近更新:" + new Date().toLocaleString());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions are shifted by one, so position 1 maps to index 0 of the attached adapter's
		// list. Requirement rows open SqxqActivity with the requirement id.
		if (CLICK_CODE == REQUIRMENT_SHOW) {
			RequirmentModel requirmentModel = requirementAdapter
					.getList_Container().get(position - 1);
			Intent intent = new Intent(SearchResultActivity.this,SqxqActivity.class);
			intent.putExtra("requirementId", requirmentModel.getId());
			startActivity(intent);
		} else {
			// User rows open UserSpaceActivity with the row's id only when logged in; otherwise a
			// prompt asks the user to log in.
			if (isLogin) {
				Intent intent_user = new Intent(
						SearchResultActivity.this, UserSpaceActivity.class);
				intent_user.putExtra("otherUserId",
						searchUserAdapter.getList_Container()
								.get(position - 1).getId());
				startActivity(intent_user);
			} else {
				Toast.makeText(SearchResultActivity.this, "登录后才能观看用户信息！",
						100).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
