/*
 * Checks the current local time against a daily time window given in hours and minutes.
 */
package com.sdk.aiqu.util;

import java.util.Calendar;

public class TimeUtil {
	/**
	 * 当前时间是否在 [开始, 结束) 之内；开始晚于结束时跨过午夜，如 22:00 至 08:00
	 */
	public static boolean isCurrentInTimeScope(int beginHour, int beginMinute, int endHour, int endMinute) {
		Calendar now = Calendar.getInstance();
		// Times are counted in minutes from midnight. For 22:00 to 08:00, begin is 1320 and end is
		// 480; 23:30 (1410) and 07:00 (420) are inside, 12:00 (720) is not.
		int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int begin = beginHour * 60 + beginMinute;
		int end = endHour * 60 + endMinute;
		if (begin <= end) {
			return current >= begin && current < end;
		}
		return current >= begin || current < end;
	}
}
