/*
 * Click listener that moves a ViewPager to one fixed page; the page index is captured once at
 * construction and reused on every click.
 */
package cn.lanvenix.qianxun.listener;

import android.support.v4.view.ViewPager;
import android.view.View;

public class TilesListner implements View.OnClickListener{

	private ViewPager pager;
	private int index;
	public TilesListner(ViewPager viewPager,int index) {
		pager=viewPager;
		this.index=index;
	}
	@Override
	public void onClick(View v) {
		pager.setCurrentItem(index);
	}

}
