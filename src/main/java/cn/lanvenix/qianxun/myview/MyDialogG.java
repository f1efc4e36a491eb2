/*
 * Loading dialog whose message can be changed at any time. The constructor inflates the layout and
 * caches the text view, so setMessage works before or after show.
 */
package cn.lanvenix.qianxun.myview;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import cn.lanvenix.qianxun.R;

/**
 * 加载中对话框：一个转圈的进度条加一行提示文字（布局 mydialogg）。
 */
public class MyDialogG extends Dialog {

	private TextView tv_lodingMessage;

	/** 不指定主题时用 R.style.MyDialog（无标题、透明背景） */
	public MyDialogG(Context context) {
		this(context, R.style.MyDialog);
	}

	public MyDialogG(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.mydialogg);
		// Looked up once here; setMessage depends on the layout containing this id.
		tv_lodingMessage = (TextView) findViewById(R.id.tv_lodingMessage);
	}

	/** 修改提示文字，显示前后都可以调用 */
	public void setMessage(String message) {
		tv_lodingMessage.setText(message);
	}
}
