/*
 * Sends one text message to another user through the server when the page's logic runs.
 * messageSending reads the sender's id and token from user, the receiver id from the edit field
 * and the text from the content TextView, then packs them with the sendMessage URL resource and a
 * MessageParser into a RequestVo for getDataFromServer. The server's reply arrives at sendCallback
 * as a map, where a result of "success" shows a success toast and anything else a failure toast.
 * No listeners are set, so a send happens once per processLogic call.
 */
package cn.lanvenix.qianxun.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.parser.MessageParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：发送消息的页面。
 */

public class MessageSending extends BaseActivity {

    private static final String TAG = "MessageSending";
    private EditText et_messagesending_edit;
    private TextView tv_messagesending_content;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.message_sending);
    }

    @Override
    protected void findViewById() {
        et_messagesending_edit = (EditText) findViewById(R.id.et_messagesending_edit);
        tv_messagesending_content = (TextView) findViewById(R.id.tv_messagesending_content);
    }

    @Override
    protected void processLogic() {
        //处理数据请求的方法
        messageSending();
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void onClickEvent(View v) {

    }

    /**
     * paramBoolean is not read; only the result entry decides the toast, so a missing result
     * counts as a failure because "success".equals(null) is false.
     */
    private BaseActivity.DataCallback sendCallback = new BaseActivity.DataCallback<Map<String, Object>>() {

        @Override
        public void processData(Map<String, Object> paramObject, boolean paramBoolean) {
            String result = (String) paramObject.get("result");
            if ("success".equals(result)) {
                Toast.makeText(MessageSending.this, "发送成功", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MessageSending.this, "发送失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * 向服务器发送消息
     */
    private void messageSending() {

        // All four values are read at the moment this runs, so the receiver id and message are
        // whatever the views hold then, not later input.
        String userId = user.getId();
        String userToken = user.getUserToken();
        String receiverId = et_messagesending_edit.getText().toString();
        String message = (String) tv_messagesending_content.getText();

        //封装请求服务器的VO
        RequestVo requestVo = new RequestVo();

        //Context对象
        requestVo.context = context;
        //向服务器请求数据的url
        requestVo.requestUrl = R.string.sendMessage;
        //解析json数据的解析器
        requestVo.jsonParser = new MessageParser();
        //请求服务器的参数。
        HashMap<String, String> requestDataMap = new HashMap<String, String>();
        // These keys are the parameter names the server receives.
        requestDataMap.put("userId", userId);
        requestDataMap.put("userToken", userToken);
        requestDataMap.put("receiverId", receiverId);
        requestDataMap.put("message", message);
        requestVo.requestDataMap = requestDataMap;
        // The reply is delivered to `sendCallback`, which only shows a toast.
        super.getDataFromServer(requestVo, sendCallback);
    }

}
