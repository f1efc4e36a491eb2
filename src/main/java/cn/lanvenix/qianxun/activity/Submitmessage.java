/*
 * Lets the user post a text comment against a requirement whose id arrives in the launching
 * Intent, and closes once the server answers. The send button first checks the network. When it is
 * down, a retry panel takes the place of the submit area. Otherwise a dialog is shown, getdata
 * gathers the user's id and token, the requirement id and the typed text, and getData posts them
 * on a worker thread. The worker hands the response body or a failure code to the main-thread
 * handler, which shows a toast, closes the dialog and, on a response, finishes the screen.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.myview.MyDialogG;
import cn.lanvenix.qianxun.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Submitmessage extends Activity{
    private TextView sqxq_btn_back;
    private TextView submit_send;
    private MyDialogG myDialog;
    private EditText submitmessage_Text;
    private Handler handler;
    private Context mContext;
    private LinearLayout prompt_submitlinear;
    private LinearLayout prompt_linearlayout;
    private TextView prompt_text;
    private static final int SETCODE = 120;
    /**
     * Rebuilt on every send, so each request carries the text as it stands at that tap.
     */
    private Map<String, String> submitMessageMap;
    /**
     * Read once in onCreate from the "id" extra and sent as requirementId with each comment.
     */
    private String requirementId;
    private TextView submit_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.submitmessage);
        mContext = this;
        // 获取子控件


        prompt_submitlinear = (LinearLayout) findViewById(R.id.prompt_submitlinear);
        prompt_text = (TextView) findViewById(R.id.prompt_text);
        prompt_linearlayout = (LinearLayout) findViewById(R.id.prompt_linearlayout);
        submit_title = (TextView)findViewById(R.id.tv_title);
        submit_title.setText("留言");
        submitmessage_Text = (EditText) findViewById(R.id.submitmessage_text);
        submit_send =  (TextView) findViewById(R.id.tv_next);
        submit_send.setBackgroundResource(R.drawable.send_n);
        submit_send.setBackgroundResource(R.drawable.shenqingrenwu);
        submit_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network no request is started. The prompt panel replaces the submit
                // area, and tapping it retries.
                if(!HttpUtil.isNetworkAvailable(mContext)) {
                    closeMyDialog();
                    prompt_submitlinear.setVisibility(View.GONE);
                    prompt_text.setText("加载失败");
                    prompt_linearlayout.setVisibility(View.VISIBLE);
                    // Each offline tap sets a new listener on the same panel. A retry checks the
                    // network again and, if it is up, sends the current text and restores the
                    // submit area.
                    prompt_linearlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!HttpUtil.isNetworkAvailable(mContext)) {
                                Toast.makeText(getApplicationContext(), "当前网络不可用", 10).show();
                            } else {
                                showMyDialog();
                                getdata();
                                prompt_submitlinear.setVisibility(View.VISIBLE);
                                prompt_linearlayout.setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    showMyDialog();
                    getdata();
                }
            }
        });

        // The launching Intent must carry extras with an "id" string, because getExtras() returns
        // null when there are none.
        requirementId = this.getIntent().getExtras().getString("id");
        sqxq_btn_back = (TextView) findViewById(R.id.tv_cancle);
        sqxq_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });

        // Created on the main thread in onCreate, so handleMessage runs there even though
        // getData's worker thread sends the messages. what 1 carries the response body and what 2
        // marks a failed request.
        handler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        try {
                            // For example, a body of {"result":"success"} shows the success toast,
                            // and any other "result" value shows the failure toast. A missing key
                            // or a body that is not JSON throws JSONException, so the dialog is
                            // left open.
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            if (jsonObject.getString("result").equals("success")) {
                                Toast.makeText(Submitmessage.this, "留言成功", Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(Submitmessage.this, "留言失败", Toast.LENGTH_SHORT).show();
                            }
                            closeMyDialog();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after every what 1 message, parse failure included, so the screen
                        // closes whether or not the comment was accepted.
                        finish();
                        break;
                    // A failed request keeps the screen open with the typed text, so the user can
                    // tap send again.
                    case 2:
                        Toast.makeText(Submitmessage.this, "网络连接超时", Toast.LENGTH_SHORT).show();
                        closeMyDialog();
                        break;
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     * The typed text is sent as is, even when empty. BaseActivity.user must already be set, since
     * its id and token are read here.
     */
    private void getdata() {
        submitMessageMap = new HashMap<String,String>();
        submitMessageMap.put("userId",BaseActivity.user.getId());
        submitMessageMap.put("userToken",BaseActivity.user.getUserToken());
        submitMessageMap.put("requirementId",requirementId);
        submitMessageMap.put("comment", submitmessage_Text.getText().toString());
        // what 1 routes the response to the success branch of the handler.
        getData("/userRequirement/comment.json", submitMessageMap, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the POST off the main thread. If the request throws, what 2 tells the handler.
     */
    private void getData(final String URL, final Map<String, String> map, final int what) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The app_host string resource is joined with the path, giving the host
                    // followed by "/userRequirement/comment.json".
                    String json_data = HttpUtil.postRequest(getResources().getString(R.string.app_host) + URL, map);
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = json_data;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
                super.run();
            }
        }.start();
    }

    /**
     * The dialog is created once and reused by later sends.
     */
    protected void showMyDialog() {
        if(!isFinishing()){
            if(myDialog == null) {
                myDialog = new MyDialogG(this, R.style.MyDialog);
            }
        }
        myDialog.show();
    }

    /** Free resource */
    protected void closeMyDialog() {
        if(myDialog != null){
            myDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are the ones matched in onOptionsItemSelected.
        menu.add(0, 1, 1, "反馈").setIcon(
                R.drawable.menu_feedback);
        menu.add(0, 2, 2, "关于").setIcon(
                R.drawable.menu_about);
        return super.onCreateOptionsMenu(menu);
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                Intent resultIntent = new Intent(this, FeedBackActivity.class);
                startActivity(resultIntent);
                break;
            case 2:
                Intent resultIntent2 = new Intent(this,AboutUsActivity.class);
                startActivity(resultIntent2);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
