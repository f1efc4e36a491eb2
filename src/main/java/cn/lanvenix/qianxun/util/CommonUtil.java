/*
 * Each helper is stateless and takes the Context or Activity it needs. The keyboard helpers act
 * only on the view that currently has focus, so with no focused view isOpenInput reports false and
 * closeInput does nothing.
 */
package cn.lanvenix.qianxun.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

/**
 * 常用的界面小工具: 单位换算, 输入法, 日期选择, 震动
 */
public class CommonUtil {

	/**
	 * dip 转为像素
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
		// plus 0.5 is 5.0, giving 5, where plain truncation would give 4.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 输入法是否正在为本界面的某个输入框服务
	 */
	public static boolean isOpenInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		return focus != null && imm.isActive(focus);
	}

	/**
	 * 关闭输入法
	 */
	public static void closeInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 弹出日期选择框, 选好的日期以 yyyy-MM-dd 写进 target
	 * @param calendar 初始显示的日期
	 * @param allowFuture 为 false 时不能选今天以后的日期 (如生日)
	 */
	public static void showDateDialog(Context context, Calendar calendar, final TextView target, boolean allowFuture) {
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// DatePicker months are zero-based, hence the +1: monthOfYear 2 is written as 03,
				// and the month and day are both zero-padded to two digits.
				target.setText(String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		if (!allowFuture) {
			// The max date is the current moment, so today can still be picked but later days
			// cannot.
			dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
		}
		dialog.show();
	}

	/**
	 * 新消息提醒: 震动一下
	 */
	public static void vibrate(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 300 ms; this needs the VIBRATE permission.
		vibrator.vibrate(300);
	}
}
