/*
 * Returns the number of days in a month given as yyyy-MM, so 2024-02 gives 29; if parsing fails
 * the error is logged and the current month's length is returned instead.
 */
package com.cn95598.enterprise.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateHelper {

	/**
	 * 某月的天数
	 * @param month yyyy-MM
	 */
	public static int getDayOfMonth(String month) {
		Calendar cal = Calendar.getInstance();
		try {
			cal.setTime(new SimpleDateFormat("yyyy-MM").parse(month));
		} catch (Exception e) {
			LogUtil.i(e.toString());
		}
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
}
