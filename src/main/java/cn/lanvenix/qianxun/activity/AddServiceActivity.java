/*
 * Adds, edits or deletes one entry in the user's service list, which arrives as a JSON array
 * string in the "skills" extra. The "service" extra selects add mode (0x100) or edit mode (0x101);
 * edit mode also shows the delete control and fills the fields from the passed SkillsModel. A tap
 * runs validateEmpty, which rebuilds the whole list into newJsonArray through getSkillJsonArray.
 * submitData then posts that list with the user's id and token on a background thread. The handler
 * returns the server reply to the caller as RESULT_OK, or shows a network error toast and keeps
 * the page open.
 */
package cn.lanvenix.qianxun.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.SkillsModel;
import cn.lanvenix.qianxun.myview.MyDialogG;
import cn.lanvenix.qianxun.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddServiceActivity extends BaseActivity {
	private TextView back, send, tv_title;
	private Button submit_btn;

	private static final int ADDSERVICE_CODE = 0x100;
	private static final int EDITSERVICE_CODE = 0x101;

	private static final String SERVICE_FLAG = "service";

	private Intent intent;
	private int serviceFlag;
	private EditText service_edit, description_edit;
	private Map<String, String> map;
	private String skills;
	private JSONArray newJsonArray;
	private String serviceString, description;
	private MyDialogG myDialog;
	private Map<String, String> personal_data_puturlMap;
	private SkillsModel skillsModel;
	private int position;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.addservice);
	}

	@Override
	protected void findViewById() {
		back = (TextView) findViewById(R.id.tv_cancle);
		send = (TextView) findViewById(R.id.tv_next);
		tv_title = (TextView) findViewById(R.id.tv_title);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		service_edit = (EditText) findViewById(R.id.service_edit);
		description_edit = (EditText) findViewById(R.id.description_edit);
		intent = getIntent();
		if (intent != null) {
			// -1 means the extra is absent; initValue is then skipped and the title bar stays in
			// its layout state.
			serviceFlag = intent.getIntExtra(SERVICE_FLAG, -1);
			if (serviceFlag != -1) {
				initValue(serviceFlag);
			}
		}
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {

	}

	private void initValue(int serviceFlag) {
		back.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.VISIBLE);
		switch (serviceFlag) {
		case ADDSERVICE_CODE:
			send.setVisibility(View.GONE);
			submit_btn.setText("保存");
			tv_title.setText("添加服务");
			skills = intent.getStringExtra("skills");
			break;
		case EDITSERVICE_CODE:
			send.setVisibility(View.VISIBLE);
			send.setBackgroundResource(R.drawable.delate_n);
			submit_btn.setText("修改");
			tv_title.setText("修改服务");
			skills = intent.getStringExtra("skills");
			skillsModel = (SkillsModel) intent
					.getSerializableExtra("SkillsModel");
			position = intent.getIntExtra("position", -1);
			if (skillsModel != null) {
				service_edit.setText(skillsModel.getName());
				description_edit.setText(skillsModel.getDescription());
			}
			break;
		}
	}

	/**
	 * Rebuilds the full list instead of patching it, since the whole array is sent to the server.
	 * Add copies every old entry and then appends {name, description}. Edit and delete copy every
	 * entry whose "id" string differs from the model's id; edit then appends the new values as an
	 * object without an id. For example, [{id:1},{id:2}] edited at id 2 becomes
	 * [{id:1},{name,description}]. Callers ignore the returned string and read the newJsonArray
	 * field.
	 */
	private String getSkillJsonArray(String skills, int id) {
		JSONArray jsonArray = null;
		// Reset on every call so repeated taps never pile entries onto an earlier result.
		newJsonArray = new JSONArray();
		try {
			jsonArray = new JSONArray(skills);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		switch (id) {
		case R.id.submit_btn:// 添加或者修改
			switch (serviceFlag) {
			case ADDSERVICE_CODE:// 添加
				JSONObject oldSkill;
				int size = jsonArray.length();
				if (size > 0) {// 遍历之前的
					for (int i = 0; i < jsonArray.length(); i++) {
						oldSkill = jsonArray.optJSONObject(i);
						newJsonArray.put(oldSkill);
					}
				}
				JSONObject newSkill = new JSONObject();
				try {
					newSkill.put("name", serviceString);
					newSkill.put("description", description);
					newJsonArray.put(newSkill);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case EDITSERVICE_CODE:
				JSONObject jsonObject;
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = jsonArray.optJSONObject(i);
					// optString gives an empty string when "id" is missing, so entries without an
					// id never match and are always kept.
					String skillId = jsonObject.optString("id");
					if (!skillId.equals(String.valueOf(skillsModel.getId()))) {
						newJsonArray.put(jsonObject);
					}
				}
				// 需要修改的对象
				JSONObject editedSkill = new JSONObject();
				try {
					editedSkill.put("name", serviceString);
					editedSkill.put("description", description);
					newJsonArray.put(editedSkill);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			break;
		case R.id.tv_next:// 删除
			JSONObject jsonObject;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = jsonArray.optJSONObject(i);
				String skillId = jsonObject.optString("id");
				if (!skillId.equals(String.valueOf(skillsModel.getId()))) {
					newJsonArray.put(jsonObject);
				}
			}
			break;
		default:
			break;
		}
		return newJsonArray.toString();
	}

	@Override
	protected void showMyDialog() {
		// The dialog is created once and then reused on later calls.
		if (!isFinishing() && myDialog == null) {
			myDialog = new MyDialogG(this, R.style.MyDialog);
		}
		myDialog.show();

	}

	@Override
	protected void closeMyDialog() {
		if (myDialog != null) {
			myDialog.dismiss();
		}

	}

	@Override
	protected void onClickEvent(View paramView) {
		switch (paramView.getId()) {
		case R.id.tv_cancle:// 返回按钮
			finish();
			break;
		case R.id.tv_next:// send 用于删除
			submitData(R.id.tv_next);
			break;
		case R.id.submit_btn:// 添加服务或者是修改服务
			submitData(R.id.submit_btn);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 请求地址
	 * 
	 * @param personal_data_geturl
	 *            ：个人数据接口地址
	 */
	private void getData(final String personal_data_geturl,
			final Map<String, String> params, final int num) {
		// The network call runs off the main thread; the result comes back through the handler
		// with msg.what set to num, and any exception is turned into message 0.
		new Thread() {
			@Override
			public void run() {
				try {
					String data_url = getResources().getString(R.string.app_host)
							+ personal_data_geturl;
					String json_data = HttpUtil.postRequest(data_url, params);
					Message msg = new Message();
					msg.what = num;
					msg.obj = json_data;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// 连不上服务器：关掉加载框并提示
					handler.sendEmptyMessage(0);
				}
				super.run();
			}

		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String jsonStr;
			switch (msg.what) {
			case 1:// 上传个人信息
				closeMyDialog();
				jsonStr = msg.obj.toString();
				Intent intent=getIntent();
				intent.putExtra("jsonStr", jsonStr);
				// The caller receives the server reply under "jsonStr" in the
				// original intent.
				setResult(RESULT_OK, intent);
				finish();
				break;
			case 0:// 请求失败, 和 BaseActivity 一样提示网络错误, 页面留着可以再提交
				closeMyDialog();
				Toast.makeText(AddServiceActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Posts nothing if validation fails. The map is built on a worker thread, which then calls
	 * getData, so the request runs on a second thread. newJsonArray has already been filled by
	 * validateEmpty at that point.
	 */
	private void submitData(int id) {
		if (validateEmpty(id)) {
			showMyDialog();
			new Thread(new Runnable() {

				@Override
				public void run() {
					// 获取要修改的字段内容
					personal_data_puturlMap = new HashMap<String, String>();
					personal_data_puturlMap.put("userId", user.getId());
					personal_data_puturlMap.put("userToken", user.getUserToken());
					// The server receives the whole rebuilt list under the key "skillss", not a
					// single change.
					personal_data_puturlMap.put("skillss", newJsonArray.toString());
					getData("/user/update.json", personal_data_puturlMap, 1);
				}
			}).start();
		}
	}

	/**
	 * Delete skips the empty-field check and always returns true. Add and edit first copy both
	 * fields into serviceString and description, which getSkillJsonArray reads, and stop with a
	 * toast if either is empty.
	 */
	private boolean validateEmpty(int id) {
		boolean flag = true;
		if (id == R.id.tv_next) {// 删除
			getSkillJsonArray(skills, id);
		} else {// 修改和保存
			serviceString = service_edit.getText().toString();
			description = description_edit.getText().toString();
			if (serviceString.equals("") || description.equals("")) {
				Toast.makeText(this, "请填写完整", 100).show();
				flag = false;
			} else {
				getSkillJsonArray(skills, id);
			}

		}
		return flag;
	}
}
