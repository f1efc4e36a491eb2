/*
 * Shows the stored chat sessions as a list and keeps that list current. initListView reads every
 * session through MessageDao, fills in each session's unread count and the other user's nickname,
 * then rebuilds the adapter and the tap and long-press handlers; refreshData simply reruns it.
 * onStart registers a receiver for the list-count broadcast, sends a zero-count broadcast and
 * refreshes, onRestart registers and refreshes again, and onStop unregisters. The receiver is only
 * created in processLogic, so it has to exist before onStart registers it.
 */
package cn.lanvenix.qianxun.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.adapter.MessageHistoryAdapter;
import cn.lanvenix.qianxun.db.MessageDao;
import cn.lanvenix.qianxun.domain.Session;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.util.LogUtil;

import java.util.List;

/**
 * 功能描述：展示所有聊天会话的页面
 */
public class MessageHistoryActivity extends BaseActivity {

    protected static final String TAG = "MessageHistoryActivity";
    private ListView lv_messagehistory_talks;
    private List<Session> sessions;//数据库中所有的会话
    /**
     * The DAO is built during field initialization from user's id, so user must already be set
     * when the activity instance is constructed, and every query is scoped to that user.
     */
    private MessageDao messageDao = new MessageDao(MessageHistoryActivity.this, user.getId());
    private Button bt_send;//选择联系人按钮
    private BroadcastReceiver receiver;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.message_history);
    }

    @Override
    protected void findViewById() {
        lv_messagehistory_talks = (ListView) findViewById(R.id.lv_messagehistory_talks);
        // The list is filled as soon as the view is found, and again on each refresh from onStart,
        // onRestart, the receiver and a confirmed delete.
        initListView();

        bt_send = (Button) findViewById(R.id.bt_send1);

    }

    private void initListView() {
        /**
         *这段代码先去数据库获取所有的会话信息sessions，后获取每条会话相对应未读消息的数量以及
         * 这个会话人员的具体信息，并赋值给sessions里
         */
        sessions = messageDao.findAllSession();
        for (Session session : sessions) {
            // Each session costs two further lookups keyed by its userId, one for the unread count
            // and one for the user record.
            int unreadMessasgeCount = messageDao.findUnreadMessasgeCount(session.getUserId());
            User user = messageDao.findUser(session.getUserId());
            session.setUnReadCount(unreadMessasgeCount);
            session.setNickName(user.getNickname());
        }
        // Clearing the adapter first means an empty result shows an empty list rather than the
        // previous sessions' rows.
        lv_messagehistory_talks.setAdapter(null);
        if (sessions.size() > 0) {
            MessageHistoryAdapter historyAdapter = new MessageHistoryAdapter(MessageHistoryActivity.this, sessions);
            lv_messagehistory_talks.setAdapter(historyAdapter);
            // Asking for position sessions.size(), one past the last row, scrolls toward the end;
            // with 3 sessions it asks for position 3.
            lv_messagehistory_talks.setSelection(sessions.size());
        }


        /**
         * 对每一条会话的点击事件，进入会话详情
         */
        lv_messagehistory_talks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageHistoryActivity.this, MessageDetailActivity.class);
                // position indexes the same sessions list the adapter was built from, and the
                // detail page gets the other user's id under the key fromUserid.
                intent.putExtra("fromUserid", sessions.get(position).getUserId());
                startActivity(intent);
            }
        });

        /**
         * 对每一条会话的删除
         */
        lv_messagehistory_talks.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                //弹出对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("温馨提示");
                String nickName = sessions.get(position).getNickName();
                // Kept now: a refresh while the dialog is open replaces `sessions`.
                final String otherUserId = sessions.get(position).getUserId();
                String suggestion = "";
                // A null nickname is treated as the system-message session, so only the prompt
                // wording differs.
                if (nickName != null) {
                    suggestion = "您确定要删除与" + nickName + "的会话信息吗?";
                } else {
                    suggestion = "您确定要删除系统消息吗?";
                }
                builder.setMessage(suggestion);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //确定就删除数据库里的会话信息，并更新ListView的数据
                        messageDao.deleteSession(otherUserId, true);
                        refreshData();

                    }
                });
                builder.show();

                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });

    }

    /**
     * 回退键监听方法
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and the event is still handed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void processLogic() {
        /**
         * 创建会话状态改变的广播接收者
         */
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtil.i(TAG, "会话状态改变了");
                // Any broadcast on the list-count action reloads the whole list from the database.
                refreshData();
            }
        };
    }

    /**
     * 消息更改的时候刷新ListView
     */
    private void refreshData() {
        initListView();
    }

    @Override
    protected void setListener() {
        bt_send.setOnClickListener(this);
    }

    @Override
    protected void onClickEvent(View v) {
        // bt_send1 opens contact selection, tv_cancle closes the page, and other views are
        // ignored.
        switch (v.getId()) {
            case R.id.bt_send1:
                Intent intent = new Intent(this, SelectCustomerActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_cancle:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRestart() {
        //注册广播
        regeisteBroadcast();
        refreshData();
        super.onRestart();
    }

    @Override
    protected void onStart() {
        // On every start the receiver is registered, a zero unread count is announced, and the
        // list is reloaded.
        regeisteBroadcast();
        sendBrocast();
        refreshData();
        super.onStart();
    }

    private void sendBrocast() {
        //发送未读消息数为0的广播
        Intent intent = new Intent("cn.lanvenix.message_received_flag");
        intent.putExtra("count", 0);
        sendBroadcast(intent);
    }

    /**
     * 注册广播
     */
    private void regeisteBroadcast() {
        IntentFilter filter = new IntentFilter("cn.lanvenix.message_received_list_count");
        registerReceiver(receiver, filter);
    }

    /**
     * 注销广播的方法
     */
    private void unregeisteBroadcast() {
        // Paired with the registration in onStart; onStop undoes it each time the page stops.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        unregeisteBroadcast();
        super.onStop();
    }

    @Override
    protected void initTopShow() {
        // The confirm view is hidden but keeps its space, since INVISIBLE is used rather than
        // GONE.
        tv_title.setText("消息");
        tv_sure.setVisibility(View.INVISIBLE);
    }

    @Override
    protected boolean hasTopNai() {
        return true;
    }

}
