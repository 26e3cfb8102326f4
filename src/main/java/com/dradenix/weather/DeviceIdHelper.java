/*
 * Static helpers that callers use without an instance. They cover device identity and network
 * lookups through system services, the locale's clock format, and Chinese weekday, short date and
 * solar term text for display. The solar term check compares the sun's longitude at the start of a
 * local day with its longitude at the start of the next day.
 */
package com.dradenix.weather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Device, network and date helpers shared by the main screen and both widgets.
 */
final class DeviceIdHelper
{
	/**
	 * Solar terms in order of the sun's longitude, 15 degrees apart, starting at 0 degrees.
	 */
	private static final String[] SOLAR_TERMS = { "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至", "小暑", "大暑", "立秋",
			"处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至", "小寒", "大寒", "立春", "雨水", "惊蛰" };

	private static final String[] WEEK_NAMES = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * The device id, or "" when the device gives none.
	 */
	static String getImei(Context context)
	{
		try
		{
			// getDeviceId can throw a SecurityException when the phone-state permission is
			// missing; the catch then falls through to the empty result, as a null id does.
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (imei != null)
				return imei;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The lower-case name of the active mobile access point, or null without one.
	 */
	static String getApnName(Context context)
	{
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or one that reports no extra info, gives null, so callers must check
		// for null.
		if (info == null || info.getExtraInfo() == null)
			return null;
		return info.getExtraInfo().toLowerCase();
	}

	static boolean isWifi(Context context)
	{
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The gateway the access point names for WAP connections.
	 */
	static String getProxyHost()
	{
		return Proxy.getDefaultHost();
	}

	static boolean is24HourFormat(Context context)
	{
		return DateFormat.is24HourFormat(context);
	}

	/**
	 * Name of a weekday numbered as Calendar.DAY_OF_WEEK, 1 for Sunday; "" for any other number.
	 */
	static String getWeekName(int week)
	{
		// Example: Calendar.WEDNESDAY is 4, so WEEK_NAMES[3] is returned; 0 or 8 give the empty
		// result.
		return week >= 1 && week <= 7 ? WEEK_NAMES[week - 1] : "";
	}

	/**
	 * A yyyy-MM-dd date as "MM月dd日"; any other text comes back unchanged.
	 */
	static String formatShortDate(String date)
	{
		try
		{
			// Both formats are created on every call, so no SimpleDateFormat is shared between
			// threads; a parse failure, null input included, lands in the catch.
			return new SimpleDateFormat("MM月dd日").format(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		}
		catch (Exception e)
		{
			return date;
		}
	}

	/**
	 * "" when the update happened today, so the caller shows the time instead; else its short date.
	 */
	static String formatSyncDate(String today, String updateDate)
	{
		// today must not be null; a null updateDate makes equals false and is passed on to
		// formatShortDate.
		return today.equals(updateDate) ? "" : formatShortDate(updateDate);
	}

	/**
	 * The solar term that begins on the given local day, or "" when none does.
	 */
	static String getSolarTerm(Date day)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		// Local midnight in the default time zone starts the day, and the midnight after add()
		// ends it, so a 23-hour or 25-hour day still counts as one calendar day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		double start = sunLongitude(cal.getTimeInMillis());
		cal.add(Calendar.DAY_OF_MONTH, 1);
		double end = sunLongitude(cal.getTimeInMillis());
		// Example: a start of 14.8 and an end of 15.8 have floors 0 and 1, so term 1 is returned;
		// a wrap from 359.5 to 0.4 has floors 23 and 0, so term 0 is returned.
		int term = (int) Math.floor(end / 15.0);
		// The longitude crosses a multiple of 15 degrees during this day, wrapping at 360.
		if (Math.floor(start / 15.0) != term)
			return SOLAR_TERMS[term];
		return "";
	}

	/**
	 * The sun's apparent ecliptic longitude in degrees at the given instant (low-precision solar
	 * formula, good to about a hundredth of a degree).
	 */
	private static double sunLongitude(long millis)
	{
		// n counts days since the J2000 epoch: millis become days since the Unix epoch, adding
		// 2440587.5 makes that a Julian date, and 2451545.0 is then subtracted.
		double n = millis / 86400000.0 + 2440587.5 - 2451545.0;
		// g is the sun's mean anomaly; l adds the equation of centre to the mean longitude.
		double g = Math.toRadians(357.528 + 0.9856003 * n);
		double l = 280.460 + 0.9856474 * n + 1.915 * Math.sin(g) + 0.020 * Math.sin(2 * g);
		// Java's % keeps the sign of the dividend, so adding 360 and taking % again maps -10 to
		// 350.
		return ((l % 360) + 360) % 360;
	}

	/**
	 * The parts of a device model the app refuses to run on. None is known here, so they name no
	 * model.
	 */
	static String blockedModelHead()
	{
		return "";
	}

	static String blockedModelBody()
	{
		return "";
	}

	static String blockedModelTail()
	{
		return "";
	}
}
