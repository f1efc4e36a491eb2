/*
 * Converts between the server's "yyyy-MM-dd HH:mm:ss" timestamps and epoch milliseconds, using the
 * device's default time zone in both directions.
 */
package cn.lanvenix.qianxun.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 消息时间: 服务器时间 "yyyy-MM-dd HH:mm:ss" 与毫秒数的转换和显示
 */
public class TimeUtil {

	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 服务器时间转为毫秒数, 格式不对时返回 null
	 */
	public static Long parseToLong(String serverTime) {
		if (serverTime == null) {
			return null;
		}
		try {
			// A new SimpleDateFormat per call, since instances carry mutable parse state; trim
			// lets padded input such as " 2013-05-20 10:00:00 " parse.
			return new SimpleDateFormat(SERVER_FORMAT).parse(serverTime.trim()).getTime();
		} catch (ParseException e) {
			LogUtil.i("TimeUtil", "时间格式不对:" + serverTime);
			return null;
		}
	}

	/**
	 * 显示用的时间: 今天的只显示 时:分:秒, 其他日子前面加上日期
	 */
	public static String getHourMinutateSecond(long millis) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		Calendar now = Calendar.getInstance();
		// Same day means matching year and day-of-year; comparing DAY_OF_YEAR alone would treat
		// the same date a year earlier as today.
		if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)
				&& time.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
			return new SimpleDateFormat("HH:mm:ss").format(new Date(millis));
		}
		return new SimpleDateFormat(SERVER_FORMAT).format(new Date(millis));
	}
}
