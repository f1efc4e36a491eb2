/*
 * Extends ListView with pull-to-refresh at the top and load-more at the bottom, driven entirely
 * from onTouchEvent. Drags change the header container's layout height and the footer content's
 * bottom margin, scaled down by OFFSET_RADIO. On release the code compares them with the header
 * content height and PULL_LOAD_MORE_DELTA to decide whether to call the listener. mPullRefreshing
 * and mPullLoading stay true until the caller answers with stopRefresh or stopLoadMore, which
 * blocks repeat callbacks in the meantime. The footer is attached in setAdapter, so it can only
 * appear after setAdapter has been called.
 */
package cn.lanvenix.qianxun.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;

/**
 * 下拉刷新、上拉加载更多的 ListView（XListView 的做法）。自带一个头部 new_header（列表第 0 行，不可点选）
 * 和一个底部 new_footer。在顶部下拉超过头部高度再松手 → onRefresh；能加载更多时点底部，或在末尾上拉后松手
 * → onLoadMore。调用方加载完后调 stopRefresh / stopLoadMore。
 */
public class NListView extends ListView {

	/**
	 * Shared by header and footer; setHeaderState skips the work when the state is unchanged, but
	 * setFooterState always reapplies it.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/** 手指移动的距离除以它才是头部/底部变化的距离，拉起来有阻力 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 底部被上拉超过这么多像素再松手就加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	/**
	 * -1 means no touch in progress. onTouchEvent resets it on release and re-seeds it from the
	 * first event it sees, so a move that arrives without a preceding down still gets a zero
	 * delta.
	 */
	private float mLastY = -1;

	// 头部：mHeaderView 加进列表，它里面的 mHeaderContainer 的高度就是头部露出来的高度
	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	/**
	 * Full header content height, read from the layout params in the constructor; it is both the
	 * refresh threshold and the height the header rests at while refreshing.
	 */
	private int mHeaderViewHeight;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeView;
	private int mHeaderState = STATE_NORMAL;
	/**
	 * True from a release past the threshold until stopRefresh; while it is true,
	 * resetHeaderHeight parks the header at full height instead of collapsing it.
	 */
	private boolean mPullRefreshing = false;

	// 底部：能加载更多时才露出 mFooterContent，上拉时加大它的 bottomMargin
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintView;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public NListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		mHeaderContainer = inflater.inflate(R.layout.new_header, null);
		mHeaderArrow = (ImageView) mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTextView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeView = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// 头部内容在布局里是固定高度，拉过这个高度松手才刷新
		mHeaderViewHeight = mHeaderContainer.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		mHeaderView = new LinearLayout(context);
		// The container starts at height 0, so the header stays hidden until a pull grows it.
		mHeaderView.addView(mHeaderContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// 不可选：点头部不会回调 onItemClick，调用方用 position-1 取数据
		addHeaderView(mHeaderView, null, false);

		mFooterView = inflater.inflate(R.layout.new_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintView = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// 默认不能加载更多，底部收起
		setFooterContentHeight(0);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，总在最后一行
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			// Added without data and not selectable, so it is the last row and getCount includes
			// it; the getLastVisiblePosition() == getCount() - 1 checks in onTouchEvent therefore
			// mean the footer row is on screen.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 打开/关闭加载更多：关闭时底部收起，打开时底部显示"查看更多"，点它就加载 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			setFooterContentHeight(0);
			mFooterView.setOnClickListener(null);
		} else {
			mPullLoading = false;
			// WRAP_CONTENT shows the footer content at its natural height. mPullLoading is cleared
			// first so that a load left in progress when the feature was switched off cannot block
			// startLoadMore.
			setFooterContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFooterState(STATE_NORMAL);
			mFooterView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** 刷新完了：头部收起 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			// mPullRefreshing is already false at this point, so resetHeaderHeight collapses the
			// header to 0.
			resetHeaderHeight();
		}
	}

	/** 加载更多完了：底部回到"查看更多" */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** 头部显示的更新时间，例如 "最近更新:..." */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Either the header is already partly shown or the finger moves down, so dragging back
			// up while the header is open shrinks it before the list scrolls. Example: a 90px
			// finger move adds 90 / 1.8 = 50px of header.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisiableHeight() > 0 || deltaY > 0)) {
				// 在顶部往下拉，露出头部
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// 在末尾往上拉，拉高底部
				updateFooterHeight(-deltaY / OFFSET_RADIO);
			}
			break;
		// Every action other than down and move lands here, including cancel, and is handled as a
		// release.
		default:
			// 松手
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// Refresh fires only when the release happens with more than the full header
				// height showing, e.g. 75px shown against 60px of content; a refresh that is
				// already running is not started again.
				if (!mPullRefreshing && getHeaderVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				// Runs whether or not refresh fired: it parks the header at full height while
				// refreshing and otherwise hides it.
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				// A release with the footer stretched past PULL_LOAD_MORE_DELTA starts loading;
				// the stretch margin is reset to 0 in either case.
				if (mEnablePullLoad && getFooterBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				setFooterBottomMargin(0);
			}
			break;
		}
		// The event is always passed on, so the list still scrolls and handles clicks during
		// pulls.
		return super.onTouchEvent(ev);
	}

	/**
	 * Shared by the footer click and the release gesture; the mPullLoading guard makes a second
	 * trigger before stopLoadMore do nothing.
	 */
	private void startLoadMore() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private int getHeaderVisiableHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisiableHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Negative heights clamp to 0, so dragging up past the closed position just keeps the
		// header hidden.
		lp.height = height < 0 ? 0 : height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisiableHeight((int) delta + getHeaderVisiableHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisiableHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list pinned to the header row while it grows, so the pull reveals the header
		// instead of scrolling the content.
		setSelection(0);
	}

	/** 刷新中停在头部的完整高度，否则收起 */
	private void resetHeaderHeight() {
		if (!mPullRefreshing) {
			setHeaderVisiableHeight(0);
		} else if (getHeaderVisiableHeight() > mHeaderViewHeight) {
			setHeaderVisiableHeight(mHeaderViewHeight);
		}
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// 箭头朝下是"下拉刷新"，转过来朝上是"松开刷新"
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	private void setFooterContentHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.height = height;
		mFooterContent.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = height < 0 ? 0 : height;
		mFooterContent.setLayoutParams(lp);
	}

	private void updateFooterHeight(float delta) {
		// The state is chosen from the unclamped sum, and the margin is clamped at 0 afterward.
		// Example: a margin of 40 plus a 27px upward move adds 27 / 1.8 = 15, giving 55, which is
		// above 50, so the hint switches to READY.
		int height = getFooterBottomMargin() + (int) delta;
		setFooterState(height > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
		setFooterBottomMargin(height);
	}

	private void setFooterState(int state) {
		if (state == STATE_LOADING) {
			mFooterHintView.setVisibility(View.INVISIBLE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintView.setVisibility(View.VISIBLE);
			mFooterHintView.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
					: R.string.xlistview_footer_hint_normal);
		}
	}

	/** 下拉刷新、加载更多的回调 */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
