/*
 * Shows one web page under the shared top bar: initTopShow puts the launching Intent's "title"
 * extra in the bar and hides tv_sure, and processLogic loads the "url" extra into the WebView. A
 * tap on tv_cancle closes the screen.
 */
package cn.lanvenix.qianxun.activity;

import android.view.View;
import android.webkit.WebView;

import cn.lanvenix.qianxun.R;

/**
 * 显示一个网页（用户协议、帮助）：标题和地址来自 "title" 和 "url"
 */
public class WebViewActivity extends BaseActivity {
	private WebView wb_agrement;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.user_agrement_activity);
	}

	@Override
	protected boolean hasTopNai() {
		return true;
	}

	@Override
	protected void initTopShow() {
		tv_title.setText(getIntent().getStringExtra("title"));
		tv_sure.setVisibility(View.GONE);
	}

	@Override
	protected void findViewById() {
		// The cast assumes R.id.wb_agrement in user_agrement_activity is a WebView; processLogic
		// depends on this field being set.
		wb_agrement = (WebView) findViewById(R.id.wb_agrement);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
		wb_agrement.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onClickEvent(View v) {
		// Only tv_cancle is handled here; clicks on other views do nothing.
		if (v.getId() == R.id.tv_cancle) {
			finish();
		}
	}
}
