/*
 * Sends the typed text as a message through the shared server request, with the current user's id
 * and token, and toasts the raw reply. The click handler builds the request with a parser that
 * returns the JSON string unchanged. The toast comes from callBack, which processLogic assigns.
 */
package cn.lanvenix.qianxun.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.parser.BaseParser;

import java.util.HashMap;

import org.json.JSONException;

/**
 * 发送消息的界面，在此界面编辑要发送的内容
 */
public class SendMessageDemo extends BaseActivity {

	private Button bt_sendMessage;
	private EditText et_sendmessage;
	/**
	 * The click handler passes whatever this field holds at that moment to getDataFromServer.
	 */
	private DataCallback<String> callBack;

	@Override
	protected void onClickEvent(View paramView) {
		// 发送消息的内容，
		String messageContent = et_sendmessage.getText().toString().trim();
		switch (paramView.getId()) {
		case R.id.bt_sendMessage:
			// Content that is empty after trimming sends nothing and gives no feedback.
			if (!TextUtils.isEmpty(messageContent)) {
				RequestVo reqVo = new RequestVo();
				reqVo.context = this;
				// Returns the response text unchanged, so the toast shows it unparsed.
				reqVo.jsonParser = new BaseParser<String>() {
					@Override
					public String parseJSON(String jsonStr) throws JSONException {
						return jsonStr;
					}
				};
				reqVo.requestUrl = R.string.sendMessage;
				reqVo.requestDataMap = new HashMap<String, String>();
				reqVo.requestDataMap.put("receiverId", user.getId());
				reqVo.requestDataMap.put("message", messageContent);
				reqVo.requestDataMap.put("userId", user.getId());
				reqVo.requestDataMap.put("userToken", user.getUserToken());
				getDataFromServer(reqVo, callBack);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void findViewById() {
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		bt_sendMessage = (Button) findViewById(R.id.bt_sendMessage);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.send_message);
	}

	@Override
	protected void processLogic() {
		callBack = new DataCallback<String>() {
			@Override
			public void processData(String paramObject, boolean paramBoolean) {
				Toast.makeText(getApplicationContext(), paramObject, Toast.LENGTH_LONG).show();
			}
		};
	}

	@Override
	protected void setListener() {
		bt_sendMessage.setOnClickListener(this);

	}

}
