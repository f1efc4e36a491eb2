/*
 * Edits the user's profile. processLogic fetches it with getData and GET_INFO, and the handler
 * fills the fields through showInfo. The save button posts the edited fields with SAVE_INFO, then
 * returns result 102 with the picture address and finishes. Services are held twice, as JSON text
 * in skills and as skillsModels, and showSkills rebuilds both from a "skillss" array, whether it
 * comes from the profile reply or from AddServiceActivity's result. Sex, birthday and address are
 * picked through a dialog, CommonUtil.showDateDialog and TaskPositionActivity.
 */
package cn.lanvenix.qianxun.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.SkillsModel;
import cn.lanvenix.qianxun.domain.SysCons;
import cn.lanvenix.qianxun.domain.TaskHappenPosition;
import cn.lanvenix.qianxun.util.CommonUtil;
import cn.lanvenix.qianxun.util.HttpUtil;
import cn.lanvenix.qianxun.util.LoadImageAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料：读取(personal_data_geturl)、修改后保存(personal_data_saveurl)，我的服务(AddServiceActivity)，
 * 修改密码，所在地点(TaskPositionActivity)。保存成功后把头像地址("pic_url"/"pic_name")和结果码 102 交给首页
 */
public class Personal_dataActivity extends BaseActivity {
	/**
	 * GET_INFO and SAVE_INFO become msg.what, telling handler which request a reply belongs to.
	 */
	private static final int GET_INFO = 1;// 读取资料
	private static final int SAVE_INFO = 2;// 保存资料
	private static final int POSITION = 21;// 选地点的请求码
	private static final int SERVICE = 22;// 添加/修改服务的请求码
	/**
	 * Sent to AddServiceActivity as the "service" extra together with the current skills text; the
	 * edit case also carries the tapped SkillsModel and its position.
	 */
	private static final int ADDSERVICE_CODE = 0x100;
	private static final int EDITSERVICE_CODE = 0x101;
	private static final int PERSONDATAFILLSUCESS = 102;// 保存成功, 传给首页

	private TextView personal_data_back, personal_data_save;
	private ImageView tv_personaldata_icon;
	private EditText tv_personaldata_username, tv_personaldata_email, tv_personaldata_phone;
	private TextView tv_personaldata_sex, tv_personaldata_birthday, tv_personaldata_address;
	private RelativeLayout relativelayout_btn_password, relativelayout_btn_sex, relativelayout_btn_birthday, relativelayout_btn_address;
	private Button bt_personaldata_addService;
	private ListView lv_personaldata_service;

	private String sex = "0";// 男为0,女为1
	private String skills = "[]";// 服务的 JSON 数组
	/**
	 * Kept in the same order as the rows of lv_personaldata_service, so a tapped position indexes
	 * it directly.
	 */
	private ArrayList<SkillsModel> skillsModels = new ArrayList<SkillsModel>();

	/**
	 * Every reply is checked the same way: null means the request failed, an "error" key is shown
	 * as is whatever the request was, and text that is not valid JSON is only logged.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj == null) {
				Toast.makeText(getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject info = new JSONObject(msg.obj.toString());
				if (info.has("error")) {
					Toast.makeText(getApplicationContext(), info.getString("error"), Toast.LENGTH_SHORT).show();
				} else if (msg.what == GET_INFO) {
					showInfo(info);
				} else if (msg.what == SAVE_INFO) {
					Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra("pic_url", info.optString("mainPicture"));
					// Both extras carry the same mainPicture value.
					intent.putExtra("pic_name", info.optString("mainPicture"));
					// 102 is the result code the calling screen receives instead of RESULT_OK.
					setResult(PERSONDATAFILLSUCESS, intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.personal_data);
	}

	@Override
	protected void findViewById() {
		personal_data_back = (TextView) findViewById(R.id.personal_data_back);
		personal_data_save = (TextView) findViewById(R.id.personal_data_save);
		tv_personaldata_icon = (ImageView) findViewById(R.id.tv_personaldata_icon);
		tv_personaldata_username = (EditText) findViewById(R.id.tv_personaldata_username);
		tv_personaldata_email = (EditText) findViewById(R.id.tv_personaldata_email);
		tv_personaldata_phone = (EditText) findViewById(R.id.tv_personaldata_phone);
		tv_personaldata_sex = (TextView) findViewById(R.id.tv_personaldata_sex);
		tv_personaldata_birthday = (TextView) findViewById(R.id.tv_personaldata_birthday);
		tv_personaldata_address = (TextView) findViewById(R.id.tv_personaldata_address);
		relativelayout_btn_password = (RelativeLayout) findViewById(R.id.relativelayout_btn_password);
		relativelayout_btn_sex = (RelativeLayout) findViewById(R.id.relativelayout_btn_sex);
		relativelayout_btn_birthday = (RelativeLayout) findViewById(R.id.relativelayout_btn_birthday);
		relativelayout_btn_address = (RelativeLayout) findViewById(R.id.relativelayout_btn_address);
		bt_personaldata_addService = (Button) findViewById(R.id.bt_personaldata_addService);
		lv_personaldata_service = (ListView) findViewById(R.id.lv_personaldata_service);
	}

	@Override
	protected void setListener() {
		personal_data_back.setOnClickListener(this);
		personal_data_save.setOnClickListener(this);
		relativelayout_btn_password.setOnClickListener(this);
		relativelayout_btn_sex.setOnClickListener(this);
		relativelayout_btn_birthday.setOnClickListener(this);
		relativelayout_btn_address.setOnClickListener(this);
		bt_personaldata_addService.setOnClickListener(this);
		// 点一项服务: 修改或删除它
		lv_personaldata_service.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), AddServiceActivity.class);
				intent.putExtra("service", EDITSERVICE_CODE);
				intent.putExtra("skills", skills);
				intent.putExtra("SkillsModel", skillsModels.get(position));
				intent.putExtra("position", position);
				startActivityForResult(intent, SERVICE);
			}
		});
	}

	@Override
	protected void processLogic() {
		getData(SysCons.personal_data_geturl, user.getSession(), GET_INFO);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.personal_data_back:
			finish();
			break;
		case R.id.personal_data_save:
			// The session entries go in with the edited fields; name, email and phone are trimmed,
			// while birthday and address are sent exactly as the pickers wrote them.
			Map<String, String> map = user.getSession();
			map.put("name", tv_personaldata_username.getText().toString().trim());
			map.put("email", tv_personaldata_email.getText().toString().trim());
			map.put("sex", sex);
			map.put("birthday", tv_personaldata_birthday.getText().toString());
			map.put("address", tv_personaldata_address.getText().toString());
			map.put("phone", tv_personaldata_phone.getText().toString().trim());
			getData(SysCons.personal_data_saveurl, map, SAVE_INFO);
			break;
		case R.id.relativelayout_btn_password:
			startActivity(new Intent(getApplicationContext(), Change_passwordActivity.class));
			break;
		case R.id.relativelayout_btn_sex:
			new AlertDialog.Builder(this).setTitle("请选择您的性别").setItems(new String[] { "男", "女" }, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is 0 for 男 and 1 for 女, matching the "0"/"1" codes showSex expects.
					showSex(String.valueOf(which));
				}
			}).show();
			break;
		case R.id.relativelayout_btn_birthday:
			CommonUtil.showDateDialog(this, Calendar.getInstance(), tv_personaldata_birthday, false);
			break;
		case R.id.relativelayout_btn_address:
			Intent position = new Intent(getApplicationContext(), TaskPositionActivity.class);
			position.putExtra("title", "我的地点");
			startActivityForResult(position, POSITION);
			break;
		case R.id.bt_personaldata_addService:
			Intent service = new Intent(getApplicationContext(), AddServiceActivity.class);
			service.putExtra("service", ADDSERVICE_CODE);
			service.putExtra("skills", skills);
			startActivityForResult(service, SERVICE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address is taken whenever data comes back, without checking resultCode; a missing
		// taskHappenPosition leaves the old text in place.
		if (requestCode == POSITION && data != null) {
			TaskHappenPosition taskHappenPosition = (TaskHappenPosition) data.getSerializableExtra("taskHappenPosition");
			if (taskHappenPosition != null) {
				tv_personaldata_address.setText(taskHappenPosition.getPositionDes());
			}
		} else if (requestCode == SERVICE && resultCode == RESULT_OK) {
			// AddServiceActivity 把服务器回的资料放在 "jsonStr" 里
			try {
				// If "skillss" is missing, the exception is logged and the service list stays as
				// it was.
				showSkills(new JSONObject(data.getStringExtra("jsonStr")).getJSONArray("skillss"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void showInfo(JSONObject info) throws JSONException {
		// optString turns missing keys into empty text, so absent fields clear the inputs.
		tv_personaldata_username.setText(info.optString("name"));
		tv_personaldata_email.setText(info.optString("email"));
		tv_personaldata_phone.setText(info.optString("phone"));
		tv_personaldata_birthday.setText(info.optString("birthday"));
		tv_personaldata_address.setText(info.optString("address"));
		// A missing sex defaults to "0", shown as 男.
		showSex(info.optString("sex", "0"));
		// The picture loads asynchronously; a null bitmap keeps whatever image the view already
		// has.
		new LoadImageAsyncTask(new LoadImageAsyncTask.LoadImageCallback() {
			@Override
			public void beforeImageLoad() {
			}

			@Override
			public void afterImageLoad(Bitmap result) {
				if (result != null) {
					tv_personaldata_icon.setImageBitmap(result);
				}
			}
		}).execute(info.optString("mainPicture"));
		// getJSONArray throws when "skillss" is absent; by then the text fields are already
		// filled, and the handler only logs the exception.
		showSkills(info.getJSONArray("skillss"));
	}

	private void showSex(String sex) {
		this.sex = sex;
		// Anything but "1" shows 男, yet the raw value is what save sends; e.g. "2" displays 男 and
		// is posted as "2".
		tv_personaldata_sex.setText("1".equals(sex) ? "女" : "男");
	}

	private void showSkills(JSONArray array) throws JSONException {
		// This full array text is what AddServiceActivity receives as "skills" on the next add or
		// edit.
		skills = array.toString();
		skillsModels.clear();
		ArrayList<String> names = new ArrayList<String>();
		// For [{"id":3,"name":"a"}] this yields one SkillsModel with id 3 and names ["a"], so
		// tapping row 0 opens that model; an entry without "id" makes getInt throw.
		for (int i = 0; i < array.length(); i++) {
			JSONObject skill = array.getJSONObject(i);
			skillsModels.add(new SkillsModel(skill.getInt("id"), skill.optString("name"), skill.optString("description")));
			names.add(skill.optString("name"));
		}
		// A new ArrayAdapter is set on each call, built from names in the same order as
		// skillsModels.
		lv_personaldata_service.setAdapter(new ArrayAdapter<String>(this, R.layout.personal_data_item, R.id.tv_item_serviceName, names));
	}

	/**
	 * 在工作线程里向服务器发请求, 回复(失败时 null)交给 handler
	 */
	private void getData(final String url, final Map<String, String> params, final int num) {
		new Thread() {
			@Override
			public void run() {
				// Stays null when postRequest throws, which handler reports as a network error.
				String json_data = null;
				try {
					json_data = HttpUtil.postRequest(getString(R.string.app_host) + url, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// num becomes msg.what, so the handler knows which request answered.
				handler.obtainMessage(num, json_data).sendToTarget();
			}
		}.start();
	}
}
