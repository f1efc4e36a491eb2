/*
 * Adds a dimming mask and two hidden side panels on top of the activity's content frame, and
 * switches their visibility so they act as left and right drawers. The children are added in
 * order: mask first, then the left and right panels, so the panels draw above the mask and the
 * mask draws above the page. At most one panel is visible at a time, and the mask is visible
 * exactly when one of them is open.
 */
package cn.lanvenix.qianxun.myview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 左右侧滑菜单。左、右菜单的布局放进页面内容所在的 FrameLayout（android.R.id.content）里，盖在页面上面，
 * 平时隐藏，所以页面加了菜单以后可以直接用 Activity.findViewById 找菜单里的控件。
 * toggle 显示/隐藏一边的菜单（同时收起另一边）；点菜单外露出的页面也收起菜单。须在 setContentView 之后创建。
 */
public class SimpleSideDrawer {

	private Activity mActivity;
	/** 菜单打开时盖住页面剩下的部分，点它收起菜单 */
	private View mMask;
	private FrameLayout mLeftBehind;
	private FrameLayout mRightBehind;

	public SimpleSideDrawer(Activity act) {
		mActivity = act;
		ViewGroup content = (ViewGroup) act.findViewById(android.R.id.content);
		// 菜单占屏幕宽度的五分之四
		int width = act.getResources().getDisplayMetrics().widthPixels * 4 / 5;

		mMask = new View(act);
		// Semi-transparent black; because it has a click listener, it also takes the taps that
		// would otherwise reach the page below.
		mMask.setBackgroundColor(0x66000000);
		mMask.setVisibility(View.GONE);
		mMask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDrawers();
			}
		});
		content.addView(mMask, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		mLeftBehind = newBehind(content, width, Gravity.LEFT);
		mRightBehind = newBehind(content, width, Gravity.RIGHT);
	}

	private FrameLayout newBehind(ViewGroup content, int width, int gravity) {
		FrameLayout behind = new FrameLayout(mActivity);
		behind.setBackgroundColor(Color.WHITE);
		// 点菜单的空白处不要落到下面的页面上
		behind.setClickable(true);
		behind.setVisibility(View.GONE);
		content.addView(behind, new FrameLayout.LayoutParams(width,
				ViewGroup.LayoutParams.MATCH_PARENT, gravity));
		return behind;
	}

	/** 设置左边菜单的布局，返回加载出来的 View */
	public View setLeftBehindContentView(int layout) {
		return setBehindContentView(mLeftBehind, layout);
	}

	/** 设置右边菜单的布局，返回加载出来的 View */
	public View setRightBehindContentView(int layout) {
		return setBehindContentView(mRightBehind, layout);
	}

	private View setBehindContentView(FrameLayout behind, int layout) {
		View view = LayoutInflater.from(mActivity).inflate(layout, behind, false);
		// Replaces any earlier layout, so calling this again swaps the panel content instead of
		// stacking it; inflating with attachToRoot false keeps the layout's own params for the add
		// below.
		behind.removeAllViews();
		behind.addView(view);
		return view;
	}

	/** 左边菜单：关着就打开，开着就收起 */
	public void toggleLeftDrawer() {
		toggle(mLeftBehind, mRightBehind);
	}

	/** 右边菜单：关着就打开，开着就收起 */
	public void toggleRightDrawer() {
		toggle(mRightBehind, mLeftBehind);
	}

	private void toggle(View drawer, View other) {
		if (drawer.getVisibility() == View.VISIBLE) {
			closeDrawers();
		} else {
			// The other panel is hidden before this one is shown, so at most one stays open.
			other.setVisibility(View.GONE);
			mMask.setVisibility(View.VISIBLE);
			drawer.setVisibility(View.VISIBLE);
		}
	}

	private void closeDrawers() {
		mLeftBehind.setVisibility(View.GONE);
		mRightBehind.setVisibility(View.GONE);
		mMask.setVisibility(View.GONE);
	}
}
