/*
 * Wraps the platform ChineseCalendar, set to the given instant, and spells out its month and day
 * with fixed Chinese tables, adding a prefix for leap months.
 */
package com.dradenix.weather;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * The Chinese lunar date of a day, as the widgets print it, e.g. "冬月初八".
 */
final class LunarCalendar
{
	private static final String[] MONTHS = { "正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月" };
	private static final String[] DAY_TENS = { "初", "十", "廿", "三" };
	private static final String[] DAY_UNITS = { "十", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	private ChineseCalendar lunar;

	public LunarCalendar(Calendar day)
	{
		lunar = new ChineseCalendar();
		lunar.setTimeInMillis(day.getTimeInMillis());
	}

	public final String getLunarDate()
	{
		// MONTH is zero-based, so it indexes MONTHS directly.
		int month = lunar.get(ChineseCalendar.MONTH);
		int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		String leap = lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "";
		String dayText;
		if (day == 10)
			dayText = "初十";
		else if (day == 20)
			dayText = "二十";
		else if (day == 30)
			dayText = "三十";
		else
			dayText = DAY_TENS[day / 10] + DAY_UNITS[day % 10];
		return leap + MONTHS[month] + dayText;
	}
}
