/*
 * Shows an about screen that sizes its images to the device and opens external links or an email
 * chooser on tap. onCreate calls findViewById(), initValue() and setListener() in that order,
 * because the later two use the view fields the first one fills. findViewById() also decodes five
 * drawables and scales each through getMatrix against the screen's pixel size. It then places the
 * two icons inside the frame layout, a quarter of the background width in from each side. onClick
 * sends taps on the two icons to a web address, the message image to a mail chooser, and the title
 * bar's back text to finish().
 */
package cn.lanvenix.qianxun.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;

public class AboutUsActivity extends Activity implements View.OnClickListener {
	private ImageView tenImageView, sinImageView, backgroudImageView,
			emaiView, top_logo;
	private TextView back, send, tv_title;
	private Uri uri;
	private Intent intent;
	private LinearLayout container;
	private FrameLayout tencentFrameLayout, sinaFrameLayout;
	/**
	 * Scaled bitmaps decoded in findViewById(); they are shown in the image views and recycled in
	 * onDestroy().
	 */
	private Bitmap bitmap, about_message, about_bg, tencent, sina;// 关于我们图片
	private String emailSubject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById();
		initValue();
		setListener();
	}

	/**
	 * 初始化相关控件
	 */
	private void initValue() {
		back.setVisibility(View.VISIBLE);
		send.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("关于我们");

	}

	private void findViewById() {
		tenImageView = (ImageView) findViewById(R.id.tencent_view);
		sinImageView = (ImageView) findViewById(R.id.sina_view);
		emaiView = (ImageView) findViewById(R.id.email);
		tv_title = (TextView) findViewById(R.id.tv_title);
		back = (TextView) findViewById(R.id.tv_cancle);
		send = (TextView) findViewById(R.id.tv_next);
		top_logo = (ImageView) findViewById(R.id.top_logo);
		backgroudImageView = (ImageView) findViewById(R.id.background);
		tencentFrameLayout = (FrameLayout) findViewById(R.id.tencent);
		bitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.about_us_logo_h);
		about_message = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.about_message);
		about_bg = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.about_bg);
		tencent = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.tencent);
		sina = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.sina_little);
		int bitmap_w = bitmap.getWidth();// 得到图片的宽，高
		int bitmap_h = bitmap.getHeight();

		int about_message_w = about_message.getWidth();
		int about_message_h = about_message.getHeight();

		int tencent_w = tencent.getWidth();
		int tencent_h = tencent.getHeight();

		int sina_w = sina.getWidth();
		int sina_h = sina.getHeight();

		int about_bg_w = about_bg.getWidth();
		int about_bg_h = about_bg.getHeight();

		// 获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// 使用二次缩放获取的图片对象
		bitmap = getMatrix(bitmap, bitmap_w, bitmap_h, width, height, 0);// 关于我们顶部LOGO
		about_message = getMatrix(about_message, about_message_w, about_message_h, width, height, 1);// 关于我们中间模块
		about_bg = getMatrix(about_bg, about_bg_w, about_bg_h, width, height, 1);// 关于我们背景图
		tencent = getMatrix(tencent, tencent_w, tencent_h, width, height, 3);// 腾讯图片
		sina = getMatrix(sina, sina_w, sina_h, width, height, 3);// 新浪图片
		top_logo.setImageBitmap(bitmap);
		emaiView.setImageBitmap(about_message);

		int back_w = about_bg.getWidth(); // 获取背景图宽度
		FrameLayout.LayoutParams layout_tencent = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// back_w is the scaled background width, but tencent_w is the icon width from before
		// scaling. For example, back_w 540 and tencent_w 100 give 135 - 50 = 85 px.
		layout_tencent.leftMargin = back_w / 4 - tencent_w / 2;
		layout_tencent.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

		FrameLayout.LayoutParams layout_sina = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layout_sina.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		// Uses the same formula as the left margin, so the right icon sits in the mirror position
		// of the left one.
		layout_sina.rightMargin = back_w / 4 - tencent_w / 2;

		tenImageView.setLayoutParams(layout_tencent);
		sinImageView.setLayoutParams(layout_sina);

		tenImageView.setImageBitmap(tencent);// 腾讯图标
		sinImageView.setImageBitmap(sina);// 新浪图标
		backgroudImageView.setImageBitmap(about_bg);// 关于我们背景

	}

	private void setListener() {
		tenImageView.setOnClickListener(this);
		sinImageView.setOnClickListener(this);
		emaiView.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	/**
	 * 二次缩放原图
	 * 
	 * @param flag  0=关于我们顶部LOGO，1=关于我们中间模块及背景，2=暂时不用，3=图标
	 */
	private Bitmap getMatrix(Bitmap bitmap, int bitmapW, int bitmapH,
			int screenW, int screenH, int flag) {
		// 间接计算图片缩放的宽高
		float scaleWid = ((float) screenW / bitmapW);
		float scaleHeight = ((float) screenH / bitmapH);
		float scale;
		Matrix matrix = new Matrix();
		if (scaleWid > scaleHeight) {
			if (flag == 0) {
				scale = ((2 * scaleHeight) / 3);
			} else {
				if (flag == 1) {
					scale = (1 * scaleHeight) / 2;
				} else if (flag == 2) {
					scale = (1 * scaleHeight) / 4;
				} else {
					scale = (1 * scaleHeight) / 8;
				}
			}
		} else {
			if (flag == 0) {
				scale = ((2 * scaleWid) / 3);
			} else {
				if (flag == 1) {
					scale = (1 * scaleWid) / 2;
				} else if (flag == 2) {
					scale = (1 * scaleWid) / 4;
				} else {
					scale = (1 * scaleWid) / 8;
				}
			}
		}
		// Flags 0 and 1 keep the aspect ratio. Flag 2 squashes the height to two thirds. Any other
		// flag halves the computed scale on both axes.
		if (flag == 0 || flag == 1) {
			matrix.postScale(scale, scale);// scale为由于图片过大需要缩放的比例
		} else {
			if (flag == 2) {
				matrix.postScale(scale, (2 * scale) / 3);
			} else {
				matrix.postScale((1 * scale) / 2, (1 * scale) / 2);
			}
		}
		return Bitmap.createBitmap(bitmap, 0, 0, bitmapW, bitmapH,
				matrix, true);
	}

	@Override
	protected void onDestroy() {
		if (bitmap != null || !bitmap.isRecycled() || about_message != null
				|| !about_message.isRecycled() || !tencent.isRecycled()
				|| tencent != null || !sina.isRecycled() || sina != null
				|| !about_bg.isRecycled() || about_bg == null) {
			// Frees the native pixel memory of all five scaled bitmaps, then drops the references
			// before the activity is torn down.
			bitmap.recycle();
			about_message.recycle();
			tencent.recycle();
			sina.recycle();
			about_bg.recycle();
			bitmap = null;
			about_message = null;
			tencent = null;
			sina = null;
			about_bg = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tencent_view:
			uri = Uri.parse("http://t.qq.com/sampleaccount");
			// ACTION_VIEW with a web address lets the system pick an app that can show it, usually
			// a browser.
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;

		case R.id.sina_view:
			uri = Uri.parse("http://weibo.com/sampleaccount");
			intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;

		case R.id.email:
			// Pre-fills the recipient array and subject, and wraps the intent in a chooser so the
			// user picks the mail client.
			intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("plain/text");
			emailSubject = "致示例公司";
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
			startActivity(Intent.createChooser(intent, "Choose Email Client"));
			break;
		case R.id.tv_cancle:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes on the back key, and still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();
		return super.onKeyDown(keyCode, event);
	}
}
