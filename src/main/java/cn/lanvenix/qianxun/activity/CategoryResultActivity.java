/*
 * Shows one category's requirements in pages from the server, or users once the spinner is
 * switched and a search runs, under tabs that change the sort order. Each tab has its own list
 * container, load counter and "can load more" flag, most of them in static fields. processLogic
 * builds the request from STATUE_CODE and CLICK_CODE, then either fetches or, for a tab that has
 * already loaded, only restores the footer through changeStatues. The data callback hands each
 * page to the active adapter, points the tab's container at the adapter's list and posts a result
 * through sendMessage to the Handler, which updates flags, counters and visibility. onRefresh and
 * onLoadMore set startIndex, FLAG_CODE and the tab's counter before calling processLogic, and
 * findViewById must run first because it creates the containers and adapters that everything later
 * dereferences.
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
import cn.lanvenix.qianxun.adapter.CategoryAdapter;
import cn.lanvenix.qianxun.adapter.SearchUserAdapter;
import cn.lanvenix.qianxun.domain.LocationDesc;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.SearchUserModel;
import cn.lanvenix.qianxun.domain.UserRequiredMain;
import cn.lanvenix.qianxun.myview.NListView;
import cn.lanvenix.qianxun.parser.TwoNewParser;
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

public class CategoryResultActivity extends BaseActivity implements NListView.IXListViewListener, AdapterView.OnItemClickListener {

	private String type; // 类型1:设计，2：开发，3：生活，4：其他

	private NListView listView;

	private Button all_btn; // 全部按钮
	private Button deposit_btn; // 担保
	private Button credit_btn; // 创建者信用
	private Button price_btn; // 价格
	private Button distance_btn; // 距离
	private Button complete_btn; // 成单量

	private int pageSize; // 每页数量
	/**
	 * Sent as the "startIndex" parameter. Tab clicks, searches and refreshes set it to "0", and
	 * onLoadMore sets it to the active adapter's list size, so 20 rows already shown gives "20".
	 */
	private String startIndex; // 起始位置

	/**
	 * One of these two is stored in CLICK_CODE. It picks the adapter, the request URL and the
	 * parser, and which set of per-tab flags, counters and containers each branch touches.
	 */
	private static final int REQUIRMENT_SHOW = 1536; // 显示需求列表
	private static final int USER_SHOW = 1537;// 显示用户列表
	/*
	 * 四个页面状态 默认开启 全部
	 */
	private static boolean isAllChoose;
	/**
	 * A tab click returns early when its own flag is already set, so tapping the active tab
	 * neither resets the list nor sends a request. Each click clears the other flags of the same
	 * mode, so at most one flag per mode is set after a click.
	 */
	private static boolean isUserAllChoose;

	/*
	 * 需求加载更多
	 */
	private static boolean isAllLoadMore;
	/**
	 * Set to true by the Handler when the last page was full (LONG_CODE). Set to false on
	 * SHORT_CODE or in loadingCompletedStart. processLogic reads them for a tab that has already
	 * loaded, and onLoadMore reads them to decide whether to refetch; findViewById does not reset
	 * them.
	 */
	private static boolean isDepositLoadMore;
	private static boolean isCreditLoadMore;
	private static boolean isPriceLoadMore;
	private static boolean isDistanceLoadMore;

	/*
	 * 完成量，创建者信用，距离加载更多
	 */
	private static boolean isUserAllLoadMore;
	/**
	 * User-mode counterparts of the requirement flags above, keyed by the same STATUE_CODE
	 * channels but chosen when CLICK_CODE is USER_SHOW.
	 */
	private static boolean isUserCompleteLoadMore;
	private static boolean isUserCreditLoadMore;
	private static boolean isUserDistanceLoadMore;

	/*
	 * 创建者信用状态
	 */
	private static boolean isCreditChoose;
	/**
	 * Set by credit_btn in the matching mode and cleared by every other tab click and by a search.
	 */
	private static boolean isUserCreditChoose;

	/*
	 * 担保状态
	 */
	private static boolean isDepositChoose;

	/*
	 * 完成量状态
	 */
	private static boolean isUserCompleteChoose;

	/*
	 * 距离状态
	 */
	private static boolean isDistanceChoose;
	private static boolean isUserDistanceChoose;

	/*
	 * 价格状态
	 */
	private static boolean isPriceChoose;

	/*
	 * 直接获取的列表 与startIndex一起使用
	 */
	private List<UserRequiredMain> allList_Container; // 全部
	/**
	 * Each container holds the rows shown so far for one tab. After every successful fetch the
	 * callback reassigns it to the list returned by the adapter's getList_Container, and
	 * isShowListView reads its size to choose between the list and the empty-result message.
	 */
	private List<UserRequiredMain> deposit_Container; // 担保
	private List<UserRequiredMain> credit_Container; // 创建者信用
	private List<UserRequiredMain> price_Container; // 价格
	private List<UserRequiredMain> distance_Container; // 距离
	private List<SearchUserModel> completeUser_Container; // 完成量
	private List<SearchUserModel> allUserList_Container; // 用户全部
	private List<SearchUserModel> creditUser_Container; // 用户创建者信用
	private List<SearchUserModel> distanceUser_Container; // 用户距离

	/**
	 * The page just parsed, kept only while the data callback runs. It is cleared after
	 * sendMessage has compared its size with pageSize.
	 */
	private List<?> middle_Container; // 中间临时储存
	private List<SearchUserModel> middleUser_Container;

	/*
	 * 当前列表的加载次数
	 */
	private static int isLoadAllCount;
	/**
	 * A non-zero count means the tab has already loaded, so processLogic skips the network and
	 * only calls changeStatues. Every SUCCEED_CODE message raises the active tab's count.
	 * changeCount, onRefresh and onLoadMore set counts back to 0 to force a fetch.
	 */
	private static int isUserLoadAllCount;

	private static int isLoadDepositCount;

	private static int isLoadCreditCount;
	private static int isUserLoadCreditCount;

	private static int isLoadPriceCount;

	private static int isLoadDistanceCount;
	private static int isUserLoadDistanceCount;

	private static int isUserLoadComplete;

	/*
	 * 动作管理
	 */
	private static final int NORMAL_CODE = 1024; // 正常按钮来源
	/**
	 * FLAG_CODE decides which server call requestDataType uses and is compared in changeStatues.
	 * Only findViewById sets NORMAL_CODE; onRefresh sets REFRESH_CODE and onLoadMore sets
	 * DOWNLOAD_MORE_CODE.
	 */
	private static final int REFRESH_CODE = 1025; // 刷新
	private static final int DOWNLOAD_MORE_CODE = 1026; // 加载更多
	private static int FLAG_CODE; // 当前动作来源
	/**
	 * When true, the data callback clears the active tab's container before adding the fresh page.
	 * The callback or loadingCompletedStart sets it back to false.
	 */
	private boolean isOnRefresh = false; // 是否下拉刷新

	/*
	 * 列表加载完毕
	 */
	private static final int SUCCEED_CODE = 256; // 加载成功
	/**
	 * Values of msg.what. SHORT_CODE and LONG_CODE travel in arg1 of a SUCCEED_CODE message, as do
	 * the literals 1280 and 1281 sent by changeStatues.
	 */
	private static final int FAILURE_CODE = 257; // 加载失败
	private static final int SHORT_CODE = 258; // 不能加载更多
	private static final int LONG_CODE = 259; // 能加载更多

	/*
	 * 当前列表选择状态
	 */
	private static int STATUE_CODE;

	/*
	 * 区分需求和用户点击
	 */
	private static int CLICK_CODE;

	/*
	 * 处理业务逻辑的Activity
	 */
	private Context context;

	/**
	 * Rebuilt on every processLogic call and passed to requestDataType.
	 */
	private RequestVo vo;

	/**
	 * Sent as the "q" parameter and shown in the search box at start. A non-empty search replaces
	 * it.
	 */
	private String qString = "*";

	private EditText search_edt;

	private Button search_ImageButton;

	private FrameLayout prompt_seatchframelayout;

	private TextView showMessage;

	/*
	 * 当前按钮的状态
	 */
	private static final int ALL_CHANNAL = 512;
	/**
	 * Stored in STATUE_CODE to name the active tab. Requirement tabs also pass it to
	 * CategoryAdapter.setCurrent_Channal_Code.
	 */
	private static final int DEPOSIT_CHANNAL = 513;
	private static final int CREDIT_CHANNAL = 514;
	private static final int PRICE_CHANNAL = 515;
	private static final int DISTANCE_CHANNAL = 516;
	private static final int COMPLETE_CHANNAL = 517;
	private static final int SEARCH_CHANNAL = 518;

	/*
	 * 需求类查询排序关键字
	 * 
	 * 全部
	 */
	private static final String CATEGORY_ALL_CODE = "newest";
	/*
	 * 担保
	 */
	private static final String CATEGORY_DEPOSIT_CODE = "mandate";
	/*
	 * 信用
	 */
	private static final String CATEGORY_CREDIT_CODE = "credit";
	/*
	 * 价格
	 */
	private static final String CATEGORY_PRICE_CODE = "price";
	/*
	 * 距离
	 */
	private static final String CATEGORY_DISTANCE_CODE = "nearest";

	/*
	 * 当前选择的
	 */
	private static int current_Code_Choose;

	/**
	 * Both adapters are built in findViewById. Only one is set on listView at a time, and
	 * CLICK_CODE says which.
	 */
	private CategoryAdapter requirementAdapter;
	private SearchUserAdapter searchUserAdapter;

	// 设置当前的经纬度：
	private double nowLongitude = 0;
	/**
	 * Zero until the location callback in findViewById fills them in. A distance-tab request made
	 * before then sends 0.0 for both.
	 */
	private double nowLatitude = 0;

	private Button search_spinner;
	private LinearLayout change_flag;
	private TextView tv_cancle;
	private TextView tv_title;
	private TextView publish_btn;
	private LinearLayout prompt_linearlayout;
	private TextView prompt_text;

	/**
	 * Created on the activity's thread, so handleMessage runs there. It receives FAILURE_CODE from
	 * the data callback and SUCCEED_CODE from sendMessage or changeStatues.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {// 此方法在ui线程运行
			switch (msg.what) {
			// An empty or missing page: stop the pull indicators, show the list or the empty
			// message, redraw both adapters and turn the load-more footer off.
			case FAILURE_CODE:
				onLoad();
				isShowListView();
				requirementAdapter.notifyDataSetChanged();
				searchUserAdapter.notifyDataSetChanged();

				listView.invalidate();
				listView.postInvalidate();
				listView.setPullLoadEnable(false);
				listView.stopRefresh();
				break;

			case SUCCEED_CODE:
				isShowListView();
				// SHORT_CODE means the page had fewer than pageSize rows, so the tab records that
				// no more pages exist. Deposit and price exist only for requirements and complete
				// only for users, so those cases skip the CLICK_CODE check.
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
						isUserCompleteLoadMore = false;
						break;
					default:
						break;
					}

				} else if (msg.arg1 == LONG_CODE) {
					// LONG_CODE means a full page, so more may follow. The footer is re-enabled
					// and the tab's flag set so a later return to the tab restores it.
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
						isUserCompleteLoadMore = true;
						break;
					default:
						break;
					}
				} else if (msg.arg1 == 1280) { // 已加载过且可加载更多
					listView.setPullLoadEnable(true);
				} else if (msg.arg1 == 1281) { // 已加载过且不能加载更多
					listView.setPullLoadEnable(false);
				}

				// Every success raises the active tab's counter, including the 1280/1281 replies
				// for a tab that was already loaded. A first load of All moves isLoadAllCount from
				// 0 to 1; coming back to All later goes through changeStatues and moves it to 2.
				switch (STATUE_CODE) {
				case ALL_CHANNAL:
					if (CLICK_CODE == REQUIRMENT_SHOW) {
						isLoadAllCount++;
					} else {
						isUserLoadAllCount++;
					}
					break;

				case DEPOSIT_CHANNAL:
					isLoadDepositCount++;
					break;

				case CREDIT_CHANNAL:
					if (CLICK_CODE == REQUIRMENT_SHOW) {
						isLoadCreditCount++;
					} else {
						isUserLoadCreditCount++;
					}
					break;

				case PRICE_CHANNAL:
					isLoadPriceCount++;
					break;

				case DISTANCE_CHANNAL:
					if (CLICK_CODE == REQUIRMENT_SHOW) {
						isLoadDistanceCount++;
					} else {
						isUserLoadDistanceCount++;
					}
					break;

				case COMPLETE_CHANNAL:
					isUserLoadComplete++;
					break;
				default:
					break;
				}

				// Stops the pull indicators, then redraws both adapters, since either may be the
				// one installed on listView.
				onLoad();
				requirementAdapter.notifyDataSetChanged();
				searchUserAdapter.notifyDataSetChanged();
				listView.invalidate();
				break;

			}
		};
	};

	/**
	 * 根据当前列表是否为空显示列表或提示
	 */
	private void isShowListView() {
		// Hides the load-failure prompt first. Then, for the active tab in the current mode, shows
		// the list if its container has rows and showMessage if it is empty. Deposit and price
		// check only requirement mode, and complete checks only user mode.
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

		default:
			break;
		}
	}

	/**
	 * changeButtonStatus runs before the switch. Besides recoloring, it handles tv_cancle and
	 * tv_next, which have no case below and fall through to onLoad. A case that returns early
	 * skips onLoad.
	 */
	@Override
	protected void onClickEvent(View view) {

		startIndex = "0"; // 标签的第一页从头取，加载更多在 onLoadMore 里另算起点
		changeButtonStatus(view.getId()); // 改变按钮状态颜色

		switch (view.getId()) {
		case R.id.search_spinner:
			// changeButtonStatus has already flipped the spinner label, so "需求" here means the
			// user just switched to requirement mode. Only the hint, the visible tabs and
			// clickability change. CLICK_CODE and the shown list stay as they are until a search
			// runs, with current_Code_Choose recording the pending mode as 0 or 1.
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
				// Deposit and price are requirement tabs: while user results are shown they take
				// no taps, as complete_btn takes none under requirement results.
				deposit_btn.setClickable(CLICK_CODE == REQUIRMENT_SHOW);
				price_btn.setClickable(CLICK_CODE == REQUIRMENT_SHOW);
			} else {
				// Switching to user mode hides deposit and price and shows complete_btn.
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
			break;

		case R.id.search_ImageButton:

			// An empty box shows a toast and returns before any state changes or onLoad.
			qString = search_edt.getText().toString();
			if (qString.equals("")) {
				Toast.makeText(this, "搜索条件不能为空", 10).show();
				return;
			}
			try {
				// getBytes encodes with the platform default charset and the bytes are decoded as
				// UTF-8. Where the default is UTF-8, as on Android, the text comes back unchanged.
				qString = new String(qString.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// A search always lands on the All tab with every counter at 0. This makes
			// processLogic request page 0 instead of short-circuiting through changeStatues.
			STATUE_CODE = ALL_CHANNAL;
			startIndex = "0";
			changeCount();
			isUserAllChoose = true;
			isUserCompleteChoose = false;
			isUserCreditChoose = false;
			isUserDistanceChoose = false;

			isAllChoose = false;
			isCreditChoose = false;
			isDepositChoose = false;
			isPriceChoose = false;
			isDistanceChoose = false;

			listView.setPullLoadEnable(false);
			// current_Code_Choose picks which adapter and request type the search uses.
			// complete_btn is clickable only for user results, deposit and price only for
			// requirement results.
			if (current_Code_Choose == 0) {
				// The pending mode from the spinner becomes the shown mode here. The matching
				// adapter is installed on listView and pointed at its empty All container.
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
				complete_btn.setClickable(true);
			}
			// Every cached tab is emptied before the fetch, so tabs visited after the search load
			// again from page 0 under the new query.
			deleteCache();
			processLogic();
			break;

		// In either mode the active-tab check returns early. Otherwise the adapter is pointed back
		// at the All container, and processLogic either refetches (count 0) or only restores the
		// footer state.
		case R.id.all_btn: {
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

			STATUE_CODE = ALL_CHANNAL;
			processLogic();
		}
			break;
		// No CLICK_CODE check here: complete_btn is made clickable only while user results are
		// shown, so this path assumes user mode.
		case R.id.complete_btn: {
			if (!isUserCompleteChoose) {
				isUserAllChoose = false;
				isUserCompleteChoose = true;
				isUserCreditChoose = false;
				isUserDistanceChoose = false;

				listView.setPullLoadEnable(false);
				STATUE_CODE = COMPLETE_CHANNAL;
				searchUserAdapter.setList_Container(completeUser_Container);
				searchUserAdapter.notifyDataSetChanged();
			} else {
				return;
			}
			processLogic();
		}
			break;
		// Requirement-only tab: it is clickable only while requirement results are shown, so this
		// branch uses only requirement state.
		case R.id.deposit_btn: {
			if (!isDepositChoose) {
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
			} else {
				return;
			}
			processLogic();
		}
			break;
		// Same pattern as All. The mode picks which flags and container to use, and STATUE_CODE is
		// set after the branch for both modes.
		case R.id.credit_btn: {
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

			// 处理逻辑
			STATUE_CODE = CREDIT_CHANNAL;
			processLogic();

		}
			break;
		// Requirement-only tab, like deposit: it switches the adapter to the price container and
		// asks the server with queryOrder "price".
		case R.id.price_btn:
			if (!isPriceChoose) {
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
			} else {
				return;
			}
			processLogic();
			break;
		// Distance in either mode. processLogic adds the current longitude and latitude to the
		// request for this tab.
		case R.id.distance_btn:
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

			// 处理逻辑
			STATUE_CODE = DISTANCE_CHANNAL;
			processLogic();

			break;
		}

		// Reached only when no case returned early. It stops any running pull-to-refresh or
		// load-more indicator.
		onLoad();
	}

	/**
	 * 重置加载次数
	 */
	private void changeCount() {
		// Zeroing every counter makes the next visit to any tab, in either mode, send a real
		// request instead of reusing the cached container.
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

	/**
	 * 删除缓存
	 */
	private void deleteCache() {
		// Empties the tab containers in place. The adapters keep whatever list objects they hold.
		allList_Container.clear(); // 全部
		deposit_Container.clear(); // 担保
		credit_Container.clear(); // 创建者信用
		price_Container.clear(); // 价格
		distance_Container.clear(); // 距离
		completeUser_Container.clear(); // 完成量
		allUserList_Container.clear(); // 用户全部
		creditUser_Container.clear(); // 用户创建者信用
		distance_Container.clear();
		distanceUser_Container.clear(); // 用户距离
	}

	/**
	 * 改变按钮的颜色
	 * 
	 * @param id
	 */
	private void changeButtonStatus(int id) {
		// Handles only looks and two actions: the spinner toggles between its two labels, and each
		// tab gets the "on" or "o" drawable with white text while the rest get the plain drawable
		// and #666666 text.
		switch (id) {
		case R.id.search_spinner:
			if (search_spinner.getText().equals("需求")) {
				search_spinner.setText("用户");
			} else {
				search_spinner.setText("需求");
			}
			break;

		// A search always lands on All, so All is highlighted regardless of the tab that was
		// active.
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
			// 按钮变色
			all_btn.setBackgroundResource(R.drawable.select_left_on);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_n);
			credit_btn.setBackgroundResource(R.drawable.select_mid_n);
			price_btn.setBackgroundResource(R.drawable.select_mid_n);
			distance_btn.setBackgroundResource(R.drawable.select_right_n);
			complete_btn.setBackgroundResource(R.drawable.select_mid_n);

			// 字体变色
			complete_btn.setTextColor(Color.parseColor("#666666"));
			all_btn.setTextColor(Color.parseColor("#ffffff"));
			deposit_btn.setTextColor(Color.parseColor("#666666"));
			credit_btn.setTextColor(Color.parseColor("#666666"));
			price_btn.setTextColor(Color.parseColor("#666666"));
			distance_btn.setTextColor(Color.parseColor("#666666"));
			break;

		case R.id.complete_btn:
			// 按钮变色
			all_btn.setBackgroundResource(R.drawable.select_left_n);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_n);
			complete_btn.setBackgroundResource(R.drawable.select_mid_o);
			complete_btn.setTextColor(Color.parseColor("#ffffff"));
			credit_btn.setBackgroundResource(R.drawable.select_mid_n);
			price_btn.setBackgroundResource(R.drawable.select_mid_n);
			distance_btn.setBackgroundResource(R.drawable.select_right_n);

			// 字体变色
			all_btn.setTextColor(Color.parseColor("#666666"));
			deposit_btn.setTextColor(Color.parseColor("#666666"));
			credit_btn.setTextColor(Color.parseColor("#666666"));
			price_btn.setTextColor(Color.parseColor("#666666"));
			distance_btn.setTextColor(Color.parseColor("#666666"));
			break;

		case R.id.deposit_btn:
			// 按钮变色
			all_btn.setBackgroundResource(R.drawable.select_left_n);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_o);
			credit_btn.setBackgroundResource(R.drawable.select_mid_n);
			price_btn.setBackgroundResource(R.drawable.select_mid_n);
			distance_btn.setBackgroundResource(R.drawable.select_right_n);
			complete_btn.setBackgroundResource(R.drawable.select_mid_n);

			// 字体变色
			complete_btn.setTextColor(Color.parseColor("#666666"));
			all_btn.setTextColor(Color.parseColor("#666666"));
			deposit_btn.setTextColor(Color.parseColor("#ffffff"));
			credit_btn.setTextColor(Color.parseColor("#666666"));
			price_btn.setTextColor(Color.parseColor("#666666"));
			distance_btn.setTextColor(Color.parseColor("#666666"));
			break;

		case R.id.credit_btn:
			// 按钮变色
			all_btn.setBackgroundResource(R.drawable.select_left_n);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_n);
			credit_btn.setBackgroundResource(R.drawable.select_mid_o);
			price_btn.setBackgroundResource(R.drawable.select_mid_n);
			distance_btn.setBackgroundResource(R.drawable.select_right_n);
			complete_btn.setBackgroundResource(R.drawable.select_mid_n);

			// 字体变色
			complete_btn.setTextColor(Color.parseColor("#666666"));
			all_btn.setTextColor(Color.parseColor("#666666"));
			deposit_btn.setTextColor(Color.parseColor("#666666"));
			credit_btn.setTextColor(Color.parseColor("#ffffff"));
			price_btn.setTextColor(Color.parseColor("#666666"));
			distance_btn.setTextColor(Color.parseColor("#666666"));
			break;

		case R.id.price_btn:
			// 按钮变色
			all_btn.setBackgroundResource(R.drawable.select_left_n);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_n);
			credit_btn.setBackgroundResource(R.drawable.select_mid_n);
			price_btn.setBackgroundResource(R.drawable.select_mid_o);
			distance_btn.setBackgroundResource(R.drawable.select_right_n);
			complete_btn.setBackgroundResource(R.drawable.select_mid_n);

			// 字体变色
			complete_btn.setTextColor(Color.parseColor("#666666"));
			all_btn.setTextColor(Color.parseColor("#666666"));
			deposit_btn.setTextColor(Color.parseColor("#666666"));
			credit_btn.setTextColor(Color.parseColor("#666666"));
			price_btn.setTextColor(Color.parseColor("#ffffff"));
			distance_btn.setTextColor(Color.parseColor("#666666"));
			break;

		case R.id.distance_btn:
			// 按钮变色
			all_btn.setBackgroundResource(R.drawable.select_left_n);
			deposit_btn.setBackgroundResource(R.drawable.select_mid_n);
			credit_btn.setBackgroundResource(R.drawable.select_mid_n);
			price_btn.setBackgroundResource(R.drawable.select_mid_n);
			distance_btn.setBackgroundResource(R.drawable.select_right_on);
			complete_btn.setBackgroundResource(R.drawable.select_mid_n);

			// 字体变色
			complete_btn.setTextColor(Color.parseColor("#666666"));
			all_btn.setTextColor(Color.parseColor("#666666"));
			deposit_btn.setTextColor(Color.parseColor("#666666"));
			credit_btn.setTextColor(Color.parseColor("#666666"));
			price_btn.setTextColor(Color.parseColor("#666666"));
			distance_btn.setTextColor(Color.parseColor("#ffffff"));
			break;
		// The cancel and publish views share onClickEvent with the tabs, so their actions live
		// here.
		case R.id.tv_cancle:
			finish();
			break;
		case R.id.tv_next:
			// Publishing needs a logged-in user: an empty id from the inherited user field shows a
			// toast and PublishTask is not started.
			if (TextUtils.isEmpty(user.getId())) {
				Toast.makeText(this, "请您先登录！", 10).show();
				break;
			} else {
				Intent intent_publish = new Intent(this, PublishTask.class);
				startActivity(intent_publish);
			}
			break;

		}

	}

	/**
	 * 监听按返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// finish() is called and the key is still passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void findViewById() {

		// The static tab state outlives earlier instances of this activity, so the choose flags,
		// codes and counters are reset here before any request. The load-more flags are left as
		// they were.
		context = this;
		Intent intent_getExtra = getIntent();
		if (intent_getExtra != null) {
			type = intent_getExtra.getStringExtra("type");
		}

		// 默认值
		startIndex = "0";
		// Page size used for every request and as the threshold in sendMessage.
		pageSize = 20;

		// 当前页面的状态
		isAllChoose = false;
		isCreditChoose = false;
		isDepositChoose = false;
		isPriceChoose = false;
		isDistanceChoose = false;
		isUserAllChoose = false;
		isUserCompleteChoose = false;
		isUserCreditChoose = false;
		isUserDistanceChoose = false;

		current_Code_Choose = 0;
		FLAG_CODE = NORMAL_CODE;
		STATUE_CODE = ALL_CHANNAL;
		CLICK_CODE = REQUIRMENT_SHOW;
		changeCount();

		prompt_text = (TextView) findViewById(R.id.prompt_text);
		prompt_linearlayout = (LinearLayout) findViewById(R.id.prompt_linearlayout);
		prompt_seatchframelayout = (FrameLayout) findViewById(R.id.prompt_seatchframelayout);

		change_flag = (LinearLayout) findViewById(R.id.change_flag);
		change_flag.setVisibility(View.GONE);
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

		// initValue calls equals on type, so the starting intent must carry a "type" extra. The
		// header views it touches are looked up just above.
		initValue();

		// CLICK_CODE was just set to REQUIRMENT_SHOW, so this leaves complete_btn unclickable at
		// start.
		if (CLICK_CODE == REQUIRMENT_SHOW) {
			complete_btn.setClickable(false);
		} else {
			complete_btn.setClickable(true);
		}

		search_edt = (EditText) findViewById(R.id.search_edt);
		// Shows the initial query and puts the cursor after it.
		search_edt.setText(qString);
		search_edt.setSelection(search_edt.length());

		listView = (NListView) findViewById(R.id.lv_main_listview);
		listView.setPullLoadEnable(false);

		// 获取数据存储器
		allList_Container = new ArrayList<UserRequiredMain>();
		// The containers and adapters must exist before setListener, the Handler or processLogic
		// touch them.
		deposit_Container = new ArrayList<UserRequiredMain>();
		credit_Container = new ArrayList<UserRequiredMain>();
		price_Container = new ArrayList<UserRequiredMain>();
		distance_Container = new ArrayList<UserRequiredMain>();
		completeUser_Container = new ArrayList<SearchUserModel>();
		allUserList_Container = new ArrayList<SearchUserModel>();
		creditUser_Container = new ArrayList<SearchUserModel>();
		distanceUser_Container = new ArrayList<SearchUserModel>();

		requirementAdapter = new CategoryAdapter(getApplicationContext(), listView);
		searchUserAdapter = new SearchUserAdapter(getApplicationContext(), listView);
		// 用来计算距离计算当前的经纬度；
		if (CLICK_CODE == REQUIRMENT_SHOW) {
			// CLICK_CODE is REQUIRMENT_SHOW at this point, so the location request is made here.
			// The callback feeds the coordinates to the requirement adapter and keeps them for
			// distance requests.
			LocationUtil.Loc(this, new LocationUtil.LocationCallBack() {
				@Override
				public void locationCallBack(LocationDesc locationDesc) {
					GeoPoint longGeoPoint = locationDesc.getCurrentLocation();
					// GeoPoint stores degrees times one million as integers, so 116397128 becomes
					// 116.397128.
					nowLongitude = (double) longGeoPoint.getLongitudeE6() / 1E6;
					nowLatitude = (double) longGeoPoint.getLatitudeE6() / 1E6;
					requirementAdapter.setNowLongtitude(nowLongitude);
					requirementAdapter.setNowLatitude(nowLatitude);
					LogUtil.e("locationCallBack", nowLongitude + "..." + nowLatitude);
					requirementAdapter.notifyDataSetChanged();
					listView.invalidate();
				}
			});

		}
		// The requirement adapter is installed first. The user adapter is only installed by a
		// search in user mode.
		listView.setAdapter(requirementAdapter);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.search_task_copy);
	}

	/**
	 * Shows the header views and sets the title from type "1" to "4". Any other type leaves the
	 * title text unchanged.
	 */
	private void initValue() {
		tv_cancle.setVisibility(View.VISIBLE);
		publish_btn.setVisibility(View.VISIBLE);
		publish_btn.setBackgroundResource(R.drawable.main_2_publish);
		tv_title.setVisibility(View.VISIBLE);

		if (type.equals("1")) {
			tv_title.setText("设计");
		} else if (type.equals("2")) {
			tv_title.setText("开发");
		} else if (type.equals("3")) {
			tv_title.setText("生活");
		} else if (type.equals("4")) {
			tv_title.setText("其他");
		}

	}

	@Override
	protected void processLogic() {

		// A new callback is built on every call. Its body reads STATUE_CODE and CLICK_CODE when
		// the response arrives, not when the request was made.
		DataCallback<List<?>> dateCallBack = new DataCallback<List<?>>() {

			@Override
			public void processData(List<?> paramObject, boolean isSuccess) {

				// Null or empty results of any kind take the FAILURE_CODE path, including a
				// load-more page with zero rows.
				if (paramObject != null && paramObject.size() > 0) {
					if (CLICK_CODE == REQUIRMENT_SHOW) {
						middle_Container = paramObject;
					} else {
						// Unchecked cast: in user mode the callback trusts that UserSearchPaser
						// produced SearchUserModel items.
						middleUser_Container = (List<SearchUserModel>) paramObject;
					}

					// On a refresh the active tab's container is cleared once, before the page is
					// added, so old rows are replaced instead of appended.
					switch (STATUE_CODE) {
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

					// The page goes to the adapter in use. The requirement adapter also gets the
					// latest coordinates for its distance display.
					if (CLICK_CODE == REQUIRMENT_SHOW) {
						requirementAdapter.addModel(middle_Container);
						requirementAdapter.setNowLongtitude(nowLongitude);
						requirementAdapter.setNowLatitude(nowLatitude);
					} else {
						searchUserAdapter.addModel(middleUser_Container);
					}

					Message msg = handler.obtainMessage();
					// Each tab's container is pointed at the adapter's list, then sendMessage
					// decides SHORT, LONG or plain success from the page size.
					switch (STATUE_CODE) {
					case ALL_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							allList_Container = requirementAdapter.getList_Container();
							sendMessage(msg, middle_Container, allList_Container);
						} else {
							allUserList_Container = searchUserAdapter.getList_Container();
							sendMessage(msg, middleUser_Container, allUserList_Container);
						}
						break;

					case DEPOSIT_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							deposit_Container = requirementAdapter.getList_Container();
							sendMessage(msg, middle_Container, deposit_Container);
						}
						break;

					case CREDIT_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							credit_Container = requirementAdapter.getList_Container();
							sendMessage(msg, middle_Container, credit_Container);
						} else {
							creditUser_Container = searchUserAdapter.getList_Container();
							sendMessage(msg, middleUser_Container, creditUser_Container);
						}
						break;

					case PRICE_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							price_Container = requirementAdapter.getList_Container();
							sendMessage(msg, middle_Container, price_Container);
						}
						break;

					case DISTANCE_CHANNAL:
						if (CLICK_CODE == REQUIRMENT_SHOW) {
							distance_Container = requirementAdapter.getList_Container();
							sendMessage(msg, middle_Container, distance_Container);
						} else {
							distanceUser_Container = searchUserAdapter.getList_Container();
							sendMessage(msg, middleUser_Container, distanceUser_Container);
						}
						break;

					case COMPLETE_CHANNAL:
						if (CLICK_CODE == USER_SHOW) {
							completeUser_Container = searchUserAdapter.getList_Container();
							sendMessage(msg, middleUser_Container, completeUser_Container);
						}
						break;
					default:
						break;
					}

					// Clearing must come after sendMessage, which reads this page's size to choose
					// the footer state.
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

		// Requirement mode uses the userRequirement URL with TwoNewParser; user mode uses
		// userServiceSearch with UserSearchPaser.
		vo = new RequestVo();
		vo.context = context;
		if (CLICK_CODE == REQUIRMENT_SHOW) {
			vo.requestUrl = R.string.userRequirement; // 获取需求请求
			vo.jsonParser = new TwoNewParser();
		} else {
			vo.requestUrl = R.string.userServiceSearch; // 搜索用户请求
			vo.jsonParser = new UserSearchPaser();
		}

		// Common parameters. Paging starts at startIndex with pageSize 20, and status is fixed at
		// "0".
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("startIndex", startIndex);
		map.put("pageSize", pageSize + "");
		map.put("status", "0");
		map.put("type", type);
		map.put("q", qString);

		// Requirement tabs and user All, credit and distance send a queryOrder key. The complete
		// tab sends a sort key instead.
		switch (STATUE_CODE) {
		case ALL_CHANNAL:
			map.put("queryOrder", CATEGORY_ALL_CODE);
			break;

		case DEPOSIT_CHANNAL:
			map.put("queryOrder", CATEGORY_DEPOSIT_CODE);
			break;

		case CREDIT_CHANNAL:
			map.put("queryOrder", CATEGORY_CREDIT_CODE);
			break;

		case PRICE_CHANNAL:
			map.put("queryOrder", CATEGORY_PRICE_CODE);
			break;

		case DISTANCE_CHANNAL:
			// Only the distance tab sends coordinates, as decimal degrees converted to strings.
			map.put("longitude", nowLongitude + "");
			map.put("latitude", nowLatitude + "");
			map.put("queryOrder", CATEGORY_DISTANCE_CODE);
			break;

		case COMPLETE_CHANNAL:
			// The value already carries a percent-encoded space between the field name and the
			// order.
			map.put("sort", "completeCount%20desc");
			break;
		default:
			break;
		}
		vo.requestDataMap = map;

		// A tab with a non-zero counter is not refetched: changeStatues only restores its footer
		// from the stored load-more flag. A counter of 0 sends the request.
		switch (STATUE_CODE) {
		case ALL_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isLoadAllCount != 0) {
					changeStatues(DOWNLOAD_MORE_CODE, isAllLoadMore);
				} else {
					requestDataType(vo, dateCallBack);
				}
			} else {
				if (isUserLoadAllCount != 0) {
					changeStatues(DOWNLOAD_MORE_CODE, isUserAllLoadMore);
				} else {
					requestDataType(vo, dateCallBack);
				}
			}

			break;

		case DEPOSIT_CHANNAL:
			if (isLoadDepositCount != 0) {
				changeStatues(DOWNLOAD_MORE_CODE, isDepositLoadMore);
			} else {
				requestDataType(vo, dateCallBack);
			}
			break;

		case CREDIT_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isLoadCreditCount != 0) {
					changeStatues(DOWNLOAD_MORE_CODE, isCreditLoadMore);
				} else {
					requestDataType(vo, dateCallBack);
				}
			} else {
				if (isUserLoadCreditCount != 0) {
					changeStatues(DOWNLOAD_MORE_CODE, isUserCreditLoadMore);
				} else {
					requestDataType(vo, dateCallBack);
				}
			}
			break;

		case PRICE_CHANNAL:
			if (isLoadPriceCount != 0) {
				changeStatues(DOWNLOAD_MORE_CODE, isPriceLoadMore);
			} else {
				requestDataType(vo, dateCallBack);
			}
			break;

		case DISTANCE_CHANNAL:
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (isLoadDistanceCount != 0) {
					changeStatues(DOWNLOAD_MORE_CODE, isDistanceLoadMore);
				} else {
					requestDataType(vo, dateCallBack);
				}
			} else {
				if (isUserLoadDistanceCount != 0) {
					changeStatues(DOWNLOAD_MORE_CODE, isUserDistanceLoadMore);
				} else {
					requestDataType(vo, dateCallBack);
				}
			}
			break;

		case COMPLETE_CHANNAL:
			if (isUserLoadComplete != 0) {
				changeStatues(DOWNLOAD_MORE_CODE, isUserCompleteLoadMore);
			} else {
				requestDataType(vo, dateCallBack);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 改变状态
	 * 
	 * @param flag_code
	 * @param catagory_boolean
	 */
	private void changeStatues(int flag_code, boolean catagory_boolean) {
		// processLogic only ever passes DOWNLOAD_MORE_CODE. A tab that can load more gets its footer
		// back whatever the last action was, since the tab click has just disabled it. A tab that
		// cannot gets 1281 after a load more; after a normal tab switch or a refresh it gets a
		// plain SUCCEED_CODE with arg1 0, which leaves the footer off but still raises the tab's
		// load count.
		if (FLAG_CODE == flag_code || catagory_boolean) {
			// 1280 and 1281 go to the Handler branches that only set the footer state. Both still
			// raise the tab counter there.
			Message msg = handler.obtainMessage();
			if (catagory_boolean) {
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
	 * 
	 * 处理消息
	 * 
	 * @param msg
	 * @param middleList
	 * @param listContainer
	 */
	private void sendMessage(Message msg, List<?> middleList, List<?> listContainer) {
		// With pageSize 20: a 7-row page with 27 rows in the container gives SHORT_CODE, and a
		// 20-row page gives LONG_CODE. A short page into an empty container gives a plain success
		// with arg1 0, which leaves the footer unchanged.
		if (middleList.size() < pageSize && listContainer.size() > 0) {
			msg.arg1 = SHORT_CODE;
			msg.what = SUCCEED_CODE;
			handler.sendMessage(msg);
		} else if (middleList.size() >= pageSize) {
			msg.arg1 = LONG_CODE;
			msg.what = SUCCEED_CODE;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(SUCCEED_CODE);
		}
	}

	/**
	 * 请求数据类型
	 * 
	 * @param vo
	 * @param callback
	 */
	private void requestDataType(RequestVo vo, DataCallback<List<?>> callback) {
		// Every branch first registers loadingCompleted. NORMAL_CODE goes through
		// getDataFromServer; refresh and load-more use getDataFromServerNoProgress.
		switch (FLAG_CODE) {
		case NORMAL_CODE:
			setLoadingCom(loadingCompleted);
			getDataFromServer(vo, callback);
			break;

		case REFRESH_CODE:
			setLoadingCom(loadingCompleted);
			getDataFromServerNoProgress(vo, callback);
			break;

		case DOWNLOAD_MORE_CODE:
			setLoadingCom(loadingCompleted);
			getDataFromServerNoProgress(vo, callback);
			break;

		default:
			break;
		}
	}

	@Override
	protected void setListener() {
		// Every clickable header view and tab reports to this activity. The list reports item taps
		// and pull events to onItemClick, onRefresh and onLoadMore.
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

	@Override
	public void onRefresh() {
		// A refresh restarts at row 0 and marks the callback to clear the tab's container before
		// adding the new page.
		startIndex = "0";
		isOnRefresh = true;
		// Setting the active tab's counter to 0 makes processLogic fetch instead of
		// short-circuiting. The footer is turned off if the tab had loaded before.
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
		default:
			break;
		}

		// Stays REFRESH_CODE until a later load-more changes it, so changeStatues treats later tab
		// returns as non-load-more.
		FLAG_CODE = REFRESH_CODE;
		processLogic();
	}

	@Override
	public void onLoadMore() {
		// The next page starts after the rows already held. 40 rows in the adapter gives
		// startIndex "40".
		if (CLICK_CODE == REQUIRMENT_SHOW) {
			startIndex = requirementAdapter.getList_Container().size() + "";
		} else {
			startIndex = searchUserAdapter.getList_Container().size() + "";
		}

		// The counter is zeroed only when the tab's flag says more pages exist, so processLogic
		// fetches. Otherwise the counter stays non-zero and processLogic replies through
		// changeStatues with 1281, which keeps the footer off.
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
		default:
			break;
		}

		// Makes requestDataType use the no-progress call and makes changeStatues answer 1281 for a
		// tab with no more pages.
		FLAG_CODE = DOWNLOAD_MORE_CODE;
		processLogic();
	}

	/**
	 * Stops both pull indicators and stamps the refresh header with the current local time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("最近更新:" + new Date().toLocaleString());
	}

	/**
	 * 条目监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// List position p maps to container index p-1, so position 1 opens the first row of the
		// active adapter's list.
		if (CLICK_CODE == REQUIRMENT_SHOW) {
			// A requirement row opens SqxqActivity with the creator's user id and the requirement
			// id.
			UserRequiredMain userRequiredMain = requirementAdapter.getList_Container().get(position - 1);

			Intent intent = new Intent(this, SqxqActivity.class);
			intent.putExtra("currentUserId", userRequiredMain.getUserId());
			intent.putExtra("requirementId", userRequiredMain.getId());
			startActivity(intent);
		} else {
			SearchUserModel searchUserModel = searchUserAdapter.getList_Container().get(position - 1);

			Intent intent = new Intent(this, UserSpaceActivity.class);
			intent.putExtra("otherUserId", searchUserModel.getId());
			startActivity(intent);
		}
	}

	/**
	 * Registered through setLoadingCom before every request in requestDataType.
	 */
	private LoadingCompleted loadingCompleted = new MyLoadingCompleted();

	/**
	 * The hook BaseActivity calls through LoadingCompleted. It resets refresh and load-more state
	 * and shows a retry prompt when nothing is shown.
	 */
	class MyLoadingCompleted extends LoadingCompleted {

		@Override
		public void loadingCompletedStart() {
			// A pending refresh is cleared, and the load-more flag of the current tab only: the
			// other tabs keep theirs for when the user returns to them.
			isOnRefresh = false;
			// Only the active tab in the current mode loses its load-more flag, so the footer
			// stays hidden for it until a full page arrives.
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
			default:
				break;
			}

			// If the active adapter holds no rows, the list area is swapped for a "加载失败" prompt.
			// Tapping it retries the same request through processLogic.
			if (CLICK_CODE == REQUIRMENT_SHOW) {
				if (requirementAdapter.getList_Container() == null || requirementAdapter.getList_Container().size() <= 0) {
					prompt_seatchframelayout.setVisibility(View.GONE);
					prompt_text.setText("加载失败");
					prompt_linearlayout.setVisibility(View.VISIBLE);
					prompt_linearlayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// With no network only a toast is shown and the prompt stays.
							// Otherwise the request is resent with the current tab state and the
							// list area comes back.
							if (!NetUtil.hasNetwork(getApplicationContext())) {
								Toast.makeText(getApplicationContext(), "当前网络不可用！", Toast.LENGTH_LONG).show();
							} else {
								processLogic();
								prompt_seatchframelayout.setVisibility(View.VISIBLE);
								prompt_linearlayout.setVisibility(View.GONE);
							}
						}
					});
				}
			} else {
				if (searchUserAdapter.getList_Container() == null || searchUserAdapter.getList_Container().size() <= 0) {
					prompt_seatchframelayout.setVisibility(View.GONE);
					prompt_text.setText("加载失败");
					prompt_linearlayout.setVisibility(View.VISIBLE);
					prompt_linearlayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!NetUtil.hasNetwork(getApplicationContext())) {
								Toast.makeText(getApplicationContext(), "当前网络不可用！", Toast.LENGTH_LONG).show();
							} else {
								processLogic();
								prompt_seatchframelayout.setVisibility(View.VISIBLE);
								prompt_linearlayout.setVisibility(View.GONE);
							}
						}
					});
				}
			}

			// Always stops the pull indicators, whether or not the prompt was shown.
			onLoad();
		}
	};

	/**
	 * Adds nothing beyond the inherited onResume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

}
