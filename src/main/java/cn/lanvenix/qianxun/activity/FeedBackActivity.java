/*
 * Sends the user's feedback text to the server: the top bar's tv_next, relabelled 发送, calls
 * sendFeedback. That method rejects empty input and posts the trimmed text as "feedback" through
 * getDataFromServer, with the progress dialog shown.
 */
package cn.lanvenix.qianxun.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.EasyInfo;
import cn.lanvenix.qianxun.domain.LoginedRequestVo;
import cn.lanvenix.qianxun.parser.SucessParser;

/**
 * 意见反馈：把填写的内容提交到 R.string.feedback
 */
public class FeedBackActivity extends BaseActivity {

	private EditText et_feedback;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.feedback);
	}

	@Override
	protected void findViewById() {
		et_feedback = (EditText) findViewById(R.id.et_feedback);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void initTopShow() {
		tv_title.setText("意见反馈");
		tv_sure.setText("发送");
	}

	@Override
	protected boolean hasTopNai() {
		return true;
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			finish();
			break;
		case R.id.tv_next:
			sendFeedback();
			break;
		}
	}

	private void sendFeedback() {
		String feedback = et_feedback.getText().toString().trim();
		// Whitespace-only input counts as empty because of the trim above, and no request is made.
		if (feedback.length() == 0) {
			Toast.makeText(this, "请填写反馈内容", Toast.LENGTH_SHORT).show();
			return;
		}
		LoginedRequestVo vo = new LoginedRequestVo();
		vo.context = this;
		vo.requestUrl = R.string.feedback;
		vo.jsonParser = new SucessParser();
		vo.requestDataMap.put("feedback", feedback);
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean paramBoolean) {
				// SucessParser's success is checked by identity against EasyInfo.SUCCESS; any
				// other result is appended to the failure toast as text.
				if (result == EasyInfo.SUCCESS) {
					Toast.makeText(FeedBackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(FeedBackActivity.this, "反馈失败:" + result, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
