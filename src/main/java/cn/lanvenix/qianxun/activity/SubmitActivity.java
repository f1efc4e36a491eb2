/*
 * Shows a paged list of comments for one requirement, whose id comes from the launching intent.
 * Each onResume clears the list and requests the first page; getData posts the request on a
 * background thread and passes the raw JSON text to handler with what=2. The handler, running on
 * the main thread, parses the array into Submit objects appended to submitListSum, the list the
 * adapter displays. Scrolling to the bottom requests the next page, with loadmore acting as a
 * gate: it is cleared when a request goes out and set again only after a non-empty page arrives.
 * An empty array "[]" ends paging.
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.adapter.SubmitmessageListAdapter;
import cn.lanvenix.qianxun.domain.Submit;
import cn.lanvenix.qianxun.domain.Submit_deletemessage;
import cn.lanvenix.qianxun.myview.MyDialogG;
import cn.lanvenix.qianxun.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitActivity extends Activity implements
        AbsListView.OnScrollListener {
    private Context mContext;
    private LayoutInflater inflater;
    private LinearLayout.LayoutParams smallLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);// 控件的宽高
    private LinearLayout.LayoutParams largeLayoutParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);// 控件的宽高
    /* 主界面上的控件声明 */
    private TextView sqxq_btn_back;
    private TextView submit_message_btn;
    private TextView submittitle;
    private ImageButton sqxq_btn_submitmessage;
    private LinearLayout submit_activity_btn;
    private ListView lv_main_message;
    private SubmitmessageListAdapter submitmessageListAdapter;
    private String requirementId;
    /* 更新数据 */
    private Handler handler;
    /* 网络返回数据 */
    private ArrayList<Submit> submitList;
    private ArrayList<Submit> submitListSum;
    private Submit submit;
    private Submit_deletemessage submitDeletemessage;
    /* 网络返回数据 - 结束 */
    private Map<String, String> submit_map;
    private Map<String, String> submit_delete_messageMap;
    private MyDialogG myDialog;
    /* 用于加载的数据控件 */
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    /**
     * Gate for infinite scroll: true only after a non-empty page has been applied, false while a
     * request is pending or once paging has ended.
     */
    boolean loadmore = false;
    /* 页数 */
    private int page = 0;
    /**
     * Page size sent as pageSize; after two pages the next startIndex is 2 * 30 = 60.
     */
    private final int SIZE = 30;
    private TextView prompt_text;
    private LinearLayout prompt_linearlayout;
    private static final int SETCODE = 120;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submitactivity);
        mContext = this;
        prompt_text = (TextView) findViewById(R.id.prompt_text);
        prompt_linearlayout = (LinearLayout) findViewById(R.id.prompt_linearlayout);
        // The launching intent must carry extras with "requirementId"; getExtras() returns null
        // otherwise, and this line then throws.
        requirementId = getIntent().getExtras().getString("requirementId");
        submitListSum = new ArrayList<Submit>();
        lv_main_message = (ListView) findViewById(R.id.lv_main_message);
        inflater = LayoutInflater.from(mContext);
        sqxq_btn_back = (TextView) findViewById(R.id.tv_cancle);
        sqxq_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submittitle = (TextView) findViewById(R.id.tv_title);
        submittitle.setText("我的留言");
        submit_message_btn = (TextView) findViewById(R.id.tv_next);
        submit_message_btn
                .setBackgroundResource(R.drawable.words_n);
        submit_message_btn.setBackgroundResource(R.drawable.liuyan);
        // The leave-a-message button is hidden when no user id is held (null or empty) and
        // otherwise opens Submitmessage for this requirement.
        if (BaseActivity.user.getId() == null
                || BaseActivity.user.getId().equals("")) {
            submit_message_btn.setVisibility(View.GONE);
        } else {
            submit_message_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent submit = new Intent(mContext, Submitmessage.class);
                    submit.putExtra("id", requirementId);
                    startActivity(submit);
                }
            });
        }
        // The adapter keeps a reference to submitListSum, so every change to that list is followed
        // by notifyDataSetChanged.
        submitmessageListAdapter = new SubmitmessageListAdapter(mContext,
                submitListSum);
        lv_main_message.setAdapter(submitmessageListAdapter);
        lv_main_message.setOnScrollListener(this);
        // Created on the main thread in onCreate, so handleMessage runs on the UI thread and may
        // touch views and the adapter.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        // page is counted for every response, empty or not, before the content is
                        // examined.
                        page++;
                        // Only the exact text "[]" ends paging: the footer is removed and loadmore
                        // stays false, so onScroll stops requesting.
                        if (msg.obj.toString().equals("[]")) {
                            loadmore = false;
                            lv_main_message.removeFooterView(loadingLayout);
                            closeMyDialog();
                        } else {
                            try {
                                JSONArray jsonArray = new JSONArray(msg.obj
                                        .toString());
                                submitList = new ArrayList<Submit>();
                                // optString yields an empty string for a missing field, so a
                                // partial object still produces a row.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = (JSONObject) jsonArray
                                            .get(i);
                                    submit = new Submit();
                                    submit.setComment(jsonObject
                                            .optString("comment"));
                                    submit.setCommentTime(jsonObject
                                            .optString("commentTime"));
                                    submit.setId(jsonObject.optString("id"));

                                    submit.setUserName(jsonObject
                                            .optString("userName"));
                                    submit.setUserPicture(jsonObject
                                            .optString("userPicture"));
                                    submit.setUserId(jsonObject
                                            .optString("userId"));
                                    submitList.add(submit);
                                }
                                // New rows are appended, so pages accumulate until onResume clears
                                // the list.
                                submitListSum.addAll(submitList);
                                submitmessageListAdapter.notifyDataSetChanged();
                                loadmore = true;
                                closeMyDialog();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * The back key finishes the activity, and the event still goes to the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {// 拦截键盘消息
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends requirementId, startIndex and pageSize as form fields; what is echoed into the Message
     * so the handler can route it. Any exception is only printed and no message is sent, which
     * leaves loadmore false.
     */
    private void getData(final String url, final int startIndex, final int what) {
        final Map<String, String> submit_map = new HashMap<String, String>();
        submit_map.put("requirementId", requirementId);
        submit_map.put("startIndex", String.valueOf(startIndex));
        submit_map.put("pageSize", String.valueOf(SIZE));
        new Thread() {
            public void run() {
                String json_data = null;
                try {
                    // The full URL is the app_host string resource followed by the given path.
                    json_data = HttpUtil.postRequest(getResources().getString(
                            R.string.app_host)
                            + url, submit_map);
                    Message msg = new Message();
                    msg.what = what;
                    msg.obj = json_data;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.run();
            }
        }.start();
    }

    /**
     * Runs on every return to the screen, so coming back from Submitmessage reloads the list from
     * the start.
     */
    protected void onResume() {
        super.onResume();
        // Offline: the list is hidden and a "加载失败" prompt is shown, which retries when tapped.
        if (!HttpUtil.isNetworkAvailable(mContext)) {
            closeMyDialog();
            lv_main_message.setVisibility(View.GONE);
            prompt_text.setText("加载失败");
            prompt_linearlayout.setVisibility(View.VISIBLE);
            prompt_linearlayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (!HttpUtil.isNetworkAvailable(mContext)) {
                        Toast.makeText(getApplicationContext(), "当前网络不可用", 5)
                                .show();
                    } else {
                        // When page is exactly 1 the retry only restores visibility; otherwise the
                        // list is reset and page 0 requested again.
                        if (page != 1) {
                            submitListSum.clear();
                            submitmessageListAdapter.notifyDataSetChanged();
                            loadmore = false;
                            page = 0;
                            getData("/userRequirement/getComments.json", 0, 2);
                        }
                        lv_main_message.setVisibility(View.VISIBLE);
                        prompt_linearlayout.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            // The reset steps run before getData so the new first page does not stack onto old
            // rows.
            submitListSum.clear();
            submitmessageListAdapter.notifyDataSetChanged();
            loadmore = false;
            page = 0;
            getData("/userRequirement/getComments.json", 0, 2);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The bottom is reached when the visible window ends at the last item, e.g.
        // firstVisibleItem 20 + visibleItemCount 10 == totalItemCount 30.
        if (firstVisibleItem + visibleItemCount == totalItemCount && loadmore) {
            if (!HttpUtil.isNetworkAvailable(mContext)) {
                closeMyDialog();
                Toast.makeText(getApplicationContext(), "当前网络不可用", 10).show();
            } else {
                // loadmore is cleared right after the request, so the repeated onScroll calls
                // during a fling do not send duplicate page requests.
                getData("/userRequirement/getComments.json", page * SIZE, 2);
                loadmore = false;
            }
        }
    }

    /**
     * 显示等待进度对话框
     */
    protected void showMyDialog() {
        // Reuses one dialog instance across calls.
        if (!SubmitActivity.this.isFinishing() && (myDialog == null)) {
            myDialog = new MyDialogG(this, R.style.MyDialog);
        }
        myDialog.show();
    }

    /**
     * 关闭等待进度对话框
     */
    protected void closeMyDialog() {
        // Null-safe, so it can be called before any dialog was shown.
        if (myDialog != null) {
            myDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are the cases handled in onOptionsItemSelected.
        menu.add(0, 1, 1, "反馈").setIcon(R.drawable.menu_feedback);
        menu.add(0, 2, 2, "关于").setIcon(R.drawable.menu_about);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each case opens its screen, and the item still goes on to the default handling.
        switch (item.getItemId()) {
            // 反馈
            case 1:
                Intent fdIntent = new Intent(this, FeedBackActivity.class);
                startActivity(fdIntent);
                break;
            // 关于
            case 2:
                Intent aUintent = new Intent(this, AboutUsActivity.class);
                startActivity(aUintent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
