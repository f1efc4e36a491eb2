/*
 * Login screen with a QQ button and a Sina button, both opening SinaWeiBo with an int "type"
 * extra. It fills in BaseActivity's hooks for the layout, view lookup, listeners and clicks, and
 * its processLogic does nothing.
 */
package cn.lanvenix.qianxun.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.lanvenix.qianxun.R;

/**
 * 登录界面,用户可以通过社交账号登陆
 */
public class LoginActivity extends BaseActivity {
	private Button bt_QQ, bt_sina;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.login);
	}

	@Override
	protected void findViewById() {
		bt_QQ = (Button) findViewById(R.id.bt_QQ);
		bt_sina = (Button) findViewById(R.id.bt_sina);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		// The activity itself is passed as the click listener for both buttons.
		bt_QQ.setOnClickListener(this);
		bt_sina.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		Intent intent = null;
		// Both cases open the same activity and differ only by the "type" value, 32 for QQ and 16
		// for Sina; any other view id does nothing.
		switch (v.getId()) {
		//点击QQ类型登陆
		case R.id.bt_QQ:
			intent = new Intent(getApplicationContext(), SinaWeiBo.class);
			intent.putExtra("type", 32);
			startActivity(intent);
			overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
			break;

		case R.id.bt_sina:
			//点击sina类型登陆
			intent = new Intent(getApplicationContext(), SinaWeiBo.class);
			intent.putExtra("type", 16);
			startActivity(intent);
			overridePendingTransition(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit);
			break;
		}
	}
}
