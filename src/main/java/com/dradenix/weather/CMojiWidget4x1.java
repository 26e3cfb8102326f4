/*
 * Runs a 4x1 weather widget. It draws clock digits, weather text and icons into PNG files in the
 * app's files directory, pushes RemoteViews that point at them, and fetches weather over HTTP on a
 * schedule. getWidgetViews is the render entry: it calls initialize, which loads settings, cities
 * and the skin into the shared CShareData once, then uses the fixed layout for the "ORG" skin and
 * the positioned skin path for any other. W41UpdateService re-arms itself through AlarmManager,
 * asks getNextUpdateDelay whether a refresh is due and runs doAutoUpdate on a worker thread;
 * W41UpdateImmediatelyService then redraws. All state lives in static fields shared by the
 * provider, services and thread.
 */
package com.dradenix.weather;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CMojiWidget4x1 extends AppWidgetProvider {
	/**
	 * Set when the widget is deleted and cleared by APPWIDGET_UPDATE and onUpdate.
	 * W41UpdateService.onStart reads it on a plain start; when it is set, onStart clears it and
	 * ends the process instead of setting a new alarm.
	 */
	public static boolean isWidgetDeleted = false;
	/**
	 * Settings handle created in initialize on the WS_INIT pass. renderSkin passes it to loadSkin,
	 * and the hot-area handlers in onReceive skip their custom lookup while it is null.
	 */
	private static UserSettings prefs = null;
	/**
	 * Raised by loadSkin when external storage is not mounted and the skin is not "ORG".
	 * renderSkin lowers it and reloads the skin on its first pass after storage is mounted again.
	 */
	private static boolean sdCardMissing = false;

	/**
	 * The application object cast to CShareData and fetched once by initialize. It holds the
	 * cities, user settings, screen type and the loaded 4x1 skin that every method here reads.
	 */
	static CShareData shareData = null;

	/**
	 * WS_INIT makes initialize reload everything from preferences. initialize moves it to
	 * WS_DATALOADED, and W41UpdateService.onStart sets it back to WS_INIT when the widget is
	 * turned off.
	 */
	static WidgetState widgetState = WidgetState.WS_INIT;

	/**
	 * Each of these toggles between 0 and 1 before its PNG is written. A redraw therefore goes to
	 * the file not currently shown, and the URI handed to RemoteViews changes from one redraw to
	 * the next. The index left behind names the file to display on a pass that redraws nothing.
	 */
	private static int bkgFrameIndex = 0;
	private static int customFrameIndex = 0;
	private static int timeFrameIndex = 0;
	private static int maskFrameIndex = 0;
	private static int textFrameIndex = 0;

	/**
	 * Clock value at the last clock redraw. buildViewsWithoutPosition stores the whole HHmm number
	 * (09:47 gives 947). renderSkin stores HHmm divided by 10 (94), so there it changes once every
	 * ten minutes.
	 */
	private static int lastMinuteValue = 0;

	/**
	 * If the day differs from this value, the text layer is redrawn even when no update was
	 * requested.
	 */
	private static int lastDayOfMonth = 0;

	/**
	 * Scratch bitmap reused for every layer. It is allocated lazily at a size chosen by
	 * screenTypeIndex, and loadSkin recycles it so the next render allocates it again. Each layer
	 * erases it before drawing and saves it to a file before the next layer reuses it.
	 */
	private static Bitmap canvasBitmap = null;

	/**
	 * Set by requestRedraw and consumed by renderSkin, where it forces the background layer to be
	 * rebuilt once.
	 */
	static boolean needRedraw = false;

	/**
	 * Background colour at the last background render. A different shareData.appWidgetColor makes
	 * either render path rebuild its tinted mask.
	 */
	private static int lastAppWidgetColor = 0;
	private static int textColor = 0;
	/**
	 * Taken from the screen_state extra in W41UpdateService.onStart. True selects RTC_WAKEUP
	 * alarms at the refresh delay; false selects RTC alarms and redraws at each minute boundary.
	 */
	static boolean isScreenOff = false;
	static BroadcastReceiver updateReceiver = null;
	/**
	 * True while a worker thread runs doAutoUpdate. It is set before the thread starts and cleared
	 * at the end of run, so onStart and the connectivity handler never start a second refresh
	 * alongside it.
	 */
	static boolean isUpdating = false;
	static Thread updateThread = null;

	/**
	 * Updated from the AIRPLANE_MODE broadcast. While it is true, shouldUpdateNow answers false
	 * and run skips the network refresh.
	 */
	static boolean isPlaneMode = false;

	/**
	 * True from W41UpdateService.onStart (with auto update on) until onDestroy. onReceive and
	 * W41ChangeCityService start the service again when they find it false.
	 */
	public static boolean isServiceRunning = false;

	public CMojiWidget4x1() {
		Log.d("********widget4x1*********", "CMojiWidget4x1");
	}

	/**
	 * Maps a digit 0 to 9 to its clock image. timeType 1 selects the nw set and any other value
	 * the n set, so (7, 1) gives R.drawable.nw7. A digit outside 0 to 9 falls through the switch
	 * and returns 0.
	 */
	static int getNumBitmapResId(int inIndex, int timeType) {
		boolean isNight = false;
		if (timeType == 1) {
			isNight = true;
		}
		int ret = 0;
		Log.d("********widget4x1*********", "GetNumBitmapResID inIndex ="
				+ inIndex);
		switch (inIndex) {
		case 0:
			ret = isNight ? R.drawable.nw0 : R.drawable.n0;
			break;
		case 1:
			ret = isNight ? R.drawable.nw1 : R.drawable.n1;
			break;
		case 2:
			ret = isNight ? R.drawable.nw2 : R.drawable.n2;
			break;
		case 3:
			ret = isNight ? R.drawable.nw3 : R.drawable.n3;
			break;
		case 4:
			ret = isNight ? R.drawable.nw4 : R.drawable.n4;
			break;
		case 5:
			ret = isNight ? R.drawable.nw5 : R.drawable.n5;
			break;
		case 6:
			ret = isNight ? R.drawable.nw6 : R.drawable.n6;
			break;
		case 7:
			ret = isNight ? R.drawable.nw7 : R.drawable.n7;
			break;
		case 8:
			ret = isNight ? R.drawable.nw8 : R.drawable.n8;
			break;
		case 9:
			ret = isNight ? R.drawable.nw9 : R.drawable.n9;
			break;
		}
		return ret;
	}

	/**
	 * Picks the icon id for forecast slot intIndex (1 to 5) from the hour of the current reading.
	 * From 8:00 to 17:59, slot i reads forecasts[i-1]. From 18:00 on a day equal to
	 * forecasts[0].date, the night icon moves one day on, to forecasts[i]. At any other hour, slot
	 * 1 shows the current icon by day and forecasts[0] by night; slot i from 2 up uses
	 * forecasts[i-2] by day and forecasts[i-1] by night. So at 7:00, slot 3 gives forecasts[1] and
	 * forecasts[2]. A result of -1 marks a slot with no data.
	 */
	private static int getForecastIconResId(CityWeather tempInfo, int intIndex,
			boolean isNightBmp) {
		int iconResId = 0;
		if (tempInfo.current.hour < 18 && tempInfo.current.hour >= 8) {
			if (intIndex > 5) {
				iconResId = -1;
			} else {
				iconResId = isNightBmp ? tempInfo.forecasts[intIndex - 1].nightIconId
						: tempInfo.forecasts[intIndex - 1].dayIconId;
			}
		} else {
			if (tempInfo.current.hour >= 18
					&& tempInfo.current.date.equals(tempInfo.forecasts[0].date)) {
				// The fifth night falls after the last forecast day, as the texts' "暂无" shows.
				if (intIndex > 5 || intIndex == 0 || (isNightBmp && intIndex == 5)) {
					iconResId = -1;
				} else {
					iconResId = isNightBmp ? tempInfo.forecasts[intIndex].nightIconId
							: tempInfo.forecasts[intIndex - 1].dayIconId;
				}
			} else {
				if (intIndex == 1) {
					iconResId = isNightBmp ? tempInfo.forecasts[0].nightIconId
							: tempInfo.current.iconId;
				} else {
					if (intIndex > 5) {
						iconResId = -1;
					} else {
						iconResId = isNightBmp ? tempInfo.forecasts[intIndex - 1].nightIconId
								: tempInfo.forecasts[intIndex - 2].dayIconId;
					}
				}
			}
		}
		return iconResId;
	}

	/**
	 * When useSkin is true, the bundled colon_b resource is used for timeBmp 0 and colon_w for any
	 * other value. When false, the colon is read from the skin folder on external storage. It
	 * tries the variant for timeBmp, then the other variant, then the bundled na image, so a skin
	 * with only colon_b.png still gets a colon in either colour. A timeBmp other than 0 or 1 skips
	 * both file reads and yields na.
	 */
	private static Bitmap getColonBitmap(Context context, boolean useSkin,
			String skinName, int timeBmp) {
		Bitmap bmp = null;
		if (useSkin) {
			if (timeBmp == 0) {
				bmp = loadRawBitmap(context, R.drawable.colon_b);
			} else {
				bmp = loadRawBitmap(context, R.drawable.colon_w);
			}
		} else {
			if (timeBmp == 0) {
				bmp = BitmapFactory.decodeFile("//sdcard//moji//" + skinName
						+ "//colon_b.png");
			} else {
				if (timeBmp == 1) {
					bmp = BitmapFactory.decodeFile("//sdcard//moji//"
							+ skinName + "//colon_w.png");
				}
			}
			if (bmp == null) {
				if (timeBmp == 1) {
					bmp = BitmapFactory.decodeFile("//sdcard//moji//"
							+ skinName + "//colon_b.png");
				} else {
					if (timeBmp == 0) {
						bmp = BitmapFactory.decodeFile("//sdcard//moji//"
								+ skinName + "//colon_w.png");
					}
				}
			}
			if (bmp == null) {
				bmp = loadRawBitmap(context, R.drawable.na);
			}
		}
		return bmp;
	}

	/**
	 * Same lookup as getColonBitmap, for digit images. With useSkin true it uses the bundled n or
	 * nw resources; otherwise it tries n<digit>.png or nw<digit>.png in the skin folder, then the
	 * other variant, then na. For example, digit 4 with timeBmp 1 tries nw4.png, then n4.png.
	 * Every call returns a new bitmap, which renderSkin recycles after drawing.
	 */
	private static Bitmap getNumberBitmap(Context context, boolean useSkin,
			String skinName, int resId, int timeBmp) {
		Bitmap bmp = null;
		if (useSkin) {
			if (timeBmp == 0) {
				bmp = loadRawBitmap(context, getNumBitmapResId(resId, 0));
			} else {
				bmp = loadRawBitmap(context, getNumBitmapResId(resId, 1));
			}
		} else {
			if (timeBmp == 0) {
				bmp = BitmapFactory.decodeFile("//sdcard//moji//" + skinName
						+ "//n" + resId + ".png");
			} else {
				bmp = BitmapFactory.decodeFile("//sdcard//moji//" + skinName
						+ "//nw" + resId + ".png");
			}
			if (bmp == null) {
				if (timeBmp == 1) {
					bmp = BitmapFactory.decodeFile("//sdcard//moji//"
							+ skinName + "//n" + resId + ".png");
				} else {
					bmp = BitmapFactory.decodeFile("//sdcard//moji//"
							+ skinName + "//nw" + resId + ".png");
				}
			}
			if (bmp == null) {
				bmp = loadRawBitmap(context, R.drawable.na);
			}
		}
		return bmp;
	}

	/**
	 * With isUserSkin true, isMask chooses between the bundled mask and the bundled background.
	 * With isUserSkin false, isMask is ignored: the skin's widget_4x1_bkg.png is read, with na as
	 * the fallback.
	 */
	private static Bitmap getBackgroundBitmap(Context context,
			boolean isUserSkin, String skinName, boolean isMask) {
		Bitmap bkgBitmap = null;
		if (isUserSkin) {
			if (isMask) {
				bkgBitmap = loadRawBitmap(context, R.drawable.widget_4x1_mask);
			} else {
				bkgBitmap = loadRawBitmap(context, R.drawable.widget_4x1_bkg);
			}
		} else {
			bkgBitmap = BitmapFactory.decodeFile("//sdcard//moji//" + skinName
					+ "//widget_4x1_bkg.png");
			if (bkgBitmap == null) {
				bkgBitmap = loadRawBitmap(context, R.drawable.na);
			}
		}
		return bkgBitmap;
	}

	/**
	 * Single render entry for the provider and all services. The skin directory "ORG" takes the
	 * fixed-layout path, where isFirst becomes isNeedUpdate. Any other directory takes the
	 * positioned skin path, where fromTimerUpdate also forces the text templates to be
	 * re-expanded. initialize runs first because both paths read shareData.
	 */
	public static RemoteViews getWidgetViews(Context context, boolean isFirst,
			boolean fromTimerUpdate) {
		initialize(context);
		if ("ORG".equals(shareData.skinDirectory)) {
			return buildViewsWithoutPosition(context, isFirst);
		}
		return renderSkin(context, isFirst, fromTimerUpdate);
	}

	/**
	 * Expands $ tokens in a skin text template. replaceFirst replaces only the first occurrence of
	 * each token, so a template that repeats a token keeps the later copies unexpanded. Date and
	 * time tokens use the current clock and weather tokens use tempinfo. The forecast tokens
	 * follow the same three hour-based cases as getForecastIconResId. Temperatures are cast to
	 * int, which drops the fraction: 23.7 becomes "23".
	 */
	private static String replaceSkinPlaceholders(CityWeather tempinfo,
			String str) {
		int i = 0;
		// cal and mCal both hold the current time: cal feeds the lunar date, and mCal gives the
		// weekday number for the $week token.
		Date today = new Date();
		Calendar cal = Calendar.getInstance();
		Calendar mCal = Calendar.getInstance();
		mCal.setTime(today);
		int dayOfWeek = mCal.get(Calendar.DAY_OF_WEEK);
		String formattedDate = new SimpleDateFormat("MM月dd日").format(today);
		String formattedDateMidLine = new SimpleDateFormat("MM-dd")
				.format(today);
		String formattedDateSlash = new SimpleDateFormat("MM/dd").format(today);
		String midFormattedTime = new SimpleDateFormat("HH点mm分").format(today);
		String HHmm = new SimpleDateFormat("HH:mm").format(today);
		String result = str
				.replaceFirst("\\$date_short_type1", formattedDate)
				.replaceFirst("\\$date_short_type2", formattedDateMidLine)
				.replaceFirst("\\$date_short_type3", formattedDateSlash)
				.replaceFirst(
						"\\$date_nl",
						new LunarCalendar(cal).getLunarDate())
				.replaceFirst("\\$date_jq", DeviceIdHelper.getSolarTerm(today))
				.replaceFirst("\\$week",
						DeviceIdHelper.getWeekName(Integer.valueOf(dayOfWeek)))
				.replaceFirst("\\$time_type1", midFormattedTime)
				.replaceFirst("\\$time_type2", HHmm)
				.replaceFirst("\\$w_cd_temp_type1",
						String.valueOf(tempinfo.current.temperature))
				.replaceFirst("\\$w_cd_desp", tempinfo.current.description)
				.replaceFirst("\\$w_cd_date", tempinfo.current.date)
				.replaceFirst("\\$w_cd_time", tempinfo.current.time)
				.replaceFirst(
						"\\$w_cd_update_time",
						new StringBuilder().append(tempinfo.updateDate)
								.append(" ").append(tempinfo.updateTime)
								.toString())
				.replaceFirst("\\$w_cd_Humidity",
						String.valueOf((int) tempinfo.current.humidity))
				.replaceFirst("\\$w_cd_uv", tempinfo.current.uv)
				.replaceFirst("\\$w_cd_wind",
						new StringBuilder().append(tempinfo.current.windDirection)
								.append(tempinfo.current.windLevel).append("级").toString())
				.replaceFirst("\\$city_name", tempinfo.cityName);
		String newStr;
		// Daytime reading: both half-day temperatures come from today's forecast, and every slot i
		// maps straight to forecasts[i-1].
		if (tempinfo.current.hour < 18 && tempinfo.current.hour >= 8) {
			newStr = result
					.replaceFirst("\\$w_00_12_temp",
							String.valueOf((int) tempinfo.forecasts[0].highTemp))
					.replaceFirst("\\$w_12_24_temp",
							String.valueOf((int) tempinfo.forecasts[0].lowTemp));
			for (i = 1; i <= 5; ++i)
				newStr = newStr
						.replaceFirst("\\$w_fd" + i + "_day_desp",
								tempinfo.forecasts[(i - 1)].dayDescription)
						.replaceFirst("\\$w_fd" + i + "_night_desp",
								tempinfo.forecasts[(i - 1)].nightDescription)
						.replaceFirst("\\$w_fd" + i + "_date_type1",
								tempinfo.forecasts[(i - 1)].date)
						.replaceFirst(
								"\\$w_fd" + i + "_date_type2",
								DeviceIdHelper
										.formatShortDate(tempinfo.forecasts[(i - 1)].date))
						.replaceFirst(
								"\\$w_fd" + i + "_week",
								DeviceIdHelper.getWeekName(tempinfo.forecasts[(i - 1)].week))
						.replaceFirst("\\$w_fd" + i + "_day_temp",
								String.valueOf((int) tempinfo.forecasts[(i - 1)].highTemp))
						.replaceFirst("\\$w_fd" + i + "_night_temp",
								String.valueOf((int) tempinfo.forecasts[(i - 1)].lowTemp));
		} else {
			// Evening on the first forecast day: $w_12_24_temp and the night fields of slot i read
			// forecasts[i], one day ahead of the day fields. For example, slot 2 shows
			// forecasts[1] by day and forecasts[2] by night.
			if (tempinfo.current.hour >= 18
					&& tempinfo.current.date.equals(tempinfo.forecasts[0].date)) {
				newStr = result
						.replaceFirst("\\$w_00_12_temp",
								String.valueOf((int) tempinfo.forecasts[0].highTemp))
						.replaceFirst("\\$w_12_24_temp",
								String.valueOf((int) tempinfo.forecasts[1].lowTemp));

				for (i = 1; i <= 5; ++i) {
					newStr = newStr.replaceFirst("\\$w_fd" + i + "_day_desp",
							tempinfo.forecasts[i - 1].dayDescription);

					if (i < 5) {
						newStr = newStr
								.replaceFirst("\\$w_fd" + i + "_night_desp",
										tempinfo.forecasts[i].nightDescription)
								.replaceFirst("\\$w_fd" + i + "_night_temp",
										String.valueOf((int) tempinfo.forecasts[i].lowTemp));
					} else {
						newStr = newStr
								.replaceFirst("\\$w_fd" + i + "_night_desp",
										"暂无").replaceFirst(
										"\\$w_fd" + i + "_night_temp", "");
					}

					newStr = newStr
							.replaceFirst("\\$w_fd" + i + "_date_type1",
									tempinfo.forecasts[i - 1].date)
							.replaceFirst(
									"\\$w_fd" + i + "_date_type2",
									DeviceIdHelper
											.formatShortDate(tempinfo.forecasts[(i - 1)].date))
							.replaceFirst(
									"\\$w_fd" + i + "_week",
									DeviceIdHelper
											.getWeekName(tempinfo.forecasts[(i - 1)].week))
							.replaceFirst("\\$w_fd" + i + "_day_temp",
									String.valueOf((int) tempinfo.forecasts[(i - 1)].highTemp));
				}
			} else {
				// Any other hour (before 8:00, or 18:00 and later when current.date differs from
				// forecasts[0].date). Slot 1 and $w_00_12_temp take the live current reading, and
				// slots 2 to 5 shift back one day. For example, slot 3 shows forecasts[1] by day
				// and forecasts[2] by night.
				newStr = result
						.replaceFirst("\\$w_fd1_day_desp", tempinfo.current.description)
						.replaceFirst("\\$w_fd1_night_desp",
								tempinfo.forecasts[0].nightDescription)
						.replaceFirst("\\$w_fd1_date_type1", tempinfo.current.date)
						.replaceFirst("\\$w_fd1_date_type2",
								DeviceIdHelper.formatShortDate(tempinfo.current.date))
						.replaceFirst("\\$w_fd1_week",
								DeviceIdHelper.getWeekName(tempinfo.current.week))
						.replaceFirst("\\$w_fd1_day_temp",
								String.valueOf((int) tempinfo.current.temperature))
						.replaceFirst("\\$w_fd1_night_temp",
								String.valueOf((int) tempinfo.forecasts[0].lowTemp))
						.replaceFirst("\\$w_00_12_temp",
								String.valueOf((int) tempinfo.current.temperature))
						.replaceFirst("\\$w_12_24_temp",
								String.valueOf((int) tempinfo.forecasts[0].lowTemp));
				for (i = 2; i <= 5; ++i)
					newStr = newStr
							.replaceFirst("\\$w_fd" + i + "_day_desp",
									tempinfo.forecasts[(i - 2)].dayDescription)
							.replaceFirst("\\$w_fd" + i + "_night_desp",
									tempinfo.forecasts[(i - 1)].nightDescription)
							.replaceFirst("\\$w_fd" + i + "_date_type1",
									tempinfo.forecasts[(i - 2)].date)
							.replaceFirst(
									"\\$w_fd" + i + "_date_type2",
									DeviceIdHelper
											.formatShortDate(tempinfo.forecasts[(i - 2)].date))
							.replaceFirst(
									"\\$w_fd" + i + "_week",
									DeviceIdHelper.getWeekName(tempinfo.forecasts[(i - 2)].week))
							.replaceFirst("\\$w_fd" + i + "_day_temp",
									String.valueOf((int) tempinfo.forecasts[(i - 2)].highTemp))
							.replaceFirst("\\$w_fd" + i + "_night_temp",
									String.valueOf((int) tempinfo.forecasts[(i - 1)].lowTemp));
			}
		}

		Log.d("DealSkinUserString", "result = " + newStr);
		return newStr;
	}

	/**
	 * Builds the skin-folder path of a digit image for setImageViewUri: timeBmp 0 gives
	 * n<digit>.png and any other value nw<digit>.png. Unlike getNumberBitmap there is no fallback,
	 * because the path goes to the view without being read here.
	 */
	private static String getNumberImagePath(String skinName, int value,
			int timeBmp) {
		if (timeBmp == 0) {
			return "//sdcard//moji//" + skinName + "//n" + value + ".png";
		}

		return "//sdcard//moji//" + skinName + "//nw" + value + ".png";
	}

	/**
	 * Posts one notification that opens MainActivity. Codes 1, 5 and 2 each pick their own title.
	 * Any other code, including the 8 that doAutoUpdate passes, gets the last title. All calls use
	 * notification id 0, so each one replaces the previous notice.
	 */
	private static void showNotification(Context context, int updateCityCount) {
		NotificationManager manage = (NotificationManager) context
				.getSystemService("notification");
		Notification noty = new Notification(R.drawable.icon, "晴雨天气提示",
				System.currentTimeMillis());

		PendingIntent pi = PendingIntent.getActivity(context, 0, new Intent(
				context, MainActivity.class), 0);
		if (updateCityCount == 1) {
			noty.setLatestEventInfo(context, "某次自动更新遇到网络异常",
					"请启动晴雨天气主界面获取更多信息.", pi);
		} else {
			if (updateCityCount == 5) {
				noty.setLatestEventInfo(context, "晴雨天气有新版本可用",
						"请启动晴雨天气主界面获取更多信息.", pi);
			} else {
				if (updateCityCount == 2) {
					noty.setLatestEventInfo(context, "晴雨天气需要升级到最新版",
							"请启动晴雨天气主界面获取更多信息.", pi);
				} else {
					noty.setLatestEventInfo(context, "试用资格受到限制,请申请",
							"请启动晴雨天气主界面获取更多信息.", pi);
				}
			}
		}
		manage.notify(0, noty);
	}

	/**
	 * Replaces shareData.skin4x1 with the skin for the current screen type. The old scratch bitmap
	 * and skin items are released first, so a skin with a different size starts clean. A zero from
	 * getFlagFor1_13Update forces the "ORG" directory. If the chosen skin loads as null or throws,
	 * the "ORG" skin is tried once, unless that was the skin that failed. If that also fails,
	 * skin4x1 stays null and both render paths show the skin-load error message.
	 */
	private static void loadSkin(Context context, UserSettings userSetting,
			String resolution) {
		if (canvasBitmap != null) {
			canvasBitmap.recycle();
			canvasBitmap = null;
		}

		if (shareData.skin4x1 != null) {
			shareData.skin4x1.clearItems();
			shareData.skin4x1 = null;
		}

		// reloadSkin passes null, so the settings are read fresh from the preferences file.
		if (userSetting == null) {
			userSetting = new UserSettings(
					context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE));
		}

		if (userSetting.getFlagFor1_13Update() == 0) {
			shareData.skinDirectory = "ORG";
		} else {
			shareData.skinDirectory = userSetting.getSkinDirectory();
		}

		// The flag is only raised here. renderSkin lowers it once storage is back and reloads the
		// skin.
		if ((!(Environment.getExternalStorageState().equals("mounted")))
				&& (!("ORG".equals(shareData.skinDirectory)))) {
			sdCardMissing = true;
		}

		SkinLoader skinloader = new SkinLoader();
		try {
			skinloader
					.loadSkinConfig(context, shareData.skinDirectory, resolution);

			shareData.skin4x1 = skinloader.getCurrentSkin(
					ViewManager.getScreenType(shareData.screenWidth,
							shareData.screenHeight), SkinType.ST_4x1);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (shareData.skin4x1 == null) {
				Log.d("********widget4x1*********", "custom skin "
						+ shareData.skinDirectory + " load failed, try load org");

				skinloader.clearSkins();

				if (!("ORG".equals(shareData.skinDirectory))) {
					skinloader.loadSkinConfig(context, "ORG", resolution);

					shareData.skin4x1 = skinloader
							.getCurrentSkin(ViewManager.getScreenType(
									shareData.screenWidth,
									shareData.screenHeight), SkinType.ST_4x1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		skinloader.clearSkins();
	}

	/**
	 * Loads the skin again from stored settings. W41ReloadSkinService calls it between
	 * requestRedraw and its redraw.
	 */
	static void reloadSkin(Context context, String resolution) {
		loadSkin(context, null, resolution);
	}

	/**
	 * Writes the bitmap as a PNG into the app's private files directory with MODE_WORLD_READABLE,
	 * so the widget host can open the /data/data/com.dradenix.weather/files/ URIs that the render
	 * paths hand to RemoteViews. The quality value 100 has no effect for the lossless PNG format.
	 * The old file is deleted first, and any delete error is swallowed.
	 */
	private static void saveBitmapToFile(Context context, String name,
			Bitmap bitmap) {
		Log.d("********widget4x1*********",
				"saveMyBitmap save to png file , name = " + name);
		try {
			context.deleteFile(name);
		} catch (Exception e) {
		}
		FileOutputStream f = null;
		try {
			f = context.openFileOutput(name, Context.MODE_WORLD_READABLE);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
		try {
			f.flush();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		try {
			f.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the end of a refresh for the city on show. With saveUpdateTime true, it stamps the
	 * current time into updateTime (HH:mm) and updateDate (yyyy-MM-dd) and saves the city; this
	 * restarts the interval that getNextUpdateDelay counts. With false, it only sets status to
	 * ST_OK and leaves the stamp as it was.
	 */
	static void markCityUpdated(Context context, boolean saveUpdateTime) {
		initialize(context);
		CityWeather tempinfo = shareData.getCityInfo(shareData.forceCityIndex);
		if (saveUpdateTime) {
			UserSettings settings = new UserSettings(context.getSharedPreferences(
					UserSettings.PREFS_NAME, 0));
			Date today = new Date();
			tempinfo.updateTime = new SimpleDateFormat("HH:mm").format(today);
			tempinfo.updateDate = new SimpleDateFormat("yyyy-MM-dd").format(today);
			settings.saveItem(shareData.forceCityIndex, tempinfo);
		} else {
			tempinfo.status = CityStatus.ST_OK;
		}
	}

	/**
	 * Draws bitmapToDraw into targetRect, scaling only when the sizes differ. The matrix scales
	 * first and then translates, so the offset is not scaled: a 100x40 image drawn into a 50x20
	 * rect at (30, 10) scales by 0.5 and lands at (30, 10). Bitmap filtering is switched on
	 * through m_pfd_anti for the scaled draw and off again with m_pfd_raw. paint may be null, as
	 * most callers pass it.
	 */
	private static void drawScaledBitmap(Bitmap bitmapToDraw,
			CityInfo targetRect, Canvas canvas,
			PaintFlagsDrawFilter m_pfd_anti, PaintFlagsDrawFilter m_pfd_raw,
			Paint paint) {
		if ((bitmapToDraw.getWidth() != targetRect.width)
				|| (bitmapToDraw.getHeight() != targetRect.height)) {
			Matrix mScale = new Matrix();
			mScale.postScale((float) targetRect.width / bitmapToDraw.getWidth(),
					(float) targetRect.height / bitmapToDraw.getHeight());

			mScale.postTranslate(targetRect.x, targetRect.y);
			canvas.setDrawFilter(m_pfd_anti);
			canvas.drawBitmap(bitmapToDraw, mScale, paint);
			canvas.setDrawFilter(m_pfd_raw);
		} else
			canvas.drawBitmap(bitmapToDraw, targetRect.x,
					targetRect.y, paint);
	}

	/**
	 * Reports the stored use-widget flag, which onEnabled and APPWIDGET_UPDATE set and
	 * APPWIDGET_DELETED clears. Any error while reading the settings reads as false, which makes
	 * W41UpdateService.onStart stop itself.
	 */
	public static boolean isAutoUpdateEnabled(Context context) {
		boolean isAppwidget4x1Enable = false;
		UserSettings settings;
		try {
			settings = new UserSettings(context.getSharedPreferences(
					UserSettings.PREFS_NAME, 0));
			isAppwidget4x1Enable = settings.getUseWidget4x1();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAppwidget4x1Enable;
	}

	/**
	 * Decodes a bundled resource through a raw stream and returns a new bitmap on each call. The
	 * stream is closed afterwards, and a close error is only printed.
	 */
	private static Bitmap loadRawBitmap(Context context, int resId) {
		InputStream in = context.getResources().openRawResource(resId);
		Bitmap bmp = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	/**
	 * Renders the fixed "ORG" layout. The clock is four digit images set directly on the layout's
	 * ImageViews. City, description, date, temperature range and current temperature are drawn at
	 * fixed coordinates into canvasBitmap and saved as texto41<n>.png. The colour-tinted mask is
	 * rebuilt only when the widget colour changes, and the text only when isNeedUpdate is set or
	 * the day has changed; otherwise the views point to the last saved files again.
	 */
	private static RemoteViews buildViewsWithoutPosition(Context context,
			boolean isNeedUpdate) {
		CityWeather tempinfo = shareData.getCityInfo(shareData.forceCityIndex);
		Log.d("********widget4x1*********",
				"StartSkinRenderWithOutPosition, city ID = " + tempinfo.cityId);

		Date today = new Date();
		String HHmm = new SimpleDateFormat("HHmm").format(today);
		Calendar mCal = Calendar.getInstance();
		mCal.setTime(today);
		int dayOfMonth = mCal.get(Calendar.DAY_OF_MONTH);

		Log.d("********widget4x1*********", "StartSkinRenderWithOutPosition HHmm = "
						+ HHmm);
		// HHmm is four digits with leading zeros, so 09:47 parses to 947 and 23:15 to 2315.
		// intminuteAll drops the last digit (94 and 231).
		int intHHmm = Integer.valueOf(HHmm);
		int intminuteAll = intHHmm / 10;

		RemoteViews updateViews = null;
		int intIndex;
		int intTimeIndex;
		int intAMPMIndex;
		int intLowDigitIndex;

		ThemeConfig theme = shareData.skin4x1;

		if ((!(Environment.getExternalStorageState().equals("mounted")))
				&& (!("ORG".equals(shareData.skinDirectory)))) {
			updateViews = new RemoteViews(context.getPackageName(),
					R.layout.widget_4x1);
			updateViews.setTextViewText(R.id.TextViewMessage,
					"检测到SD被拔出,重新挂载SD卡之后本插件会在1分钟之内自动刷新.");
		} else {
			// A null skin means both the chosen skin and the ORG skin failed to load. The message
			// area's two hot areas then open CSkinSelector with the configure action.
			if (theme == null) {
				updateViews = new RemoteViews(context.getPackageName(),
						R.layout.widget_4x1);
				updateViews
						.setTextViewText(R.id.TextViewMessage,
								"皮肤载入失败,请点此处重新设置。或者先移除再重新放置本插件到桌面");
				Intent configIntent = new Intent(context, CSkinSelector.class);

				configIntent
						.setAction("com.dradenix.weather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
				PendingIntent configPendingIntent = PendingIntent.getActivity(
						context, 0, configIntent, 0);
				updateViews.setOnClickPendingIntent(R.id.TextInfoLeftHotArea,
						configPendingIntent);
				updateViews.setOnClickPendingIntent(R.id.TextInfoRightHotArea,
						configPendingIntent);
			} else {
				Log.d("********widget4x1*********",
						"m_shareData.m_screenTypeIntValue = "
								+ shareData.screenTypeIndex);
				// Canvas size by screen type: 0 gives 240x75, 1 gives 320x100, and 2 and 3 give
				// 480x150. The text coordinates below follow the same table.
				if (canvasBitmap == null) {
					if (shareData.screenTypeIndex == 0)
						canvasBitmap = Bitmap.createBitmap(240, 75,
								Bitmap.Config.ARGB_8888);
					else if (shareData.screenTypeIndex == 1)
						canvasBitmap = Bitmap.createBitmap(320, 100,
								Bitmap.Config.ARGB_8888);
					else if (shareData.screenTypeIndex == 2)
						canvasBitmap = Bitmap.createBitmap(480, 150,
								Bitmap.Config.ARGB_8888);
					else if (shareData.screenTypeIndex == 3)
						canvasBitmap = Bitmap.createBitmap(480, 150,
								Bitmap.Config.ARGB_8888);
				}

				PaintFlagsDrawFilter m_pfd_anti = new PaintFlagsDrawFilter(0,
						Paint.FILTER_BITMAP_FLAG);
				PaintFlagsDrawFilter m_pfd_raw = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);

				// split HHmm into its four digits
				if (intHHmm <= 999)
					intIndex = 0;
				else
					intIndex = intHHmm / 1000;

				// Traced for 23:15 (2315): the first digit is 2, intTimeIndex = 23 - 20 = 3,
				// intLowDigitIndex = 231 - 200 - 30 = 1, and intAMPMIndex = 2315 - 2000 - 300 - 10
				// = 5. The four values are thus the hour tens, hour units, minute tens and minute
				// units. For 09:47 (947) they are 0, 9, 4 and 7.
				intTimeIndex = intHHmm / 100 - intIndex * 10;
				intLowDigitIndex = intminuteAll - intIndex * 10 * 10
						- intTimeIndex * 10;

				intAMPMIndex = intHHmm - intIndex * 10 * 100 - intTimeIndex
						* 100 - intLowDigitIndex * 10;

				// widgetTimeFormat 2 follows the system 24-hour setting, 0 forces false and any
				// other value forces true. When isNightMode is false, the 12-hour reduction below
				// applies.
				if (shareData.widgetTimeFormat == 2)
					shareData.isNightMode = DeviceIdHelper
							.is24HourFormat(context);
				else {
					if (shareData.widgetTimeFormat == 0)
						shareData.isNightMode = false;
					else {
						shareData.isNightMode = true;
					}
				}
				// In 12-hour form, hours 13 to 23 lose 12 and are split again: 15 becomes digits 0
				// and 3, and 23 becomes 1 and 1. Hours 0 to 12 are kept, so 00:30 still shows 00.
				int tIndex = intIndex * 10 + intTimeIndex;
				if (!(shareData.isNightMode)) {
					if (tIndex > 12) {
						tIndex += -12;
						if (tIndex < 10) {
							intIndex = 0;
							intTimeIndex = tIndex;
						} else {
							intIndex = 1;
							intTimeIndex = tIndex - 10;
						}
					}
				}
				// The clock images are skipped only when the skin has rendered more than once,
				// HHmm equals the last drawn value and no update was asked for. updateViews then
				// stays null until the text step or the later fallback creates it.
				if ((theme.renderCount > 1)
						&& (lastMinuteValue == intHHmm)
						&& (!(isNeedUpdate))) {
					updateViews = null;
				} else {
					// Icon clock. With the bundled number set, each digit is a drawable chosen by
					// widgetNumColor. Otherwise each digit points at the skin folder by URI, and
					// the colon always uses colon_b.png there.
					if (theme.useIconClock) {
						updateViews = new RemoteViews(
								context.getPackageName(), R.layout.widget_4x1);
						// The separate minute layer of the positioned path is cleared, because
						// here the minute units digit is one of the four images.
						updateViews.setImageViewResource(
								R.id.widgetMinuteTimeLayer, R.drawable.clear);
						if (theme.useOrgNumberIcon) {
							updateViews.setImageViewResource(
									R.id.HourLeftNumber,
									getNumBitmapResId(intIndex,
											shareData.widgetNumColor));

							updateViews
									.setImageViewResource(R.id.HourRightNumber,
											getNumBitmapResId(intTimeIndex,
													shareData.widgetNumColor));

							updateViews.setImageViewResource(
									R.id.MinuteLeftNumber,
									getNumBitmapResId(intLowDigitIndex,
											shareData.widgetNumColor));

							updateViews.setImageViewResource(
									R.id.MinuteRightNumber,
									getNumBitmapResId(intAMPMIndex,
											shareData.widgetNumColor));

							if (shareData.widgetNumColor == 0)
								updateViews.setImageViewResource(
										R.id.ColonFlag, R.drawable.colon_b);
							else
								updateViews.setImageViewResource(
										R.id.ColonFlag, R.drawable.colon_w);
						} else {
							updateViews.setImageViewUri(
									R.id.HourLeftNumber,
									Uri.parse(getNumberImagePath(
											shareData.skinDirectory, intIndex,
											shareData.widgetNumColor)));

							updateViews
									.setImageViewUri(R.id.HourRightNumber,
											Uri.parse(getNumberImagePath(
													shareData.skinDirectory,
													intTimeIndex,
													shareData.widgetNumColor)));

							updateViews.setImageViewUri(
									R.id.MinuteLeftNumber,
									Uri.parse(getNumberImagePath(
											shareData.skinDirectory,
											intLowDigitIndex,
											shareData.widgetNumColor)));

							updateViews.setImageViewUri(
									R.id.MinuteRightNumber,
									Uri.parse(getNumberImagePath(
											shareData.skinDirectory,
											intAMPMIndex,
											shareData.widgetNumColor)));

							updateViews.setImageViewUri(
									R.id.ColonFlag,
									Uri.parse("//sdcard//moji//"
											+ shareData.skinDirectory
											+ "//colon_b.png"));
						}
					}

					lastMinuteValue = intHHmm;
				}

				float x_current_temp;
				float text_size_desp;
				float y_desp;
				float x_city;
				float x_desp;
				float text_size_city;
				float y_city;
				float x_date;
				float x_temp_range;
				float text_size_temp_range;
				float y_temp_range;
				float y_date;
				float text_size_date;
				float text_size_current_temp;
				float y_current_temp;

				// Text anchors per screen type, in canvas pixels. Right-aligned strings use x as
				// their right edge; the current temperature is left-aligned at x_current_temp. A
				// screen type outside 0 to 3 leaves every value at zero.
				if (shareData.screenTypeIndex == 0) {
					x_current_temp = 7.0F;
					text_size_desp = 12.0F;
					y_desp = 50.0F;
					x_city = 105.0F;
					x_desp = 105.0F;
					text_size_city = 12.0F;
					y_city = 35.0F;
					x_date = 230.0F;
					x_temp_range = 105.0F;
					text_size_temp_range = 12.0F;
					y_temp_range = 65.0F;
					y_date = 66.0F;
					text_size_date = 12.0F;
					text_size_current_temp = 16.0F;
					y_current_temp = 67.0F;
				} else {
					if (shareData.screenTypeIndex == 1) {
						x_current_temp = 11.0F;
						text_size_desp = 16.0F;
						y_desp = 66.0F;
						x_city = 140.0F;
						x_desp = 140.0F;
						text_size_city = 16.0F;
						y_city = 46.0F;
						x_date = 305.0F;
						x_temp_range = 140.0F;
						text_size_temp_range = 16.0F;
						y_temp_range = 85.0F;
						y_date = 85.0F;
						text_size_date = 16.0F;
						text_size_current_temp = 21.0F;
						y_current_temp = 89.0F;
					} else {
						if ((shareData.screenTypeIndex != 2)
								&& (shareData.screenTypeIndex != 3)) {
							x_current_temp = 0.0F;
							text_size_desp = 0.0F;
							y_desp = 0.0F;
							x_city = 0.0F;
							x_desp = 0.0F;
							text_size_city = 0.0F;
							y_city = 0.0F;
							text_size_temp_range = 0.0F;
							y_current_temp = 0.0F;
							text_size_current_temp = 0.0F;
							y_temp_range = 0.0F;
							y_date = 0.0F;
							text_size_date = 0.0F;
							x_temp_range = 0.0F;
							x_date = 0.0F;
						} else {
							x_current_temp = 15.0F;
							text_size_desp = 24.0F;
							y_desp = 100.0F;
							x_city = 210.0F;
							x_desp = 210.0F;
							text_size_city = 24.0F;
							y_city = 70.0F;
							x_date = 460.0F;
							x_temp_range = 210.0F;
							text_size_temp_range = 24.0F;
							y_temp_range = 130.0F;
							y_date = 130.0F;
							text_size_date = 24.0F;
							text_size_current_temp = 33.0F;
							y_current_temp = 135.0F;
						}
					}
				}

				// The tinted mask is rebuilt only when the bundled background is in use, the
				// colour is not fully transparent and the colour differs from the last one. The
				// layer is filled with the colour, then the mask is drawn with DST_IN. DST_IN
				// keeps the colour only where the mask is opaque and scales its alpha by the
				// mask's alpha. The result goes to bkgmask41<n>.png.
				if ((theme.useOrgBackground)
						&& (Color.alpha(shareData.appWidgetColor) > 0)
						&& (lastAppWidgetColor != shareData.appWidgetColor)) {
					Log.d("*****************",
							"StartSkinRenderWithOutPosition  color color color color color ");
					Bitmap bkgBitmap = Bitmap.createBitmap(480, 150,
							Bitmap.Config.ARGB_8888);

					Canvas canvas = new Canvas(bkgBitmap);
					Bitmap maskBitmap = BitmapFactory.decodeStream(context
							.getResources().openRawResource(
									R.drawable.widget_4x1_mask));

					int count = canvas.saveLayer(0, 0, maskBitmap.getWidth(),
							maskBitmap.getHeight(), null, 31);

					canvas.drawARGB(Color.alpha(shareData.appWidgetColor),
							Color.red(shareData.appWidgetColor),
							Color.green(shareData.appWidgetColor),
							Color.blue(shareData.appWidgetColor));

					Paint p = new Paint();
					p.setXfermode(new PorterDuffXfermode(
							PorterDuff.Mode.DST_IN));

					canvas.drawBitmap(maskBitmap, 0, 0, p);

					p.setXfermode(null);
					canvas.restoreToCount(count);
					maskBitmap.recycle();

					canvas.save(Canvas.ALL_SAVE_FLAG);

					canvas.restore();

					String name = "bkgmask41";
					if (maskFrameIndex == 0)
						maskFrameIndex = 1;
					else {
						maskFrameIndex = 0;
					}

					name = name + maskFrameIndex + ".png";
					try {
						context.deleteFile(name);
					} catch (Exception e) {
						e.printStackTrace();
					}
					saveBitmapToFile(context, name, bkgBitmap);

					bkgBitmap.recycle();
				}
				// Stored on every pass, so the mask is rebuilt only on the pass where the colour
				// actually changes.
				lastAppWidgetColor = shareData.appWidgetColor;

				boolean isNeedUpdate2 = false;
				if (isNeedUpdate)
					isNeedUpdate2 = true;

				// Text is also redrawn on the first render of a new day, so the date line changes
				// after midnight even without an update.
				if (lastDayOfMonth != dayOfMonth) {
					isNeedUpdate2 = true;
				}

				lastDayOfMonth = dayOfMonth;

				Log.d("********widget4x1*********",
						"StartSkinRenderWithOutPosition, " + " m_isUserTextBeAnalysis = "
								+ theme.renderCount + " isNeedUpdate = " + isNeedUpdate2);

				if (isNeedUpdate2) {
					if (updateViews == null)
						updateViews = new RemoteViews(
								context.getPackageName(),
								R.layout.widget_4x1);
					// The layers used by the positioned path are cleared so they do not show under
					// this layout.
					updateViews.setImageViewResource(R.id.widgetCustomLayer,
							R.drawable.clear);
					updateViews.setImageViewResource(R.id.widgetTimeLayer,
							R.drawable.clear);

					canvasBitmap.eraseColor(Color.argb(0, 0, 0, 0));
					Canvas canvas = new Canvas(canvasBitmap);
					textColor = shareData.appWidgetTextColor;
					Paint paint = new Paint();
					paint.setColor(textColor);
					paint.setFlags(Paint.ANTI_ALIAS_FLAG);

					Paint paintSD = new Paint();

					paintSD.setMaskFilter(new BlurMaskFilter(1.0F,
							BlurMaskFilter.Blur.NORMAL));
					paintSD.setColor(Color.rgb(40, 40, 40));

					paint.setTextSize(text_size_city);
					paintSD.setTextSize(text_size_city);
					// A near-white text colour (all three channels above 200) turns on a dark
					// blurred shadow, drawn one pixel right and down before each string. Other
					// colours get no shadow: 0xFFF0F0F0 gets it, 0xFF404040 does not.
					int isBlackMode = 0;
					Log.d("*****************",
							"StartSkinRenderWithOutPosition CreateRemoteView  color diff = "
									+ Math.abs(textColor - -1));
					if ((Color.red(textColor) > 200)
							&& (Color.green(textColor) > 200)
							&& (Color.blue(textColor) > 200)) {
						isBlackMode = 1;
					}
					paint.setTextAlign(Paint.Align.RIGHT);
					paintSD.setTextAlign(Paint.Align.RIGHT);
					if (isBlackMode == 1) {
						canvas.drawText(tempinfo.cityName,
								x_city + 1, y_city + 1,
								paintSD);
					}
					canvas.drawText(tempinfo.cityName, x_city,
							y_city, paint);

					// A city with a location set gets the full text. A city with status ST_NOSET
					// shows only a prompt to pick a city, at the date position.
					if (tempinfo.status != CityStatus.ST_NOSET) {
						String tempString = tempinfo.current.description;
						paint.setTextAlign(Paint.Align.RIGHT);
						paintSD.setTextAlign(Paint.Align.RIGHT);
						paintSD.setTextSize(text_size_desp);
						paint.setTextSize(text_size_desp);
						if (isBlackMode == 1) {
							canvas.drawText(tempString, x_desp + 1,
									y_desp + 1, paintSD);
						}
						canvas.drawText(tempString, x_desp, y_desp, paint);

						paint.setTextAlign(Paint.Align.RIGHT);
						paintSD.setTextAlign(Paint.Align.RIGHT);
						paintSD.setTextSize(text_size_current_temp);

						mCal.setTime(today);
						int dayOfWeek = mCal.get(Calendar.DAY_OF_WEEK);

						String tempStrWeek = DeviceIdHelper
								.getWeekName(Integer.valueOf(dayOfWeek));

						// The date line is "MM/dd ", then the weekday name, a space and the lunar
						// date, for example "03/05 " followed by the two names.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"MM/dd ");
						String dateString = formatter.format(today)
								+ tempStrWeek;

						paintSD.setTextSize(text_size_date);

						Calendar cal = Calendar.getInstance();

						String strNL = new LunarCalendar(cal).getLunarDate();
						dateString = new StringBuilder()
								.append(dateString).append(" ").append(strNL)
								.toString();
						if (isBlackMode == 1)
							canvas.drawText(dateString, x_date + 1, y_date
									+ 1, paintSD);

						paint.setTextSize(text_size_date);
						canvas.drawText(dateString, x_date, y_date, paint);

						// The range text depends on the hour of the reading. From 8:00 to 17:59 it
						// shows low~high, with the high rounded (23.6 becomes 24) and the low
						// truncated. At other hours it shows only the night low after a fixed
						// prefix.
						if ((tempinfo.current.hour < 18)
								&& (tempinfo.current.hour >= 8))
							dateString = (int) tempinfo.forecasts[0].lowTemp
									+ "~" + (int) (tempinfo.forecasts[0].highTemp + 0.5F)
									+ "°";
						else
							dateString = "夜间低温"
									+ (int) tempinfo.forecasts[0].lowTemp + "°";
						paintSD.setTextSize(text_size_temp_range);
						if (isBlackMode == 1) {
							canvas.drawText(dateString,
									x_temp_range + 1, y_temp_range
											+ 1, paintSD);
						}
						paint.setTextSize(text_size_temp_range);
						canvas.drawText(dateString, x_temp_range,
								y_temp_range, paint);
						paint.setTextAlign(Paint.Align.LEFT);
						paintSD.setTextAlign(Paint.Align.LEFT);

						paint.setTextSize(text_size_current_temp);
						paintSD.setTextSize(text_size_current_temp);
						// The current temperature is always drawn in this fixed colour at full
						// alpha, whatever textColor is. Its value is rounded the same way, so 17.5
						// gives 18°.
						paint.setColor(Color.argb(255, Color.red(12451632),
								Color.green(12451632),
								Color.blue(12451632)));

						dateString = (int) (tempinfo.current.temperature + 0.5F)
								+ "°";
						if (isBlackMode == 1) {
							canvas.drawText(dateString, x_current_temp + 1,
									y_current_temp + 1, paintSD);
						}
						paint.setTextSize(text_size_current_temp);
						canvas.drawText(dateString, x_current_temp,
								y_current_temp, paint);
						canvas.save(Canvas.ALL_SAVE_FLAG);
						canvas.restore();
						// nextTextFileIndex toggles textFrameIndex before the name is built, so
						// the URI set below names the file just written.
						saveBitmapToFile(context, "texto41" + nextTextFileIndex() + ".png", canvasBitmap);
					} else {
						paint.setTextAlign(Paint.Align.RIGHT);
						paintSD.setTextAlign(Paint.Align.RIGHT);
						paintSD.setTextSize(text_size_date);
						paint.setTextSize(text_size_date);
						if (isBlackMode == 1)
							canvas.drawText("请点击插件，选择预报天气的城市",
									x_date + 1, y_date
											+ 1, paintSD);
						canvas.drawText("请点击插件，选择预报天气的城市",
								x_date, y_date, paint);

						saveBitmapToFile(context, "texto41" + nextTextFileIndex() + ".png", canvasBitmap);
					}

				}

				// Created here when neither the clock step nor the text step produced a view set,
				// so the layer settings below always have a target.
				if (updateViews == null) {
					updateViews = new RemoteViews(context.getPackageName(),
							R.layout.widget_4x1);
				}

				// The mask view shows bkgmask41 only with a plain background, the bundled
				// background and a visible colour. maskFrameIndex names the file written last,
				// even if it was written on an earlier pass.
				if ((shareData.widgetUseBackground == 0)
						&& (theme.useOrgBackground)
						&& (Color.alpha(shareData.appWidgetColor) > 0)) {
					String name = "bkgmask41" + maskFrameIndex + ".png";

					updateViews.setImageViewUri(R.id.widgetMaskBmp,
							Uri.parse("/data/data/com.dradenix.weather/files/" + name));
				} else {
					updateViews.setImageViewResource(R.id.widgetMaskBmp,
							R.drawable.clear);
				}

				// The text layer always points at the texto41 file written last, so a pass that
				// skipped the text redraw shows the previous text.
				String name = "texto41" + textFrameIndex + ".png";
				updateViews.setImageViewUri(R.id.widgetTextInfoLayerForOrg,
						Uri.parse("/data/data/com.dradenix.weather/files/" + name));

				// widgetUseBackground 0 shows a background image, either bundled or from the skin
				// folder. Any other value clears both the background and the mask.
				if (shareData.widgetUseBackground == 0) {
					theme.findItemByType(ComponentType.CT_BACKGROUND_MASK);

					if (theme.useOrgBackground)
						updateViews.setImageViewResource(R.id.widgetBkgLayer,
								R.drawable.widget_4x1_bkg);
					else
						updateViews.setImageViewUri(
								R.id.widgetBkgLayer,
								Uri.parse("//sdcard//moji//" + shareData.skinDirectory
										+ "//widget_4x1_bkg.png"));
				} else {
					updateViews.setImageViewResource(R.id.widgetBkgLayer,
							R.drawable.clear);
					updateViews.setImageViewResource(R.id.widgetMaskBmp,
							R.drawable.clear);
				}

				// Both hot areas broadcast back to this provider. They share request code 0, but
				// their actions differ, so PendingIntent keeps them as two separate intents.
				// onReceive opens MainActivity for the left area and runs the configured action
				// for the right one.
				if (updateViews != null) {
					Intent intent = new Intent(context, CMojiWidget4x1.class);
					intent.setAction("com.dradenix.weather.widget.LEFT_BOTTOM_BITMAP_BUTTON");

					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							context, 0, intent, 0);

					updateViews.setOnClickPendingIntent(
							R.id.TextInfoLeftHotArea, pendingIntent);

					Intent intent3 = new Intent(context, CMojiWidget4x1.class);
					intent3.setAction("com.dradenix.weather.widget.RIGHT_BOTTOM_BITMAP_BUTTON");

					PendingIntent pendingIntent3 = PendingIntent
							.getBroadcast(context, 0, intent3, 0);

					updateViews.setOnClickPendingIntent(
							R.id.TextInfoRightHotArea, pendingIntent3);

					updateViews.setTextViewText(R.id.TextViewMessage, "");
				}
				// Without a city, both hot areas open MainActivity with the configure action and
				// the icon shows the logo. Otherwise the current weather icon is shown.
				if (tempinfo.status == CityStatus.ST_NOSET) {
					if (updateViews != null) {
						Intent intent = new Intent(context, MainActivity.class);
						intent.setAction("com.dradenix.weather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
						PendingIntent pendingIntent = PendingIntent
								.getActivity(context, 0, intent, 0);

						updateViews.setOnClickPendingIntent(
								R.id.TextInfoLeftHotArea, pendingIntent);
						updateViews.setOnClickPendingIntent(
								R.id.TextInfoRightHotArea, pendingIntent);
					}

					updateViews.setImageViewResource(R.id.weatherIconView,
							R.drawable.logo800);
				} else
					updateViews.setImageViewResource(
							R.id.weatherIconView,
							CShareData.getWeatherIconRes(tempinfo.current.iconId));
			}

		}

		return updateViews;
	}

	/**
	 * Renders a positioned skin as three PNG layers stacked over each other: time41 (hour digits,
	 * minute tens and colon), bkg41 (tinted mask and background) and bkgc41 (weather icons and
	 * expanded text). Each layer is redrawn only when its inputs change, and it is then saved
	 * under the other frame index. The RemoteViews always point at the files saved last. The
	 * minute units digit is a separate image, so the time layer needs drawing only when the
	 * ten-minute value changes.
	 */
	private static RemoteViews renderSkin(Context context, boolean isNeedUpdate,
			boolean fromTimerUpdate) {
		RemoteViews updateViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_4x1);
		CityWeather tempinfo = shareData.getCityInfo(shareData.forceCityIndex);
		Log.d("********widget4x1*********", "StartSkinRender, city ID = " + tempinfo.cityId);

		Date curTime = new Date();
		String HHmm = new SimpleDateFormat("HHmm").format(curTime);

		Calendar mCal = Calendar.getInstance();
		mCal.setTime(curTime);
		int dayOfMonth = mCal.get(Calendar.DAY_OF_MONTH);

		Log.d("********widget4x1*********", "StartSkinRender HHmm = " + HHmm);
		int intHourAll = Integer.valueOf(HHmm);
		// intMinuteAll drops the last minute digit: 09:47 gives 94, and lastMinuteValue is
		// compared with this value here.
		int intMinuteAll = intHourAll / 10;
		ThemeConfig theme = shareData.skin4x1;
		Bitmap bitmapTemp = null;

		if ((!(Environment.getExternalStorageState().equals("mounted")))
				&& (!("ORG".equals(shareData.skinDirectory)))) {
			updateViews.setTextViewText(R.id.TextViewMessage,
					"检测到SD被拔出,重新挂载SD卡之后本插件会在1分钟之内自动刷新.");
		}
		else {
			// First render after storage is mounted again: the skin is reloaded, because the
			// earlier load ran while the skin files could not be read.
			if ((sdCardMissing)
					&& (!("ORG".equals(shareData.skinDirectory)))) {
				sdCardMissing = false;
				loadSkin(context, prefs, shareData.resolutionText);
				theme = shareData.skin4x1;
			}

			// Without a skin, only the time layer is clickable, and it opens CSkinSelector.
			if (theme == null) {
				updateViews
						.setTextViewText(R.id.TextViewMessage,
								"皮肤载入失败,请点此处重新设置。或者先移除再重新放置本插件到桌面");
				Intent configIntent = new Intent(context, CSkinSelector.class);

				configIntent
						.setAction("com.dradenix.weather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
				PendingIntent configPendingIntent = PendingIntent.getActivity(
						context, 0, configIntent, 0);

				updateViews.setOnClickPendingIntent(R.id.widgetTimeLayer,
						configPendingIntent);
			} else {
				Log.d("********widget4x1*********",
						"m_shareData.m_screenTypeIntValue = "
								+ shareData.screenTypeIndex);
				if (canvasBitmap == null) {
					if (shareData.screenTypeIndex == 0)
						canvasBitmap = Bitmap.createBitmap(240, 75,
								Bitmap.Config.ARGB_8888);
					else if (shareData.screenTypeIndex == 1)
						canvasBitmap = Bitmap.createBitmap(320, 100,
								Bitmap.Config.ARGB_8888);
					else if ((shareData.screenTypeIndex == 2)
							|| (shareData.screenTypeIndex == 3)) {
						canvasBitmap = Bitmap.createBitmap(480, 150,
								Bitmap.Config.ARGB_8888);
					}
				}

				// Without a city, a prompt is shown and the time layer opens MainActivity with the
				// configure action. No layer is drawn.
				if (tempinfo.status == CityStatus.ST_NOSET) {
					updateViews.setTextViewText(R.id.TextViewMessage,
							"请点击此处选择一个城市");
					Intent intent = new Intent(context, MainActivity.class);
					intent.setAction("com.dradenix.weather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, intent, 0);

					updateViews.setOnClickPendingIntent(R.id.widgetTimeLayer,
							pendingIntent);
				} else {
					// m_pfd_anti adds FILTER_BITMAP_FLAG to each draw and m_pfd_raw removes it.
					// drawScaledBitmap uses them so that only scaled images are filtered.
					PaintFlagsDrawFilter m_pfd_anti = new PaintFlagsDrawFilter(
							0, Paint.FILTER_BITMAP_FLAG);
					PaintFlagsDrawFilter m_pfd_raw = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);

					// split HHmm into its four digits
					int intIndex = 0;
					int intTimeIndex = 0;
					int intAMPMIndex = 0;
					int intLowDigitIndex = 0;
					if (intHourAll <= 999)
						intIndex = 0;
					else
						intIndex = intHourAll / 1000;

					// Same split as in the fixed layout: 23:15 gives 2, 3, 1 and 5, and the last
					// value is the minute units digit.
					intTimeIndex = intHourAll / 100 - intIndex * 10;
					intLowDigitIndex = intMinuteAll - intIndex * 10 * 10
							- intTimeIndex * 10;

					intAMPMIndex = intHourAll - intIndex * 10 * 100 - intTimeIndex
							* 100 - intLowDigitIndex * 10;

					if (shareData.widgetTimeFormat == 2)
						shareData.isNightMode = DeviceIdHelper
								.is24HourFormat(context);
					else {
						if (shareData.widgetTimeFormat == 0)
							shareData.isNightMode = false;
						else {
							shareData.isNightMode = true;
						}
					}

					// In 12-hour form, 13:05 becomes 01:05 and 23:40 becomes 11:40. Hours up to 12
					// stay as they are.
					if (!(shareData.isNightMode)) {
						int tempIndex = intIndex * 10 + intTimeIndex;
						if (tempIndex > 12) {
							tempIndex += -12;
							if (tempIndex < 10) {
								intIndex = 0;
								intTimeIndex = tempIndex;
							} else {
								intIndex = 1;
								intTimeIndex = tempIndex - 10;
							}
						}

					}

					boolean showTimeLayer = theme.useIconClock;
					// While renderCount is 0 or 1, the time layer is redrawn on every call.
					// renderCount grows only when the component layer is redrawn, so this lasts
					// until that layer's second redraw. After that, the time layer is redrawn only
					// when the ten-minute value changes or an update is asked for.
					if ((theme.renderCount <= 1)
							|| (lastMinuteValue != intMinuteAll)
							|| (isNeedUpdate)) {
						// Each clock slot present in the skin gets a digit image scaled into its
						// rect. The colon is drawn for CT_TIME_COLON always, and for
						// CT_TIME_COLON_AUTO only when widgetUseBackground is 1. Each bitmap is
						// recycled right after it is drawn.
						if (theme.useIconClock) {
							canvasBitmap.eraseColor(Color.argb(0, 0, 0, 0));

							Canvas canvas = new Canvas(canvasBitmap);

							CityInfo tempRect = theme
									.findItemByType(ComponentType.CT_TIME_HOUR_TENS);
							if (tempRect != null) {
								bitmapTemp = getNumberBitmap(context,
										theme.useOrgNumberIcon,
										shareData.skinDirectory, intIndex,
										shareData.widgetNumColor);
								drawScaledBitmap(bitmapTemp, tempRect, canvas,
										m_pfd_anti, m_pfd_raw, null);
								bitmapTemp.recycle();
							}
							tempRect = theme
									.findItemByType(ComponentType.CT_TIME_HOUR_UNITS);
							if (tempRect != null) {
								bitmapTemp = getNumberBitmap(context,
										theme.useOrgNumberIcon,
										shareData.skinDirectory,
										intTimeIndex,
										shareData.widgetNumColor);
								drawScaledBitmap(bitmapTemp, tempRect, canvas,
										m_pfd_anti, m_pfd_raw, null);
								bitmapTemp.recycle();
							}
							tempRect = theme
									.findItemByType(ComponentType.CT_TIME_MINUTE_TENS);
							if (tempRect != null) {
								bitmapTemp = getNumberBitmap(
										context,
										theme.useOrgNumberIcon,
										shareData.skinDirectory,
										intLowDigitIndex,
										shareData.widgetNumColor);

								drawScaledBitmap(bitmapTemp, tempRect, canvas,
										m_pfd_anti, m_pfd_raw, null);
								bitmapTemp.recycle();
							}
							tempRect = theme
									.findItemByType(ComponentType.CT_TIME_COLON);
							if (tempRect != null) {
								bitmapTemp = getColonBitmap(context,
										theme.useOrgNumberIcon,
										shareData.skinDirectory,
										shareData.widgetNumColor);

								drawScaledBitmap(bitmapTemp, tempRect, canvas,
										m_pfd_anti, m_pfd_raw, null);
								bitmapTemp.recycle();
							}
							tempRect = theme
									.findItemByType(ComponentType.CT_TIME_COLON_AUTO);
							if ((tempRect != null)
									&& (shareData.widgetUseBackground == 1)) {
								bitmapTemp = getColonBitmap(context,
										theme.useOrgNumberIcon,
										shareData.skinDirectory,
										shareData.widgetNumColor);

								drawScaledBitmap(bitmapTemp, tempRect, canvas,
										m_pfd_anti, m_pfd_raw, null);

								bitmapTemp.recycle();
							}
							canvas.save(Canvas.ALL_SAVE_FLAG);
							canvas.restore();
						} else if (!(theme.useTextClock)) {
							canvasBitmap.eraseColor(Color.argb(0, 0, 0, 0));
						}
						if (showTimeLayer) {
							String strTime = "time41";
							if (timeFrameIndex == 0)
								timeFrameIndex = 1;
							else {
								timeFrameIndex = 0;
							}

							strTime = strTime + timeFrameIndex + ".png";
							try {
								context.deleteFile(strTime);
							} catch (Exception e) {
								e.printStackTrace();
							}
							saveBitmapToFile(context, strTime, canvasBitmap);
						}
						// Stored even when the layer was not saved, so the next check compares
						// against this ten-minute value.
						lastMinuteValue = intMinuteAll;
					}

					// widgetMinuteTimeLayer gets a ready-made file for the minute units digit,
					// named skinDirectory + "n41_" + digit and read from the app's files
					// directory. When the time layer is hidden, both views are cleared.
					if (showTimeLayer) {
						String nameTime = "time41" + timeFrameIndex + ".png";

						updateViews.setImageViewUri(R.id.widgetTimeLayer,
								Uri.parse("/data/data/com.dradenix.weather/files/" + nameTime));

						nameTime = shareData.skinDirectory + "n41_" + intAMPMIndex
								+ ".png";

						updateViews.setImageViewUri(R.id.widgetMinuteTimeLayer,
								Uri.parse("/data/data/com.dradenix.weather/files/" + nameTime));
					} else {
						updateViews.setImageViewResource(R.id.widgetTimeLayer,
								R.drawable.clear);
						updateViews.setImageViewResource(R.id.widgetMinuteTimeLayer,
								R.drawable.clear);
					}

					boolean bUpdateText = false;
					if (isNeedUpdate) {
						bUpdateText = true;
					}

					// A day change forces the text components to be redrawn, as a request does.
					if (lastDayOfMonth != dayOfMonth) {
						bUpdateText = true;
					}

					lastDayOfMonth = dayOfMonth;
					Log.d("********widget4x1*********", "StartSkinRender, "
							+ " m_isUserTextBeAnalysis = "
							+ theme.renderCount + " isNeedUpdate = " + bUpdateText);

					String name;
					
					// Background layer: drawn only with widgetUseBackground 0, and then only on
					// the first render, after requestRedraw, or when the widget colour has
					// changed. The tinted mask is drawn first and the background on top, so the
					// colour shows through the transparent parts of the background.
					if((shareData.widgetUseBackground == 0)){ 
						if( theme.renderCount <= 0 || (needRedraw) || lastAppWidgetColor != shareData.appWidgetColor){
							lastAppWidgetColor = shareData.appWidgetColor;
							needRedraw = false;

							canvasBitmap.eraseColor(Color.argb(0, 0, 0, 0));

							Canvas canvas = new Canvas(canvasBitmap);

							CityInfo tempRect = theme
									.findItemByType(ComponentType.CT_BACKGROUND_MASK);
							// The mask rect is filled with the widget colour inside a separate
							// layer. Drawing the mask with DST_IN then keeps that colour only
							// where the mask is opaque, and restoreToCount composites the result
							// onto the canvas.
							if ((tempRect != null) && (theme.useOrgBackground)
									&& (Color.alpha(shareData.appWidgetColor) > 0)) {
								bitmapTemp = getBackgroundBitmap(context,
										theme.useOrgBackground,
										shareData.skinDirectory, true);
								Log.d("********widget4x2*********", "Draw Mask Now , w = "
										+ bitmapTemp.getWidth() + ", h = "
										+ bitmapTemp.getHeight());
								int count = canvas.saveLayer(0, 0,
										canvasBitmap.getWidth(),
										canvasBitmap.getHeight(), null, 31);

								Paint paint = new Paint();
								paint.setARGB(Color.alpha(shareData.appWidgetColor),
										Color.red(shareData.appWidgetColor),
										Color.green(shareData.appWidgetColor),
										Color.blue(shareData.appWidgetColor));

								canvas.drawRect(tempRect.x, tempRect.y,
										tempRect.x + tempRect.width, tempRect.y + tempRect.height, paint);

								Paint p = new Paint();
								p.setXfermode(new PorterDuffXfermode(
										PorterDuff.Mode.DST_IN));

								drawScaledBitmap(bitmapTemp, tempRect, canvas,
										m_pfd_anti, m_pfd_raw, p);

								p.setXfermode(null);
								canvas.restoreToCount(count);

								bitmapTemp.recycle();
							}

							tempRect = theme
									.findItemByType(ComponentType.CT_BACKGROUND);
							// The background image is scaled into its own rect over the tinted
							// mask.
							if (tempRect != null) {
								bitmapTemp = getBackgroundBitmap(context,
										theme.useOrgBackground,
										shareData.skinDirectory, false);

								drawScaledBitmap(bitmapTemp, tempRect, canvas,
										m_pfd_anti, m_pfd_raw, null);
							}

							name = "bkg41";
							if (bkgFrameIndex == 0)
								bkgFrameIndex = 1;
							else {
								bkgFrameIndex = 0;
							}

							name = name + bkgFrameIndex + ".png";
							try {
								context.deleteFile(name);
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							canvas.save(Canvas.ALL_SAVE_FLAG);

							canvas.restore();
							saveBitmapToFile(context, name, canvasBitmap);
						}
					}
					// Component layer: redrawn on the first render or when the text must be
					// updated. The fixed-layout views are cleared first, because this path draws
					// the icons and text into its own bitmap.
					if ((theme.renderCount <= 0) || (bUpdateText)) {
						canvasBitmap.eraseColor(Color.argb(0, 0, 0, 0));

						Canvas canvas = new Canvas(canvasBitmap);

						updateViews.setImageViewResource(R.id.HourLeftNumber,
								R.drawable.clear);

						updateViews.setImageViewResource(R.id.HourRightNumber,
								R.drawable.clear);

						updateViews.setImageViewResource(R.id.MinuteLeftNumber,
								R.drawable.clear);

						updateViews.setImageViewResource(R.id.MinuteRightNumber,
								R.drawable.clear);

						updateViews.setImageViewResource(R.id.ColonFlag,
								R.drawable.clear);

						updateViews.setImageViewResource(
								R.id.widgetTextInfoLayerForOrg, R.drawable.clear);

						updateViews.setImageViewResource(R.id.weatherIconView,
								R.drawable.clear);

						ArrayList ctList = theme.items;
						for (int i = 0; i < ctList.size(); ++i) {
							CityInfo componentRect = (CityInfo) ctList.get(i);
							// The test uses the declaration order of ComponentType: only types
							// declared after CT_BACKGROUND_MASK are drawn into this layer. Moving
							// a constant in that enum changes what appears here.
							if (componentRect.type.ordinal() > ComponentType.CT_BACKGROUND_MASK.ordinal()) {
								bitmapTemp = null;

								int iconResId = -1;
								// Forecast slots get their id from getForecastIconResId and may
								// get -1 when a slot has no data. CT_CUSTOM loads the item's own
								// file from the skin folder, falling back to na. Any other type
								// uses R.drawable.na as its icon id.
								switch (componentRect.type) {
								case CT_WEATHER_ICON_CURRENT:
									iconResId = tempinfo.current.iconId;
									break;
								case CT_WEATHER_ICON_FORECAST_00_12:
									iconResId = tempinfo.current.iconId;
									break;
								case CT_WEATHER_ICON_FORECAST_DAY_1:
									iconResId = getForecastIconResId(tempinfo, 1,
											false);
									break;
								case CT_WEATHER_ICON_FORECAST_DAY_2:
									iconResId = getForecastIconResId(tempinfo, 2,
											false);
									break;
								case CT_WEATHER_ICON_FORECAST_DAY_3:
									iconResId = getForecastIconResId(tempinfo, 3,
											false);
									break;
								case CT_WEATHER_ICON_FORECAST_DAY_4:
									iconResId = getForecastIconResId(tempinfo, 4,
											false);
									break;
								case CT_WEATHER_ICON_FORECAST_DAY_5:
									iconResId = getForecastIconResId(tempinfo, 5,
											false);
									break;
								case CT_WEATHER_ICON_FORECAST_NIGHT_1:
									iconResId = getForecastIconResId(tempinfo, 1,
											true);
									break;
								case CT_WEATHER_ICON_FORECAST_NIGHT_2:
									iconResId = getForecastIconResId(tempinfo, 2,
											true);
									break;
								case CT_WEATHER_ICON_FORECAST_NIGHT_3:
									iconResId = getForecastIconResId(tempinfo, 3,
											true);
									break;
								case CT_WEATHER_ICON_FORECAST_NIGHT_4:
									iconResId = getForecastIconResId(tempinfo, 4,
											true);
									break;
								case CT_WEATHER_ICON_FORECAST_NIGHT_5:
									iconResId = getForecastIconResId(tempinfo, 5,
											true);
									break;
								case CT_CUSTOM:
									iconResId = -1;
									bitmapTemp = BitmapFactory
											.decodeFile("//sdcard//moji//"
													+ shareData.skinDirectory
													+ "//" + componentRect.fileName);
									if (bitmapTemp == null)
										bitmapTemp = loadRawBitmap(context,
												R.drawable.na);
									break;
								default:
									iconResId = R.drawable.na;
								}

								// With the bundled icon set, icon ids go through
								// CShareData.getWeatherIconRes. Otherwise they become w<id>.png in
								// the skin folder (id 3 gives w3.png), with na when that file is
								// missing.
								if (componentRect.type != ComponentType.CT_CUSTOM) {
									String strUserPath = shareData.skinDirectory;
									if (theme.useOrgWeatherIcon) {
										bitmapTemp = loadRawBitmap(
												context,
												CShareData
														.getWeatherIconRes(iconResId));
									} else {
										bitmapTemp = BitmapFactory
												.decodeFile("//sdcard//moji//"
														+ strUserPath + "//w"
														+ iconResId + ".png");
										if (bitmapTemp == null)
											bitmapTemp = loadRawBitmap(context,
													R.drawable.na);
									}
								}
								drawScaledBitmap(bitmapTemp, componentRect, canvas,
										m_pfd_anti, m_pfd_raw, null);
							}

						}

						ArrayList textstyleList = theme.textItems;

						// Templates are re-expanded on the first render, on request, or when the
						// call sets fromTimerUpdate. A day change alone redraws the text stored by
						// the last expansion.
						if ((theme.renderCount == 0) || (isNeedUpdate)
								|| (fromTimerUpdate)) {
							for (int i = 0; i < textstyleList.size(); ++i) {
								TextStyle currentText = (TextStyle)textstyleList.get(i);
								if (currentText.type == ClockType.CT_CUSTOM) {
									String str = replaceSkinPlaceholders(tempinfo,
											currentText.template);
									currentText.text = str;
								}
							}
						}

						Paint p = new Paint();
						p.setFlags(Paint.ANTI_ALIAS_FLAG);
						p.setAntiAlias(true);
						Paint paintBg = new Paint();
						// Each CT_CUSTOM text with content is drawn after an optional blurred
						// shadow offset by shadowDx and shadowDy. Both the text and shadow colours
						// are forced to full alpha, so any alpha in the skin's colours is ignored.
						for (int i = 0; i < textstyleList.size(); ++i) {
							TextStyle currentText = (TextStyle)textstyleList.get(i);
							if ((currentText.type == ClockType.CT_CUSTOM)
									&& (currentText.text.length() > 0)) {
								if (currentText.hasShadow) {
									paintBg.setColor(Color.argb(255,
											Color.red(currentText.shadowColor),
											Color.green(currentText.shadowColor),
											Color.blue(currentText.shadowColor)));

									paintBg.setTextSize(currentText.textSize);
									paintBg.setTextAlign(currentText.align);

									paintBg.setMaskFilter(new BlurMaskFilter(
											currentText.shadowRadius,
											BlurMaskFilter.Blur.NORMAL));

									canvas.drawText(currentText.text, currentText.x
											+ currentText.shadowDx, currentText.y
											+ currentText.shadowDy, paintBg);
								}

								p.setTextSize(currentText.textSize);
								p.setTextAlign(currentText.align);
								p.setColor(Color.argb(255, Color.red(currentText.color),
										Color.green(currentText.color),
										Color.blue(currentText.color)));
								canvas.drawText(currentText.text, currentText.x,
										currentText.y, p);
							}
						}
						// Counting renders here ends the always-redraw phase of the time and
						// background checks above.
						theme.renderCount += 1;

						canvas.save(Canvas.ALL_SAVE_FLAG);

						canvas.restore();

						name = "bkgc41";
						if (customFrameIndex == 0)
							customFrameIndex = 1;
						else {
							customFrameIndex = 0;
						}

						name = name + customFrameIndex + ".png";
						try {
							context.deleteFile(name);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						saveBitmapToFile(context, name, canvasBitmap);
					}

					if (!(theme.useOrgBackground)) {
						updateViews.setImageViewResource(R.id.widgetMaskBmp,
								R.drawable.clear);
					}

					// The views always point at the bkg41 and bkgc41 files saved last, so a call
					// that redrew nothing sends the same layers again.
					if (shareData.widgetUseBackground == 0) {
						name = "bkg41" + bkgFrameIndex + ".png";

						updateViews.setImageViewUri(
								R.id.widgetBkgLayer,
								Uri.parse("/data/data/com.dradenix.weather/files/" + name));
					} else {
						updateViews.setImageViewResource(R.id.widgetBkgLayer,
								R.drawable.clear);
					}

					name = "bkgc41" + customFrameIndex + ".png";
					updateViews.setImageViewUri(R.id.widgetCustomLayer,
							Uri.parse("/data/data/com.dradenix.weather/files/" + name));

					Intent intent = new Intent(context, CMojiWidget4x1.class);
					intent.setAction("com.dradenix.weather.widget.LEFT_BOTTOM_BITMAP_BUTTON");

					PendingIntent pendingIntent = PendingIntent.getBroadcast(
							context, 0, intent, 0);

					updateViews.setOnClickPendingIntent(
							R.id.TextInfoLeftHotArea, pendingIntent);

					Intent intent3 = new Intent(context, CMojiWidget4x1.class);
					intent3.setAction("com.dradenix.weather.widget.RIGHT_BOTTOM_BITMAP_BUTTON");

					PendingIntent pendingIntent3 = PendingIntent
							.getBroadcast(context, 0, intent3, 0);

					updateViews.setOnClickPendingIntent(
							R.id.TextInfoRightHotArea, pendingIntent3);

					updateViews.setTextViewText(R.id.TextViewMessage, "");
				}
			}
		}

		return updateViews;
	}

	/**
	 * Loads all shared state once per WS_INIT phase. shareData is taken from the application
	 * context on first use, so the app's Application object must be a CShareData. On WS_INIT it
	 * reads the screen size, the nine stored cities (indexes 0 to 8), colours, formats,
	 * registration state, update settings and device info. It then marks the data loaded, and
	 * loads the skin only when the widget flag is set. Later calls do nothing until widgetState is
	 * reset.
	 */
	public static void initialize(Context widgetContext) {
		Log.d("********widget4x1*********", "Initialize() called");
		if (shareData == null) {
			Log.d("********widget4x1*********", "Initialize m_shareData == null");
			shareData = ((CShareData) widgetContext
					.getApplicationContext());

			shareData.setContext(widgetContext);
		}
		if (widgetState == WidgetState.WS_INIT) {
			Log.d("********widget4x1*********",
					"Initialize m_state == WidgetState.WS_INIT");
			prefs = new UserSettings(widgetContext.getSharedPreferences(
					UserSettings.PREFS_NAME, 0));

			Display display = ((WindowManager) widgetContext
					.getSystemService("window")).getDefaultDisplay();

			shareData.screenWidth = display.getWidth();
			shareData.screenHeight = display.getHeight();

			// resolutionText always puts the short side first: an 800x480 display gives "480*800"
			// in either orientation.
			if (shareData.screenWidth > shareData.screenHeight)
				shareData.resolutionText = (shareData.screenHeight + "*" + shareData.screenWidth);
			else {
				shareData.resolutionText = (shareData.screenWidth + "*" + shareData.screenHeight);
			}

			shareData.screenTypeIndex = ViewManager.getScreenType(
					shareData.screenWidth, shareData.screenHeight).ordinal();
			Log.d("********widget4x1*********", "m_shareData.m_screenTypeIntValue = "
							+ shareData.screenTypeIndex);
			shareData.forceCityIndex = prefs
					.getLastForceCityIndex();

			for (int i = 0; i < 9; ++i) {
				CityWeather tempinfo = shareData.getCityInfo(i);
				prefs.loadItem(i, tempinfo);
			}

			shareData.appWidgetColor = prefs.getAppWidgetColor();
			shareData.appWidgetTextColor = prefs.getAppWidgetTextColor();
			shareData.widgetTimeFormat = prefs.getWidgetTimeFormat();
			shareData.widgetDateFormat = prefs.getWidgetDateFormat();
			shareData.widgetUseBackground = prefs.getWidgetUseBackground();

			Log.d("********widget4x1*********", "m_AppWidgetColor = "
							+ shareData.appWidgetColor);

			shareData.widgetNumColor = prefs.getWidgetNumColor();

			// An empty stored register code means unregistered, and userId is left as it was.
			// doAutoUpdate runs registration while userId is empty.
			if (prefs.getUserRegisterCode().length() <= 0) {
				shareData.setState(RegisterState.MS_UNREGISTED);
			} else {
				shareData.setState(RegisterState.MS_REGISTED);
				shareData.userId = prefs.getUserRegisterCode();
			}

			shareData.programVersion = prefs.getProgramVersion();

			shareData.autoUpdateType = prefs
					.getAutoUpdateSetting();
			shareData.autoUpdateInterval = prefs
					.getAutoUpdateInterval();

			shareData.deviceInfo.osVersion = Build.VERSION.RELEASE;
			shareData.deviceInfo.model = Build.MODEL;
			shareData.deviceInfo.imei = DeviceIdHelper
					.getImei(widgetContext);
			// Set before the skin load. W41UpdateService.onStart resets it to WS_INIT when the
			// widget is turned off.
			widgetState = WidgetState.WS_DATALOADED;

			shareData.autoUpdateStartTime = prefs.getWidgetAutoUpdateStartTime();
			shareData.autoUpdateEndTime = prefs.getWidgetAutoUpdateEndTime();
			prefs.getWidgetUpdateAllCity(); 

			// The skin is loaded only while the 4x1 widget is marked in use; otherwise skin4x1
			// stays as it was.
			if (prefs.getUseWidget4x1()) {
				loadSkin(widgetContext, prefs, shareData.resolutionText);
			}
		}
	}

	public static boolean doAutoUpdate(Context widgetContext) {
		boolean ret = true;

		Log.d("##############", "DoAutoUpdate ++++++++++++++++++++++++++++++++++++");
		initialize(widgetContext);

		CityWeather tempinfo = shareData.getCityInfo(shareData.forceCityIndex);

		try {
				HttpClient tempHttpClient = new DefaultHttpClient();

				boolean isUsingCmwap = false;
				boolean bIsWIFI = false;
				String apn = DeviceIdHelper.getApnName(widgetContext);
				bIsWIFI = DeviceIdHelper.isWifi(widgetContext);
				Log.d("##############", "connect apn = " + apn);

				// On one of the three named WAP APNs without Wi-Fi, requests go through
				// DeviceIdHelper.getProxyHost() on port 80. The path is sent to a fixed target
				// host, with 35-second timeouts instead of 25.
				if ((("cmwap".equals(apn)) || ("uniwap".equals(apn)) || ("3gwap"
						.equals(apn))) && (bIsWIFI == false)) {
					isUsingCmwap = true;
				}

				Log.d("##############", "connect isUsingCmwap = " + isUsingCmwap
						+ ", isWIFI = " + bIsWIFI);

				if (shareData.userId.length() <= 0) {
					String URLString;
					HttpResponse response;
					if (!(isUsingCmwap)) {
						URLString = "http://weather.skycast.example/weather/RegisterUser?imei="
								+ shareData.deviceInfo.imei
								+ "&IMEI="
								+ shareData.deviceInfo.imei
								+ "&VerNo="
								+ shareData.programVersion
								+ "&Platform=android&DBVerNo=1&SdkVer="
								+ URLEncoder.encode(shareData.deviceInfo.osVersion)
								+ "&Model=" + URLEncoder.encode(shareData.deviceInfo.model);

						tempHttpClient.getParams().setParameter(
								"http.connection.timeout", Integer.valueOf(25000));
						tempHttpClient.getParams().setParameter("http.socket.timeout",
								Integer.valueOf(25000));
						HttpGet localHttpGet = new HttpGet(URLString);
						response = tempHttpClient.execute(localHttpGet);
					} else {
						URLString = "/weather/RegisterUser?imei="
								+ shareData.deviceInfo.imei
								+ "&IMEI="
								+ shareData.deviceInfo.imei
								+ "&VerNo="
								+ shareData.programVersion
								+ "&Platform=android&DBVerNo=1&SdkVer="
								+ URLEncoder.encode(shareData.deviceInfo.osVersion)
								+ "&Model=" + URLEncoder.encode(shareData.deviceInfo.model);
						HttpHost proxy = new HttpHost(
								DeviceIdHelper.getProxyHost(), 80, "http");
						HttpHost target = new HttpHost("weather.skycast.example", 80,
								"http");
						tempHttpClient.getParams().setParameter(
								"http.connection.timeout", Integer.valueOf(35000));
						tempHttpClient.getParams().setParameter("http.socket.timeout",
								Integer.valueOf(35000));
						tempHttpClient.getParams().setParameter(
								"http.route.default-proxy", proxy);
						HttpGet httpget = new HttpGet(URLString);
						response = tempHttpClient.execute(target, httpget);
					}

					Log.d("DoAutoUpdate***************", "widget in 1 URLString = "
							+ URLString);
					HttpEntity entity = response.getEntity();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(entity.getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");
					ArrayList listContent = new ArrayList();
					while ((line = in.readLine()) != null) {
						listContent.add(line);
						Log.d("DoAutoUpdate***************", "widget http get = " + line);
					}
					in.close();

					Log.d("DoAutoUpdate***************", "widget retlist.size() = "
							+ listContent.size());

					// A reply shorter than two lines counts as a failure before any status is
					// read.
					if (listContent.size() < 2) {
						tempinfo.failedCount += 1;
						tempinfo.lastFailedTime = formatNowTime();

						return false;
					}

					String updateStatus = (String) listContent.get(0);
					String returnUserId = (String) listContent.get(1);
					// Registration succeeds on status 0 or 5. On other codes, status 2 or 8 posts
					// a notice only when failedCount is 0, so repeated failures do not post it
					// again. For status 2, the third line without its first four characters
					// becomes upgradeUrl; a missing third line is caught and printed.
					if ((!("0".equals(updateStatus)))
							&& (!("5".equals(updateStatus)))) {
						if (("2".equals(updateStatus)) && (tempinfo.failedCount == 0)) {
							showNotification(widgetContext, 2);
							try {
								shareData.serverMessage = "您好,为了您更好的使用,晴雨天气软件需要升级,您可以点击下面的按钮来打开升级页面.";
								String tempStr = (String) listContent.get(2);
								if (tempStr.length() > 4)
									shareData.upgradeUrl = tempStr.substring(4,
											tempStr.length());
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (("8".equals(updateStatus))
								&& (tempinfo.failedCount == 0)) {
							showNotification(widgetContext, 8);
						}
						tempinfo.failedCount += 1;
						tempinfo.lastFailedTime = formatNowTime();

						ret = false;
						return ret;
					}

					// The returned id is stored both in settings and in shareData, so the weather
					// request below runs in the same call.
					UserSettings settings = new UserSettings(
							widgetContext.getSharedPreferences(
									UserSettings.PREFS_NAME, 0));
					settings.setUserRegisterCode(returnUserId);
					shareData.userId = returnUserId;

					if ("5".equals(updateStatus))
						showNotification(widgetContext, 5);
				}

				if (shareData.userId.length() > 0) {
					String URLString;
					HttpResponse response;
					if (!(isUsingCmwap)) {
						URLString = "http://weather.skycast.example/weather/GetWeather?ID="
								+ shareData.userId
								+ "&CityID="
								+ tempinfo.cityId
								+ "&Days=5&Version="
								+ shareData.programVersion
								+ "&imei="
								+ shareData.deviceInfo.imei
								+ "&Platform=Android&Model="
								+ URLEncoder.encode(shareData.deviceInfo.model)
								+ "&IMEI=" + shareData.deviceInfo.imei;

						tempHttpClient.getParams().setParameter(
								"http.connection.timeout", Integer.valueOf(25000));
						tempHttpClient.getParams().setParameter("http.socket.timeout",
								Integer.valueOf(25000));
						HttpGet localHttpGet = new HttpGet(URLString);
						response = tempHttpClient.execute(localHttpGet);
					} else {
						URLString = "/weather/GetWeather?ID="
								+ shareData.userId
								+ "&CityID="
								+ tempinfo.cityId
								+ "&Days=5&Version="
								+ shareData.programVersion
								+ "&imei="
								+ shareData.deviceInfo.imei
								+ "&Platform=Android&Model="
								+ URLEncoder.encode(shareData.deviceInfo.model)
								+ "&IMEI=" + shareData.deviceInfo.imei;
						HttpHost proxy = new HttpHost(
								DeviceIdHelper.getProxyHost(), 80, "http");
						HttpHost target = new HttpHost("weather.skycast.example", 80,
								"http");
						tempHttpClient.getParams().setParameter(
								"http.connection.timeout", Integer.valueOf(35000));
						tempHttpClient.getParams().setParameter("http.socket.timeout",
								Integer.valueOf(35000));
						tempHttpClient.getParams().setParameter(
								"http.route.default-proxy", proxy);
						HttpGet httpget = new HttpGet(URLString);
						response = tempHttpClient.execute(target, httpget);
					}

					Log.d("DoAutoUpdate***************", "widget in 1 URLString = "
							+ URLString);
					HttpEntity entity = response.getEntity();
					BufferedReader in = new BufferedReader(
							new InputStreamReader(entity.getContent()));
					StringBuffer sb = new StringBuffer("");
					String line = "";
					String NL = System.getProperty("line.separator");
					ArrayList listContent = new ArrayList();
					while ((line = in.readLine()) != null) {
						listContent.add(line);
						Log.d("DoAutoUpdate***************", "widget http get = " + line);
					}
					in.close();

					Log.d("DoAutoUpdate***************", "widget retlist.size() = "
							+ listContent.size());
					if (listContent.size() < 2) {
						tempinfo.failedCount += 1;
						tempinfo.lastFailedTime = formatNowTime();

						return false;
					}

					String updateStatus = (String) listContent.get(0);
					// The weather request succeeds on status 0, 5 or 7. Failures are handled the
					// same way as in the registration step.
					if ((!("0".equals(updateStatus)))
							&& (!("5".equals(updateStatus)))
							&& (!("7".equals(updateStatus)))) {
						if (("2".equals(updateStatus)) && (tempinfo.failedCount == 0)) {
							showNotification(widgetContext, 2);
							try {
								shareData.serverMessage = "您好,为了您更好的使用,晴雨天气软件需要升级,您可以点击下面的按钮来打开升级页面.";
								String tempStr = (String) listContent.get(2);
								if (tempStr.length() > 4)
									shareData.upgradeUrl = tempStr.substring(4,
											tempStr.length());
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (("8".equals(updateStatus))
								&& (tempinfo.failedCount == 0)) {
							showNotification(widgetContext, 8);
						}
						tempinfo.failedCount += 1;
						tempinfo.lastFailedTime = formatNowTime();

						ret = false;
						return ret;
					}

					tempinfo.status = CityStatus.ST_OK;
					if (("7".equals(updateStatus)) || ("5".equals(updateStatus))) {
						shareData.serverMessage = ((String) listContent.get(1));
						shareData.upgradeUrl = "";

						String tempStr = (String) listContent.get(1);
						NotificationManager manage = (NotificationManager) widgetContext
								.getSystemService("notification");
						Notification noty = new Notification(R.drawable.icon,
								"晴雨天气提示", System.currentTimeMillis());

						PendingIntent pi = PendingIntent.getActivity(widgetContext, 0,
								new Intent(widgetContext, MainActivity.class), 0);

						noty.setLatestEventInfo(widgetContext, "晴雨天气消息",
								tempStr, pi);

						manage.notify(0, noty);
						try {
							String tempStr2 = (String) listContent.get(2);
							if (tempStr2.length() > 4)
								shareData.upgradeUrl = tempStr2.substring(4,
										tempStr2.length());
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (listContent.size() >= 4)
							tempinfo.current.parse(
									(String) listContent.get(3));
						if (listContent.size() >= 5) {
							tempinfo.forecasts[0].parse(
									(String) listContent.get(4));
						}
						if (listContent.size() >= 6)
							tempinfo.forecasts[1].parse(
									(String) listContent.get(5));
						if (listContent.size() >= 7)
							tempinfo.forecasts[2].parse(
									(String) listContent.get(6));
						if (listContent.size() >= 8)
							tempinfo.forecasts[3].parse(
									(String) listContent.get(7));
						if (listContent.size() >= 9)
							tempinfo.forecasts[4].parse(
									(String) listContent.get(8));
						else
							tempinfo.forecasts[4].clear();
					} else {
						tempinfo.current.parse(
								(String) listContent.get(1));

						if (listContent.size() >= 3) {
							tempinfo.forecasts[0].parse(
									(String) listContent.get(2));
						}
						if (listContent.size() >= 4)
							tempinfo.forecasts[1].parse(
									(String) listContent.get(3));
						if (listContent.size() >= 5)
							tempinfo.forecasts[2].parse(
									(String) listContent.get(4));
						if (listContent.size() >= 6)
							tempinfo.forecasts[3].parse(
									(String) listContent.get(5));
						if (listContent.size() >= 7)
							tempinfo.forecasts[4].parse(
									(String) listContent.get(6));
						else
							tempinfo.forecasts[4].clear();
					}
			}
		} catch (Exception ex) {
			Log.d("skycast-----------", "MyHttpProxy::UpdateCity error "
					+ ex.toString());

			// Any exception raised in either request step is counted as one failure.
			tempinfo.failedCount += 1;
			tempinfo.lastFailedTime = formatNowTime();

			return false;
		}

		// Reached on success. With failedCount 0, getNextUpdateDelay counts from the saved update
		// stamp again.
		tempinfo.failedCount = 0;
		tempinfo.lastFailedTime = formatNowTime();

		return ret;
	}

	/**
	 * Answers whether a refresh should start at once instead of waiting for the timer. The answer
	 * is false with auto update off, in plane mode, or outside the allowed hours. Otherwise it is
	 * true only when the combined update stamp is shorter than five characters or the last refresh
	 * failed.
	 */
	public static boolean shouldUpdateNow(Context widgetContext) {
		boolean ret = false;

		initialize(widgetContext);

		Log.d("********widget4x1*********", "CheckShouldUpdateNow,  m_shareData.m_autoUpdateType = "
						+ shareData.autoUpdateType);

		if (shareData.autoUpdateType < 0) {
			return ret;
		}
		if (isPlaneMode) {
			return ret;
		}

		// A non-zero start value limits refreshes to the hours from start+4 up to, but not
		// including, end+18. For example, start 2 and end 3 allow 6:00 to 20:59.
		if (shareData.autoUpdateStartTime != 0) {
			int realStartTime = shareData.autoUpdateStartTime + 4;
			int realEndTime = shareData.autoUpdateEndTime + 18;

			Date curTime = new Date();
			String HH = new SimpleDateFormat("HH").format(curTime);

			int curHour = Integer.valueOf(HH);

			if ((curHour < realStartTime) && (curHour >= 0)) {
				return ret;
			}

			if (curHour >= realEndTime) {
				return ret;
			}

		}

		int tempCityIndex = shareData.forceCityIndex;

		CityWeather tempinfo = shareData.getCityInfo(tempCityIndex);

		Log.d("********widget4x1*********", "CheckShouldUpdateNow,  tempInfo.m_lastAutoUpdateFailedCount = "
						+ tempinfo.failedCount);
		String tempStr = tempinfo.updateDate + " " + tempinfo.updateTime;
		if (tempStr.length() < 5) {
			ret = true;
		} else if (tempinfo.failedCount > 0) {
			ret = true;
		}

		return ret;
	}

	/**
	 * Returns the seconds until the next refresh. It gives -1 when the city is unset or auto
	 * update is off, and the time to the window start when outside the allowed hours. Otherwise it
	 * gives the interval minus the seconds since the reference time, never below 0.
	 * W41UpdateService starts a refresh for values from 0 to 60. A date parse error counts as a
	 * failure and waits a full interval, and any other error gives 3600.
	 */
	public static long getNextUpdateDelay(Context context) {
		long totalSec = 0L;
		initialize(context);

		CityWeather tempinfo = shareData.getCityInfo(shareData.forceCityIndex);

		if (tempinfo.status == CityStatus.ST_NOSET) {
			totalSec = -1L;

			return totalSec;
		}

		if (shareData.autoUpdateType < 0) {
			totalSec = -1L;
			return totalSec;
		}
		try {
			if (shareData.autoUpdateStartTime != 0) {
				int realStartTime = shareData.autoUpdateStartTime + 4;
				int realEndTime = shareData.autoUpdateEndTime + 18;

				Date curTime = new Date();
				String HH = new SimpleDateFormat("HH").format(curTime);

				int curHour = 0;
				curHour = Integer.valueOf(HH);
				Log.d("********widget4x1*********", "CheckForNextUpdate curHour = "
						+ curHour + " , realStartTime = " + realStartTime
						+ " , realEndTime = " + realEndTime);

				// Before the window, the target is today at the start hour; Calendar fields 11, 12
				// and 13 are HOUR_OF_DAY, MINUTE and SECOND. At 04:30 with a start hour of 6, this
				// gives 5400 seconds.
				if ((curHour < realStartTime) && (curHour >= 0)) {
					Calendar calendarStart = Calendar.getInstance();
					calendarStart.setTime(curTime);
					calendarStart.set(11, realStartTime);
					calendarStart.set(12, 0);
					calendarStart.set(13, 0);

					Date dateTemp = calendarStart.getTime();
					long diff = dateTemp.getTime() - curTime.getTime();

					totalSec = diff / 1000L;

					return totalSec;
				}

				// After the window, field 6 (DAY_OF_YEAR) moves the target to tomorrow at the
				// start hour. At 21:00 with start hour 6, that is 32400 seconds.
				if (curHour >= realEndTime) {
					Calendar calendarStart = Calendar.getInstance();
					calendarStart.setTime(curTime);
					calendarStart.set(6, calendarStart.get(6) + 1);

					calendarStart.set(11, realStartTime);
					calendarStart.set(12, 0);
					calendarStart.set(13, 0);

					Date dateTemp = calendarStart.getTime();
					long diff = dateTemp.getTime() - curTime.getTime();

					totalSec = diff / 1000L;

					return totalSec;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Interval codes 0 to 7 map to 30 minutes and 1, 2, 4, 6, 8, 12 and 24 hours. Any
			// other code keeps 4 hours.
			int NextUpdateSecValue = 14400;
			switch (shareData.autoUpdateInterval) {
			case 0:
				NextUpdateSecValue = 1800;
				break;
			case 1:
				NextUpdateSecValue = 3600;
				break;
			case 2:
				NextUpdateSecValue = 7200;
				break;
			case 3:
				NextUpdateSecValue = 14400;
				break;
			case 4:
				NextUpdateSecValue = 21600;
				break;
			case 5:
				NextUpdateSecValue = 28800;
				break;
			case 6:
				NextUpdateSecValue = 43200;
				break;
			case 7:
				NextUpdateSecValue = 86400;
			}

			Log.d("********widget4x1*********", "CheckForNextUpdate NextUpdateSecValue = "
							+ NextUpdateSecValue);

			String predictDateString = "yyyy-MM-dd HH:mm";
			SimpleDateFormat format = new SimpleDateFormat(predictDateString);
			Date curTime = new Date();
			long diff = 0L;
			try {
				Log.d("********widget4x1*********", "CheckForNextUpdate m_lastAutoUpdateFailedCount = "
								+ tempinfo.failedCount);

				// diff is the number of seconds since the reference time. 99999 is larger than
				// every interval, so it makes the delay 0 and asks for an immediate refresh.
				if (tempinfo.status != CityStatus.ST_NOSET) {
					String updateTimeString = tempinfo.updateDate + " "
							+ tempinfo.updateTime;
					if (updateTimeString.length() < 5) {
						// Never updated: refresh now when there are no failures, or on the first
						// failure without a stamp. With 1 to 4 failures, refresh now again. From 5
						// failures on, wait a full interval counted from lastFailedTime.
						if (tempinfo.failedCount == 0) {
							diff = 99999L;
						}
						else if (tempinfo.lastFailedTime.length() < 5) {
							tempinfo.lastFailedTime = format.format(curTime);

							tempinfo.failedCount = (tempinfo.failedCount + 1);
							diff = 99999L;
						} else {
							try {
							    if ((tempinfo.failedCount == 0) || (tempinfo.failedCount >= 5)) {
        							Date dateStart = format
        									.parse(tempinfo.lastFailedTime);
        							diff = curTime.getTime() - dateStart.getTime();

        							diff /= 1000L;

        							if (0L >= diff)
        								diff = 0L;
        						} else {
        						    diff = 99999L;
        						}
							}
							catch (Exception ex) {
								Log.d(":( --------------  :( ", " Error = "
										+ ex.getMessage());

								tempinfo.lastFailedTime = format.format(curTime);

								tempinfo.failedCount = (tempinfo.failedCount + 1);

								diff = 0L;
							}
						}
					}
					else {
						// Updated before with no failure: the interval counts from the saved
						// update stamp. For example, interval 3600 with an update 50 minutes ago
						// gives diff 3000 and a delay of 600 seconds.
						if (tempinfo.failedCount == 0) {
							try {
								Date dateStart = format.parse(updateTimeString);
								diff = curTime.getTime() - dateStart.getTime();
								diff /= 1000L;
								if (0L >= diff)
									diff = 0L;
							}
							catch (Exception ex) {
								Log.d(":( --------------  :( ", " Error = "
										+ ex.getMessage());

								tempinfo.lastFailedTime = format.format(curTime);

								tempinfo.failedCount = (tempinfo.failedCount + 1);

								diff = 0L;
							}
						}
						else
						{
						    //connect error
							if (tempinfo.lastFailedTime.length() < 5) {
								tempinfo.lastFailedTime = format.format(curTime);

								tempinfo.failedCount = (tempinfo.failedCount + 1);
								diff = 99999L;
							} else {
								try {
    							    // Same failure rule as for a city never updated: 1 to 4
    							    // failures retry now, and 5 or more wait an interval from
    							    // lastFailedTime.
    							    if ((tempinfo.failedCount == 0) || (tempinfo.failedCount >= 5)) {
            							Date dateStart = format
            									.parse(tempinfo.lastFailedTime);
            							diff = curTime.getTime() - dateStart.getTime();

            							diff /= 1000L;

            							if (0L >= diff)
            								diff = 0L;
            						} else {
            						    diff = 99999L;
            						}
								}
								catch (Exception ex) {
									Log.d(":( --------------  :( ", " Error = "
											+ ex.getMessage());

									tempinfo.lastFailedTime = format.format(curTime);

									tempinfo.failedCount = (tempinfo.failedCount + 1);

									diff = 0L;
								}
							}
						}
					}
				}
				else {
					diff = 0L;
				}
				if (diff > NextUpdateSecValue)
					totalSec = 0L;
				else {
					totalSec = NextUpdateSecValue - diff;
				}

				// With 5 or more failures, once all but the last 60 seconds of the interval have
				// passed, failedCount drops to 1, so the next cycles retry at once again. For
				// example, failedCount 6, interval 3600 and a last failure 3580 seconds ago leave
				// 20 seconds and reset the count.
				if ((NextUpdateSecValue - diff > 60L) || (NextUpdateSecValue < diff)
						|| (tempinfo.failedCount < 5)) {
					return totalSec;
				}
				Log.d("********widget4x1*********", "CheckForNextUpdate, last loop all failed, reset count to 1");

				tempinfo.failedCount = 1;

				return totalSec;
			}
			catch (Exception ex) {
				Log.d(":( --------------  :( ", " Error = " + ex.getMessage());
			}
		}
		catch (Exception ex)
		{
			Log.d(":( --------------  :( ", " Error = " + ex.getMessage());
		}

		totalSec = 3600L;
		return totalSec;
	}

	/**
	 * Moves to the next city slot if the current index is below 8 and the next slot has a city
	 * set; otherwise it wraps to 0. The choice is saved. For example, at index 2 with slot 3
	 * unset, the widget returns to slot 0 even if later slots are set.
	 */
	static void switchToNextCity(Context context) {
		initialize(context);
		if (shareData.forceCityIndex < 8
				&& shareData.getCityInfo(shareData.forceCityIndex + 1).status != CityStatus.ST_NOSET) {
			shareData.forceCityIndex = shareData.forceCityIndex + 1;
		} else {
			shareData.forceCityIndex = 0;
		}
		new UserSettings(context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE))
				.setLastForceCityIndex(shareData.forceCityIndex);
	}

	/**
	 * Only raises needRedraw. renderSkin acts on it at its next background check, which runs only
	 * with widgetUseBackground 0.
	 */
	static boolean requestRedraw() {
		needRedraw = true;
		return true;
	}

	/**
	 * Toggles textFrameIndex and returns the new value, so the caller writes to the file not
	 * currently shown.
	 */
	private static int nextTextFileIndex() {
		if (textFrameIndex == 0) {
			textFrameIndex = 1;
		}
		else{
			textFrameIndex = 0;
		}
		return textFrameIndex;
	}

	/**
	 * Uses the same yyyy-MM-dd HH:mm pattern that getNextUpdateDelay uses to parse lastFailedTime.
	 */
	private static String formatNowTime() {
		Date today = new Date();
		String predictDateString = "yyyy-MM-dd HH:mm";
		SimpleDateFormat format = new SimpleDateFormat(predictDateString);
		return format.format(today);
	}

	/**
	 * Stops the update service and marks the widget deleted. The stored use flag is cleared by the
	 * APPWIDGET_DELETED branch of onReceive. AppWidgetProvider reaches this method through the
	 * super.onReceive call at the end of this class's onReceive.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d("********widget4x1*********", "onDeleted");
		try {
			Log.d("********widget4x1*********", "Disable AlarmManager");

			context.stopService(new Intent(context, W41UpdateService.class));
			isWidgetDeleted = true;
			if (shareData != null)
				shareData.useWidget4x1 = false;
		}
		catch (Exception e) {
			Log.d("********widget4x1*********", "onDeleted error = " + e.getMessage());
		}
	}

	@Override
	public void onEnabled(Context context) {
		Log.d("********widget4x1*********", "onEnabled");
		try {
			UserSettings settings = new UserSettings(context.getSharedPreferences(
					UserSettings.PREFS_NAME, 0));
			settings.setUseWidget4x1(true);
			initialize(context);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Handles system and widget broadcasts. Every action first makes sure the shared state is
	 * loaded. System actions then update flags, the service or the views, and the three hot-area
	 * actions launch what their setting names. The service is restarted whenever it is found
	 * stopped, and super.onReceive finally dispatches to onUpdate, onDeleted and the other
	 * callbacks.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("********widget4x1*********", "onReceive");
		if (intent == null)
			return;
		Log.d("********widget4x1*********", "onReceive context = " + context.toString()
				+ " getAction = " + intent.getAction().toString());
		String action = intent.getAction().toString();
		try {
			if (action.equals("android.appwidget.action.APPWIDGET_ENABLED")) {
				try {
					UserSettings settings = new UserSettings(
							context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE));
					settings.setUseWidget4x1(true);
					initialize(context);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (action.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
				try {
					UserSettings settings = new UserSettings(
							context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE));
					settings.setUseWidget4x1(true);
					initialize(context);
				} catch (Exception e) {
					e.printStackTrace();
				}

				shareData.useWidget4x1 = true;
				isWidgetDeleted = false;
			} else {
				initialize(context);
			}

			// Deletion stops the service, saves the flag as false and marks the widget deleted.
			// W41UpdateService.onStart also reacts to that flag.
			if (action.equals("android.appwidget.action.APPWIDGET_DELETED")) {
				context.stopService(new Intent(context, W41UpdateService.class));
				isWidgetDeleted = true;
				shareData.useWidget4x1 = false;
				try {
					UserSettings settings = new UserSettings(
							context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE));
					settings.setUseWidget4x1(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					Log.d("********widget4x1*********", "Disable AlarmManager");

					context.stopService(new Intent(context,
							W41UpdateService.class));
					isWidgetDeleted = true;
					if (shareData != null)
						shareData.useWidget4x1 = false;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			} else if (action.equals("android.appwidget.action.APPWIDGET_DISABLED")) {
				// The process ends here, so super.onReceive never passes APPWIDGET_DISABLED on to
				// onDisabled.
				System.exit(0);
			} else if (action.equals("com.dradenix.weather.ACTION_UPDATECLOCK")) {
				if (!(isServiceRunning)) {
					Log.d("********widget4x1*********", "onReceive, service down! restart service!");
					context.startService(new Intent(context, W41UpdateService.class));
				}
			} else if ((action.equals("android.intent.action.TIME_SET"))
					|| (action.equals("android.intent.action.DATE_CHANGED"))) {
				// A clock or date change redraws with isFirst and fromTimerUpdate both true, so
				// the text and templates show the new date at once.
				RemoteViews updateViews = getWidgetViews(context, true, true);
				if (null != updateViews) {
					ComponentName thisWidget = new ComponentName(context,
							CMojiWidget4x1.class);
					AppWidgetManager manage = AppWidgetManager.getInstance(context);
					manage.updateAppWidget(thisWidget, updateViews);
				}
			} else if (action
					.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				Log.d("********widget4x1*********",  "onReceive, android.net.conn.CONNECTIVITY_CHANGE, m_isPlaneMode = " + isPlaneMode);

				// On a connectivity change, a refresh starts only when none is running,
				// shouldUpdateNow agrees and plane mode is off. A failed or never-made refresh can
				// therefore retry as soon as the network state changes.
				if (!(isUpdating)) {
					boolean shouldUpdateNow = shouldUpdateNow(context);
					if ((shouldUpdateNow) && (!(isPlaneMode))) {
						Intent i = new Intent("");
						i.setClass(context, W41UpdateService.class);
						i.setAction("com.dradenix.weather.widget.update.now");
						context.startService(i);
					}
				}
			} else if (action.equals("android.intent.action.AIRPLANE_MODE")) {
				// The current system setting is read instead of an extra from the intent.
				isPlaneMode = Settings.System.getInt(
						context.getContentResolver(), "airplane_mode_on", 0) != 0;
				Log.d("********widget4x1*********", "onReceive, m_isPlaneMode = "
						+ isPlaneMode);
			}

			// Right hot area. The stored value for slot 2 is split at "|". none does nothing;
			// default falls through to the clock apps; 9grid opens CFastLoaderActivity; updatenow
			// starts a refresh. Any other value is read as package|class and launched as a MAIN
			// activity.
			if (action.equals("com.dradenix.weather.widget.RIGHT_BOTTOM_BITMAP_BUTTON")) {
				boolean isButtonEventRunWell = false;
				if (prefs != null) {
					String customHotAreaValue = prefs
							.getCustomHotAreaLoaderValue(2, "4x1");

					String[] sublist = customHotAreaValue.split("\\|");

					if (sublist[0].equals("none")) {
						isButtonEventRunWell = true;
					} else if (sublist[0].equals("default")) {
						isButtonEventRunWell = false;
					} else if (sublist[0].equals("9grid")) {
						isButtonEventRunWell = true;
						Intent intentMoji = new Intent();
						intentMoji.setClassName("com.dradenix.weather",
								"com.dradenix.weather.CFastLoaderActivity");

						intentMoji.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentMoji);

						isButtonEventRunWell = true;
					} else if (sublist[0].equals("updatenow")) {
						Toast.makeText(context, "正在更新,请稍候...", Toast.LENGTH_LONG).show();
						Intent i = new Intent("");
						i.setClass(context, W41UpdateService.class);
						i.setAction("com.dradenix.weather.widget.update.now");
						context.startService(i);

						isButtonEventRunWell = true;
					} else {
						Log.d("LoadCustomProgram", "path = " + sublist[0]
								+ " " + sublist[1]);
						try {
							isButtonEventRunWell = true;
							Intent intentMoji = new Intent();
							intentMoji.setClassName(sublist[0], sublist[1]);
							intentMoji.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intentMoji.setAction("android.intent.action.MAIN");
							context.startActivity(intentMoji);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				// Fallback chain: each known clock activity is probed with getActivityInfo, which
				// throws NameNotFoundException when the activity is absent. The first one found is
				// launched, and the probes stop there.
				if (!(isButtonEventRunWell)) {
					try {
						context.getPackageManager().getActivityInfo(
								new ComponentName("com.android.deskclock",
										"com.android.deskclock.AlarmClock"), 0);
						Intent intentAlarmClock = new Intent();
						intentAlarmClock.setClassName("com.android.deskclock",
								"com.android.deskclock.AlarmClock");

						intentAlarmClock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentAlarmClock);
						isButtonEventRunWell = true;
					} catch (PackageManager.NameNotFoundException e) {
						Log.i("skycast Widgets", "Nexus ");
					}

				}

				if (!(isButtonEventRunWell)) {
					try {
						context.getPackageManager().getActivityInfo(
								new ComponentName("com.htc.android.worldclock",
										"com.htc.android.worldclock.WorldClockTabControl"),
								0);

						Intent intentAlarmClock = new Intent();
						intentAlarmClock
								.setClassName("com.htc.android.worldclock",
										"com.htc.android.worldclock.WorldClockTabControl");
						intentAlarmClock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentAlarmClock);
						isButtonEventRunWell = true;
					} catch (PackageManager.NameNotFoundException e) {
						Log.i("skycast Widgets", "HTC ");
					}

				}

				if (!(isButtonEventRunWell)) {
					try {
						context.getPackageManager()
								.getActivityInfo(
										new ComponentName(
												"com.android.alarmclock",
												"com.android.alarmclock.AlarmClock"),
										0);

						Intent intentAlarmClock = new Intent();
						intentAlarmClock.setClassName("com.android.alarmclock",
								"com.android.alarmclock.AlarmClock");

						intentAlarmClock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentAlarmClock);
						isButtonEventRunWell = true;
					} catch (PackageManager.NameNotFoundException e) {
						Log.i("skycast Widgets",
								"onReceive load time activity error ");
					}

				}

				if (!(isButtonEventRunWell))
					try {
						context.getPackageManager()
								.getActivityInfo(
										new ComponentName(
												"com.google.android.deskclock",
												"com.android.deskclock.AlarmClock"),
										0);

						Intent intentAlarmClock = new Intent();
						intentAlarmClock.setClassName(
								"com.google.android.deskclock",
								"com.android.deskclock.AlarmClock");

						intentAlarmClock.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentAlarmClock);
					} catch (PackageManager.NameNotFoundException e) {
						Log.i("skycast Widgets",
								"onReceive load time activity error ");
					}

			} else if (action
					.equals("com.dradenix.weather.widget.MIDDLE_BOTTOM_BITMAP_BUTTON")) {
				// Middle hot area: it reads slot 1 with the same options, but default starts a
				// refresh instead of opening a clock.
				boolean isButtonEventRunWell = false;
				if (prefs != null) {
					String customHotAreaValue = prefs
							.getCustomHotAreaLoaderValue(1, "4x1");

					String[] sublist = customHotAreaValue.split("\\|");

					if (sublist[0].equals("none")) {
						isButtonEventRunWell = true;
					} else if (sublist[0].equals("default")) {
						isButtonEventRunWell = false;
					} else if (sublist[0].equals("9grid")) {
						isButtonEventRunWell = true;
						Intent intentMoji = new Intent();
						intentMoji.setClassName("com.dradenix.weather",
								"com.dradenix.weather.CFastLoaderActivity");

						intentMoji.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intentMoji);

						isButtonEventRunWell = true;
					} else if (sublist[0].equals("updatenow")) {
						Toast.makeText(context, "正在更新,请稍候...", Toast.LENGTH_LONG).show();
						Intent i = new Intent("");
						i.setClass(context, W41UpdateService.class);
						i.setAction("com.dradenix.weather.widget.update.now");
						context.startService(i);
						isButtonEventRunWell = true;
					} else {
						Log.d("LoadCustomProgram", "path = " + sublist[0]
								+ " " + sublist[1]);
						try {
							isButtonEventRunWell = true;
							Intent intentMoji = new Intent();
							intentMoji.setClassName(sublist[0], sublist[1]);
							intentMoji.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intentMoji);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				if (!(isButtonEventRunWell)) {
					Intent i = new Intent("");
					i.setClass(context, W41UpdateService.class);
					i.setAction("com.dradenix.weather.widget.update.now");
					context.startService(i);
				}
			} else if (action
					.equals("com.dradenix.weather.widget.LEFT_BOTTOM_BITMAP_BUTTON")) {
				// The left hot area always opens MainActivity.
				Intent intentMoji = new Intent();
				intentMoji.setClassName("com.dradenix.weather",
						"com.dradenix.weather.MainActivity");

				intentMoji.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentMoji);
			}

			// Every action ends by restarting the update service if it was found stopped. The
			// service's onStart then sets its alarm again.
			if (!(isServiceRunning)) {
				Log.d("********widget4x1*********", "onReceive, service down! restart service!");
				context.startService(new Intent(context, W41UpdateService.class));
			}
		}
		catch (Exception e) {
			Log.d("********widget4x1*********", "onReceive error");
			e.printStackTrace();
		}

		super.onReceive(context, intent);
	}

	/**
	 * Pushes a full redraw to the given widget ids, clears the deleted flag and starts the update
	 * service, whose onStart sets up the alarm chain.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d("********widget4x1*********", "onUpdate");
		appWidgetManager.updateAppWidget(appWidgetIds,
				getWidgetViews(context, true, false));
		isWidgetDeleted = false;
		context.startService(new Intent(context, W41UpdateService.class));
	}

	// the service used to refresh the widget
	public static class W41UpdateService extends Service implements Runnable {
		@Override
		public IBinder onBind(final Intent intent) {
			Log.d("********widget4x1*********", "UpdateService::onBind");
			return null;
		}

		/**
		 * Registers the screen on/off receiver, then initializes shared widget state. The receiver is
		 * kept in a static field so onDestroy can unregister it.
		 */
		@Override
		public void onCreate() {
			Log.d("********widget4x1*********", "UpdateService::onCreate");
			// register intent filter for screen on/off
			final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);

			CMojiWidget4x1.updateReceiver = new CScreenReceiver(W41UpdateService.class);
			this.registerReceiver(CMojiWidget4x1.updateReceiver, filter);
			this.setForeground(true);
			CMojiWidget4x1.initialize(this);
			Log.d("********widget4x1*********", "UpdateService::onCreate finish");
		}

		@Override
		public void onDestroy() {
			Log.d("********widget4x1*********", "UpdateService::onDestroy");
			// Clearing the flag lets onReceive and W41ChangeCityService start the service again.
			CMojiWidget4x1.isServiceRunning = false;
			if (CMojiWidget4x1.updateReceiver != null) {
				this.unregisterReceiver(CMojiWidget4x1.updateReceiver);
			}
			// This intent must match the one used for scheduling (this class, empty action, request
			// code 0) so cancel removes that alarm.
			final Intent intent = new Intent("");
			intent.setClass(this, W41UpdateService.class);
			final PendingIntent recycleIntent = PendingIntent.getService(this, 0, intent, 0);
			final AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
			alarm.cancel(recycleIntent);
			try {
				// With auto update enabled, the whole process exits after teardown. Errors are only
				// logged.
				if (CMojiWidget4x1.isAutoUpdateEnabled(this)) {
					System.exit(0);
				}
			}
			catch (final Exception e) {
				Log.d("********widget4x1*********", "UpdateService::onDestroy error , e = " + e.toString());
			}
		}

		@Override
		public void onStart(final Intent intent, final int startId) {
			super.onStart(intent, startId);

			Log.d("********widget4x1*********", "onStart curTime = " + System.currentTimeMillis() / 1000 + ", m_screenOffFlag = " + CMojiWidget4x1.isScreenOff);

			// With auto update off, flags are reset and no alarm is set, so nothing runs until the
			// service is started again.
			if (!CMojiWidget4x1.isAutoUpdateEnabled(this)) {
				Log.d("********widget4x1*********", "onStart not used me!");
				CMojiWidget4x1.isServiceRunning = false;
				CMojiWidget4x1.widgetState = WidgetState.WS_INIT;
				this.stopSelf();
				return;
			}

			// The flag is set only after the enabled check, so a disabled widget leaves it false.
			CMojiWidget4x1.isServiceRunning = true;

			long restUpdateTime = 0;

			String actionString = "";
			if (intent != null) {
				if (intent.getAction() != null) {
					actionString = intent.getAction().toString();
				}
			}

			// The update-now action forces a 1-second delay. That falls in the 0..60 window below and
			// starts a refresh at once.
			if (actionString.equals("com.dradenix.weather.widget.update.now")) {
				restUpdateTime = 1;
			}
			else {
				Log.d("------------------------", "UpdateService::GetNextUpdateTimes");
				restUpdateTime = CMojiWidget4x1.getNextUpdateDelay(this);
				Log.d("------------------------", "UpdateService::GetNextUpdateTimes rest time = " + restUpdateTime);
			}

			Log.d("********widget4x1*********", "onStart restUpdateTime = " + restUpdateTime);
			// A delay of 0 to 60 seconds starts a background refresh. Any other value, including -1,
			// only redraws from current data. isUpdating is set before the thread starts, so a
			// repeated start never launches a second thread.
			if (restUpdateTime <= 60 && restUpdateTime >= 0) {
				if (!CMojiWidget4x1.isUpdating) {
					CMojiWidget4x1.isUpdating = true;
					// give processing time to the other thread which will update the
					// widget
					CMojiWidget4x1.updateThread = new Thread(this);
					CMojiWidget4x1.updateThread.start();
				}
			}
			else {
				final RemoteViews updateViews = CMojiWidget4x1.getWidgetViews(this, false, false);
				if (updateViews != null) {
					// Push update for this widget to the home screen
					final ComponentName thisWidget = new ComponentName(this, CMojiWidget4x1.class);
					final AppWidgetManager manager = AppWidgetManager.getInstance(this);
					manager.updateAppWidget(thisWidget, updateViews);
				}
			}

			// While a refresh is running, the next alarm is set 30 seconds out to check again.
			if (CMojiWidget4x1.isUpdating) {
				restUpdateTime = 30;
			}
			Log.d("********widget4x1*********", "onStart restUpdateTime = " + restUpdateTime);
			// A start with a screen_state extra records the new screen mode and replaces the
			// pending alarm. Other starts take the branch further below.
			if (intent != null && intent.hasExtra("screen_state")) {
				// A missing extra reads as false, which selects the non-wakeup path.
				CMojiWidget4x1.isScreenOff = intent.getBooleanExtra("screen_state", false);
				Log.d("********widget4x1*********", "onStart getBooleanExtra = " + CMojiWidget4x1.isScreenOff);

				final Intent intent1 = new Intent("");
				intent1.setClass(this, W41UpdateService.class);
				final PendingIntent recycleIntent = PendingIntent.getService(this, 0, intent1, 0);
				final AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

				long nextTime;

				alarm.cancel(recycleIntent);// cancel the last refresh schedule
				if (CMojiWidget4x1.isScreenOff) {

					// A value of -1 waits one day. For example, 300 puts the alarm 300000 ms from now.
					if (restUpdateTime == -1) {
						nextTime = 86400; // 24*60*60
					}
					else {
						nextTime = restUpdateTime;
					}

					nextTime = nextTime * 1000 + System.currentTimeMillis();

				}
				else {
					// Here the alarm fires in 500 ms without waking the device, and the widget is
					// redrawn now.
					nextTime = System.currentTimeMillis() + 500;

					final RemoteViews updateViews = CMojiWidget4x1.getWidgetViews(this, false, false);
					if (updateViews != null) {
						// Push update for this widget to the home screen
						final ComponentName thisWidget = new ComponentName(this, CMojiWidget4x1.class);
						final AppWidgetManager manager = AppWidgetManager.getInstance(this);
						manager.updateAppWidget(thisWidget, updateViews);
					}
				}

				Log.d("================", " System.currentTimeMillis() = " + System.currentTimeMillis() / 1000);
				Log.d("================", "nextTime = " + (nextTime / 1000));
				// Time keeps whole seconds, so this round trip drops the milliseconds: 1700000000999
				// becomes 1700000000000.
				final Time nextTimeObject = new Time();
				nextTimeObject.set(nextTime);
				final long nextTimeMilis = nextTimeObject.toMillis(false);

				if (!CMojiWidget4x1.isScreenOff) {
					// RTC alarms wait until the device is awake; RTC_WAKEUP alarms wake it.
					alarm.set(AlarmManager.RTC, nextTimeMilis, recycleIntent);
				}
				else {
					alarm.set(AlarmManager.RTC_WAKEUP, nextTimeMilis, recycleIntent);
				}
				// After the alarm is set again, a start that found no refresh running asks
				// shouldUpdateNow. A failed or never-made refresh is therefore retried when the
				// screen mode changes.
				if (!CMojiWidget4x1.isUpdating) {
					if (CMojiWidget4x1.shouldUpdateNow(this)) {
						CMojiWidget4x1.isUpdating = true;
						CMojiWidget4x1.updateThread = new Thread(this);
						CMojiWidget4x1.updateThread.start();
					}
				}
			}
			else {

				// Plain starts set a new alarm unless the widget was deleted. With the screen on,
				// the alarm targets the next minute boundary so the clock stays current. With the
				// screen off, it waits for the refresh delay, or a full day for -1.
				if (!CMojiWidget4x1.isWidgetDeleted) {

					long nextTime;

					if (CMojiWidget4x1.isScreenOff == false) {
						final Date date = new Date();
						// Aligns the alarm to the next minute boundary: at second 45, restTime is 15,
						// giving 15000 ms. getSeconds can return 60 or 61, so restTime is clamped to
						// 1.
						int restTime = 60 - date.getSeconds();
						if (restTime <= 0) {
							restTime = 1;
						}
						Log.d("*******", "restTime = " + restTime);

						nextTime = System.currentTimeMillis() + restTime * 1000;
					}
					else {
						if (restUpdateTime == -1) {
							nextTime = 86400; // 24*60*60
						}
						else {
							nextTime = restUpdateTime;
						}

						nextTime = nextTime * 1000 + System.currentTimeMillis();
					}

					Log.d("================", " System.currentTimeMillis() = " + System.currentTimeMillis() / 1000);
					Log.d("================", "nextTime = " + (nextTime / 1000));
					final Time nextTimeObject = new Time();
					nextTimeObject.set(nextTime);
					final long nextTimeMilis = nextTimeObject.toMillis(false);

					final Intent intent1 = new Intent("");
					intent1.setClass(this, W41UpdateService.class);
					final PendingIntent recycleIntent = PendingIntent.getService(this, 0, intent1, 0);
					final AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

					if (!CMojiWidget4x1.isScreenOff) {
						alarm.set(AlarmManager.RTC, nextTimeMilis, recycleIntent);
					}
					else {
						alarm.set(AlarmManager.RTC_WAKEUP, nextTimeMilis, recycleIntent);
					}

				}
				else {
					// The widget was deleted, so no alarm is set and the process ends.
					CMojiWidget4x1.isWidgetDeleted = false;
					// delete the widget while update service is running
					this.stopSelf();
					System.exit(0);
				}// the widget has been deleted;
			}
		}

		// the thread function to update widget content
		public void run() {
			// Runs on updateThread. A failed doAutoUpdate is retried once. Only after two failures is
			// markCityUpdated called with false. In plane mode, nothing is refreshed.
			Log.d("service thread", "Processing thread started");
			if (!CMojiWidget4x1.isPlaneMode) {
				if (CMojiWidget4x1.doAutoUpdate(this)) {
					CMojiWidget4x1.markCityUpdated(this, true);
				}
				else {
					if (CMojiWidget4x1.doAutoUpdate(this)) {
						CMojiWidget4x1.markCityUpdated(this, true);
					}
					else {
						CMojiWidget4x1.markCityUpdated(this, false);
					}
				}
			}
			else {
				Log.d("service thread", "Processing thread started , m_isPlaneMode = " + CMojiWidget4x1.isPlaneMode);
			}
			// isUpdating is cleared whether or not a refresh ran, so the next onStart may start a new
			// thread.
			CMojiWidget4x1.isUpdating = false;
			// Marks the service as running again, so onReceive and W41ChangeCityService do not
			// restart it.
			CMojiWidget4x1.isServiceRunning = true;

			// call updateImmediatelyService
			final Time nextTimeObject = new Time();
			// Wakes the device in 500 ms to start W41UpdateImmediatelyService. Its PendingIntent names
			// a different class, so this alarm leaves this service's own alarm in place.
			nextTimeObject.set(System.currentTimeMillis() + 500);
			final long nextTimeMilis = nextTimeObject.toMillis(false);

			final Intent intent1 = new Intent("");
			intent1.setClass(this, W41UpdateImmediatelyService.class);
			final PendingIntent recycleIntent = PendingIntent.getService(this, 0, intent1, 0);
			final AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

			alarm.set(AlarmManager.RTC_WAKEUP, nextTimeMilis, recycleIntent);
		}
	}

	/**
	 * One-shot redraw service. W41UpdateService.run schedules it about 500 ms after a refresh thread
	 * finishes, so the fresh data is shown.
	 */
	public static class W41UpdateImmediatelyService extends Service {

		@Override
		public IBinder onBind(final Intent intent) {
			Log.d("********widget4x1*********", "UpdateImmediatelyService::onBind");
			return null;
		}

		@Override
		public void onDestroy() {
			Log.d("********widget4x1*********", "UpdateImmediatelyService::onDestroy");
		}

		@Override
		public void onStart(final Intent intent, final int startId) {
			super.onStart(intent, startId);
			Log.d("********widget4x1*********", "UpdateImmediatelyService::onStart");
			// build the widget update
			Log.d("********widget4x1*********", "UpdateImmediatelyService::buildUpdate");
			// isFirst true makes the render redraw the text and component layers with the data the
			// refresh just stored.
			final RemoteViews updateViews = CMojiWidget4x1.getWidgetViews(this, true, false);
			if (updateViews != null) {
				Log.d("********widget4x1*********", "updateViews != null");
				// Push update for this widget to the home screen
				final ComponentName thisWidget = new ComponentName(this, CMojiWidget4x1.class);
				final AppWidgetManager manager = AppWidgetManager.getInstance(this);
				manager.updateAppWidget(thisWidget, updateViews);
				Log.d("********widget4x1*********", "updateViews != null");
			}

			Log.d("********widget4x1*********", "UpdateService::JoinThread");
			// The join happens only when no refresh is flagged and a thread exists. It is capped at
			// 1000 ms, so onStart never waits longer than that. Any exception, including interruption,
			// is only printed.
			if (!CMojiWidget4x1.isUpdating && CMojiWidget4x1.updateThread != null) {
				try {
					CMojiWidget4x1.updateThread.join(1000);
				}
				catch (final Exception e) {
					e.printStackTrace();
				}
			}

			this.stopSelf();
		}
	}

	/**
	 * One-shot service that redraws the 4x1 widget after a city change. It stops itself at the end of
	 * every start.
	 */
	public static class W41ChangeCityService extends Service {

		@Override
		public IBinder onBind(final Intent intent) {
			Log.d("********widget4x1*********", "ChangeCityService::onBind");
			return null;
		}

		@Override
		public void onDestroy() {
			Log.d("********widget4x1*********", "ChangeCityService::onDestroy");
		}

		@Override
		public void onStart(final Intent intent, final int startId) {
			super.onStart(intent, startId);
			Log.d("********widget4x1*********", "W41ChangeCityService::onStart");
			// If the update service is down, it is restarted so periodic alarms resume. The redraw
			// below runs either way.
			if (!CMojiWidget4x1.isServiceRunning) {
				Log.d("********widget4x1*********", "ChangeCityService onReceive, service down! restart service!");
				this.startService(new Intent(this, W41UpdateService.class));
			}

			// The city index advances before the render, so the redraw below already shows the
			// next city.
			CMojiWidget4x1.switchToNextCity(this);
			Log.d("********widget4x1*********", "ChangeCityService UpdateImmediatelyService::buildUpdate");
			// isFirst true forces the text and component layers to be redrawn for the new city.
			// The time-based checks alone would keep showing the old city's files.
			final RemoteViews updateViews = CMojiWidget4x1.getWidgetViews(this, true, false);
			// A null view set skips the push and leaves the widget as it was. stopSelf still runs.
			if (updateViews != null) {
				Log.d("********widget4x1*********", "ChangeCityService updateViews != null");
				// Push update for this widget to the home screen
				final ComponentName thisWidget = new ComponentName(this, CMojiWidget4x1.class);
				final AppWidgetManager manager = AppWidgetManager.getInstance(this);
				manager.updateAppWidget(thisWidget, updateViews);
				Log.d("********widget4x1*********", "ChangeCityService updateViews != null");
			}

			this.stopSelf();
		}
	}

	/**
	 * One-shot service that reapplies the stored skin and redraws the 4x1 widget, then stops itself.
	 */
	public static class W41ReloadSkinService extends Service {

		@Override
		public IBinder onBind(final Intent intent) {
			Log.d("********widget4x1*********", "W41ReloadSkinService::onBind");
			return null;
		}

		@Override
		public void onDestroy() {
			Log.d("********widget4x1*********", "W41ReloadSkinService::onDestroy");
		}

		@Override
		public void onStart(final Intent intent, final int startId) {
			super.onStart(intent, startId);
			Log.d("********widget4x1*********", "W41ReloadSkinService::onStart");
			// do initialize
			CMojiWidget4x1.initialize(this);
			// Calling requestRedraw before reloadSkin makes the next render rebuild the background
			// layer from the new skin. reloadSkin also drops canvasBitmap, so it is allocated
			// again at the size the skin needs.
			CMojiWidget4x1.requestRedraw();
			CMojiWidget4x1.reloadSkin(this, CMojiWidget4x1.shareData.resolutionText);
			// build the widget update
			Log.d("********widget4x1*********", "W41ReloadSkinService::buildUpdate");
			// With both flags true, all layers are redrawn and the new skin's text templates are
			// expanded.
			final RemoteViews updateViews = CMojiWidget4x1.getWidgetViews(this, true, true);
			// When the views are null, no push happens and the service still stops.
			if (updateViews != null) {
				Log.d("********widget4x1*********", "updateViews != null");
				// Push update for this widget to the home screen
				final ComponentName thisWidget = new ComponentName(this, CMojiWidget4x1.class);
				final AppWidgetManager manager = AppWidgetManager.getInstance(this);
				manager.updateAppWidget(thisWidget, updateViews);
				Log.d("********widget4x1*********", "updateViews != null");
			}

			this.stopSelf();
		}
	}
}
