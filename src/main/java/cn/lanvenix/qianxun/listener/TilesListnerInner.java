/*
 * Click listener holding a ListView and an index given at construction; onClick picks a switch
 * branch by that stored index, with cases for 0, 1 and any other value.
 */
package cn.lanvenix.qianxun.listener;

import android.view.View;
import android.widget.ListView;

public class TilesListnerInner implements View.OnClickListener{

	private ListView listView;
	private int index;
	public TilesListnerInner(ListView listView,int index) {
		this.listView=listView;
		this.index=index;
	}
	@Override
	public void onClick(View v) {
		switch (index) {
		case 0:

			break;
		case 1:
			break;
		default:
			break;

		}
	}

}
