/*
 * Collects a new requirement and submits it. Click handlers store choices in fields that publish
 * reads later: type and expire from dialogs, taskHappenPosition from TaskPositionActivity, the
 * picked image path as the image view's tag, and the two share choices as the icons' selected
 * state. publish checks the required fields in a fixed order, builds a LoginedRequestVo of string
 * values and sends it through getDataFromServer. On success it updates the user's statics and
 * closes the screen.
 */
package cn.lanvenix.qianxun.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.EasyInfo;
import cn.lanvenix.qianxun.domain.LoginedRequestVo;
import cn.lanvenix.qianxun.domain.TaskHappenPosition;
import cn.lanvenix.qianxun.domain.UserStatics;
import cn.lanvenix.qianxun.parser.SucessParser;
import cn.lanvenix.qianxun.util.FileManager;
import cn.lanvenix.qianxun.util.SystemUtil;

import java.io.File;
import java.util.Calendar;

/**
 * 发布需求：类型、标题、描述、截止日期、报酬、地点（TaskPositionActivity 返回的 taskHappenPosition）、
 * 是否托管、是否电话联系、是否分享到微博/QQ，可带一张相册里的图片，提交到 R.string.publishTask
 */
public class PublishTask extends BaseActivity {

	/**
	 * Request codes that tell the two activity results apart in onActivityResult.
	 */
	private static final int POSITION = 21, PICK = 22;
	/** 类型 1:设计，2：开发，3：生活，4：其他 */
	private static final String[] TYPES = { "设计", "开发", "生活", "其他" };

	private TextView tv_task_type, tv_deadTime, tv_task_position, tv_publish_task;
	private EditText et_task_title, et_task_description, et_rewardMoney;
	private View ll_expire, rl_selectPosition;
	private CheckBox cb_hasmanate, cb_hasPhoneContact;
	private ImageView iv_share_tencent, iv_share_sina, iv_task_image;
	/**
	 * Both stay null until picked, which publish treats as missing.
	 */
	private String type, expire;
	private TaskHappenPosition taskHappenPosition;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.publishneeds);
	}

	@Override
	protected void findViewById() {
		tv_task_type = (TextView) findViewById(R.id.tv_task_type);
		et_task_title = (EditText) findViewById(R.id.et_task_title);
		et_task_description = (EditText) findViewById(R.id.et_task_description);
		ll_expire = findViewById(R.id.ll_expire);
		tv_deadTime = (TextView) findViewById(R.id.tv_deadTime);
		et_rewardMoney = (EditText) findViewById(R.id.et_rewardMoney);
		rl_selectPosition = findViewById(R.id.rl_selectPosition);
		tv_task_position = (TextView) findViewById(R.id.tv_task_position);
		cb_hasmanate = (CheckBox) findViewById(R.id.cb_hasmanate);
		cb_hasPhoneContact = (CheckBox) findViewById(R.id.cb_hasPhoneContact);
		iv_share_tencent = (ImageView) findViewById(R.id.iv_share_tencent);
		iv_share_sina = (ImageView) findViewById(R.id.iv_share_sina);
		tv_publish_task = (TextView) findViewById(R.id.tv_publish_task);
		iv_task_image = (ImageView) findViewById(R.id.iv_task_image);
	}

	@Override
	protected void setListener() {
		tv_task_type.setOnClickListener(this);
		ll_expire.setOnClickListener(this);
		rl_selectPosition.setOnClickListener(this);
		iv_share_tencent.setOnClickListener(this);
		iv_share_sina.setOnClickListener(this);
		tv_publish_task.setOnClickListener(this);
		iv_task_image.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected boolean hasTopNai() {
		return true;
	}

	@Override
	protected void initTopShow() {
		tv_title.setText("发布需求");
		tv_sure.setVisibility(View.GONE);
	}

	@Override
	protected void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_cancle:
			finish();
			break;
		case R.id.tv_task_type:
			new AlertDialog.Builder(this).setTitle("选择类型").setItems(TYPES, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The server code is the index plus one; e.g. picking the third entry, 生活,
					// sets type "3".
					type = String.valueOf(which + 1);
					tv_task_type.setText(TYPES[which]);
				}
			}).show();
			break;
		case R.id.ll_expire:
			Calendar c = Calendar.getInstance();
			new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// 截止到所选那天的最后一秒
					expire = String.format("%d-%02d-%02d 23:59:59", year, month + 1, day);
					// DatePicker months are zero-based, hence month + 1 in the format above; the
					// label keeps the first ten characters, which is the date part for a
					// four-digit year.
					tv_deadTime.setText(expire.substring(0, 10));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.rl_selectPosition:
			Intent intent = new Intent(this, TaskPositionActivity.class);
			intent.putExtra("title", "需求地点");
			startActivityForResult(intent, POSITION);
			break;
		case R.id.iv_share_tencent:
		case R.id.iv_share_sina:
			// Toggles only the icon's selected state; publish reads it as shareQQ or shareWB.
			v.setSelected(!v.isSelected());
			break;
		case R.id.tv_publish_task:
			publish();
			break;
		case R.id.iv_task_image:
			// Lets any app that offers image content return one; the result arrives under PICK.
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == POSITION && resultCode == RESULT_OK) {
			taskHappenPosition = (TaskHappenPosition) data.getSerializableExtra("taskHappenPosition");
			// Only RESULT_OK replaces the position, so backing out keeps the earlier choice.
			tv_task_position.setText(taskHappenPosition.getPositionDes());
		} else if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// 挑好的图片缩小后显示，路径记在 tag 上
			String path = SystemUtil.getPath(this, data.getData());
			// SystemUtil.getPath turns the content Uri into the file path that is later sent as
			// filePath.
			iv_task_image.setImageBitmap(new FileManager(null).loadFileBack(new File(path), true));
			iv_task_image.setTag(path);
		}
	}

	private void publish() {
		String title = et_task_title.getText().toString().trim();
		String price = et_rewardMoney.getText().toString().trim();
		// Holds the first failing check; the order is type, title, price, expiry, position, and
		// the description is optional.
		String empty = null;
		if (type == null) {
			empty = "请选择需求类型";
		} else if (title.length() == 0) {
			empty = "请填写需求标题";
		} else if (price.length() == 0) {
			empty = "请填写报酬";
		} else if (expire == null) {
			empty = "请选择截止日期";
		} else if (taskHappenPosition == null) {
			empty = "请选择需求地点";
		}
		if (empty != null) {
			Toast.makeText(this, empty, Toast.LENGTH_SHORT).show();
			return;
		}
		LoginedRequestVo vo = new LoginedRequestVo();
		vo.context = this;
		vo.requestUrl = R.string.publishTask;
		vo.jsonParser = new SucessParser();
		vo.requestDataMap.put("type", type);
		vo.requestDataMap.put("title", title);
		vo.requestDataMap.put("description", et_task_description.getText().toString().trim());
		vo.requestDataMap.put("expire", expire);
		vo.requestDataMap.put("price", price);
		vo.requestDataMap.put("address", taskHappenPosition.getPositionDes());
		// 点的坐标存的是微度，服务器要的是度
		vo.requestDataMap.put("longitude", String.valueOf(taskHappenPosition.getTaskLongitude() / 1E6));
		// E.g. a stored 39908000 becomes 39.908; the longitude line above divides the same way.
		vo.requestDataMap.put("latitude", String.valueOf(taskHappenPosition.getTasklatitude() / 1E6));
		// Both check boxes and both share icons are sent as "1" or "0".
		vo.requestDataMap.put("hasMandate", cb_hasmanate.isChecked() ? "1" : "0");
		vo.requestDataMap.put("hasPhoneContact", cb_hasPhoneContact.isChecked() ? "1" : "0");
		vo.requestDataMap.put("shareWB", iv_share_sina.isSelected() ? "1" : "0");
		vo.requestDataMap.put("shareQQ", iv_share_tencent.isSelected() ? "1" : "0");
		// 有图片时 NetUtil.post 把它作为 multipart 字段 picture 一起传
		if (iv_task_image.getTag() != null) {
			// Without a chosen picture neither fileName nor filePath is added.
			vo.requestDataMap.put("fileName", "picture");
			vo.requestDataMap.put("filePath", (String) iv_task_image.getTag());
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean paramBoolean) {
				// Identity check against EasyInfo.SUCCESS; any other result is shown in the
				// failure toast.
				if (result == EasyInfo.SUCCESS) {
					// Passes 1 to UserStatics.plus for the value kept under getI/setI, and only
					// after a confirmed publish.
					user.getStatics().setI(UserStatics.plus(user.getStatics().getI(), 1));
					Toast.makeText(PublishTask.this, "发布成功", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(PublishTask.this, "发布失败:" + result, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
