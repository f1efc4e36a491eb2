/*
 * Shows the form for completing a user's profile after a QQ or Sina login. It fills in what is
 * already known: the nickname, an avatar downloaded from the user's figure URL, and, for Sina
 * users, location and gender. A new avatar comes from the camera or the album, passes through a
 * crop activity and is written to the cache directory. The static `file` always points at the
 * picture that saveUserInfo will upload. saveUserInfo checks the email and passwords, posts the
 * filled fields through getDataFromServer, and finishes with result 102 once the reply carries a
 * userToken. Because the avatar fields and isFirst are static, they outlive one instance, and
 * cancel, back and success each reset isFirst so the next visit downloads the avatar again.
 */
package cn.lanvenix.qianxun.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvenix.qianxun.R;
import cn.lanvenix.qianxun.domain.RequestVo;
import cn.lanvenix.qianxun.domain.TaskHappenPosition;
import cn.lanvenix.qianxun.parser.UpdateUserInfoParser;
import cn.lanvenix.qianxun.util.CommonUtil;
import cn.lanvenix.qianxun.util.LoadImageAsyncTask;
import cn.lanvenix.qianxun.util.LogUtil;
import cn.lanvenix.qianxun.util.StringValidator;
import cn.lanvenix.qianxun.util.SystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人资料Activity
 */
public class PersonDataFill extends BaseActivity {

	private static final String TAG = "PersonDataFill";
	private ImageView iv_icon;
	private ImageView iv_gender;
	private TextView tv_icon;
	private TextView tv_birthday;
	private TextView tv_location;
	private RelativeLayout rl_gender;
	private EditText et_name;
	private EditText et_password;
	private EditText et_phone;
	private EditText et_email;
	// 确认密码
	private TextView et_re_password;
	private ImageView iv_qq;
	private ImageView iv_sina;
	/**
	 * Static so that a cropped avatar is still available to initIcon when a new instance of this
	 * screen is created; cleared after a successful save and when an album picture is chosen.
	 */
	private static Bitmap iconbitmap;
	private String picturePath; // 相册选取图片路径
	private int sex = 0; // 男为0,女为1, 默认0
	private static final int REQUEST_PHOTO_OTHER = 11; // 相册请求码, 11
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100; // 拍照请求码, 100
	private static final int POSITION = 21; // 位置请求决定码, 21
	private static final int ZOOM_PHOTO = 22; // 裁剪图片请求码, 22
	private static final int PERSONDATAFILLSUCESS = 102; // 设置成功结果码, 102, 传递到父类activity
	/**
	 * The avatar file that will be uploaded. It is reassigned by the avatar download, by an album
	 * pick and by a crop, so the last of these wins.
	 */
	private static File file;
	private static Uri fileUri; // 文件路径
	private static File mediaFile;
	/**
	 * While true, processLogic downloads the avatar and then sets this to false, so later
	 * instances keep the picked or cropped avatar instead of reloading it.
	 */
	private static boolean isFirst = true; // 是否是第一次加载

	/**
	 * Share switches for the server request. initShare turns on the one matching the login type;
	 * each tap on its icon flips it.
	 */
	private boolean isShareQQ = false;
	private boolean isShareWeiBo = false;

	@Override
	protected void onClickEvent(View v) {
		// 如果输入法显示, 点击事件强制让其不显示
		boolean isOpen = CommonUtil.isOpenInput(this);
		// The soft keyboard is closed before any click is handled, so dialogs and pickers do not
		// open underneath it.
		if (isOpen) {
			CommonUtil.closeInput(this);
		}

		switch (v.getId()) {

		case R.id.tv_next:
			saveUserInfo();
			break;
		case R.id.tv_cancle:
			// Resetting the flag means the next entry to this screen downloads the server avatar
			// again instead of keeping the local one.
			isFirst = true;
			finish();
			break;

		case R.id.iv_icon:
		case R.id.tv_icon:
			showGallery();
			break;

		case R.id.rl_gender:
		case R.id.iv_gender:
			recordSex();
			break;

		case R.id.tv_birthday:
			CommonUtil.showDateDialog(this, Calendar.getInstance(), tv_birthday, false);
			break;

		case R.id.tv_location:
			Intent intent = new Intent(getApplicationContext(), TaskPositionActivity.class);
			intent.putExtra("title", "我的地点");
			startActivityForResult(intent, POSITION);
			break;
		case R.id.iv_qq:
			shareQQ();
			break;

		case R.id.iv_sina:
			shareWeibo();
			break;
		}
	}

	/**
	 * 分享至微博
	 */
	private void shareWeibo() {
		// The icon is set for the new state before the flag flips. Tapping while sharing is on
		// shows sina_n and turns sharing off; tapping again shows sina and turns it back on.
		if (isShareWeiBo) {
			iv_sina.setBackgroundResource(R.drawable.sina_n);
		} else {
			iv_sina.setBackgroundResource(R.drawable.sina);
		}
		isShareWeiBo = !isShareWeiBo;
	}

	/**
	 * 分享至QQ
	 */
	private void shareQQ() {
		// Same toggle pattern as shareWeibo: going from on to off shows qq, and going from off to
		// on shows qq_o.
		if (isShareQQ) {
			iv_qq.setBackgroundResource(R.drawable.qq);
		} else {
			iv_qq.setBackgroundResource(R.drawable.qq_o);
		}
		isShareQQ = !isShareQQ;
	}

	/**
	 * 重写keyDown方法，监听返回键
	 * 点击返回键，设置第一次进该界面标志为true，区分点击图标，选择相册或者拍照，从新加载数据
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			isFirst = true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 记录用户性别
	 */
	private void recordSex() {
		// Item 2, "取消", and dismissing the dialog both leave sex and the icon unchanged.
		new AlertDialog.Builder(this).setTitle("请选择您的性别").setItems(new String[] { "男", "女", "取消" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					sex = 0; // 0为男
					iv_gender.setBackgroundResource(R.drawable.boy);
					LogUtil.i("性别", "男");
				} else if (which == 1) {
					sex = 1; // 1为女
					iv_gender.setBackgroundResource(R.drawable.girl);
					LogUtil.i("性别", "女");
				}
			}

		}).show();
	}

	/**
	 * 保存用户信息
	 */
	private void saveUserInfo() {
		// No request is sent unless the email, password and confirmation all pass; the check shows
		// its own toast.
		boolean isOk = checkReqirementInfo();
		if (isOk) {
			RequestVo requestVo = new RequestVo();
			HashMap<String, String> dataMap = new HashMap<String, String>();
			// Only non-empty fields are sent, so a blank email, password, name, birthday, location or
			// phone leaves that value out of the request. The gender always goes (0 by default).
			dataMap.put("userId", user.getId());
			// 根据用户类型设置openId的唯一标志
			if (userType.equals("SINA")) {
				dataMap.put("weiboUid", user.getOpenId());
				if (isShareWeiBo) {
					dataMap.put("shareWB", "2");
					LogUtil.i(TAG, "shareWB2");
				}
			} else if (userType.equals("QQ")) {
				dataMap.put("qqUid", user.getOpenId());
				if (isShareQQ) {
					dataMap.put("shareQQ", "1");
					LogUtil.i(TAG, "shareQQ1");
				}
			}
			// 所有的用户类型都可以修改的项
			String email = et_email.getText().toString().trim();
			if (!TextUtils.isEmpty(email)) {
				dataMap.put("email", email);
			}
			String password = et_password.getText().toString().trim();
			if (!TextUtils.isEmpty(password)) {
				dataMap.put("password", password);
			}
			String nickName = et_name.getText().toString().trim();

			if (!TextUtils.isEmpty(nickName)) {
				dataMap.put("name", nickName);
			}
			// Same keys as Personal_dataActivity's save.
			dataMap.put("sex", String.valueOf(sex));
			String birthday = tv_birthday.getText().toString();
			if (!TextUtils.isEmpty(birthday)) {
				dataMap.put("birthday", birthday);
			}
			String address = tv_location.getText().toString();
			if (!TextUtils.isEmpty(address)) {
				dataMap.put("address", address);
			}
			String phone = et_phone.getText().toString().trim();
			if (!TextUtils.isEmpty(phone)) {
				dataMap.put("phone", phone);
			}
			// The avatar is attached only when a non-empty file exists, and that file is the one
			// uploaded: the downloaded avatar, the album pick or the crop result, whichever came last.
			if (null != file && file.exists() && file.length() > 0) {
				dataMap.put("fileName", "pictureData");
				dataMap.put("filePath", file.getAbsolutePath());
				LogUtil.i(TAG, "图片的路径" + file.getAbsolutePath());

			}
			// The token is put in last, after the optional fields, and is sent with every save.
			dataMap.put("userToken", user.getUserToken());
			requestVo.requestDataMap = dataMap;
			requestVo.jsonParser = new UpdateUserInfoParser();
			requestVo.context = getApplicationContext();
			// The URL is given as a string resource id, not a literal.
			requestVo.requestUrl = R.string.updateUserInfo;
			super.getDataFromServer(requestVo, new DataCallback<String>() {
				@Override
				public void processData(String paramObject, boolean paramBoolean) {
					// Success is judged only by a userToken key in the reply. A reply without it,
					// or one that isn't valid JSON, leaves the screen open and shows nothing. The
					// static fields are reset so that the next instance starts with a fresh avatar
					// download.
					LogUtil.i("CallBAck", paramObject);
					try {
						JSONObject jsonObject = new JSONObject(paramObject);
						if (null != jsonObject.opt("userToken")) {
							Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_LONG).show();
							setResult(PERSONDATAFILLSUCESS);
							finish();
							iconbitmap = null;
							isFirst = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * 在保存信息之前对信息进行最后的校验
	 */
	private boolean checkReqirementInfo() {
		// The checks run in order, email, then password, then confirmation, and the first failure
		// shows its toast and stops the save. So email and password are required here even though
		// saveUserInfo treats them as optional.
		String email = et_email.getText().toString().trim();
		if (!StringValidator.isEmail(email)) { // 如果email填写出错
			Toast.makeText(this, "请输入有效的邮箱", Toast.LENGTH_SHORT).show();
			return false;
		}

		String password = et_password.getText().toString().trim();
		if (!StringValidator.validatorPassword(password)) {
			Toast.makeText(this, "密码为数字或下划线,至少为六位", Toast.LENGTH_SHORT).show();
			return false;
		}

		String re_password = et_re_password.getText().toString().trim();
		// The save is refused unless the confirmation field equals the trimmed password exactly.
		if (!password.equals(re_password) | (re_password == null)) {
			Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	@Override
	protected void findViewById() {
		rl_gender = ((RelativeLayout) this.findViewById(R.id.rl_gender));
		et_password = ((EditText) this.findViewById(R.id.et_password));
		et_re_password = ((TextView) this.findViewById(R.id.et_re_password));
		iv_icon = (ImageView) this.findViewById(R.id.iv_icon);
		tv_icon = (TextView) this.findViewById(R.id.tv_icon);
		et_name = (EditText) this.findViewById(R.id.et_name);

		tv_location = (TextView) this.findViewById(R.id.tv_location);
		iv_gender = (ImageView) this.findViewById(R.id.iv_gender);
		tv_birthday = (TextView) this.findViewById(R.id.tv_birthday);

		et_phone = (EditText) this.findViewById(R.id.et_phone);
		et_email = (EditText) this.findViewById(R.id.et_email);

		iv_sina = (ImageView) this.findViewById(R.id.iv_sina);
		iv_qq = (ImageView) this.findViewById(R.id.iv_qq);
	}

	@Override
	protected void initTopShow() {
		tv_title.setText("完善资料");
		tv_sure.setBackgroundResource(R.drawable.fill_data_selector);
		tv_sure.setVisibility(View.VISIBLE);
	}

	@Override
	protected boolean hasTopNai() {
		return true;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.person_databack1);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	protected void processLogic() {
		LogUtil.i(TAG, "ProcessLogic");
		// afterImageLoad saves the downloaded avatar as a JPEG in the cache directory, named by
		// the last path segment of the figure URL. For example, a URL ending in "/q/100" gives the
		// file "100". It sets file and mediaFile so that saving without choosing a new picture
		// still uploads this avatar.
		final LoadImageAsyncTask loadImage = new LoadImageAsyncTask(new LoadImageAsyncTask.LoadImageCallback() {

			@Override
			public void beforeImageLoad() {

			}

			@Override
			public void afterImageLoad(Bitmap result) {
				if (result != null) {
					iv_icon.setImageBitmap(result);
					String figureurl_1 = user.getFigureurl_1();
					int lastIndexOf = figureurl_1.lastIndexOf("/");
					String filename = figureurl_1.substring(lastIndexOf + 1, figureurl_1.length());
					// 用于将图片上传到服务器
					LogUtil.i("PersonDataFill", "使用头像的缓存");
					try {
						file = new File(getCacheDir(), filename);
						FileOutputStream fos = new FileOutputStream(file);
						result.compress(Bitmap.CompressFormat.JPEG, 100, fos);

						mediaFile = file;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}) {

		};

		// The download starts only on the first entry. On later entries the avatar comes from
		// iconbitmap via initIcon.
		if (isFirst) {
			loadImage.execute(user.getFigureurl_1());
			isFirst = false;
		}
		if (user != null) {
			LogUtil.i(TAG, user.toString());
			et_name.setText(user.getNickname());
		}

		// Sina profiles carry a location and gender that can be prefilled; other types keep the
		// defaults (sex 0).
		if (user.getType().equals("SINA")) {
			LogUtil.i(TAG, "是新浪的用户");
			showSinaUserInfo();
		}

		initIcon();

		initShare();

	}

	/**
	 * init share QQ or weibo
	 */
	private void initShare() {
		// Only the share button for the login platform stays visible, and sharing to it starts
		// switched on. The icon itself is not changed here.
		if (userType.equals("QQ")) {
			iv_sina.setVisibility(View.GONE);
			isShareQQ = true;
		} else if ("SINA".equals(userType)) {
			iv_qq.setVisibility(View.GONE);
			isShareWeiBo = true;
		}
	}

	/**
	 * init the iconbitmap
	 */
	private void initIcon() {
		if (iconbitmap != null) {
			iv_icon.setImageBitmap(iconbitmap);
		}
	}

	/**
	 * show sina info
	 */
	private void showSinaUserInfo() {
		String location = user.getLocation();
		if (location != null) {
			tv_location.setText(location);
		}
		String gender = user.getGender();
		if (gender != null) {
			// Any gender string other than "male" is treated as female (1).
			if (gender.equals("male")) {
				sex = 0;
				iv_gender.setBackgroundResource(R.drawable.boy);

			} else {
				sex = 1;
				iv_gender.setBackgroundResource(R.drawable.girl);
			}
		}

	}

	@Override
	protected void setListener() {
		iv_icon.setOnClickListener(this);
		rl_gender.setOnClickListener(this);
		tv_icon.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		iv_gender.setOnClickListener(this);
		tv_location.setOnClickListener(this);
		iv_qq.setOnClickListener(this);
		iv_sina.setOnClickListener(this);
	}

	/**
	 * 显示图片选择窗口
	 */
	public void showGallery() {
		// The menu items come from the R.string.gallery resource split on commas. Index 0 opens
		// the camera and index 1 opens the album; any other item does nothing.
		String[] menus = this.getApplicationContext().getString(R.string.gallery).split(",");
		new AlertDialog.Builder(this).setTitle(R.string.tip).setItems(menus, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					takePhoto();
				} else if (which == 1) {
					invokePhoto();
				}
			}
		}).show();
	}

	/**
	 * 照相获取图片
	 */
	private void takePhoto() {
		// The camera needs a target file on external storage. Without one, the user is told and no
		// intent is started.
		if (!setUri()) {
			Toast.makeText(getApplicationContext(), "没有sd卡或sd卡没有挂载,不可以调用相机进行拍照", Toast.LENGTH_LONG).show();
		} else {
			// create Intent to take a picture and return control to the calling application
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name

			// start the image capture Intent
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		}
	}

	/** Create a file Uri for saving an image */
	private boolean setUri() {
		boolean isSuccess = false;
		// The photo path is built only when external storage is mounted. It lives in a "jianke"
		// folder under the public Pictures directory, and the file name is IMG_ followed by a
		// timestamp of seconds and ".jpg". The folder path is shown in a toast.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jianke");
			Toast.makeText(this, mediaStorageDir.getAbsolutePath(), Toast.LENGTH_LONG).show();
			// Create the storage directory if it does not exist
			if (mediaStorageDir.exists() || mediaStorageDir.mkdirs()) {

				// Create a media file name
				String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
				mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

				fileUri = Uri.fromFile(mediaFile);
				isSuccess = true;
			} else {
				isSuccess = false;
			}
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * 打开相册获取图片
	 */
	private void invokePhoto() {
		Intent intent = new Intent();
		/*
		 * Intent.TYPE:数据类型 Intent.ACTION:动作 Intent.CATEGORY:执行类型
		 */
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		this.startActivityForResult(intent, REQUEST_PHOTO_OTHER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera writes to fileUri, set in setUri, which is then handed straight to cropping
		// unless the camera was cancelled.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				startPhotoZoom(fileUri);
			}

		} else if (requestCode == REQUEST_PHOTO_OTHER) {
			if (data == null) {
				return;
			}
			Uri uri = data.getData();
			if ((uri == null)) {
				return;
			}

			picturePath = SystemUtil.getPath(this, uri);
			file = new File(picturePath);
			iconbitmap = null;

			fileUri = Uri.fromFile(file);
			startPhotoZoom(fileUri);

		} else if (requestCode == POSITION) {
			// The chosen place comes back as a serialized TaskHappenPosition, and only its
			// description is shown and later sent as "address".
			if (data != null) {
				TaskHappenPosition taskHappenPosition = (TaskHappenPosition) data.getSerializableExtra("taskHappenPosition");
				if (taskHappenPosition != null) {
					tv_location.setText(taskHappenPosition.getPositionDes());
				}
			}
		} else if (requestCode == ZOOM_PHOTO) {
			// The crop returns the bitmap itself under "data", not a file. It is shown at once and
			// written over cache/iconbitmap.jpg, which becomes the upload file.
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					iconbitmap = (Bitmap) extras.getParcelable("data");

					// set the iconbitmap
					iv_icon.setImageBitmap(iconbitmap);

					FileOutputStream fos = null;
					try {
						file = new File(getCacheDir(), "iconbitmap.jpg");
						mediaFile = file;
						fos = new FileOutputStream(file);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					// 将这个图片写到缓存中
					iconbitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				}

			}

		}
	}

	/**
	 * 照片裁剪
	 */
	private void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square (1:1) crop scaled to 85×85. With return-data
		// the small bitmap comes back in the result extras, where the ZOOM_PHOTO branch reads it.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 85);
		intent.putExtra("outputY", 85);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ZOOM_PHOTO);// 请求码为22
	}
}
