/*
 * Lets the user pick one contact, from the users MessageDao returns for the current user, and send
 * them a private message. The selection is held in selectedUsers, which the list click handler
 * keeps to at most one entry, and is mirrored in tv_names and in the adapter's current position.
 * Sending stores the message locally, posts it through getDataFromServer, and on the reply shows a
 * toast and opens the chat detail for the selected user. Setup is split over the BaseActivity
 * hooks; setListener also opens MessageDao and loads the contacts.
 */
package cn.lanvenix.qianxun.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.adapter.CustomerAdapter;
import cn.lanvenix.qianxun.db.MessageDao;
import cn.lanvenix.qianxun.domain.Message;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.User;
import cn.lanvenix.qianxun.parser.SucessParser;
import cn.lanvenix.qianxun.util.Constant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 选择聊天的联系人
 */
public class SelectCustomerActivity extends BaseActivity {

	private EditText et_sended_message;
	private List<User> selectedUsers;
	private ListView lv_customer;
	private CustomerAdapter adapter;
	private List<User> users;
	private TextView tv_names;
	private ImageView iv_clear;
	private Button bt_send_message;
	private MessageDao dao;

	/**
	 * tv_cancle has no break, but it falls into default, which only breaks, so this case just
	 * finishes.
	 */
	@Override
	protected void onClickEvent(View paramView) {
		switch (paramView.getId()) {
		case R.id.iv_clear:
			clearCustomers();
			break;
		case R.id.bt_send_message:
			sendMessage();
			break;
		case R.id.tv_cancle:
			finish();
		default:
			break;
		}
	}

	/**
	 * Blank or whitespace-only content is rejected before the selection is checked; if no contact
	 * is selected, a toast asks for one.
	 */
	private void sendMessage() {
		String content = et_sended_message.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (selectedUsers != null && selectedUsers.size() != 0) {
			RequestVo reqVo = new RequestVo();
			reqVo.context = this;
			reqVo.jsonParser = new SucessParser();
			reqVo.requestUrl = R.string.sendMessage;
			reqVo.requestDataMap = new HashMap<String, String>();
			// Only the first selected user receives the message; the click handler keeps at most
			// one user in the list.
			reqVo.requestDataMap.put("receiverId", selectedUsers.get(0).getId());
			reqVo.requestDataMap.put("message", content);
			reqVo.requestDataMap.put("userId", user.getId());
			reqVo.requestDataMap.put("userToken", user.getUserToken());
			Message message = new Message("", user.getId(), selectedUsers.get(
					0).getId(),
					System.currentTimeMillis() + "",
					content,
					"1", "0", "1");
			// The message is saved locally before the request is sent, so it is stored whatever
			// the server replies.
			dao.addMessage(message, 1);
			getDataFromServer(reqVo, new DataCallback<Object>() {

				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					// The reply is compared with Constant.SUCCESS, ignoring case; any other value
					// becomes the toast text.
					if (Constant.SUCCESS.equalsIgnoreCase(String.valueOf(paramObject))) {
						Toast.makeText(getApplicationContext(), "发送成功",
								Toast.LENGTH_LONG).show();
					} else
						Toast.makeText(getApplicationContext(), String.valueOf(paramObject),
								Toast.LENGTH_LONG).show();
					// 这里要跳转到发送聊天的详细界面
					Intent intent = new Intent(SelectCustomerActivity.this,
							MessageDetailActivity.class);
					// The detail screen opens after either outcome and carries the selected user
					// as a Serializable extra.
					intent.putExtra("user", (Serializable) selectedUsers.get(0));
					startActivity(intent);
				}
			});
		} else {
			Toast.makeText(this, "请选择要发送私信的联系人", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Empties the selection, clears the names and sets the position to -1, then re-sets the
	 * adapter so the rows redraw without the marker; it does nothing if no row was ever tapped.
	 */
	private void clearCustomers() {
		if (selectedUsers != null) {
			selectedUsers.clear();
			tv_names.setText("");
			adapter.setCurrentPosition(-1);
			lv_customer.setAdapter(adapter);
		}
	}

	@Override
	protected void findViewById() {
		et_sended_message = (EditText) findViewById(R.id.et_sended_message);
		lv_customer = (ListView) findViewById(R.id.lv_customer);
		tv_names = (TextView) findViewById(R.id.tv_names);
		iv_clear = (ImageView) findViewById(R.id.iv_clear);
		bt_send_message = (Button) findViewById(R.id.bt_send_message);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.selectcustomer);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity explicitly, and the event still goes on to the super
		// implementation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void initTopShow() {
		tv_title.setText("消息");
		tv_sure.setVisibility(View.INVISIBLE);
	}

	@Override
	protected boolean hasTopNai() {
		return true;
	}

	@Override
	protected void setListener() {
		bt_send_message.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		// dao is scoped to the current user's id, and both this list and sendMessage depend on it;
		// users is the same list given to the adapter, so position indexes both.
		dao = new MessageDao(this, user.getId());
		users = dao.findAllUser();
		adapter = new CustomerAdapter(this, users);
		lv_customer.setAdapter(adapter);
		lv_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView imaView = (ImageView) view
						.findViewById(R.id.iv_selected);
				if (selectedUsers == null) {
					selectedUsers = new ArrayList<User>();
				}
				User user = users.get(position);
				// contains relies on User equality; tapping the selected contact again deselects
				// it.
				boolean isExist = selectedUsers.contains(user);
				// 如果它原来选中，现在去除选择
				if (isExist) {
					selectedUsers.remove(user);
					adapter.setCurrentPosition(-1);
					imaView.setVisibility(View.INVISIBLE);
					if (selectedUsers.size() != 0) {
						StringBuffer sb = new StringBuffer();
						for (User selectedUser : selectedUsers) {
							String nickname = selectedUser.getNickname();
							sb.append(nickname + ";");
						}
						// Drops the trailing separator: nicknames A and B build "A;B;", which ends
						// as "A;B".
						sb.deleteCharAt(sb.length() - 1);
						tv_names.setText(sb.toString());
					} else
						tv_names.setText("");
				} else {// 原来没选中，考虑只能选中一个多选的问题
					// Clearing before adding keeps a single selection; re-setting the adapter with
					// the new position redraws the rows so only this one shows the marker.
					selectedUsers.clear();
					selectedUsers.add(user);
					adapter.setCurrentPosition(position);
					lv_customer.setAdapter(adapter);
					imaView.setVisibility(View.VISIBLE);
					if (selectedUsers.size() != 0) {
						StringBuffer sb = new StringBuffer();
						for (User selectedUser : selectedUsers) {
							String nickname = selectedUser.getNickname();
							sb.append(nickname + ";");
						}
						sb.deleteCharAt(sb.length() - 1);
						tv_names.setText(sb.toString());
					}
				}
			}
		});
	}

}
