/*
 * Shows one requirement and the actions on it. processLogic fetches the detail through post() with
 * INFO. post() does its HTTP work on a worker thread and sends the JSON reply, or null on any
 * failure, to handler under the given what code. handler shows null and "error" replies as toasts,
 * renders INFO through show(), which stores info, and confirms APPLY, COLLECT and SHARE. Until
 * info is set, every button except back is ignored, and the user-bound actions also need a login.
 * Applying goes through a dialog whose image cells are filled from the gallery via
 * onActivityResult before submission.
 */
package cn.lanvenix.qianxun.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.Sqxq;
import cn.lanvenix.qianxun.domain.SysCons;
import cn.lanvenix.qianxun.domain.UserStatics;
import cn.lanvenix.qianxun.util.FileManager;
import cn.lanvenix.qianxun.util.HttpManager;
import cn.lanvenix.qianxun.util.HttpUtil;
import cn.lanvenix.qianxun.util.SystemUtil;

import com.tysci.util.bitmap.ImageFetcher;
import com.weibo.sdk.android.WeiboParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 需求详情：按 requirementId 取 SysCons.url 显示一条需求。在这里可以联系发布者、申请参与、收藏、分享，
 * 看留言、举报，看发布者的空间和需求的图片。
 */
public class SqxqActivity extends BaseActivity {

	/**
	 * INFO to SHARE are message what codes for handler; PICK is the request code for the gallery.
	 */
	private static final int INFO = 1, APPLY = 2, COLLECT = 3, SHARE = 4, PICK = 5;
	/** 申请表里放图片的四个格子 */
	private static final int[] SLOTS = { R.id.application_Imageview1, R.id.application_Imageview2,
			R.id.application_Imageview3, R.id.application_Imageview4 };
	/** 类型 1：设计，2：开发，3：生活，4：其他 */
	private static final String[] TYPES = { "", "设计", "开发", "生活", "其他" };
	/** 任务状态 0已创建，1进行中，2已完成，3已关闭，4已过期，5退款中，6已删除 */
	private static final String[] STATES = { "已发布", "进行中", "已完成", "已关闭", "已过期", "退款中", "已删除" };

	private String requirementId;
	/** 服务器回的需求详情，取到之前为 null */
	private JSONObject info;
	private TextView tv_main_title, tv_main_username, tv_main_price, tv_main_type, tv_mian_date, tv_main_status,
			tv_mian_position, tv_main_describe, tv_main_messagecount;
	private ImageView iv_main_usericon, iv_mian_icon;
	/** 正从相册挑图片的格子 */
	private ImageView slot;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Null when post() failed before getting any reply.
			JSONObject o = (JSONObject) msg.obj;
			if (o == null) {
				Toast.makeText(SqxqActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			} else if (o.has("error")) {
				Toast.makeText(SqxqActivity.this, o.optString("error"), Toast.LENGTH_SHORT).show();
			} else if (msg.what == INFO) {
				show(o);
			} else if (msg.what == APPLY) {
				// After a successful reply, the cached user statics are updated locally through
				// UserStatics.plus.
				user.getStatics().setA(UserStatics.plus(user.getStatics().getA(), 1));
				Toast.makeText(SqxqActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
			} else if (msg.what == COLLECT) {
				user.getStatics().setS(UserStatics.plus(user.getStatics().getS(), 1));
				Toast.makeText(SqxqActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
			} else if (msg.what == SHARE) {
				Toast.makeText(SqxqActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.sqxqactivity);
	}

	@Override
	protected void findViewById() {
		tv_main_title = (TextView) findViewById(R.id.tv_main_title);
		tv_main_username = (TextView) findViewById(R.id.tv_main_username);
		tv_main_price = (TextView) findViewById(R.id.tv_main_price);
		tv_main_type = (TextView) findViewById(R.id.tv_main_type);
		tv_mian_date = (TextView) findViewById(R.id.tv_mian_date);
		tv_main_status = (TextView) findViewById(R.id.tv_main_status);
		tv_mian_position = (TextView) findViewById(R.id.tv_mian_position);
		tv_main_describe = (TextView) findViewById(R.id.tv_main_describe);
		tv_main_messagecount = (TextView) findViewById(R.id.tv_main_messagecount);
		iv_main_usericon = (ImageView) findViewById(R.id.iv_main_usericon);
		iv_mian_icon = (ImageView) findViewById(R.id.iv_mian_icon);
	}

	@Override
	protected void setListener() {
		int[] ids = { R.id.sqxq_btn_back, R.id.sqxq_btn_share, R.id.sqxq_btn_contact, R.id.sqxq_btn_applyjoin,
				R.id.sqxq_btn_shoucang, R.id.tv_main_re2, R.id.sqxq_renwu_ju, R.id.layout_username, R.id.iv_mian_icon };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void processLogic() {
		requirementId = getIntent().getStringExtra("requirementId");
		Map<String, String> map = new HashMap<String, String>();
		// 登录了就带上自己，服务器把自己记为看过的人
		if (!TextUtils.isEmpty(user.getId())) {
			// Session fields go in first, so the requirementId put below is the one sent even if
			// the session held that key.
			map.putAll(user.getSession());
		}
		map.put("requirementId", requirementId);
		post(SysCons.url, map, INFO);
	}

	/** 显示需求详情 */
	private void show(JSONObject o) {
		// Storing info is what unlocks the buttons in onClickEvent.
		info = o;
		tv_main_title.setText(o.optString("title"));
		tv_main_username.setText(o.optString("userName"));
		tv_main_price.setText("￥" + o.optString("price"));
		// Type "2" shows "开发", while a code outside the table, such as "9", is shown as is.
		tv_main_type.setText(name(TYPES, o.optString("type")));
		tv_mian_date.setText(o.optString("expire"));
		tv_main_status.setText(name(STATES, o.optString("status")));
		tv_mian_position.setText(o.optString("address"));
		tv_main_describe.setText(o.optString("description"));
		tv_main_messagecount.setText(o.optString("commentCount"));
		new ImageFetcher(this, 120).loadImage(o.optString("userPicture"), iv_main_usericon);
		// The full-size URL is kept for PictureActivity; only the small one is loaded here.
		if (o.optString("mainPicture").length() > 0) {
			iv_mian_icon.setVisibility(View.VISIBLE);
			new ImageFetcher(this, 120).loadImage(o.optString("mainPictureSmall"), iv_mian_icon);
		}
	}

	/** 编号对应的文字，不认识的编号原样显示 */
	private static String name(String[] names, String code) {
		try {
			// Non-numeric, out-of-range or null codes throw a RuntimeException, and the code is
			// returned unchanged. Index 0 of TYPES is "" because the type codes start at 1.
			return names[Integer.parseInt(code)];
		} catch (RuntimeException e) {
			return code;
		}
	}

	@Override
	protected void onClickEvent(View v) {
		if (v.getId() == R.id.sqxq_btn_back) {
			finish();
			return;
		}
		// 详情到了才能操作
		if (info == null) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
		// Messages and the main picture open without a login check; the cases after them go
		// through logined().
		case R.id.tv_main_re2:
			intent = new Intent(this, SubmitActivity.class);
			intent.putExtra("requirementId", requirementId);
			startActivity(intent);
			break;
		case R.id.iv_mian_icon:
			intent = new Intent(this, PictureActivity.class);
			intent.putExtra("mainPicture", info.optString("mainPicture"));
			startActivity(intent);
			break;
		case R.id.sqxq_renwu_ju:
			if (logined()) {
				intent = new Intent(this, JubaoActivity.class);
				intent.putExtra("requirementId", requirementId);
				startActivity(intent);
			}
			break;
		case R.id.layout_username:
			if (logined()) {
				intent = new Intent(this, UserSpaceActivity.class);
				intent.putExtra("otherUserId", info.optString("userId"));
				startActivity(intent);
			}
			break;
		case R.id.sqxq_btn_contact:
			if (logined()) {
				contact();
			}
			break;
		case R.id.sqxq_btn_applyjoin:
			if (logined()) {
				apply();
			}
			break;
		case R.id.sqxq_btn_shoucang:
			if (logined()) {
				// Collect and share send the same session-plus-requirementId map to different
				// paths.
				post(SysCons.addcollection_url, session(), COLLECT);
			}
			break;
		case R.id.sqxq_btn_share:
			if (logined()) {
				post(SysCons.share_url, session(), SHARE);
			}
			break;
		}
	}

	/** 没登录时提示并返回 false */
	private boolean logined() {
		if (TextUtils.isEmpty(user.getId())) {
			Toast.makeText(this, "请您先登录！", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** userId、userToken 和这条需求 */
	private Map<String, String> session() {
		// A new map is built, so adding requirementId never touches the map held by user.
		Map<String, String> map = new HashMap<String, String>(user.getSession());
		map.put("requirementId", requirementId);
		return map;
	}

	/** 联系发布者：私信，或在发布者留了电话时打电话 */
	private void contact() {
		final Dialog dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.contact_dialog);
		// optString gives "" when the field is absent, which hides the phone button.
		final String phone = info.optString("phone");
		dialog.findViewById(R.id.bt_contact_phone).setVisibility(phone.length() > 0 ? View.VISIBLE : View.GONE);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// Every button closes the dialog first. The cancel button does nothing else
				// because it matches neither branch.
				dialog.dismiss();
				if (v.getId() == R.id.bt_contact_message) {
					Intent intent = new Intent(SqxqActivity.this, MessageDetailActivity.class);
					intent.putExtra("from", "sqxq");
					intent.putExtra("user", new Sqxq(info.optString("userId"), info.optString("userName"),
							info.optString("userPicture")));
					startActivity(intent);
				} else if (v.getId() == R.id.bt_contact_phone) {
					// ACTION_DIAL only fills the dialer with the number; the user places the call.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
				}
			}
		};
		dialog.findViewById(R.id.bt_contact_message).setOnClickListener(listener);
		dialog.findViewById(R.id.bt_contact_phone).setOnClickListener(listener);
		dialog.findViewById(R.id.bt_contact_cancle).setOnClickListener(listener);
		dialog.show();
	}

	/** 申请参与：填写申请的话，点格子从相册挑最多四张图片，然后提交 */
	private void apply() {
		final View form = View.inflate(this, R.layout.application_task, null);
		final EditText words = (EditText) form.findViewById(R.id.application_edittext);
		for (int id : SLOTS) {
			form.findViewById(id).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Remembers which cell was tapped, because the gallery result arrives later in
					// onActivityResult with nothing that identifies the cell.
					slot = (ImageView) v;
					startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
				}
			});
		}
		new AlertDialog.Builder(this).setTitle("申请参与").setView(form)
				.setPositiveButton("提交", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Map<String, String> map = session();
						map.put("candidateWords", words.getText().toString());
						// 挑好的图片路径记在格子的 tag 上
						List<String> files = new ArrayList<String>();
						for (int id : SLOTS) {
							// Cells without a picked image have no tag and are skipped. Picking
							// cells 1 and 3, for example, uploads two files in cell order.
							if (form.findViewById(id).getTag() != null) {
								files.add((String) form.findViewById(id).getTag());
							}
						}
						post(SysCons.application_taskurl, map, APPLY, files.toArray(new String[0]));
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 相册挑好的图片缩小后显示在格子里，路径记在格子的 tag 上 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or an empty result leaves the cell as it was.
		if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = SystemUtil.getPath(this, data.getData());
			slot.setImageBitmap(new FileManager(null).loadFileBack(new File(path), true));
			// The submit button finds the path through this tag later, and picking again for the
			// same cell overwrites it.
			slot.setTag(path);
		}
	}

	/**
	 * 在工作线程里把 params 提交到 app_host + path，成功后 files 的图片逐张（multipart 字段 picture）
	 * 传到同一路径；最后的回复（JSON 对象，出错时 null）以 what 交给 handler
	 */
	private void post(final String path, final Map<String, String> params, final int what, final String... files) {
		new Thread() {
			public void run() {
				// Stays null if any step throws, and handler reports that as net_error.
				JSONObject reply = null;
				try {
					String url = getString(R.string.app_host) + path;
					reply = new JSONObject(HttpUtil.postRequest(url, params));
					// Each file goes up as a separate request that repeats all params plus
					// fileName=picture. The loop stops at the first reply with "error", and only
					// the last reply reaches handler. With two files, if the first upload returns
					// an error, the second is never sent and that error is shown.
					for (int i = 0; i < files.length && !reply.has("error"); i++) {
						WeiboParameters upload = new WeiboParameters();
						for (Map.Entry<String, String> e : params.entrySet()) {
							upload.add(e.getKey(), e.getValue());
						}
						upload.add("fileName", "picture");
						reply = new JSONObject(HttpManager.openUrl(url, "POST", upload, files[i]));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent even on failure, so every call produces exactly one handler message.
				handler.obtainMessage(what, reply).sendToTarget();
			}
		}.start();
	}
}
