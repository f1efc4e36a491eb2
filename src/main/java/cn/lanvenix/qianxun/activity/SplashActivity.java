/*
 * Shows three intro pages in a ViewPager with one dot per page under it. The pages are inflated
 * once into pageViews, and the adapter only adds and removes those same views. Because of that,
 * the enter button wired on the last page keeps its listener while the user pages back and forth.
 * onPageSelected calls showDot to move the highlight, and the enter button opens
 * MainThemeFirstActivity and closes this screen.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.rewrite.MainThemeFirstActivity;

import java.util.ArrayList;

/**
 * 引导页：第一次启动时由 LoadingActivity 打开。三页介绍（item01~item03）放在 ViewPager 里，
 * 下面的圆点标出当前页；最后一页的按钮进入首页。
 */
public class SplashActivity extends Activity {
	private ViewPager guidePages;
	private ViewGroup viewGroup;
	private ArrayList<View> pageViews;
	private ImageView[] imageViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		guidePages = (ViewPager) findViewById(R.id.guidePages);
		viewGroup = (ViewGroup) findViewById(R.id.viewGroup);

		pageViews = new ArrayList<View>();
		pageViews.add(View.inflate(this, R.layout.item01, null));
		pageViews.add(View.inflate(this, R.layout.item02, null));
		pageViews.add(View.inflate(this, R.layout.item03, null));

		// 每页一个圆点，当前页的点高亮
		int size = (int) (10 * getResources().getDisplayMetrics().density);
		// One dot per page. At density 2 each dot is 20px square, with a 10px margin on each side.
		imageViews = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, 0, size / 2, 0);
			imageViews[i] = new ImageView(this);
			viewGroup.addView(imageViews[i], params);
		}
		// Marks page 0 up front, because the pager starts on that page.
		showDot(0);

		guidePages.setAdapter(new GuidePageAdapter());
		guidePages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showDot(position);
			}
		});

		// 最后一页的按钮：进入首页
		pageViews.get(pageViews.size() - 1).findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashActivity.this, MainThemeFirstActivity.class));
				// Finishing here keeps the guide out of the back stack.
				finish();
			}
		});
	}

	/**
	 * Exactly one dot, the one at position, gets the focused drawable, and all the others are
	 * reset.
	 */
	private void showDot(int position) {
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setBackgroundResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator);
		}
	}

	/** 引导页的三页 */
	private class GuidePageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself as the key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}
	}
}
