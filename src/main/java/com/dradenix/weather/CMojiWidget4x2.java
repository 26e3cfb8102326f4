/*
 * Drives a 4x2 home-screen widget that shows a clock and the weather. Broadcasts from the
 * launcher, the system and the widget's own tap areas arrive in onReceive, which turns them into
 * app launches, a city switch, or starts of W42UpdateService. That service keeps an alarm loop
 * going: a tick every minute while the screen is on, and one wake-up while it is off. It runs
 * doAutoUpdate on a worker thread and then asks W42UpdateImmediatelyService to redraw. Every
 * render goes through buildRemoteViews, which draws layers into the shared canvasBitmap, saves
 * them as alternating PNG files in app storage and points RemoteViews at those files. State lives
 * in static fields and in CShareData, so initialize must run before anything reads them.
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
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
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

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * All state here is static, so provider instances created for single broadcasts and the nested
 * services share one view of settings, skin, render counters and file toggles; nothing is kept in
 * instance fields.
 */
public class CMojiWidget4x2 extends AppWidgetProvider {
	/**
	 * Set when the widget is removed; W42UpdateService.onStart reads it to stop the service and
	 * exit the process instead of scheduling the next tick.
	 */
	public static boolean widgetDeleted = false;
	/**
	 * Settings object cached by initialize while in WS_INIT; the tap handlers read hot-area
	 * choices from it and fall back to the default launches while it is still null.
	 */
	private static UserSettings prefs = null;
	/**
	 * Set by loadSkin when external storage is not mounted and a non-ORG skin is chosen;
	 * buildStyledRemoteViews reloads the skin once storage is back, then clears it.
	 */
	private static boolean skinNeedsReload = false;
	/**
	 * The application object cast to CShareData, null until the first initialize call; it holds
	 * cities, display settings and the loaded skin for every class here.
	 */
	static CShareData shareData = null;
	/**
	 * WS_INIT makes initialize reload settings, screen data, cities and skin; it moves to
	 * WS_DATALOADED after one load, and onStart resets it when the widget is no longer in use.
	 */
	static WidgetState state = WidgetState.WS_INIT;
	/**
	 * Each toggle alternates between 0 and 1 to choose between two file names, for example
	 * bkg420.png and bkg421.png, so each rewrite of a layer lands in the other file and the view
	 * receives a changed URI.
	 */
	private static int bkgToggle = 0;
	private static int bkgcToggle = 0;
	private static int timeToggle = 0;
	private static int maskToggle = 0;
	private static int textToggle = 0;

	/**
	 * The ORG path stores the full HHmm value here and the styled path stores HHmm / 10, so 14:37
	 * is kept as 1437 or as 143 depending on which path ran last.
	 */
	private static int lastMinuteValue = 0;
	/**
	 * Day of month at the last render; a change forces the text layers to be redrawn even on an
	 * ordinary minute tick.
	 */
	private static int lastDay = 0;

	/**
	 * Single scratch bitmap that is reused for every layer; the first render after loadSkin sizes
	 * it by screenTypeIndex, and loadSkin recycles it so the next render creates a new one.
	 */
	private static Bitmap canvasBitmap = null;
	/**
	 * Set by markForceRedraw; the styled path rebuilds its background layer on the next render and
	 * clears the flag.
	 */
	static boolean forceRedraw = false;

	/**
	 * Background colour used for the last mask or background layer; a different
	 * shareData.appWidgetColor triggers regeneration.
	 */
	private static int lastAppWidgetColor = 0;
	/**
	 * Text colour for the ORG text layer, copied from shareData.appWidgetTextColor on each text
	 * redraw.
	 */
	private static int drawColor = 0;

	/**
	 * Last screen state delivered through the "screen_state" extra; it decides between minute
	 * ticks and a single wake-up alarm.
	 */
	static boolean screenOff = false;
	/**
	 * Screen on/off receiver registered by W42UpdateService.onCreate and unregistered in
	 * onDestroy.
	 */
	static BroadcastReceiver receiver = null;
	/**
	 * True while the update worker thread runs; startUpdate and the connectivity handler check it
	 * so only one update runs at a time.
	 */
	static boolean updating = false;
	static Thread updateThread = null;
	/**
	 * Updated from the airplane-mode broadcast; while true, updates are neither started nor
	 * counted.
	 */
	static boolean planeMode = false;
	/**
	 * Set true once onStart accepts work; onReceive restarts W42UpdateService whenever it reads
	 * false.
	 */
	public static boolean serviceRunning = false;

	/**
	 * The system creates a provider instance per broadcast, so the constructor only logs.
	 */
	public CMojiWidget4x2() {
		Log.d("********widget4x2*********", "CMojiWidget4x2");
	}

	/**
	 * Stops the update service and marks the widget removed in memory; the saved in-use flag is
	 * cleared only in the DELETED branch of onReceive. Exceptions are logged and not rethrown.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {

		Log.d("********widget4x2*********", "onDeleted");

		try {
			Log.d("********widget4x2*********", "Disable AlarmManager");
			context.stopService(new Intent(context, W42UpdateService.class));

			widgetDeleted = true;

			if (shareData != null) {
				shareData.useWidget4x2 = false;
			}
		} catch (Exception ex) {
			Log.d("********widget4x2*********", "onDeleted error = " + ex.getMessage());
		}
	}

	/**
	 * The in-use flag is saved before initialize because initialize loads the skin only when that
	 * flag is set.
	 */
	@Override
	public void onEnabled(Context context) {
		Log.d("********widget4x2*********", "onEnabled");

		try {
			new UserSettings(context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE)).setUseWidget4x2(true);
			CMojiWidget4x2.initialize(context);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Handles every broadcast in two passes: first the lifecycle and system actions, then the five
	 * tap-area actions. Afterwards it restarts the service if it is down and calls
	 * super.onReceive, which dispatches onUpdate, onEnabled and onDeleted. Any exception in the
	 * handling is logged so that the dispatch still happens.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("********widget4x2*********", "onReceive");

		if (intent != null) {

			Log.d("********widget4x2*********", "onReceive context = " + context.toString() + " getAction = " + intent.getAction().toString());
			// An action can match at most one branch of the first chain and one branch of the
			// second chain below.
			String m_sCommand = intent.getAction().toString();

			try {
				// ENABLED and UPDATE both persist the in-use flag before initialize, so initialize
				// also loads the skin.
				if (m_sCommand.equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED)) {
					try {
						new UserSettings(context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE)).setUseWidget4x2(true);
						CMojiWidget4x2.initialize(context);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				else if (m_sCommand.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
					// UPDATE arrives when a widget is placed or refreshed; besides loading state,
					// it re-marks the widget as in use.
					try {
						new UserSettings(context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE)).setUseWidget4x2(true);
						CMojiWidget4x2.initialize(context);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					shareData.useWidget4x2 = true;
					// Clearing the deletion flag keeps the service from exiting on its next
					// onStart.
					widgetDeleted = false;
				} else {
					// Every other action still needs shareData and the settings loaded, because
					// the branches below read them.
					CMojiWidget4x2.initialize(context);
				}

				// DELETED stops the service and clears the in-use flag both in memory and in saved
				// settings; onStart then stops the service again if anything restarts it, because
				// isAutoUpdateEnabled reads that same setting.
				if (m_sCommand.equals(AppWidgetManager.ACTION_APPWIDGET_DELETED)) {

					context.stopService(new Intent(context, W42UpdateService.class));

					widgetDeleted = true;
					shareData.useWidget4x2 = false;

					try {
						new UserSettings(context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE)).setUseWidget4x2(false);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					// Repeats onDeleted's steps inside the broadcast handler itself.
					try {
						Log.d("********widget4x2*********", "Disable AlarmManager");
						context.stopService(new Intent(context, W42UpdateService.class));

						widgetDeleted = true;

						if (shareData != null) {
							shareData.useWidget4x2 = false;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				} else if (m_sCommand.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
					// DISABLED arrives when the last widget is gone; the whole process ends here,
					// which also drops all static state, and super.onReceive is never reached.
					System.exit(0);
				} else if (m_sCommand.equals("com.dradenix.weather.ACTION_UPDATECLOCK")) {
					// The clock action only revives the service; drawing happens in the service's
					// own ticks.
					if (serviceRunning == false) {
						Log.d("********widget4x2*********", "onReceive, service down! restart service!");
						Intent updateService = new Intent(context, W42UpdateService.class);

						context.startService(updateService);
					}
				} else if (m_sCommand.equals(Intent.ACTION_TIME_CHANGED) || m_sCommand.equals(Intent.ACTION_DATE_CHANGED)) {
					// A time or date change redraws everything at once (silent mode and forced
					// item redraw), so digits and date text follow the new time without waiting
					// for the next tick.
					RemoteViews views = CMojiWidget4x2.buildRemoteViews(context, true, true);

					if (views != null) {
						ComponentName thisWidget = new ComponentName(context, CMojiWidget4x2.class);
						AppWidgetManager m_appWidgetManager = AppWidgetManager.getInstance(context);
						m_appWidgetManager.updateAppWidget(thisWidget, views);
					}
				} else if (m_sCommand.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					Log.d("********widget4x2*********", "onReceive, " + ConnectivityManager.CONNECTIVITY_ACTION + ", m_isPlaneMode = " + planeMode);

					// Starts an immediate update only when none is running, airplane mode is off
					// and shouldUpdateNow agrees, that is, when the current city has no recorded
					// update yet or its last attempt failed, within the allowed hours.
					if (updating == false && shouldUpdateNow(context) && planeMode == false) {

						// The target class is set explicitly; the update.now action makes onStart
						// use a delay of 1 second, so the update starts right away.
						Intent clockServiceIntent = new Intent("");
						clockServiceIntent.setClass(context, W42UpdateService.class);
						clockServiceIntent.setAction("com.dradenix.weather.widget.update.now");
						context.startService(clockServiceIntent);
					}
				}

				else if (m_sCommand.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
					// A nonzero global airplane-mode setting means on; the cached flag then blocks
					// updates in shouldUpdateNow and in the worker thread.
					planeMode = Settings.System.getInt(context.getContentResolver(),
							Settings.System.AIRPLANE_MODE_ON, 0) != 0;
					Log.d("********widget4x2*********", "onReceive, m_isPlaneMode = " + planeMode);
				}

				// The top-left area reads hot-area slot 1 as "first|second": "none" does nothing,
				// "default" uses the clock fallback below, "9grid" opens CFastLoaderActivity,
				// "updatenow" starts an update, and any other value is treated as a package name
				// and class name to launch.
				if (m_sCommand.equals("com.dradenix.weather.widget.LEFT_BITMAP_BUTTON") == true) {
					boolean mButtonCaptured = false;

					// Without prefs nothing counts as captured, so the fallback clock launch runs.
					if (prefs != null) {

						mButtonCaptured = true;

						// The pipe is escaped because split takes a regular expression;
						// "pkg|pkg.Main" yields the package in element 0 and the class in element
						// 1.
						String[] loaderStorage = prefs.getCustomHotAreaLoaderValue(1, "4x2").split("\\|");

						if (loaderStorage[0].equals("none")) {
							// do nothing
						} else if (loaderStorage[0].equals("default")) {
							// "default" hands the tap back to the built-in fallback list.
							mButtonCaptured = false;
						} else if (loaderStorage[0].equals("9grid")) {
							Intent cint = new Intent();
							cint.setClassName("com.dradenix.weather", "com.dradenix.weather.CFastLoaderActivity");
							cint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							context.startActivity(cint);

						} else if (loaderStorage[0].equals("updatenow")) {
							Toast.makeText(context, "正在更新,请稍候...", Toast.LENGTH_LONG).show();


							// Same immediate-update request as the connectivity branch; the toast
							// only tells the user that work has started.
							Intent clockServiceIntent = new Intent("");
							clockServiceIntent.setClass(context, W42UpdateService.class);
							clockServiceIntent.setAction("com.dradenix.weather.widget.update.now");
							context.startService(clockServiceIntent);

						} else {
							Log.d("LoadCustomProgram", "path = " + loaderStorage[0] + " " + loaderStorage[1]);

							try {
								Intent cint = new Intent();
								cint.setClassName(loaderStorage[0], loaderStorage[1]);
								cint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								cint.setAction(Intent.ACTION_MAIN);

								// A launch failure is caught here, so the service restart check
								// after the chain still runs.
								context.startActivity(cint);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

					}

					// Fallback: tries a fixed list of clock activities in order. getActivityInfo
					// throws NameNotFoundException when a component is not installed, and
					// mTempLaunch stops the later attempts once one launch succeeds.
					if (mButtonCaptured == false) {
						boolean mTempLaunch = false;

						try {

							// The probe throws before startActivity when this component is not
							// installed, so a missing app never gets a launch attempt.
							context.getPackageManager().getActivityInfo(
									new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"),
									0);
							Intent cint = new Intent();

							cint.setClassName("com.android.deskclock", "com.android.deskclock.AlarmClock");
							cint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							context.startActivity(cint);
							mTempLaunch = true;

						} catch (NameNotFoundException e) {
							Log.i("qingyun Widgets", "Nexus ");
						}

						if (mTempLaunch == false) {
							try {

								// Second candidate: a vendor world-clock activity, tried only if
								// the first is absent.
								context.getPackageManager()
										.getActivityInfo(
												new ComponentName("com.htc.android.worldclock",
														"com.htc.android.worldclock.WorldClockTabControl"),
												0);
								Intent cint = new Intent();

								cint.setClassName("com.htc.android.worldclock",
										"com.htc.android.worldclock.WorldClockTabControl");
								cint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								context.startActivity(cint);
								mTempLaunch = true;

							} catch (NameNotFoundException e) {
								Log.i("qingyun Widgets", "HTC ");
							}
						}

						if (mTempLaunch == false) {
							try {

								// Third candidate: the older alarm-clock package.
								context.getPackageManager().getActivityInfo(
										new ComponentName("com.android.alarmclock",
												"com.android.alarmclock.AlarmClock"), 0);
								Intent cint = new Intent();

								cint.setClassName("com.android.alarmclock",
										"com.android.alarmclock.AlarmClock");
								cint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								context.startActivity(cint);
								mTempLaunch = true;

							} catch (NameNotFoundException e) {
								Log.i("qingyun Widgets", "onReceive load time activity error ");
							}
						}

						if (mTempLaunch == false) {
							try {

								// Last candidate: another desk clock package; nothing follows, so
								// no success flag is set.
								context.getPackageManager()
										.getActivityInfo(
												new ComponentName("com.google.android.deskclock",
														"com.android.deskclock.AlarmClock"), 0);
								Intent cint = new Intent();

								cint.setClassName("com.google.android.deskclock",
										"com.android.deskclock.AlarmClock");
								cint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								context.startActivity(cint);
							} catch (NameNotFoundException e) {
								Log.i("qingyun Widgets", "onReceive load time activity error ");
							}
						}
					}
				} else if (m_sCommand.equals("com.dradenix.weather.widget.RIGHT_BITMAP_BUTTON") == true) {

					// The top-right area uses the same loader format with slot 2; its "default"
					// fallback opens calendar apps instead of clocks.
					boolean mButtonCaptured = false;

					if (prefs != null) {

						mButtonCaptured = true;

						String[] loaderStorage = prefs.getCustomHotAreaLoaderValue(2, "4x2").split("\\|");

						if (loaderStorage[0].equals("none")) {
							// do nothing
						} else if (loaderStorage[0].equals("default")) {
							mButtonCaptured = false;
						} else if (loaderStorage[0].equals("9grid")) {
							Intent cint = new Intent();
							cint.setClassName("com.dradenix.weather", "com.dradenix.weather.CFastLoaderActivity");
							cint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							context.startActivity(cint);

						} else if (loaderStorage[0].equals("updatenow")) {
							Toast.makeText(context, "正在更新,请稍候...", Toast.LENGTH_LONG).show();

							Intent clockServiceIntent = new Intent("");
							clockServiceIntent.setClass(context, W42UpdateService.class);
							clockServiceIntent.setAction("com.dradenix.weather.widget.update.now");
							context.startService(clockServiceIntent);

						} else {
							Log.d("LoadCustomProgram", "path = " + loaderStorage[0] + " " + loaderStorage[1]);

							try {
								Intent cint = new Intent();
								cint.setClassName(loaderStorage[0], loaderStorage[1]);
								cint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								cint.setAction(Intent.ACTION_MAIN);

								context.startActivity(cint);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

					}

					// Calendar fallbacks are tried in order, and a missing component is silently
					// skipped; if none exists the tap does nothing.
					if (mButtonCaptured == false) {
						boolean mTempLaunch = false;

						try {
							context.getPackageManager().getActivityInfo(
									new ComponentName("com.android.calendar",
											"com.android.calendar.LaunchActivity"), 0);
							Intent cint = new Intent();

							cint.setClassName("com.android.calendar", "com.android.calendar.LaunchActivity");
							cint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

							context.startActivity(cint);
							mTempLaunch = true;
						} catch (NameNotFoundException e) {
						}

						if (mTempLaunch == false) {
							try {
								context.getPackageManager()
										.getActivityInfo(
												new ComponentName("com.google.android.calendar",
														"com.android.calendar.LaunchActivity"), 0);
								Intent cint = new Intent();

								cint.setClassName("com.google.android.calendar",
										"com.android.calendar.LaunchActivity");
								cint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								context.startActivity(cint);
								mTempLaunch = true;
							} catch (NameNotFoundException e) {
							}
						}

						if (mTempLaunch == false) {
							try {
								context.getPackageManager()
										.getActivityInfo(
												new ComponentName("com.htc.calendar",
														"com.htc.calendar.MonthActivity"), 0);
								Intent cint = new Intent();

								cint.setClassName("com.htc.calendar", "com.htc.calendar.MonthActivity");
								cint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

								context.startActivity(cint);
							} catch (NameNotFoundException e) {
							}
						}
					}

				} else if (m_sCommand.equals("com.dradenix.weather.widget.LEFT_BOTTOM_BITMAP_BUTTON") == true) {
					// Switching is offered when the index is already past 0, where advancing can
					// wrap back to 0, or when it is 0 and slot 1 holds a city; with only slot 0
					// set, a toast is shown instead.
					boolean mHaveThirdCity = shareData.forceCityIndex > 0 || (shareData.forceCityIndex == 0 && shareData.getCityInfo(1).status != CityStatus.ST_NOSET);

					if (mHaveThirdCity == false) {
						Toast.makeText(context, "您没有设置多个城市可供切换！", Toast.LENGTH_LONG).show();

					} else {

						Toast.makeText(context, "正在切换,请稍候...", Toast.LENGTH_SHORT).show();

						// W42ChangeCityService advances the index, saves it and redraws.
						Intent intent2 = new Intent("");
						intent2.setClass(context, W42ChangeCityService.class);

						context.startService(intent2);

					}
				} else if (m_sCommand.equals("com.dradenix.weather.widget.MIDDLE_BOTTOM_BITMAP_BUTTON") == true) {
					// The middle area always opens the main activity, with no configurable choice.
					Intent cint = new Intent();
					cint.setClassName("com.dradenix.weather", "com.dradenix.weather.MainActivity");
					cint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					context.startActivity(cint);
				} else if (m_sCommand.equals("com.dradenix.weather.widget.RIGHT_BOTTOM_BITMAP_BUTTON") == true) {
					// The bottom-right area always requests an immediate update.
					Toast.makeText(context, "正在更新,请稍候...", Toast.LENGTH_LONG).show();

					Intent clockServiceIntent = new Intent("");
					clockServiceIntent.setClass(context, W42UpdateService.class);
					clockServiceIntent.setAction("com.dradenix.weather.widget.update.now");
					context.startService(clockServiceIntent);
				}

				// Every broadcast revives the alarm loop when the service is not marked running,
				// for example after the process has been restarted and the static flag is back to
				// false.
				if (serviceRunning == false) {
					Log.d("********widget4x2*********", "onReceive, service down! restart service!");
					Intent updateService = new Intent(context, W42UpdateService.class);

					context.startService(updateService);
				}

			} catch (Exception ex) {
				// Errors from any branch end up here, so super.onReceive below still dispatches
				// the lifecycle callbacks.
				Log.d("********widget4x2*********", "onReceive error");
				ex.printStackTrace();
			}

			// Dispatches to onUpdate, onEnabled or onDeleted after this method's own handling, so
			// those run with state already initialized.
			super.onReceive(context, intent);
		}

	}

	/**
	 * Draws in silent mode so every text layer is generated for the newly placed widget, clears
	 * the deletion flag and starts the service loop.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d("********widget4x2*********", "onUpdate");

		appWidgetManager.updateAppWidget(appWidgetIds, buildRemoteViews(context, true, false));

		widgetDeleted = false;

		context.startService(new Intent(context, W42UpdateService.class));
	}

	/**
	 * Maps a digit from 0 to 9 to a drawable: mode 1 uses the nw set and every other mode uses the
	 * n set; a digit outside 0 to 9 returns 0.
	 */
	private static int getNumberResId(int num, int mode) {
		int bmId = 0;

		boolean mLightMode = true;

		if (mode == 0) {
			mLightMode = true;
		} else if (mode == 1) {
			mLightMode = false;
		}

		Log.d("********widget4x2*********", "GetNumBitmapResID inIndex =" + num);
		switch (num) {
			case 0:
				bmId = mLightMode ? R.drawable.n0 : R.drawable.nw0;
				break;
			case 1:
				bmId = mLightMode ? R.drawable.n1 : R.drawable.nw1;
				break;
			case 2:
				bmId = mLightMode ? R.drawable.n2 : R.drawable.nw2;
				break;
			case 3:
				bmId = mLightMode ? R.drawable.n3 : R.drawable.nw3;
				break;
			case 4:
				bmId = mLightMode ? R.drawable.n4 : R.drawable.nw4;
				break;
			case 5:
				bmId = mLightMode ? R.drawable.n5 : R.drawable.nw5;
				break;
			case 6:
				bmId = mLightMode ? R.drawable.n6 : R.drawable.nw6;
				break;
			case 7:
				bmId = mLightMode ? R.drawable.n7 : R.drawable.nw7;
				break;
			case 8:
				bmId = mLightMode ? R.drawable.n8 : R.drawable.nw8;
				break;
			case 9:
				bmId = mLightMode ? R.drawable.n9 : R.drawable.nw9;
				break;
		}

		return bmId;
	}

	/**
	 * Picks the icon for forecast slot 1 to 5, day or night, or returns -1 when the slot has no
	 * data. From 8:00 to 17:59, slot N uses forecasts[N-1]. From 18:00, if current.date equals
	 * forecasts[0].date, days use forecasts[N-1] and nights shift to forecasts[N], so night 5
	 * returns -1. Otherwise, and before 8:00, slot 1's day is the current icon and slot N's day is
	 * forecasts[N-2]; nights use forecasts[N-1].
	 */
	private static int getForecastIconRes(CityWeather cityInfo, int forecastDay, boolean isNight) {
		int resId = 0;

		// Daytime case; for example, at 10:00 the night icon of slot 3 is
		// forecasts[2].nightIconId.
		if (cityInfo.current.hour < 18 && cityInfo.current.hour >= 8) {
			if (forecastDay > 5) {
				resId = -1;
			} else {

				if (isNight == false) {
					resId = cityInfo.forecasts[forecastDay - 1].dayIconId;
				} else {
					resId = cityInfo.forecasts[forecastDay - 1].nightIconId;
				}
			}

		} else if (cityInfo.current.hour >= 18) {
			// Evening case when the feed's first forecast is today; for example, at 20:00 the
			// night icon of slot 2 is forecasts[2].nightIconId.
			if (cityInfo.current.date.equals(cityInfo.forecasts[0].date)) {
				// The fifth night falls after the last forecast day, as the texts' "暂无" shows.
				if (forecastDay > 5 || forecastDay == 0 || (isNight && forecastDay == 5)) {
					resId = -1;
				} else {
					if (isNight == false) {
						resId = cityInfo.forecasts[forecastDay - 1].dayIconId;
					} else {
						resId = cityInfo.forecasts[forecastDay].nightIconId;
					}
				}

			} else {

				// Evening case when the feed has already moved on: slot 1's day shows the current
				// conditions, and slot 3's day is forecasts[1].
				if (forecastDay == 1) {
					if (isNight == false) {
						resId = cityInfo.current.iconId;
					} else {
						resId = cityInfo.forecasts[0].nightIconId;
					}
				} else if (forecastDay > 5) {
					resId = -1;
				} else {
					if (isNight == false) {
						resId = cityInfo.forecasts[forecastDay - 2].dayIconId;
					} else {
						resId = cityInfo.forecasts[forecastDay - 1].nightIconId;
					}
				}

			}
		} else {
			// Before 8:00, the same shift as the evening case without a date match; for example,
			// at 6:00 the day of slot 2 is forecasts[0] and its night is forecasts[1].
			if (forecastDay == 1) {
				if (isNight == false) {
					resId = cityInfo.current.iconId;
				} else {
					resId = cityInfo.forecasts[0].nightIconId;
				}
			} else if (forecastDay > 5) {
				resId = -1;
			} else {
				if (isNight == false) {
					resId = cityInfo.forecasts[forecastDay - 2].dayIconId;
				} else {
					resId = cityInfo.forecasts[forecastDay - 1].nightIconId;
				}
			}
		}

		return resId;
	}

	/**
	 * Built-in resources use colon_b for mode 0 and colon_w otherwise. Skin files try the
	 * preferred colour, then the other colour, then the na placeholder; for a skin with a mode
	 * other than 0 or 1, both file tries are skipped and na is used.
	 */
	private static Bitmap loadColonBitmap(Context context, boolean useBuiltInResources, String serverKey, int colorMode) {
		Bitmap image = null;

		if (useBuiltInResources == true) {
			if (colorMode == 0) {
				image = loadRawBitmap(context, R.drawable.colon_b);
			} else {
				image = loadRawBitmap(context, R.drawable.colon_w);
			}
		} else {
			if (colorMode == 0) {
				image = BitmapFactory.decodeFile("//sdcard//moji//" + serverKey + "//colon_b.png");
			} else if (colorMode == 1) {
				image = BitmapFactory.decodeFile("//sdcard//moji//" + serverKey + "//colon_w.png");
			}

			if (image == null) {
				if (colorMode == 1) {
					image = BitmapFactory.decodeFile("//sdcard//moji//" + serverKey + "//colon_b.png");
				} else if (colorMode == 0) {
					image = BitmapFactory.decodeFile("//sdcard//moji//" + serverKey + "//colon_w.png");
				}
			}

			if (image == null) {
				image = loadRawBitmap(context, R.drawable.na);
			}
		}

		return image;
	}

	/**
	 * Same lookup order as loadColonBitmap, but here any nonzero mode counts as the nw (second)
	 * set, so mode 2 tries nw first.
	 */
	private static Bitmap loadNumberBitmap(Context context, boolean useBuiltInResources, String serverKey, int digit,
			int colorMode) {
		Bitmap image = null;

		if (useBuiltInResources == true) {
			if (colorMode == 0) {
				image = loadRawBitmap(context, getNumberResId(digit, 0));
			} else {
				image = loadRawBitmap(context, getNumberResId(digit, 1));
			}
		} else {
			if (colorMode == 0) {
				image = BitmapFactory.decodeFile("//sdcard//moji//" + serverKey + "//n" + digit + ".png");
			} else {
				image = BitmapFactory.decodeFile("//sdcard//moji//" + serverKey + "//nw" + digit + ".png");
			}

			if (image == null) {
				if (colorMode == 1) {
					image = BitmapFactory.decodeFile("//sdcard//moji//" + serverKey + "//n" + digit + ".png");
				} else {
					image = BitmapFactory.decodeFile("//sdcard//moji//" + serverKey + "//nw" + digit + ".png");
				}
			}

			if (image == null) {
				image = loadRawBitmap(context, R.drawable.na);
			}
		}

		return image;
	}

	/**
	 * Built-in resources offer both the background and the mask; skin files offer only
	 * widget_4x2_bkg.png, so the mask flag is ignored for skins and na replaces a missing file.
	 */
	private static Bitmap loadBackgroundBitmap(Context context, boolean useBuiltInResources, String serverKey,
			boolean mask) {
		Bitmap image = null;
		if (useBuiltInResources == true) {
			if (mask == false) {
				image = loadRawBitmap(context, R.drawable.widget_4x2_bkg);
			} else {
				image = loadRawBitmap(context, R.drawable.widget_4x2_mask);
			}
		} else {
			image = BitmapFactory.decodeFile("//sdcard//moji//" + serverKey + "//widget_4x2_bkg.png");

			if (image == null) {
				image = loadRawBitmap(context, R.drawable.na);
			}
		}
		return image;
	}

	/**
	 * Initializes first, then dispatches: the "ORG" skin directory uses the fixed-position layout
	 * and any other directory uses the skin's item lists. silentMode forces text layers to be
	 * redrawn; forceRedrawItems only affects template substitution in the styled path.
	 */
	public static RemoteViews buildRemoteViews(Context context, boolean silentMode, boolean forceRedrawItems) {
		CMojiWidget4x2.initialize(context);

		RemoteViews m_remoteView = null;

		if ("ORG".equals(shareData.skinDirectory) == true) {
			m_remoteView = buildRemoteViewsWithPosition(context, silentMode);
		} else {
			m_remoteView = buildStyledRemoteViews(context, silentMode, forceRedrawItems);
		}

		return m_remoteView;
	}

	/**
	 * Fills a skin text template by replacing the first match of each $token with the date, time,
	 * lunar date, current weather, city name and five forecast slots. A token that appears twice
	 * keeps its second copy unchanged. The forecast slots follow the same three time-of-day
	 * windows as getForecastIconRes, so icons and texts describe the same days.
	 */
	private static String replaceSkinTokens(CityWeather cityInfo, String inputString) {
		Date now = new Date();
		Calendar currCal = Calendar.getInstance();
		Calendar currDay = Calendar.getInstance();
		currDay.setTime(now);
		int m_TempInt = currDay.get(Calendar.DAY_OF_WEEK);

		String inString = inputString;
		// Each pattern is formatted from the same instant, now, so every date and time token
		// agrees.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日");

		String outString = inString.replaceFirst("\\$date_short_type1", dateFormat.format(now));

		dateFormat = new SimpleDateFormat("MM-dd");
		outString = outString.replaceFirst("\\$date_short_type2", dateFormat.format(now));

		dateFormat = new SimpleDateFormat("MM/dd");
		outString = outString.replaceFirst("\\$date_short_type3", dateFormat.format(now));

		// The lunar date and the solar term are both computed for the current day.
		LunarCalendar nl = new LunarCalendar(currCal);
		outString = outString.replaceFirst("\\$date_nl", nl.getLunarDate());
		outString = outString.replaceFirst("\\$date_jq", DeviceIdHelper.getSolarTerm(now));

		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is passed to getWeekName
		// unchanged.
		outString = outString.replaceFirst("\\$week", DeviceIdHelper.getWeekName(Integer.valueOf(m_TempInt)));
		dateFormat = new SimpleDateFormat("HH点mm分");
		outString = outString.replaceFirst("\\$time_type1", dateFormat.format(now));

		dateFormat = new SimpleDateFormat("HH:mm");
		outString = outString.replaceFirst("\\$time_type2", dateFormat.format(now));

		outString = outString.replaceFirst("\\$w_cd_temp_type1", String.valueOf(cityInfo.current.temperature));
		outString = outString.replaceFirst("\\$w_cd_desp", cityInfo.current.description);
		outString = outString.replaceFirst("\\$w_cd_date", cityInfo.current.date);
		outString = outString.replaceFirst("\\$w_cd_time", cityInfo.current.time);
		outString = outString.replaceFirst("\\$w_cd_update_time", cityInfo.updateDate + " " + cityInfo.updateTime);

		// Humidity is truncated to an int, so 64.9 shows as 64.
		outString = outString.replaceFirst("\\$w_cd_Humidity", String.valueOf((int) cityInfo.current.humidity));
		outString = outString.replaceFirst("\\$w_cd_uv", cityInfo.current.uv);
		outString = outString.replaceFirst("\\$w_cd_wind", cityInfo.current.windDirection + cityInfo.current.windLevel + "级");

		outString = outString.replaceFirst("\\$city_name", cityInfo.cityName);

		// Daytime window: $w_00_12_temp is today's high and $w_12_24_temp today's low, and slot N
		// reads forecasts[N-1] for every field.
		if (cityInfo.current.hour < 18 && cityInfo.current.hour >= 8) {
			outString = outString.replaceFirst("\\$w_00_12_temp", String.valueOf((int) cityInfo.forecasts[0].highTemp));
			outString = outString.replaceFirst("\\$w_12_24_temp", String.valueOf((int) cityInfo.forecasts[0].lowTemp));

			for (int i = 1; i <= 5; i++) {

				outString = outString.replaceFirst("\\$w_fd" + i + "_day_desp", cityInfo.forecasts[i - 1].dayDescription);
				outString = outString.replaceFirst("\\$w_fd" + i + "_night_desp", cityInfo.forecasts[i - 1].nightDescription);

				outString = outString.replaceFirst("\\$w_fd" + i + "_date_type1", cityInfo.forecasts[i - 1].date);
				outString = outString.replaceFirst("\\$w_fd" + i + "_date_type2", DeviceIdHelper.formatShortDate(cityInfo.forecasts[i - 1].date));
				outString = outString.replaceFirst("\\$w_fd" + i + "_week", DeviceIdHelper.getWeekName(cityInfo.forecasts[i - 1].week));

				outString = outString.replaceFirst("\\$w_fd" + i + "_day_temp", String.valueOf((int) cityInfo.forecasts[i - 1].highTemp));
				outString = outString.replaceFirst("\\$w_fd" + i + "_night_temp", String.valueOf((int) cityInfo.forecasts[i - 1].lowTemp));
			}
		} else if (cityInfo.current.hour >= 18) {
			// Evening with today's forecast still first: tonight's low comes from forecasts[1],
			// and each slot's night fields shift one day ahead.
			if (cityInfo.current.date.equals(cityInfo.forecasts[0].date)) {
				outString = outString.replaceFirst("\\$w_00_12_temp", String.valueOf((int) cityInfo.forecasts[0].highTemp));
				outString = outString.replaceFirst("\\$w_12_24_temp", String.valueOf((int) cityInfo.forecasts[1].lowTemp));

				for (int i = 1; i <= 5; i++) {

					outString = outString.replaceFirst("\\$w_fd" + i + "_day_desp", cityInfo.forecasts[i - 1].dayDescription);

					// Slot 5's night would need a sixth forecast, so it gets placeholder text and
					// an empty temperature.
					if (i < 5) {
						outString = outString.replaceFirst("\\$w_fd" + i + "_night_desp", cityInfo.forecasts[i].nightDescription);
						outString = outString.replaceFirst("\\$w_fd" + i + "_night_temp", String.valueOf((int) cityInfo.forecasts[i].lowTemp));
					} else {
						outString = outString.replaceFirst("\\$w_fd" + i + "_night_desp", "暂无");
						outString = outString.replaceFirst("\\$w_fd" + i + "_night_temp", "");
					}

					outString = outString.replaceFirst("\\$w_fd" + i + "_date_type1", cityInfo.forecasts[i - 1].date);
					outString = outString.replaceFirst("\\$w_fd" + i + "_date_type2", DeviceIdHelper.formatShortDate(cityInfo.forecasts[i - 1].date));
					outString = outString.replaceFirst("\\$w_fd" + i + "_week", DeviceIdHelper.getWeekName(cityInfo.forecasts[i - 1].week));

					outString = outString.replaceFirst("\\$w_fd" + i + "_day_temp", String.valueOf((int) cityInfo.forecasts[i - 1].highTemp));

				}
			} else {
				// Evening after the feed has moved on: slot 1 is built from the current
				// conditions, with the current temperature as its day value.
				outString = outString.replaceFirst("\\$w_fd1_day_desp", cityInfo.current.description);
				outString = outString.replaceFirst("\\$w_fd1_night_desp", cityInfo.forecasts[0].nightDescription);
				outString = outString.replaceFirst("\\$w_fd1_date_type1", cityInfo.current.date);
				outString = outString.replaceFirst("\\$w_fd1_date_type2", DeviceIdHelper.formatShortDate(cityInfo.current.date));
				outString = outString.replaceFirst("\\$w_fd1_week", DeviceIdHelper.getWeekName(cityInfo.current.week));

				outString = outString.replaceFirst("\\$w_fd1_day_temp", String.valueOf((int) cityInfo.current.temperature));
				outString = outString.replaceFirst("\\$w_fd1_night_temp", String.valueOf((int) cityInfo.forecasts[0].lowTemp));

				outString = outString.replaceFirst("\\$w_00_12_temp", String.valueOf((int) cityInfo.current.temperature));
				outString = outString.replaceFirst("\\$w_12_24_temp", String.valueOf((int) cityInfo.forecasts[0].lowTemp));

				// Slots 2 to 5: day fields from forecasts[i-2] and night fields from
				// forecasts[i-1]; for example, slot 3 takes its day text from forecasts[1] and its
				// night text from forecasts[2].
				for (int i = 2; i <= 5; i++) {
					outString = outString.replaceFirst("\\$w_fd" + i + "_day_desp", cityInfo.forecasts[i - 2].dayDescription);
					outString = outString.replaceFirst("\\$w_fd" + i + "_night_desp", cityInfo.forecasts[i - 1].nightDescription);
					outString = outString.replaceFirst("\\$w_fd" + i + "_date_type1", cityInfo.forecasts[i - 2].date);
					outString = outString.replaceFirst("\\$w_fd" + i + "_date_type2",
							DeviceIdHelper.formatShortDate(cityInfo.forecasts[i - 2].date));
					outString = outString.replaceFirst("\\$w_fd" + i + "_week", DeviceIdHelper.getWeekName(cityInfo.forecasts[i - 2].week));

					outString = outString.replaceFirst("\\$w_fd" + i + "_day_temp", String.valueOf((int) cityInfo.forecasts[i - 2].highTemp));
					outString = outString.replaceFirst("\\$w_fd" + i + "_night_temp",
							String.valueOf((int) cityInfo.forecasts[i - 1].lowTemp));
				}

			}
		} else {
			// Before 8:00, the same mapping as the evening case without a date match.
			outString = outString.replaceFirst("\\$w_fd1_day_desp", cityInfo.current.description);
			outString = outString.replaceFirst("\\$w_fd1_night_desp", cityInfo.forecasts[0].nightDescription);
			outString = outString.replaceFirst("\\$w_fd1_date_type1", cityInfo.current.date);
			outString = outString.replaceFirst("\\$w_fd1_date_type2", DeviceIdHelper.formatShortDate(cityInfo.current.date));
			outString = outString.replaceFirst("\\$w_fd1_week", DeviceIdHelper.getWeekName(cityInfo.current.week));

			outString = outString.replaceFirst("\\$w_fd1_day_temp", String.valueOf((int) cityInfo.current.temperature));
			outString = outString.replaceFirst("\\$w_fd1_night_temp", String.valueOf((int) cityInfo.forecasts[0].lowTemp));

			outString = outString.replaceFirst("\\$w_00_12_temp", String.valueOf((int) cityInfo.current.temperature));
			outString = outString.replaceFirst("\\$w_12_24_temp", String.valueOf((int) cityInfo.forecasts[0].lowTemp));

			for (int i = 2; i <= 5; i++) {
				outString = outString.replaceFirst("\\$w_fd" + i + "_day_desp", cityInfo.forecasts[i - 2].dayDescription);
				outString = outString.replaceFirst("\\$w_fd" + i + "_night_desp", cityInfo.forecasts[i - 1].nightDescription);
				outString = outString.replaceFirst("\\$w_fd" + i + "_date_type1", cityInfo.forecasts[i - 2].date);
				outString = outString.replaceFirst("\\$w_fd" + i + "_date_type2", DeviceIdHelper.formatShortDate(cityInfo.forecasts[i - 2].date));
				outString = outString.replaceFirst("\\$w_fd" + i + "_week", DeviceIdHelper.getWeekName(cityInfo.forecasts[i - 2].week));

				outString = outString.replaceFirst("\\$w_fd" + i + "_day_temp", String.valueOf((int) cityInfo.forecasts[i - 2].highTemp));
				outString = outString.replaceFirst("\\$w_fd" + i + "_night_temp", String.valueOf((int) cityInfo.forecasts[i - 1].lowTemp));
			}
		}

		Log.d("DealSkinUserString", "result = " + outString);

		return outString;
	}

	/**
	 * Builds the skin digit path used as an image URI: mode 0 gives n<num>.png and any other mode
	 * gives nw<num>.png. Unlike loadNumberBitmap, there is no fallback file.
	 */
	private static String getNumberImagePath(String skinDirectory, int num, int mode) {
		String retPath = "";

		if (mode == 0) {
			retPath = "//sdcard//moji//" + skinDirectory + "//n" + num + ".png";
		} else {
			retPath = "//sdcard//moji//" + skinDirectory + "//nw" + num + ".png";
		}

		return retPath;
	}

	/**
	 * Posts a notification for a status code: 1, 2 and 5 have their own titles, and every other
	 * value, including the 8 sent by doAutoUpdate, uses the last title. Every notification opens
	 * the main activity.
	 */
	private static void showUpdateNotification(Context context, int reason) {
		NotificationManager mNM;
		// get the notification manager service

		mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// create a notification intent for the main activity
		int icon = R.drawable.icon;
		CharSequence tickerText = "晴云提示";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		Context context2 = context;
		CharSequence contentTitle = "";
		CharSequence contentText = "";
		Intent notificationIntent;

		if (reason == 1) {
			contentTitle = "某次自动更新遇到网络异常";
			notificationIntent = new Intent(context, MainActivity.class);
			contentText = "请启动晴云主界面获取更多信息.";
		} else if (reason == 5) {
			contentTitle = "晴云有新版本可用";
			notificationIntent = new Intent(context, MainActivity.class);
			contentText = "请启动晴云主界面获取更多信息.";
		} else if (reason == 2) {
			contentTitle = "晴云需要升级到最新版";
			notificationIntent = new Intent(context, MainActivity.class);
			contentText = "请启动晴云主界面获取更多信息.";
		} else {
			contentTitle = "试用资格受到限制,请申请";
			notificationIntent = new Intent(context, MainActivity.class);
			contentText = "请启动晴云主界面获取更多信息.";
		}

		// Request code 0 and no flags, with the same target intent for every reason.
		PendingIntent contentIntent = PendingIntent.getActivity(context2, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context2, contentTitle, contentText, contentIntent);

		// Fixed id 0, so each notification replaces the previous one, including the server-message
		// notification posted in doAutoUpdate.
		final int HELLO_ID = 0;
		mNM.notify(HELLO_ID, notification);
	}

	/**
	 * Frees the scratch canvas and the previous skin, picks the skin directory ("ORG" until the
	 * 1.13 flag is set), and loads the 4x2 skin for the screen type and resolution. If that fails,
	 * it retries with ORG. skin4x2 can still end up null, which both builders render as an error
	 * message. The prefs parameter shadows the static field, and a null argument reads fresh
	 * settings.
	 */
	private static void loadSkin(Context context, UserSettings prefs, String resolution) {
		// The canvas is rebuilt at the next render with the size that path needs, because the two
		// paths use different dimensions.
		if (canvasBitmap != null) {
			canvasBitmap.recycle();
			canvasBitmap = null;
		}

		if (shareData.skin4x2 != null) {
			shareData.skin4x2.clearItems();
			shareData.skin4x2 = null;
		}

		if (prefs == null) {
			prefs = new UserSettings(context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE));
		}

		if (prefs.getFlagFor1_13Update() == 0) {

			shareData.skinDirectory = "ORG";

		} else {
			shareData.skinDirectory = prefs.getSkinDirectory();
		}

		// Without mounted storage a custom skin cannot be read, so the styled builder is told to
		// retry the load later.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false
				&& "ORG".equals(shareData.skinDirectory) == false) {
			skinNeedsReload = true;
		}

		SkinLoader ssLoader = new SkinLoader();

		try {
			ssLoader.loadSkinConfig(context, shareData.skinDirectory, resolution);
			// The skin is chosen by the screen type derived from the stored width and height and
			// by the ST_4x2 slot, within the config loaded for this resolution.
			shareData.skin4x2 = ssLoader.getCurrentSkin(ViewManager.getScreenType(shareData.screenWidth,
					shareData.screenHeight), SkinType.ST_4x2);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			if (shareData.skin4x2 == null) {
				Log.d("********widget4x2*********", "custom skin " + shareData.skinDirectory + " load failed, try load org");

				// The loader is emptied before the ORG retry so the failed config is not searched
				// again.
				ssLoader.clearSkins();

				if ("ORG".equals(shareData.skinDirectory) == false) {
					ssLoader.loadSkinConfig(context, "ORG", resolution);
					shareData.skin4x2 = ssLoader.getCurrentSkin(ViewManager.getScreenType(shareData.screenWidth,
							shareData.screenHeight), SkinType.ST_4x2);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		ssLoader.clearSkins();
	}

	/**
	 * Passes null prefs so loadSkin reads the settings again and picks up a newly chosen skin
	 * directory.
	 */
	static void reloadSkin(Context context, String resolution) {
		loadSkin(context, null, resolution);
	}

	/**
	 * Writes the bitmap as a PNG into app file storage under the given name, deleting any old file
	 * first. The file is world-readable because the widget host loads it in its own process
	 * through the /data/data/<package>/files/ URI that the builders set.
	 */
	private static void saveBitmapToFile(Context context, String filename, Bitmap b) {
		FileOutputStream fos = null;

		try {
			context.deleteFile(filename);
		} catch (Exception ex) {

		}

		Log.d("********widget4x2*********", "saveMyBitmap save to png file , name = " + filename);

		try {
			fos = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		}

		// The bitmap is compressed synchronously, so a caller can erase or recycle it as soon as
		// this method returns.
		b.compress(Bitmap.CompressFormat.PNG, 100, fos);

		try {
			fos.flush();
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		try {
			fos.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * After an update attempt: on success, stamps the current city with the time ("HH:mm") and
	 * date ("yyyy-MM-dd") and saves it to settings; on failure, only marks it ST_OK so the old
	 * data keeps showing. shouldUpdateNow and getNextUpdateDelay measure elapsed time from this
	 * stamp.
	 */
	static void finishCityUpdate(Context context, boolean saveUpdateTime) {
		CMojiWidget4x2.initialize(context);

		CityWeather cityInfo = shareData.getCityInfo(shareData.forceCityIndex);

		if (saveUpdateTime) {
			UserSettings prefs = new UserSettings(context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE));
			Date now = new Date();

			cityInfo.updateTime = new SimpleDateFormat("HH:mm").format(now);
			cityInfo.updateDate = new SimpleDateFormat("yyyy-MM-dd").format(now);

			prefs.saveItem(shareData.forceCityIndex, cityInfo);
		} else {
			cityInfo.status = CityStatus.ST_OK;
		}
	}

	/**
	 * Draws a skin item's bitmap at info.x, info.y, scaling it to info.width by info.height when
	 * the sizes differ. Scaling comes before translation, so the position itself is not scaled;
	 * for example, a 40x60 digit drawn into a 20x30 slot is scaled by 0.5 on both axes. Bitmap
	 * filtering is switched on only for the scaled draw.
	 */
	private static void drawLayerBitmap(Bitmap sourceBitmap, CityInfo info, Canvas canvas, PaintFlagsDrawFilter pfdfA,
			PaintFlagsDrawFilter pfdfB, Paint paint) {
		if (sourceBitmap.getWidth() != info.width || sourceBitmap.getHeight() != info.height) {
			Matrix matrix = new Matrix();
			matrix.postScale(
					(float) info.width / sourceBitmap.getWidth(),
					(float) info.height / sourceBitmap.getHeight());
			matrix.postTranslate(info.x, info.y);

			canvas.setDrawFilter(pfdfA);

			canvas.drawBitmap(sourceBitmap, matrix, paint);

			canvas.setDrawFilter(pfdfB);

		} else {
			canvas.drawBitmap(sourceBitmap, info.x, info.y, paint);
		}
	}

	/**
	 * Reads the saved widget-in-use flag, returning false if reading fails; the service uses it to
	 * decide whether to keep running.
	 */
	public static boolean isAutoUpdateEnabled(Context context) {
		boolean mAutoUpdateEnbled = false;

		try {
			UserSettings prefs = new UserSettings(context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE));
			mAutoUpdateEnbled = prefs.getUseWidget4x2();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return mAutoUpdateEnbled;
	}

	/**
	 * Decodes a drawable from its raw resource stream and closes the stream.
	 */
	private static Bitmap loadRawBitmap(Context context, int id) {
		InputStream in = context.getResources().openRawResource(id);
		Bitmap image = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Renders the fixed "ORG" layout. Clock digits are set as ImageViews straight from resources
	 * or skin files. City, weather, date, lunar date and temperature are drawn into canvasBitmap
	 * and saved as texto42<toggle>.png. A colour-tinted mask is saved as bkgmask42<toggle>.png.
	 * The views point at those files, and the tap areas are attached as broadcasts. Minute ticks
	 * with nothing changed skip the drawing but still rebuild the URIs and intents.
	 */
	private static RemoteViews buildRemoteViewsWithPosition(Context context, boolean silentMode) {
		// get city info
		CityWeather cityInfo = shareData.getCityInfo(shareData.forceCityIndex);

		RemoteViews m_remoteView = null;

		Log.d("********widget4x2*********", "StartSkinRenderWithOutPosition, city ID = " + cityInfo.cityId);

		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
		Calendar currDay = Calendar.getInstance();
		currDay.setTime(now);

		int m_today = currDay.get(Calendar.DAY_OF_MONTH);
		int m_hour10Value = 0;
		int m_hour1Value = 0;
		int m_minute10Value = 0;
		int m_minute1Value = 0;

		String m_sTimeHHmm = dateFormat.format(now);
		Log.d("********widget4x2*********", "StartSkinRenderWithOutPosition HHmm = " + m_sTimeHHmm);

		// Parsing "HHmm" as an int drops the leading zero, so 09:05 becomes 905.
		int m_iTimeHHmm = Integer.valueOf(m_sTimeHHmm);
		int m_iTimeHHmm_10 = m_iTimeHHmm / 10;

		ThemeConfig m_skin = shareData.skin4x2;

		// With storage unmounted and a custom skin selected, only a message is shown.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false
				&& "ORG".equals(shareData.skinDirectory) == false) {
			m_remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);

			m_remoteView
					.setTextViewText(R.id.TextViewMessage, "检测到SD被拔出,重新挂载SD卡之后本插件会在1分钟之内自动刷新.");
		} else if (m_skin == null) {

			// With no skin loaded, every tap area opens the skin selector.
			m_remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);
			m_remoteView.setTextViewText(R.id.TextViewMessage, "皮肤载入失败,请点此处重新设置。或者先移除再重新放置本插件到桌面");

			Intent defineIntent = new Intent(context, CSkinSelector.class);
			defineIntent
					.setAction("com.dradenix.weather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defineIntent, 0);

			m_remoteView.setOnClickPendingIntent(R.id.TimeLeftHotArea, pendingIntent);
			m_remoteView.setOnClickPendingIntent(R.id.TimeRightHotArea, pendingIntent);
			m_remoteView.setOnClickPendingIntent(R.id.TextInfoLeftHotArea, pendingIntent);
			m_remoteView.setOnClickPendingIntent(R.id.WeatherIconHotArea, pendingIntent);
			m_remoteView.setOnClickPendingIntent(R.id.TextInfoRightHotArea, pendingIntent);

		} else {
			Log.d("********widget4x2*********", "m_shareData.m_screenTypeIntValue = " + shareData.screenTypeIndex);

			// Only screen types 0 to 3 have a size; 240x42, 320x80 and 480x87 match the ORG text
			// strip.
			if (canvasBitmap == null) {
				if (shareData.screenTypeIndex == 0) {
					canvasBitmap = Bitmap.createBitmap(240, 42, Config.ARGB_8888);
				} else if (shareData.screenTypeIndex == 1) {
					canvasBitmap = Bitmap.createBitmap(320, 80, Config.ARGB_8888);
				} else if (shareData.screenTypeIndex == 2) {
					canvasBitmap = Bitmap.createBitmap(480, 87, Config.ARGB_8888);
				} else if (shareData.screenTypeIndex == 3) {
					canvasBitmap = Bitmap.createBitmap(480, 87, Config.ARGB_8888);
				}
			}

			// pfdfA adds bitmap filtering and pfdfB removes it; drawLayerBitmap switches between
			// them around scaled draws.
			PaintFlagsDrawFilter pfdfA = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
			PaintFlagsDrawFilter pfdfB = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);

			// Splits HHmm into digits. For 1437: hour tens 1, hour units 14-10=4, minute tens
			// 143-100-40=3, minute units 1437-1000-400-30=7. For 905 the first test fails, giving
			// 0, 9, 0 and 5.
			if (m_iTimeHHmm > 999) {
				m_hour10Value = m_iTimeHHmm / 1000;
			} else {
				m_hour10Value = 0;
			}

			m_hour1Value = m_iTimeHHmm / 100 - m_hour10Value * 10;
			m_minute10Value = m_iTimeHHmm_10 - m_hour10Value * 100 - m_hour1Value * 10;
			m_minute1Value = m_iTimeHHmm - m_hour10Value * 1000 - m_hour1Value * 100 - m_minute10Value
					* 10;

			// Format 2 follows the system 24-hour setting, 0 forces a 12-hour display and any
			// other value a 24-hour display; isNightMode true here means 24-hour digits.
			if (shareData.widgetTimeFormat == 2) {
				shareData.isNightMode = DeviceIdHelper.is24HourFormat(context);
			} else if (shareData.widgetTimeFormat == 0) {
				shareData.isNightMode = false;
			} else {
				shareData.isNightMode = true;
			}

			// 12-hour conversion subtracts 12 only above 12: 23 becomes 11 (tens 1, units 1), 15
			// becomes 03, while 12 and 00 stay unchanged.
			if (shareData.isNightMode == false) {
				if (m_hour10Value * 10 + m_hour1Value > 12) {
					m_hour1Value = m_hour10Value * 10 + m_hour1Value - 12;

					if (m_hour1Value < 10) {
						m_hour10Value = 0;
					} else {
						m_hour10Value = 1;
						m_hour1Value = m_hour1Value - 10;
					}
				}
			}

			// refresh the clock digits
			if (m_skin.renderCount > 1 && lastMinuteValue == m_iTimeHHmm && !silentMode) {
				// No digit update when the skin has rendered before, the minute is unchanged and
				// the render is not silent; a view may still be created further down.
				m_remoteView = null;
			} else {
				// Icon clocks set the four digit ImageViews directly, from built-in drawables or
				// from skin file URIs; without an icon clock, no digits are set here.
				if (m_skin.useIconClock == true) {
					m_remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);
					m_remoteView.setImageViewResource(R.id.widgetMinuteTimeLayer, R.drawable.clear);

					if (m_skin.useOrgNumberIcon == true) {
						m_remoteView.setImageViewResource(R.id.HourLeftNumber, getNumberResId(m_hour10Value, shareData.widgetNumColor));
						m_remoteView.setImageViewResource(R.id.HourRightNumber, getNumberResId(m_hour1Value, shareData.widgetNumColor));
						m_remoteView.setImageViewResource(R.id.MinuteLeftNumber, getNumberResId(m_minute10Value, shareData.widgetNumColor));
						m_remoteView.setImageViewResource(R.id.MinuteRightNumber, getNumberResId(m_minute1Value, shareData.widgetNumColor));
					} else {
						m_remoteView.setImageViewUri(R.id.HourLeftNumber,
								Uri.parse(getNumberImagePath(shareData.skinDirectory, m_hour10Value, shareData.widgetNumColor)));
						m_remoteView.setImageViewUri(R.id.HourRightNumber,
								Uri.parse(getNumberImagePath(shareData.skinDirectory, m_hour1Value, shareData.widgetNumColor)));
						m_remoteView.setImageViewUri(R.id.MinuteLeftNumber,
								Uri.parse(getNumberImagePath(shareData.skinDirectory, m_minute10Value, shareData.widgetNumColor)));
						m_remoteView.setImageViewUri(R.id.MinuteRightNumber,
								Uri.parse(getNumberImagePath(shareData.skinDirectory, m_minute1Value, shareData.widgetNumColor)));
					}
				} else {
					m_remoteView = null;
				}

				// Stores the full HHmm value, which the next tick compares against.
				lastMinuteValue = m_iTimeHHmm;
			}

			// Positions and font sizes are fixed per screen type; the time, lunar and temperature
			// x values are right edges, because those lines are drawn right-aligned.
			float posCityX = 0;
			float posCityY = 0;
			float posWeatherX = 0;
			float posWeatherY = 0;
			float posTimeX = 0;
			float posTimeY = 0;
			float posLunarX = 0;
			float posLunarY = 0;
			float posTempX = 0;
			float posTempY = 0;

			float cityFontSize = 0;
			float weatherFontSize = 0;
			float timeFontSize = 0;
			float lunarFontSize = 0;
			float tempFontSize = 0;

			if (shareData.screenTypeIndex == 0) {

				cityFontSize = 17.08f;
				posCityX = 28.35f;
				posCityY = 17.42f;

				weatherFontSize = 13.73f;
				posWeatherX = 28.35f;
				posWeatherY = 36.84f;

				posTimeX = 208.57f;
				posTimeY = 13.06f;
				timeFontSize = 11.72f;

				posLunarX = 208.57f;
				posLunarY = 26.12f;
				lunarFontSize = 11.72f;

				posTempX = 208.57f;
				posTempY = 39.18f;
				tempFontSize = 11.72f;

			} else if (shareData.screenTypeIndex == 1) {

				cityFontSize = 24;
				posCityX = 21;
				posCityY = 26;

				weatherFontSize = 19;
				posWeatherX = 21;
				posWeatherY = 52;

				posTimeX = 299;
				posTimeY = 18;
				timeFontSize = 16;

				posLunarX = 299;
				posLunarY = 36;
				lunarFontSize = 16;

				posTempX = 299;
				posTempY = 54;
				tempFontSize = 16;

			} else if (shareData.screenTypeIndex == 2 || shareData.screenTypeIndex == 3) {

				cityFontSize = 33;
				posCityX = 33;
				posCityY = 40;

				weatherFontSize = 26;
				posWeatherX = 33;
				posWeatherY = 77;

				posTimeX = 443;
				posTimeY = 29;
				timeFontSize = 23;

				posLunarX = 443;
				posLunarY = 56;
				lunarFontSize = 23;

				posTempX = 443;
				posTempY = 81;
				tempFontSize = 23;
			}

			// The tinted mask is rebuilt only when the colour has changed and is not fully
			// transparent; the 320x200 fill keeps the colour only where the built-in mask has
			// alpha, scaled by that alpha through DST_IN.
			if (m_skin.useOrgBackground == true && Color.alpha(shareData.appWidgetColor) > 0) {
				if (lastAppWidgetColor != shareData.appWidgetColor) {
					Log.d("*****************",
							"StartSkinRenderWithOutPosition  color color color color color ");
					Bitmap maskBitmap = null;

					Bitmap finalBitmap = Bitmap.createBitmap(320, 200, Config.ARGB_8888);
					Canvas textCanvas = new Canvas(finalBitmap);

					maskBitmap = loadRawBitmap(context, R.drawable.widget_4x2_mask);

					// The layer confines the DST_IN blend to the colour fill drawn inside it, and
					// restoreToCount composites the result back.
					int sc = textCanvas.saveLayer(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight(), null,
							Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
									| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

					textCanvas.drawARGB(Color.alpha(shareData.appWidgetColor), Color.red(shareData.appWidgetColor), Color
							.green(shareData.appWidgetColor),
							Color.blue(shareData.appWidgetColor));

					Paint maskPaint = new Paint();
					maskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
					textCanvas.drawBitmap(maskBitmap, 0, 0, maskPaint);
					maskPaint.setXfermode(null);

					textCanvas.restoreToCount(sc);

					maskBitmap.recycle();

					textCanvas.save(Canvas.ALL_SAVE_FLAG);
					textCanvas.restore();

					String currentTextString = "";
					String bkgNamePrefix = "bkgmask42";
					// The toggle flips before the name is built; the later URI step reads the same
					// maskToggle value to point at this file.
					currentTextString = bkgNamePrefix + (maskToggle == 0 ? (maskToggle = 1) : (maskToggle = 0))
							+ ".png";

					try {
						context.deleteFile(currentTextString);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					saveBitmapToFile(context, currentTextString, finalBitmap);

					finalBitmap.recycle();
				}
			}

			// Recorded even when no mask was built, so the mask is regenerated only on the next
			// real colour change.
			lastAppWidgetColor = shareData.appWidgetColor;

			boolean isNeedUpdate = false;

			// The text layer is redrawn on silent renders or when the day of month changes;
			// ordinary ticks keep the last text file.
			if (silentMode) {
				isNeedUpdate = true;
			}

			if (lastDay != m_today) {
				isNeedUpdate = true;
			}

			lastDay = m_today;

			Log.d("********widget4x1*********", "StartSkinRenderWithOutPosition,  m_isUserTextBeAnalysis = " + m_skin.renderCount
					+ " isNeedUpdate = " + isNeedUpdate);

			if (isNeedUpdate) {

				if (m_remoteView == null) {
					m_remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);
				}

				m_remoteView.setImageViewResource(R.id.widgetCustomLayer, R.drawable.clear);
				m_remoteView.setImageViewResource(R.id.widgetTimeLayer, R.drawable.clear);

				// The canvas is shared, so it is cleared to transparent before the text is drawn.
				canvasBitmap.eraseColor(Color.argb(0, 0, 0, 0));

				Canvas textCanvas = new Canvas(canvasBitmap);

				Paint textPaint = null;
				Paint mPaint2 = null;
				boolean isDrawMirror = false;
				drawColor = shareData.appWidgetTextColor;

				textPaint = new Paint();
				textPaint.setColor(drawColor);
				textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

				// The shadow paint is a dark grey with a 1-pixel blur, drawn one pixel right and
				// down of the text.
				mPaint2 = new Paint();
				mPaint2.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));
				mPaint2.setColor(Color.rgb(40, 40, 40));

				textPaint.setTextSize(cityFontSize);
				mPaint2.setTextSize(cityFontSize);
				Log.d("*****************",
						"StartSkinRenderWithOutPosition CreateRemoteView  color diff = "
								+ Math.abs(drawColor - Color.WHITE));

				// The shadow is used only for near-white text whose red, green and blue channels
				// all exceed 200; for example, 0xFFE0E0E0 qualifies but 0xFFC0C0C0 (192) does not.
				if (Color.red(drawColor) > 200 && Color.green(drawColor) > 200 && Color.blue(drawColor) > 200) {
					isDrawMirror = true;
				}

				if (isDrawMirror == true) {
					textCanvas.drawText(cityInfo.cityName, posCityX + 1, posCityY + 1, mPaint2);
				}

				textCanvas.drawText(cityInfo.cityName, posCityX, posCityY, textPaint);

				// For a set city, the line reads the description plus the temperature rounded by
				// (int)(t + 0.5f): 23.5 becomes 24, and -3.7 becomes -3 because the cast truncates
				// toward zero.
				if (cityInfo.status != CityStatus.ST_NOSET) {

					String m_sOutString = cityInfo.current.description + " " + (int) (cityInfo.current.temperature + 0.5f) + "°";

					mPaint2.setTextSize(weatherFontSize);
					textPaint.setTextSize(weatherFontSize);
					if (isDrawMirror == true) {
						textCanvas.drawText(m_sOutString, posWeatherX + 1, posWeatherY + 1, mPaint2);
					}
					textCanvas.drawText(m_sOutString, posWeatherX, posWeatherY, textPaint);

					// The remaining three lines are right-aligned, so each ends at its posX.
					textPaint.setTextAlign(Paint.Align.RIGHT);
					mPaint2.setTextAlign(Paint.Align.RIGHT);

					mPaint2.setTextSize(timeFontSize);
					String m_sDateString = null;

					cityInfo.forecasts[0].date.equals(cityInfo.current.date);

					currDay.setTime(now);
					int m_TempInt = currDay.get(Calendar.DAY_OF_WEEK);

					String sWeekDay = DeviceIdHelper.getWeekName(Integer.valueOf(m_TempInt));

					// Date format 0 gives "MM/dd " and any other value a "M月d日 " style, each
					// followed by the weekday name.
					if (shareData.widgetDateFormat == 0) {
						m_sDateString = new SimpleDateFormat("MM/dd ").format(now) + sWeekDay;
					} else {
						m_sDateString = new SimpleDateFormat("M月d日 ").format(now) + sWeekDay;
					}

					if (isDrawMirror == true) {
						textCanvas.drawText(m_sDateString, posTimeX + 1, posTimeY + 1, mPaint2);
					}
					textPaint.setTextSize(timeFontSize);
					textCanvas.drawText(m_sDateString, posTimeX, posTimeY, textPaint);

					// 绘制农历
					mPaint2.setTextSize(lunarFontSize);
					Calendar tempRawCal = Calendar.getInstance();
					LunarCalendar nl = new LunarCalendar(tempRawCal);
					m_sDateString = nl.getLunarDate();

					if (isDrawMirror == true) {
						textCanvas.drawText(m_sDateString, posLunarX + 1, posLunarY + 1, mPaint2);
					}
					textPaint.setTextSize(lunarFontSize);
					textCanvas.drawText(m_sDateString, posLunarX, posLunarY, textPaint);

					// Between 8:00 and 17:59 the line shows low~high, with the high rounded and
					// the low truncated; at other hours it shows only the night low.
					if (cityInfo.current.hour < 18 && cityInfo.current.hour >= 8) {
						m_sDateString = (int) cityInfo.forecasts[0].lowTemp + "~" + (int) (cityInfo.forecasts[0].highTemp + 0.5f) + "°";
					} else {
						m_sDateString = "夜间低温" + (int) cityInfo.forecasts[0].lowTemp + "°";
					}

					mPaint2.setTextSize(tempFontSize);

					if (isDrawMirror == true) {
						textCanvas.drawText(m_sDateString, posTempX + 1, posTempY + 1, mPaint2);
					}

					textPaint.setTextSize(tempFontSize);
					textCanvas.drawText(m_sDateString, posTempX, posTempY, textPaint);

					textCanvas.save(Canvas.ALL_SAVE_FLAG);
					textCanvas.restore();

					// save canvas to file
					String currentTextString = "";
					// nextTextToggle flips textToggle first, and the URI step below reads the
					// flipped value, so both refer to the same file.
					currentTextString = "texto42" + nextTextToggle() + ".png";

					saveBitmapToFile(context, currentTextString, canvasBitmap);

				} else {
					// With no city set, the canvas holds only a left-aligned prompt, which is
					// still saved as the text layer.
					textPaint.setTextAlign(Paint.Align.LEFT);
					mPaint2.setTextAlign(Paint.Align.LEFT);

					mPaint2.setTextSize(weatherFontSize);
					textPaint.setTextSize(weatherFontSize);
					if (isDrawMirror == true) {
						textCanvas.drawText("请点击插件，选择预报天气的城市", posWeatherX + 1, posWeatherY + 1, mPaint2);
					}
					textCanvas.drawText("请点击插件，选择预报天气的城市", posWeatherX, posWeatherY, textPaint);

					// save canvas to file
					String currentTextString = "";
					currentTextString = "texto42" + nextTextToggle() + ".png";

					saveBitmapToFile(context, currentTextString, canvasBitmap);
				}

			}

			// A view always exists past this point, so file URIs and tap intents are refreshed on
			// every call.
			if (m_remoteView == null) {
				m_remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);
			}

			// The tinted mask is shown only with the built-in background enabled
			// (widgetUseBackground 0), the original background and a colour with nonzero alpha.
			if (shareData.widgetUseBackground == 0 && m_skin.useOrgBackground == true && Color.alpha(shareData.appWidgetColor) > 0) {
				String bkgNamePrefix = "bkgmask42";

				String currentBkgString = bkgNamePrefix + maskToggle + ".png";

				m_remoteView.setImageViewUri(R.id.widgetMaskBmp, Uri.parse("/data/data/"
						+ CMojiWidget4x2.class.getPackage().getName() + "/files/" + currentBkgString));
			} else {
				m_remoteView.setImageViewResource(R.id.widgetMaskBmp, R.drawable.clear);
			}

			String currentTextString = "";
			String filePrefix = "texto42";

			currentTextString = filePrefix + textToggle + ".png";

			// Points at the last written text file even when this call did not redraw it.
			m_remoteView.setImageViewUri(R.id.widgetTextInfoLayerForOrg, Uri.parse("/data/data/"
					+ CMojiWidget4x2.class.getPackage().getName() + "/files/" + currentTextString));

			// With the background on, the background image is shown and the colon hidden; with it
			// off, the background and mask are hidden and a colon image is shown, from resources
			// or the skin's colon_b.png.
			if (shareData.widgetUseBackground == 0) {
				CityInfo maskInfo = m_skin.findItemByType(ComponentType.CT_BACKGROUND_MASK);

				if (m_skin.useOrgBackground == true) {
					m_remoteView.setImageViewResource(R.id.widgetBkgLayer, R.drawable.widget_4x2_bkg);
				} else {
					m_remoteView.setImageViewUri(R.id.widgetBkgLayer,
							Uri.parse("//sdcard//moji//" + shareData.skinDirectory + "//widget_4x2_bkg.png"));
				}

				m_remoteView.setImageViewResource(R.id.ColonFlag, R.drawable.clear);
			} else {

				if (m_skin.useOrgNumberIcon == true) {
					if (shareData.widgetNumColor == 0) {
						m_remoteView.setImageViewResource(R.id.ColonFlag, R.drawable.colon_b);
					} else {
						m_remoteView.setImageViewResource(R.id.ColonFlag, R.drawable.colon_w);
					}
				} else {
					m_remoteView.setImageViewUri(R.id.ColonFlag, Uri.parse("//sdcard//moji//" + shareData.skinDirectory + "//colon_b.png"));
				}

				m_remoteView.setImageViewResource(R.id.widgetBkgLayer, R.drawable.clear);
				m_remoteView.setImageViewResource(R.id.widgetMaskBmp, R.drawable.clear);
			}

			if (m_remoteView != null) {

				// Each tap area broadcasts a custom action back to this provider; all use request
				// code 0 but differ by action, so the PendingIntents stay distinct.
				Intent defineIntent = new Intent(context, CMojiWidget4x2.class);
				defineIntent.setAction("com.dradenix.weather.widget.LEFT_BITMAP_BUTTON");

				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, defineIntent, 0);

				m_remoteView.setOnClickPendingIntent(R.id.TimeLeftHotArea, pendingIntent);

				defineIntent = new Intent(context, CMojiWidget4x2.class);
				defineIntent.setAction("com.dradenix.weather.widget.RIGHT_BITMAP_BUTTON");

				pendingIntent = PendingIntent.getBroadcast(context, 0, defineIntent, 0);

				m_remoteView.setOnClickPendingIntent(R.id.TimeRightHotArea, pendingIntent);

				defineIntent = new Intent(context, CMojiWidget4x2.class);
				defineIntent.setAction("com.dradenix.weather.widget.LEFT_BOTTOM_BITMAP_BUTTON");

				pendingIntent = PendingIntent.getBroadcast(context, 0, defineIntent, 0);
				m_remoteView.setOnClickPendingIntent(R.id.TextInfoLeftHotArea, pendingIntent);

				defineIntent = new Intent(context, CMojiWidget4x2.class);
				defineIntent.setAction("com.dradenix.weather.widget.MIDDLE_BOTTOM_BITMAP_BUTTON");

				pendingIntent = PendingIntent.getBroadcast(context, 0, defineIntent, 0);

				m_remoteView.setOnClickPendingIntent(R.id.WeatherIconHotArea, pendingIntent);

				defineIntent = new Intent(context, CMojiWidget4x2.class);
				defineIntent.setAction("com.dradenix.weather.widget.RIGHT_BOTTOM_BITMAP_BUTTON");

				pendingIntent = PendingIntent.getBroadcast(context, 0, defineIntent, 0);
				m_remoteView.setOnClickPendingIntent(R.id.TextInfoRightHotArea, pendingIntent);

				m_remoteView.setTextViewText(R.id.TextViewMessage, "");
			}

			if (cityInfo.status == CityStatus.ST_NOSET) {
				if (m_remoteView != null) {
					// With no city set, every tap area opens the main activity instead, and the
					// weather icon shows the logo.
					Intent defineIntent = new Intent(context, MainActivity.class);
					defineIntent
							.setAction("com.dradenix.weather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defineIntent, 0);

					m_remoteView.setOnClickPendingIntent(R.id.TimeLeftHotArea, pendingIntent);
					m_remoteView.setOnClickPendingIntent(R.id.TimeRightHotArea, pendingIntent);
					m_remoteView.setOnClickPendingIntent(R.id.TextInfoLeftHotArea, pendingIntent);
					m_remoteView.setOnClickPendingIntent(R.id.WeatherIconHotArea, pendingIntent);
					m_remoteView.setOnClickPendingIntent(R.id.TextInfoRightHotArea, pendingIntent);
				}

				m_remoteView.setImageViewResource(R.id.weatherIconView, R.drawable.logo800);
			} else {
				m_remoteView.setImageViewResource(R.id.weatherIconView, CShareData.getWeatherIconRes(cityInfo.current.iconId));
			}

		}

		return m_remoteView;
	}

	/**
	 * Renders a custom skin as three full-size layers, each saved to its own toggled PNG. time42
	 * holds the digits and colons at skin positions. bkg42 holds the background over a
	 * colour-tinted mask. bkgc42 holds custom images, weather icons and template texts.
	 * canvasBitmap is reused, so each layer is erased, drawn and saved before the next starts.
	 * skin.renderCount counts text-layer draws, and 0 means a full first draw.
	 */
	private static RemoteViews buildStyledRemoteViews(Context context, boolean silentMode, boolean forceUpdateTextLayer) {

		RemoteViews m_remoteView = null;
		m_remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_4x2);

		// get city info
		CityWeather cityInfo = shareData.getCityInfo(shareData.forceCityIndex);

		Log.d("********widget4x2*********", "StartSkinRender, city ID = " + cityInfo.cityId);

		Date now = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
		Calendar currDay = Calendar.getInstance();
		currDay.setTime(now);

		int m_today = currDay.get(Calendar.DAY_OF_MONTH);
		int m_hour10Value = 0;
		int m_hour1Value = 0;
		int m_minute10Value = 0;
		int m_minute1Value = 0;

		String m_sTimeHHmm = dateFormat.format(now);

		Log.d("********widget4x2*********", "StartSkinRender HHmm = " + m_sTimeHHmm);

		int m_iTimeHHmm = Integer.valueOf(m_sTimeHHmm);
		int m_iTimeHHmm_10 = m_iTimeHHmm / 10;

		ThemeConfig m_skin = shareData.skin4x2;

		// Unmounted storage with a custom skin gives only a message; the skin files are unreadable
		// until storage returns.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false
				&& "ORG".equals(shareData.skinDirectory) == false) {
			m_remoteView.setTextViewText(R.id.TextViewMessage, "检测到SD被拔出,重新挂载SD卡之后本插件会在1分钟之内自动刷新.");
		} else {

			// Performs the skin load that loadSkin deferred while storage was unmounted, then
			// reads the fresh skin.
			if ((skinNeedsReload == true) && "ORG".equals(shareData.skinDirectory) == false) {
				skinNeedsReload = false;

				loadSkin(context, prefs, shareData.resolutionText);
				m_skin = shareData.skin4x2;
			}

			// With no skin loaded, tapping the time layer opens the skin selector.
			if (m_skin == null) {
				m_remoteView.setTextViewText(R.id.TextViewMessage, "皮肤载入失败,请点此处重新设置。或者先移除再重新放置本插件到桌面");

				Intent defineIntent = new Intent(context, CSkinSelector.class);
				defineIntent
						.setAction("com.dradenix.weather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defineIntent, 0);

				m_remoteView.setOnClickPendingIntent(R.id.widgetTimeLayer, pendingIntent);

			} else {
				Log.d("********widget4x2*********", "m_shareData.m_screenTypeIntValue = " + shareData.screenTypeIndex);

				// Full-widget sizes per screen type: 240x137, 320x200, 480x326 and 480x345; other
				// indexes leave the canvas null.
				if (canvasBitmap == null) {
					if (shareData.screenTypeIndex == 0) {
						canvasBitmap = Bitmap.createBitmap(240, 137, Config.ARGB_8888);
					} else if (shareData.screenTypeIndex == 1) {
						canvasBitmap = Bitmap.createBitmap(320, 200, Config.ARGB_8888);
					} else if (shareData.screenTypeIndex == 2) {
						canvasBitmap = Bitmap.createBitmap(480, 326, Config.ARGB_8888);
					} else if (shareData.screenTypeIndex == 3) {
						canvasBitmap = Bitmap.createBitmap(480, 345, Config.ARGB_8888);
					}

				}

				// With no city set, only a prompt is shown, and tapping opens the main activity.
				if (cityInfo.status == CityStatus.ST_NOSET) {
					m_remoteView.setTextViewText(R.id.TextViewMessage, "请点击此处选择一个城市");

					Intent defineIntent = new Intent(context, MainActivity.class);
					defineIntent
							.setAction("com.dradenix.weather.widget.UsageMessageActivity.ACTION_WIDGET_CONFIGURE");
					PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, defineIntent, 0);

					m_remoteView.setOnClickPendingIntent(R.id.widgetTimeLayer, pendingIntent);

				} else {

					PaintFlagsDrawFilter pfdfA = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);
					PaintFlagsDrawFilter pfdfB = new PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0);

					// Splits HHmm the same way as the ORG path; 1437 gives 1, 4, 3 and 7.
					if (m_iTimeHHmm > 999) {
						m_hour10Value = m_iTimeHHmm / 1000;
					} else {
						m_hour10Value = 0;
					}

					m_hour1Value = m_iTimeHHmm / 100 - m_hour10Value * 10;
					m_minute10Value = m_iTimeHHmm_10 - m_hour10Value * 100 - m_hour1Value * 10;
					m_minute1Value = m_iTimeHHmm - m_hour10Value * 1000 - m_hour1Value * 100 - m_minute10Value
							* 10;

					// Format 2 follows the system setting, 0 forces 12-hour and other values
					// 24-hour; the conversion below then maps 23 to 11 and 15 to 03.
					if (shareData.widgetTimeFormat == 2) {
						shareData.isNightMode = DeviceIdHelper.is24HourFormat(context);
					} else if (shareData.widgetTimeFormat == 0) {
						shareData.isNightMode = false;
					} else {
						shareData.isNightMode = true;
					}

					if (shareData.isNightMode == false) {
						if (m_hour10Value * 10 + m_hour1Value > 12) {
							m_hour1Value = m_hour10Value * 10 + m_hour1Value - 12;

							if (m_hour1Value < 10) {
								m_hour10Value = 0;
							} else {
								m_hour10Value = 1;
								m_hour1Value = m_hour1Value - 10;
							}
						}
					}

					// The time layer is redrawn on early renders, on silent renders, or when HHmm
					// / 10 changes: 14:37 to 14:38 stays at 143 and is skipped, while 14:39 to
					// 14:40 moves from 143 to 144 and is redrawn.
					boolean isNeedTimeLayerUpdate = false;

					// refresh time layer
					if (m_skin.renderCount <= 1 || lastMinuteValue != m_iTimeHHmm_10 || silentMode) {
						isNeedTimeLayerUpdate = true;
					}

					if (isNeedTimeLayerUpdate) {
						// Without an icon clock nothing is drawn or saved; the canvas is only
						// erased when no text clock is used either.
						if (m_skin.useIconClock == false) {
							if (m_skin.useTextClock == false) {
								canvasBitmap.eraseColor(Color.argb(0, 0, 0, 0));
							}
						} else {
							canvasBitmap.eraseColor(Color.argb(0, 0, 0, 0));

							Canvas textCanvas = new Canvas(canvasBitmap);

							CityInfo info = null;

							Bitmap image = null;

							// Each digit and colon slot is optional and drawn only if the skin
							// defines it; the units digit of the minute is not drawn here.
							info = m_skin.findItemByType(ComponentType.CT_TIME_HOUR_TENS);
							if (info != null) {
								image = loadNumberBitmap(context, m_skin.useOrgNumberIcon, shareData.skinDirectory, m_hour10Value,
										shareData.widgetNumColor);
								drawLayerBitmap(image, info, textCanvas, pfdfA, pfdfB, null);
								image.recycle();
							}

							info = m_skin.findItemByType(ComponentType.CT_TIME_HOUR_UNITS);
							if (info != null) {
								image = loadNumberBitmap(context, m_skin.useOrgNumberIcon, shareData.skinDirectory, m_hour1Value,
										shareData.widgetNumColor);
								drawLayerBitmap(image, info, textCanvas, pfdfA, pfdfB, null);
								image.recycle();
							}

							info = m_skin.findItemByType(ComponentType.CT_TIME_MINUTE_TENS);
							if (info != null) {
								image = loadNumberBitmap(context, m_skin.useOrgNumberIcon, shareData.skinDirectory, m_minute10Value,
										shareData.widgetNumColor);
								drawLayerBitmap(image, info, textCanvas, pfdfA, pfdfB, null);
								image.recycle();
							}

							info = m_skin.findItemByType(ComponentType.CT_TIME_COLON);
							if (info != null) {
								image = loadColonBitmap(context, m_skin.useOrgNumberIcon, shareData.skinDirectory, shareData.widgetNumColor);
								drawLayerBitmap(image, info, textCanvas, pfdfA, pfdfB, null);
								image.recycle();
							}

							// The automatic colon appears only when the background is off
							// (widgetUseBackground 1).
							info = m_skin.findItemByType(ComponentType.CT_TIME_COLON_AUTO);
							if (info != null && shareData.widgetUseBackground == 1) {
								image = loadColonBitmap(context, m_skin.useOrgNumberIcon, shareData.skinDirectory, shareData.widgetNumColor);
								drawLayerBitmap(image, info, textCanvas, pfdfA, pfdfB, null);
								image.recycle();
							}

							textCanvas.save(Canvas.ALL_SAVE_FLAG);
							textCanvas.restore();

						}

						// The toggle flips before the file is written; the URI step below reads
						// the flipped timeToggle.
						if (m_skin.useIconClock == true) {
							String currentTextString = "";
							String timeFileName = "time42";
							currentTextString = timeFileName + (timeToggle == 0 ? (timeToggle = 1) : (timeToggle = 0))
									+ ".png";

							try {
								context.deleteFile(currentTextString);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

							saveBitmapToFile(context, currentTextString, canvasBitmap);
						}

						// Stores the tens-of-minutes value, which is what the redraw check
						// compares.
						lastMinuteValue = m_iTimeHHmm_10;
					}

					if (m_skin.useIconClock == true) {
						String currentTextString = "";
						String filePrefix = "time42";
						currentTextString = filePrefix + timeToggle + ".png";

						m_remoteView.setImageViewUri(R.id.widgetTimeLayer, Uri.parse("/data/data/"
								+ CMojiWidget4x2.class.getPackage().getName() + "/files/" + currentTextString));

						// The units digit of the minute is a separate layer pointing at
						// <skinDirectory>n42_<digit>.png in app storage, so it changes every
						// minute without redrawing time42.
						filePrefix = shareData.skinDirectory + "n42_";
						currentTextString = filePrefix + m_minute1Value + ".png";

						m_remoteView.setImageViewUri(R.id.widgetMinuteTimeLayer, Uri.parse("/data/data/"
								+ CMojiWidget4x2.class.getPackage().getName() + "/files/" + currentTextString));
					} else {
						m_remoteView.setImageViewResource(R.id.widgetTimeLayer, R.drawable.clear);

						m_remoteView.setImageViewResource(R.id.widgetMinuteTimeLayer, R.drawable.clear);
					}

					// Text layers are redrawn on silent renders or when the day of month changes.
					boolean isNeedUpdate = false;

					if (silentMode) {
						isNeedUpdate = true;
					}

					if (lastDay != m_today) {
						isNeedUpdate = true;
					}

					lastDay = m_today;
					Log.d("********widget4x2*********", "StartSkinRender,  m_isUserTextBeAnalysis = "
							+ m_skin.renderCount + " isNeedUpdate = " + isNeedUpdate);

					// draw background
					if ((shareData.widgetUseBackground == 0)
							&& (m_skin.renderCount <= 0 || forceRedraw || lastAppWidgetColor != shareData.appWidgetColor)) {
						// Rebuilds the background when it is enabled and the skin is new, a forced
						// redraw was requested or the colour changed; the colour is recorded and
						// the flag cleared first, so the rebuild happens once per change.
						lastAppWidgetColor = shareData.appWidgetColor;
						forceRedraw = false;
						canvasBitmap.eraseColor(Color.argb(0, 0, 0, 0));

						Canvas textCanvas = new Canvas(canvasBitmap);

						CityInfo info = null;

						Bitmap image = null;

						// The mask fills the item's rectangle with the widget colour inside a
						// saved layer, keeps the colour only where the mask image has alpha
						// through DST_IN, and restoring the layer composites it onto the canvas.
						info = m_skin.findItemByType(ComponentType.CT_BACKGROUND_MASK);
						if (info != null && m_skin.useOrgBackground == true && Color.alpha(shareData.appWidgetColor) > 0) {
							image = loadBackgroundBitmap(context, m_skin.useOrgBackground, shareData.skinDirectory, true);

							Log.d("********widget4x2*********",
									"Draw Mask Now , w = " + image.getWidth() + ", h = " + image.getHeight());

							int sc = textCanvas.saveLayer(0, 0, canvasBitmap.getWidth(), canvasBitmap.getHeight(),
									null,
									Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
											| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

							Paint bkgColor = new Paint();
							bkgColor.setARGB(Color.alpha(shareData.appWidgetColor), Color.red(shareData.appWidgetColor), Color
									.green(shareData.appWidgetColor),
									Color.blue(shareData.appWidgetColor));

							textCanvas.drawRect(
									info.x,
									info.y,
									info.x + info.width,
									info.y + info.height,
									bkgColor);

							Paint maskPaint = new Paint();
							maskPaint.setXfermode(new PorterDuffXfermode(Mode.DST_IN));
							drawLayerBitmap(image, info, textCanvas, pfdfA, pfdfB, maskPaint);
							maskPaint.setXfermode(null);

							textCanvas.restoreToCount(sc);

							image.recycle();

						}

						// The background image is drawn over the tinted mask, so its transparent
						// areas show the colour.
						info = m_skin.findItemByType(ComponentType.CT_BACKGROUND);
						if (info != null) {
							image = loadBackgroundBitmap(context, m_skin.useOrgBackground, shareData.skinDirectory, false);
							drawLayerBitmap(image, info, textCanvas, pfdfA, pfdfB, null);
						}

						String currentTextString = "";
						String filePrefix = "bkg42";
						// The toggle flips before naming; the URI step further down reads
						// bkgToggle to show this file.
						currentTextString = filePrefix + (bkgToggle == 0 ? (bkgToggle = 1) : (bkgToggle = 0)) + ".png";

						try {
							context.deleteFile(currentTextString);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						textCanvas.save(Canvas.ALL_SAVE_FLAG);
						textCanvas.restore();

						saveBitmapToFile(context, currentTextString, canvasBitmap);

					}

					boolean drawTextLayer = false;
					String currentTextString = "";
					String filePrefix = "";
					// The item layer is drawn on the first render, on silent renders and on a day
					// change.
					if (m_skin.renderCount <= 0 || isNeedUpdate) {
						drawTextLayer = true;
					}

					if (drawTextLayer) {
						canvasBitmap.eraseColor(Color.argb(0, 0, 0, 0));
						Canvas textCanvas = new Canvas(canvasBitmap);

						Bitmap image = null;
						Paint textPaint = null;

						// These ImageViews belong to the ORG layout and are cleared so they do not
						// show over the skin layers.
						m_remoteView.setImageViewResource(R.id.HourLeftNumber, R.drawable.clear);
						m_remoteView.setImageViewResource(R.id.HourRightNumber, R.drawable.clear);
						m_remoteView.setImageViewResource(R.id.MinuteLeftNumber, R.drawable.clear);
						m_remoteView.setImageViewResource(R.id.MinuteRightNumber, R.drawable.clear);
						m_remoteView.setImageViewResource(R.id.widgetTextInfoLayerForOrg, R.drawable.clear);
						m_remoteView.setImageViewResource(R.id.weatherIconView, R.drawable.clear);
						m_remoteView.setImageViewResource(R.id.ColonFlag, R.drawable.clear);

						ArrayList<CityInfo> itemRecord = m_skin.items;

						// Item types whose ordinal is at most CT_BACKGROUND_MASK belong to the
						// time and background layers and are skipped, so this depends on
						// ComponentType's declaration order.
						for (int i = 0; i < itemRecord.size(); i++) {
							CityInfo cityInfo2 = itemRecord.get(i);

							if (cityInfo2.type.ordinal() <= ComponentType.CT_BACKGROUND_MASK.ordinal()) {
							} else {
								int itemResId = -1;

								// Custom items load their skin file, or na if it is missing. Icon
								// items resolve an icon id from the current conditions or
								// getForecastIconRes. Unknown types get -1.
								switch (cityInfo2.type) {
									case CT_CUSTOM:
										itemResId = -1;
										image = BitmapFactory.decodeFile("//sdcard//moji//" + shareData.skinDirectory + "//"
												+ cityInfo2.fileName);

										if (image == null) {
											image = loadRawBitmap(context, R.drawable.na);
										}
										break;
									case CT_WEATHER_ICON_CURRENT:
									case CT_WEATHER_ICON_FORECAST_00_12:

										itemResId = cityInfo.current.iconId;
										break;
									case CT_WEATHER_ICON_FORECAST_DAY_1:
										itemResId = getForecastIconRes(cityInfo, 1, false);
										break;
									case CT_WEATHER_ICON_FORECAST_DAY_2:
										itemResId = getForecastIconRes(cityInfo, 2, false);
										break;
									case CT_WEATHER_ICON_FORECAST_DAY_3:
										itemResId = getForecastIconRes(cityInfo, 3, false);
										break;
									case CT_WEATHER_ICON_FORECAST_DAY_4:
										itemResId = getForecastIconRes(cityInfo, 4, false);
										break;
									case CT_WEATHER_ICON_FORECAST_DAY_5:
										itemResId = getForecastIconRes(cityInfo, 5, false);
										break;
									case CT_WEATHER_ICON_FORECAST_NIGHT_1:
										itemResId = getForecastIconRes(cityInfo, 1, true);
										break;
									case CT_WEATHER_ICON_FORECAST_NIGHT_2:
										itemResId = getForecastIconRes(cityInfo, 2, true);
										break;
									case CT_WEATHER_ICON_FORECAST_NIGHT_3:
										itemResId = getForecastIconRes(cityInfo, 3, true);
										break;
									case CT_WEATHER_ICON_FORECAST_NIGHT_4:
										itemResId = getForecastIconRes(cityInfo, 4, true);
										break;
									case CT_WEATHER_ICON_FORECAST_NIGHT_5:
										itemResId = getForecastIconRes(cityInfo, 5, true);
										break;
									default:
										itemResId = -1;
										break;
								}

								// The icon id, including -1 for a slot without data, goes to
								// getWeatherIconRes for built-in icons or into the file name
								// w<id>.png, with na replacing a missing file.
								if (cityInfo2.type != ComponentType.CT_CUSTOM) {
									if (m_skin.useOrgWeatherIcon == true) {
										image = loadRawBitmap(context, CShareData.getWeatherIconRes(itemResId));
									} else {
										image = BitmapFactory.decodeFile("//sdcard//moji//" + shareData.skinDirectory + "//w"
												+ itemResId + ".png");

										if (image == null) {
											image = loadRawBitmap(context, R.drawable.na);
										}
									}

								}

								drawLayerBitmap(image, cityInfo2, textCanvas, pfdfA, pfdfB, null);

							}
						}

						ArrayList<TextStyle> tempCLArray = m_skin.textItems;

						// Template texts are resolved again only on the first render, on a forced
						// text update or on a silent render; other redraws reuse the previously
						// resolved text.
						if (m_skin.renderCount == 0 || forceUpdateTextLayer == true || silentMode) {
							for (int i = 0; i < tempCLArray.size(); i++) {
								TextStyle cityInfo2 = tempCLArray.get(i);

								if (cityInfo2.type == ClockType.CT_CUSTOM) {
									cityInfo2.text = replaceSkinTokens(cityInfo, cityInfo2.template);
								}
							}
						}

						textPaint = new Paint();

						textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
						textPaint.setAntiAlias(true);

						Paint mPaint2 = new Paint();

						for (int i = 0; i < tempCLArray.size(); i++) {
							TextStyle cityInfo2 = tempCLArray.get(i);

							// Only custom texts that are not empty are drawn; shadow and text
							// colours are forced to full alpha (255), whatever alpha the skin
							// gives.
							if (cityInfo2.type == ClockType.CT_CUSTOM && cityInfo2.text.length() > 0) {

								if (cityInfo2.hasShadow == true) {
									mPaint2.setColor(Color.argb(255, Color.red(cityInfo2.shadowColor), Color
											.green(cityInfo2.shadowColor),
											Color.blue(cityInfo2.shadowColor)));

									mPaint2.setTextSize(cityInfo2.textSize);
									mPaint2.setTextAlign(cityInfo2.align);
									mPaint2.setMaskFilter(new BlurMaskFilter(cityInfo2.shadowRadius,
											BlurMaskFilter.Blur.NORMAL));

									textCanvas.drawText(cityInfo2.text, cityInfo2.x + cityInfo2.shadowDx, cityInfo2.y
											+ cityInfo2.shadowDy,
											mPaint2);
								}

								textPaint.setTextSize(cityInfo2.textSize);
								textPaint.setTextAlign(cityInfo2.align);
								textPaint.setColor(Color.argb(255, Color.red(cityInfo2.color), Color.green(cityInfo2.color),
										Color.blue(cityInfo2.color)));
								textCanvas.drawText(cityInfo2.text, cityInfo2.x, cityInfo2.y, textPaint);
							}
						}

						// Counts text-layer draws; the checks above use 0 and 1 as thresholds to
						// force full draws right after a skin load.
						m_skin.renderCount++;

						textCanvas.save(Canvas.ALL_SAVE_FLAG);
						textCanvas.restore();

						currentTextString = "";
						filePrefix = "bkgc42";
						// Flipped before the file is written; the URI step below reads bkgcToggle
						// to show the same file.
						currentTextString = filePrefix + (bkgcToggle == 0 ? (bkgcToggle = 1) : (bkgcToggle = 0))
								+ ".png";

						try {
							context.deleteFile(currentTextString);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						saveBitmapToFile(context, currentTextString, canvasBitmap);
					}

					// A custom background needs no tinted mask, so the mask ImageView is cleared.
					if (m_skin.useOrgBackground == false) {
						m_remoteView.setImageViewResource(R.id.widgetMaskBmp, R.drawable.clear);
					}

					// With the background on, the view shows the last bkg42 file, even if it was
					// not rebuilt this time.
					if (shareData.widgetUseBackground == 0) {
						String bkgNamePrefix = "bkg42";
						String currentBkgString = bkgNamePrefix + bkgToggle + ".png";

						m_remoteView.setImageViewUri(R.id.widgetBkgLayer, Uri.parse("/data/data/"
								+ CMojiWidget4x2.class.getPackage().getName() + "/files/" + currentBkgString));
					} else {
						m_remoteView.setImageViewResource(R.id.widgetBkgLayer, R.drawable.clear);
					}

					String currentCustomString = "";
					String customFilePrefix = "bkgc42";
					currentCustomString = customFilePrefix + bkgcToggle + ".png";

					// The item and text layer is always pointed at the newest bkgc42 file, whether
					// or not it was redrawn in this call.
					m_remoteView.setImageViewUri(R.id.widgetCustomLayer, Uri.parse("/data/data/"
							+ CMojiWidget4x2.class.getPackage().getName() + "/files/" + currentCustomString));

					// setup button action

					Intent defineIntent = new Intent(context, CMojiWidget4x2.class);
					// The same five tap-area broadcasts as the ORG path, each told apart by its
					// action.
					defineIntent.setAction("com.dradenix.weather.widget.LEFT_BITMAP_BUTTON");

					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, defineIntent, 0);

					m_remoteView.setOnClickPendingIntent(R.id.TimeLeftHotArea, pendingIntent);

					defineIntent = new Intent(context, CMojiWidget4x2.class);
					defineIntent.setAction("com.dradenix.weather.widget.RIGHT_BITMAP_BUTTON");

					pendingIntent = PendingIntent.getBroadcast(context, 0, defineIntent, 0);

					m_remoteView.setOnClickPendingIntent(R.id.TimeRightHotArea, pendingIntent);

					defineIntent = new Intent(context, CMojiWidget4x2.class);
					defineIntent.setAction("com.dradenix.weather.widget.LEFT_BOTTOM_BITMAP_BUTTON");

					pendingIntent = PendingIntent.getBroadcast(context, 0, defineIntent, 0);
					m_remoteView.setOnClickPendingIntent(R.id.TextInfoLeftHotArea, pendingIntent);

					defineIntent = new Intent(context, CMojiWidget4x2.class);
					defineIntent.setAction("com.dradenix.weather.widget.MIDDLE_BOTTOM_BITMAP_BUTTON");

					pendingIntent = PendingIntent.getBroadcast(context, 0, defineIntent, 0);

					m_remoteView.setOnClickPendingIntent(R.id.WeatherIconHotArea, pendingIntent);

					defineIntent = new Intent(context, CMojiWidget4x2.class);
					defineIntent.setAction("com.dradenix.weather.widget.RIGHT_BOTTOM_BITMAP_BUTTON");

					pendingIntent = PendingIntent.getBroadcast(context, 0, defineIntent, 0);
					m_remoteView.setOnClickPendingIntent(R.id.TextInfoRightHotArea, pendingIntent);

					m_remoteView.setTextViewText(R.id.TextViewMessage, "");
				}
			}
		}

		return m_remoteView;
	}

	/**
	 * Runs once per WS_INIT state. It takes the application context as CShareData (the application
	 * class must be CShareData), reads the screen size, screen type, last city index and nine city
	 * slots, then the display and colour settings, registration, update schedule and device info.
	 * The state is set to WS_DATALOADED before the skin load, and the skin is loaded only when the
	 * widget is in use.
	 */
	public static void initialize(Context context) {
		Log.d("********widget4x2*********", "Initialize() called");

		if (shareData == null) {
			Log.d("********widget4x2*********", "Initialize m_shareData == null");
			// shareData is assigned once per process and keeps the first context handed to
			// setContext.
			shareData = (CShareData) context.getApplicationContext();
			shareData.setContext(context);
		}

		if (CMojiWidget4x2.state == WidgetState.WS_INIT) {
			Log.d("********widget4x2*********", "Initialize m_state == WidgetState.WS_INIT");

			prefs = new UserSettings(context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE));

			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

			Display display = wm.getDefaultDisplay();
			shareData.screenWidth = display.getWidth();
			shareData.screenHeight = display.getHeight();

			// The resolution text always lists the shorter side first, so a 800x480 landscape
			// display gives "480*800".
			if (shareData.screenWidth > shareData.screenHeight) {
				shareData.resolutionText = shareData.screenHeight + "*" + shareData.screenWidth;
			} else {
				shareData.resolutionText = shareData.screenWidth + "*" + shareData.screenHeight;
			}

			shareData.screenTypeIndex = ViewManager.getScreenType(shareData.screenWidth, shareData.screenHeight).ordinal();

			Log.d("********widget4x2*********", "m_shareData.m_screenTypeIntValue = " + shareData.screenTypeIndex);

			shareData.forceCityIndex = prefs.getLastForceCityIndex();

			// load the saved city data
			int i = 0;
			// Nine slots, indexes 0 to 8, matching the upper bound of 8 used by switchToNextCity.
			for (i = 0; i < 9; i++) {
				prefs.loadItem(i, shareData.getCityInfo(i));
			}

			shareData.appWidgetColor = prefs.getAppWidgetColor();
			shareData.appWidgetTextColor = prefs.getAppWidgetTextColor();
			shareData.widgetTimeFormat = prefs.getWidgetTimeFormat();
			shareData.widgetDateFormat = prefs.getWidgetDateFormat();
			shareData.widgetUseBackground = prefs.getWidgetUseBackground();

			Log.d("********widget4x2*********", "m_AppWidgetColor = " + shareData.appWidgetColor);

			shareData.widgetNumColor = prefs.getWidgetNumColor();

			// An empty register code marks the app unregistered and leaves userId unchanged;
			// doAutoUpdate registers first when userId is empty.
			if (prefs.getUserRegisterCode().length() <= 0) {
				shareData.setState(RegisterState.MS_UNREGISTED);
			} else {
				shareData.setState(RegisterState.MS_REGISTED);

				shareData.userId = prefs.getUserRegisterCode();
			}

			shareData.programVersion = prefs.getProgramVersion();
			shareData.autoUpdateType = prefs.getAutoUpdateSetting();
			shareData.autoUpdateInterval = prefs.getAutoUpdateInterval();
			shareData.deviceInfo.osVersion = android.os.Build.VERSION.RELEASE;
			shareData.deviceInfo.model = android.os.Build.MODEL;
			shareData.deviceInfo.imei = DeviceIdHelper.getImei(context);

			CMojiWidget4x2.state = WidgetState.WS_DATALOADED;

			shareData.autoUpdateStartTime = prefs.getWidgetAutoUpdateStartTime();
			shareData.autoUpdateEndTime = prefs.getWidgetAutoUpdateEndTime();
			prefs.getWidgetUpdateAllCity();

			// The skin is loaded only for a widget in use; otherwise skin4x2 stays null and the
			// builders show their skin error message.
			if (prefs.getUseWidget4x2()) {
				loadSkin(context, prefs, CMojiWidget4x2.shareData.resolutionText);
			}
		}
	}

	public static boolean doAutoUpdate(Context context) {
		Log.d("##############", "DoAutoUpdate ++++++++++++++++++++++++++++++++++++");
		CMojiWidget4x2.initialize(context);

		CityWeather tempInfo = shareData.getCityInfo(shareData.forceCityIndex);

		try {
			HttpClient mHttpClient = new DefaultHttpClient();

			String mProxyName = DeviceIdHelper.getApnName(context);
			boolean mWIFI = DeviceIdHelper.isWifi(context);
			String connName = mProxyName;
			Log.d("##############", "connect apn = " + connName);

			boolean isUsingCmwap = false;

			// Listed WAP access points without Wi-Fi go through a proxy host with an explicit
			// target host and relative path, and get 35-second timeouts instead of 25.
			if (("cmwap".equals(connName) || "uniwap".equals(connName) || "3gwap".equals(connName)) && mWIFI == false) {
				isUsingCmwap = true;
			}

			Log.d("##############", "connect isUsingCmwap = " + isUsingCmwap + ", isWIFI = " + mWIFI);

			// Registration runs only while no user id is known.
			if (shareData.userId.length() <= 0) {
				String mURLString;
				HttpResponse mHttpResponse;

				if (!isUsingCmwap) {
					mURLString = "http://api.qingyun.example/weather/RegisterUser?imei=" + shareData.deviceInfo.imei
							+ "&IMEI=" + shareData.deviceInfo.imei + "&VerNo=" + shareData.programVersion
							+ "&Platform=android&DBVerNo=1&SdkVer="
							+ URLEncoder.encode(shareData.deviceInfo.osVersion) + "&Model="
							+ URLEncoder.encode(shareData.deviceInfo.model);

					mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 25000);
					mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 25000);

					HttpGet mHttpGet = new HttpGet(mURLString);

					mHttpResponse = mHttpClient.execute(mHttpGet);
				} else {
					mURLString = "/weather/RegisterUser?imei=" + shareData.deviceInfo.imei + "&IMEI="
							+ shareData.deviceInfo.imei + "&VerNo=" + shareData.programVersion
							+ "&Platform=android&DBVerNo=1&SdkVer="
							+ URLEncoder.encode(shareData.deviceInfo.osVersion) + "&Model="
							+ URLEncoder.encode(shareData.deviceInfo.model);

					HttpHost proxy = new HttpHost(DeviceIdHelper.getProxyHost(), 80, "http");
					HttpHost target = new HttpHost("api.qingyun.example", 80, "http");

					mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 35000);
					mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 35000);
					mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

					HttpGet mHttpGet = new HttpGet(mURLString);

					mHttpResponse = mHttpClient.execute(target, mHttpGet);
				}

				Log.d("DoAutoUpdate***************", "widget in 1 URLString = " + mURLString);
				BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mHttpResponse.getEntity()
						.getContent()));

				StringBuffer mStringBuffer = new StringBuffer("");
				String mLineReadString = "";
				String lineSeparator = System.getProperty("line.separator");
				ArrayList<String> retlist = new ArrayList<String>();

				while ((mLineReadString = mBufferedReader.readLine()) != null) {
					retlist.add(mLineReadString);
					Log.d("DoAutoUpdate***************", "widget http get = " + mLineReadString);
				}

				mBufferedReader.close();

				Log.d("DoAutoUpdate***************", "widget retlist.size() = " + retlist.size());

				// Fewer than two lines cannot hold both a status and a code, so the attempt counts
				// as a failure.
				if (retlist.size() < 2) {
					tempInfo.failedCount++;
					tempInfo.lastFailedTime = currentTimestamp();
					return false;
				}

				mLineReadString = retlist.get(0);
				String mRegisterCode = retlist.get(1);

				if (!"0".equals(mLineReadString) && !"5".equals(mLineReadString)) {
					if ("2".equals(mLineReadString) && tempInfo.failedCount == 0) {
						showUpdateNotification(context, 2);

						try {
							shareData.serverMessage = "您好,为了您更好的使用,晴云软件需要升级,您可以点击下面的按钮来打开升级页面.";
							String mUpdateLine = retlist.get(2);

							if (mUpdateLine.length() > 4) {
								// The first four characters of the line are dropped, so "XXXXpath"
								// keeps "path".
								shareData.upgradeUrl = mUpdateLine.substring(4, mUpdateLine.length());
							}

						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else if ("8".equals(mLineReadString) && tempInfo.failedCount == 0) {
						showUpdateNotification(context, 8);
					}

					tempInfo.failedCount++;
					tempInfo.lastFailedTime = currentTimestamp();
					return false;
				}

				// Saving the code lets later initialize calls restore userId without registering
				// again.
				new UserSettings(context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE)).setUserRegisterCode(mRegisterCode);
				shareData.userId = mRegisterCode;

				// Status 5 succeeds but also posts the new-version notification.
				if ("5".equals(mLineReadString)) {
					showUpdateNotification(context, 5);
				}
			}

			// Runs right after a successful registration in the same call, because userId was set
			// just above.
			if (shareData.userId.length() > 0) {
				String mURLString;
				HttpResponse mHttpResponse;

				if (!isUsingCmwap) {
					mURLString = "http://api.qingyun.example/weather/GetWeather?ID=" + shareData.userId
							+ "&CityID=" + tempInfo.cityId + "&Days=5&Version=" + shareData.programVersion
							+ "&imei=" + shareData.deviceInfo.imei + "&Platform=Android&Model="
							+ URLEncoder.encode(shareData.deviceInfo.model) + "&IMEI=" + shareData.deviceInfo.imei;

					mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 25000);
					mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 25000);

					HttpGet mHttpGet = new HttpGet(mURLString);

					mHttpResponse = mHttpClient.execute(mHttpGet);
				} else {
					mURLString = "/weather/GetWeather?ID=" + shareData.userId + "&CityID=" + tempInfo.cityId
							+ "&Days=5&Version=" + shareData.programVersion + "&imei=" + shareData.deviceInfo.imei
							+ "&Platform=Android&Model="
							+ URLEncoder.encode(shareData.deviceInfo.model) + "&IMEI=" + shareData.deviceInfo.imei;

					HttpHost proxy = new HttpHost(DeviceIdHelper.getProxyHost(), 80, "http");
					HttpHost target = new HttpHost("api.qingyun.example", 80, "http");

					mHttpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 35000);
					mHttpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 35000);
					mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);

					HttpGet mHttpGet = new HttpGet(mURLString);

					mHttpResponse = mHttpClient.execute(target, mHttpGet);
				}

				Log.d("DoAutoUpdate***************", "widget in 1 URLString = " + mURLString);
				BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(mHttpResponse.getEntity()
						.getContent()));

				StringBuffer mStringBuffer = new StringBuffer("");
				String mLineReadString = "";
				String lineSeparator = System.getProperty("line.separator");
				ArrayList<String> retlist = new ArrayList<String>();

				while ((mLineReadString = mBufferedReader.readLine()) != null) {
					retlist.add(mLineReadString);
					Log.d("DoAutoUpdate***************", "widget http get = " + mLineReadString);
				}

				mBufferedReader.close();

				Log.d("DoAutoUpdate***************", "widget retlist.size() = " + retlist.size());

				if (retlist.size() < 2) {
					tempInfo.failedCount++;
					tempInfo.lastFailedTime = currentTimestamp();
					return false;
				}

				mLineReadString = retlist.get(0);

				// Statuses 0, 5 and 7 are accepted; the failure handling matches the registration
				// step.
				if (!"0".equals(mLineReadString) && !"5".equals(mLineReadString) && !"7".equals(mLineReadString)) {
					if ("2".equals(mLineReadString) && tempInfo.failedCount == 0) {
						showUpdateNotification(context, 2);

						try {
							shareData.serverMessage = "您好,为了您更好的使用,晴云软件需要升级,您可以点击下面的按钮来打开升级页面.";
							String mUpdateLine = retlist.get(2);

							if (mUpdateLine.length() > 4) {
								shareData.upgradeUrl = mUpdateLine.substring(4, mUpdateLine.length());
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else if ("8".equals(mLineReadString) && tempInfo.failedCount == 0) {
						showUpdateNotification(context, 8);
					}

					tempInfo.failedCount++;
					tempInfo.lastFailedTime = currentTimestamp();
					return false;
				}

				// Marked ST_OK before parsing, so the city counts as set even if later lines are
				// missing.
				tempInfo.status = CityStatus.ST_OK;

				if (mLineReadString.equals("7") || mLineReadString.equals("5")) {
					shareData.serverMessage = retlist.get(1);
					shareData.upgradeUrl = "";
					mLineReadString = retlist.get(1);

					NotificationManager mNM;
					// get the notification manager service

					mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// create a notification intent for the main activity
					int icon = R.drawable.icon;
					CharSequence tickerText = "晴云提示";
					long when = System.currentTimeMillis();

					Notification notification = new Notification(icon, tickerText, when);
					CharSequence contentTitle = "";
					CharSequence contentText = "";

					contentTitle = "晴云消息";
					contentText = mLineReadString;

					PendingIntent contentIntent = PendingIntent
							.getActivity(context, 0, new Intent(context, MainActivity.class), 0);

					notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

					final int HELLO_ID = 0;
					// Id 0 is the same as in showUpdateNotification, so this message replaces any
					// earlier notification.
					mNM.notify(HELLO_ID, notification);

					try {
						mLineReadString = retlist.get(2);

						if (mLineReadString.length() > 4) {
							shareData.upgradeUrl = mLineReadString.substring(4, mLineReadString.length());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

					if (retlist.size() >= 4) {
						// A forecast line that is missing keeps its old values, except the fifth
						// forecast, which is cleared when its line is absent.
						tempInfo.current.parse(retlist.get(3));
					}

					if (retlist.size() >= 5) {
						tempInfo.forecasts[0].parse(retlist.get(4));
					}

					if (retlist.size() >= 6) {
						tempInfo.forecasts[1].parse(retlist.get(5));
					}

					if (retlist.size() >= 7) {
						tempInfo.forecasts[2].parse(retlist.get(6));
					}

					if (retlist.size() >= 8) {
						tempInfo.forecasts[3].parse(retlist.get(7));
					}

					if (retlist.size() >= 9) {
						tempInfo.forecasts[4].parse(retlist.get(8));
					} else {
						tempInfo.forecasts[4].clear();
					}

				} else {
					tempInfo.current.parse(retlist.get(1));

					if (retlist.size() >= 3) {
						tempInfo.forecasts[0].parse(retlist.get(2));
					}

					if (retlist.size() >= 4) {
						tempInfo.forecasts[1].parse(retlist.get(3));
					}

					if (retlist.size() >= 5) {
						tempInfo.forecasts[2].parse(retlist.get(4));
					}

					if (retlist.size() >= 6) {
						tempInfo.forecasts[3].parse(retlist.get(5));
					}

					if (retlist.size() >= 7) {
						tempInfo.forecasts[4].parse(retlist.get(6));
					} else {
						tempInfo.forecasts[4].clear();
					}

				}
			}
		} catch (Exception ex) {
			// Any exception, whether network, parsing or a missing line, counts as one failed
			// attempt.
			Log.d("qingyun-----------", "MyHttpProxy::UpdateCity error " + ex.toString());

			tempInfo.failedCount++;
			tempInfo.lastFailedTime = currentTimestamp();
			return false;
		}

		// Success resets the failure count and stamps the time; finishCityUpdate records the
		// update time separately.
		tempInfo.failedCount = 0;
		tempInfo.lastFailedTime = currentTimestamp();
		return true;
	}

	/**
	 * Decides whether an update should start immediately. It is false when auto update is off
	 * (type below 0) or airplane mode is on, and outside the allowed hours when a start time is
	 * set. Otherwise it is true only if the current city has no recorded update or its last
	 * attempt failed; interval-based scheduling is left to getNextUpdateDelay.
	 */
	public static boolean shouldUpdateNow(Context context) {
		boolean mShouldUpdate = false;

		CMojiWidget4x2.initialize(context);

		Log.d("********widget4x2*********", "CheckShouldUpdateNow,  m_shareData.m_autoUpdateType = "
				+ shareData.autoUpdateType);

		if (shareData.autoUpdateType < 0) {
			mShouldUpdate = false;
		} else if (planeMode) {
			mShouldUpdate = false;
		} else {
			if (shareData.autoUpdateStartTime != 0) {
				// The window runs from start+4 to end+18; for example, start 2 and end 3 allow
				// hours 6 to 20, so at 21:00 the answer is false.
				int m_realStartTime = shareData.autoUpdateStartTime + 4;
				int m_realEndTime = shareData.autoUpdateEndTime + 18;

				SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH");
				Date now = new Date();
				int curHour = Integer.valueOf(dateFormat2.format(now));

				if (curHour < m_realStartTime && curHour >= 0) {
					mShouldUpdate = false;
					return mShouldUpdate;
				}

				if (curHour >= m_realEndTime) {
					mShouldUpdate = false;
					return mShouldUpdate;
				}
			}

			int cityIndex = shareData.forceCityIndex;
			CityWeather tempInfo = shareData.getCityInfo(cityIndex);

			Log.d("********widget4x2*********", "CheckShouldUpdateNow,  tempInfo.m_lastAutoUpdateFailedCount = "
					+ tempInfo.failedCount);

			// no update time recorded yet
			if ((tempInfo.updateDate + " " + tempInfo.updateTime).length() < 5) {
				// With both parts empty the joined string is " ", length 1; a recorded "yyyy-MM-dd
				// HH:mm" is 16 characters.
				mShouldUpdate = true;
			} else if (tempInfo.failedCount > 0) {
				mShouldUpdate = true;
			}
		}

		return mShouldUpdate;
	}

	/**
	 * Returns the seconds until the next update: 0 means now and -1 means never (city not set or
	 * auto update off). Outside the allowed hours it returns the time until the window opens.
	 * Otherwise it returns the chosen interval minus the time since the last success or failure,
	 * and 3600 if that calculation throws. onStart runs an update when the result is between 0 and
	 * 60.
	 */
	public static long getNextUpdateDelay(Context context) {
		long delay = 3600;
		CMojiWidget4x2.initialize(context);

		CityWeather tempInfo = shareData.getCityInfo(shareData.forceCityIndex);
		if (tempInfo.status == CityStatus.ST_NOSET) {

			delay = -1;
		} else if (shareData.autoUpdateType < 0) {
			delay = -1;
		} else {

			try {
				if (shareData.autoUpdateStartTime != 0) {
					int m_realStartTime = shareData.autoUpdateStartTime + 4;
					int m_realEndTime = shareData.autoUpdateEndTime + 18;

					SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH");
					Date now = new Date();
					int curHour = Integer.valueOf(dateFormat2.format(now));

					Log.d("********widget4x2*********", "CheckForNextUpdate curHour = " + curHour
							+ " , realStartTime = " + m_realStartTime + " , realEndTime = " + m_realEndTime);

					// Before the window: today at the start hour; for example, with a start of 6
					// at 04:30 the delay is 5400 seconds.
					if (curHour < m_realStartTime && curHour >= 0) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(now);
						calendar.set(Calendar.HOUR_OF_DAY, m_realStartTime);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);

						delay = ((calendar.getTime().getTime() - now.getTime()) / 1000);
						return delay;
					}

					// After the window: tomorrow at the start hour; for example, with start 6 and
					// end 20 at 21:00 the delay is 32400 seconds. A lenient Calendar carries day
					// 366 or 367 into the next year.
					if (curHour >= m_realEndTime) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(now);
						calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) + 1);

						calendar.set(Calendar.HOUR_OF_DAY, m_realStartTime);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);

						delay = ((calendar.getTime().getTime() - now.getTime()) / 1000);
						return delay;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Interval indexes 0 to 7 map to 30 minutes, 1, 2, 4, 6, 8, 12 and 24 hours; any other
			// index means 4 hours.
			int NextUpdateSecValue = 60 * 60 * 4;

			try {
				switch (shareData.autoUpdateInterval) {
					case 0:
						NextUpdateSecValue = 60 * 30;
						break;
					case 1:
						NextUpdateSecValue = 60 * 60;
						break;
					case 2:
						NextUpdateSecValue = 60 * 60 * 2;
						break;
					case 3:
						NextUpdateSecValue = 60 * 60 * 4;
						break;
					case 4:
						NextUpdateSecValue = 60 * 60 * 6;
						break;
					case 5:
						NextUpdateSecValue = 60 * 60 * 8;
						break;
					case 6:
						NextUpdateSecValue = 60 * 60 * 12;
						break;
					case 7:
						NextUpdateSecValue = 60 * 60 * 24;
						break;
					default:
						NextUpdateSecValue = 60 * 60 * 4;
						break;
				}

				Log.d("********widget4x2*********", "CheckForNextUpdate NextUpdateSecValue = " + NextUpdateSecValue);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

				Date now = new Date();

				Log.d("********widget4x2*********", "CheckForNextUpdate m_lastAutoUpdateFailedCount = "
						+ tempInfo.failedCount);

				// Elapsed seconds since the reference time; 99999 exceeds even the 86400-second
				// interval, so it always yields a delay of 0.
				long timesDuration;

				// no empty city
				if (tempInfo.status != CityStatus.ST_NOSET) {

					String lastUpdateTime = tempInfo.updateDate + " " + tempInfo.updateTime;

					// no successful update recorded yet
					if (lastUpdateTime.length() < 5) {
						// No success recorded yet: with no failures, update now; failures 1 to 4
						// also retry immediately; from 5 failures on, wait a full interval after
						// the last failure.
						if (tempInfo.failedCount == 0) {
							timesDuration = 99999;
						} else if (tempInfo.lastFailedTime.length() < 5) {
							// A failure without a timestamp gets one now, its count increases, and
							// the retry is immediate.
							tempInfo.lastFailedTime = dateFormat.format(now);
							tempInfo.failedCount++;
							timesDuration = 99999;
						} else {
							try {
								if (tempInfo.failedCount != 0 && tempInfo.failedCount < 5) {
									timesDuration = 99999;
								} else {
									Date lastUpdateFailedDate = dateFormat.parse(tempInfo.lastFailedTime);

									timesDuration = ((now.getTime() - lastUpdateFailedDate.getTime()) / 1000);

									if (0 >= timesDuration) {
										timesDuration = 0;
									}
								}
							} catch (Exception ex) {
								Log.d(":( --------------  :( ", " Error = " + ex.getMessage());

								tempInfo.lastFailedTime = dateFormat.format(now);
								tempInfo.failedCount++;
								timesDuration = 0;
							}
						}
					} else if (tempInfo.failedCount == 0) {
						try {

							// Normal case: elapsed time since the last successful update. An
							// unparsable time counts as a failure and gives a full-interval wait
							// (elapsed 0).
							Date lastUpdateDate = dateFormat.parse(lastUpdateTime);

							timesDuration = ((now.getTime() - lastUpdateDate.getTime()) / 1000);

							if (0 >= timesDuration) {
								timesDuration = 0;
							}
						} catch (Exception ex) {
							Log.d(":( --------------  :( ", " Error = " + ex.getMessage());

							tempInfo.lastFailedTime = dateFormat.format(now);
							tempInfo.failedCount++;
							timesDuration = 0;
						}
					} else if (tempInfo.lastFailedTime.length() < 5) {
						tempInfo.lastFailedTime = dateFormat.format(now);
						tempInfo.failedCount++;
						timesDuration = 99999;
					} else {
						try {
							if (tempInfo.failedCount != 0 && tempInfo.failedCount < 5) {
								timesDuration = 99999;
							} else {
								Date lastUpdateFailedDate = dateFormat.parse(tempInfo.lastFailedTime);

								timesDuration = ((now.getTime() - lastUpdateFailedDate.getTime()) / 1000);

								if (0 >= timesDuration) {
									timesDuration = 0;
								}
							}
						} catch (Exception ex) {
							Log.d(":( --------------  :( ", " Error = " + ex.getMessage());

							tempInfo.lastFailedTime = dateFormat.format(now);
							tempInfo.failedCount++;
							timesDuration = 0;
						}
					}
				} else {
					timesDuration = 0;
				}

				// Delay is the interval minus elapsed, floored at 0; with a 3600-second interval
				// and 3000 seconds elapsed it is 600.
				if (timesDuration > NextUpdateSecValue) {
					delay = 0;
				} else {
					delay = NextUpdateSecValue - timesDuration;
				}

				// After 5 or more failures, once the wait is within 60 seconds of ending, the
				// count drops back to 1 so the next rounds retry quickly; for example, 3550 of
				// 3600 seconds elapsed gives a delay of 50 and a count of 1.
				if ((NextUpdateSecValue - timesDuration) <= 60 && NextUpdateSecValue >= timesDuration
						&& tempInfo.failedCount >= 5) {
					Log.d("********widget4x2*********", "CheckForNextUpdate, last loop all failed, reset count to 1");
					tempInfo.failedCount = 1;
				}

				return delay;
			} catch (Exception ex) {
				Log.d(":( --------------  :( ", " Error = " + ex.getMessage());
				delay = 60 * 60;
			}
		}

		return delay;
	}

	/**
	 * Moves to the next slot when it exists (index below 8) and holds a city, otherwise back to 0,
	 * and saves the index; with slots 0 to 2 set, index 2 wraps to 0.
	 */
	static void switchToNextCity(Context context) {
		CMojiWidget4x2.initialize(context);

		if (shareData.forceCityIndex < 8 && shareData.getCityInfo(shareData.forceCityIndex + 1).status != CityStatus.ST_NOSET) {
			shareData.forceCityIndex = shareData.forceCityIndex + 1;
		} else {
			shareData.forceCityIndex = 0;
		}

		new UserSettings(context.getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE)).setLastForceCityIndex(shareData.forceCityIndex);
	}

	/**
	 * Always returns true; the styled builder clears the flag after rebuilding the background.
	 */
	static boolean markForceRedraw() {
		forceRedraw = true;
		return true;
	}

	/**
	 * Flips textToggle between 0 and 1 and returns the new value, which names the file about to be
	 * written.
	 */
	private static int nextTextToggle() {

		return textToggle = textToggle == 0 ? 1 : 0;

	}

	/**
	 * Uses the same "yyyy-MM-dd HH:mm" pattern that getNextUpdateDelay parses back.
	 */
	private static String currentTimestamp() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return dateFormat.format(new Date());
	}

	/**
	 * Pushes views to every placed 4x2 widget; null views leave them as they are.
	 */
	private static void pushViews(Context context, RemoteViews views) {
		if (views != null) {
			AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, CMojiWidget4x2.class), views);
		}
	}

	/**
	 * Alarm-driven loop of the 4x2 widget: a tick every minute while the screen is on, one wake-up
	 * for the next weather update while it is off, and the update itself on a worker thread.
	 */
	public static class W42UpdateService extends Service implements Runnable {
		/**
		 * Started only, never bound.
		 */
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		@Override
		public void onCreate() {
			// Screen on and off broadcasts are received through this runtime registration; onStart
			// then reads a "screen_state" extra to switch between minute ticks and wake-ups.
			Log.d("********widget4x2*********", "UpdateService::onCreate");
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			receiver = new CScreenReceiver(W42UpdateService.class);
			registerReceiver(receiver, filter);
			// Loads shared state so the first onStart can read settings and cities.
			initialize(this);
		}

		@Override
		public void onDestroy() {
			// Clears the running flag, unregisters the screen receiver and cancels the pending
			// tick; while the widget is still in use, the process also exits, so static state is
			// rebuilt on the next start.
			Log.d("********widget4x2*********", "UpdateService::onDestroy");
			serviceRunning = false;
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarmIntent(this, W42UpdateService.class));
			if (isAutoUpdateEnabled(this)) {
				System.exit(0);
			}
		}

		@Override
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			// A widget no longer in use stops the loop and resets state, so a later initialize
			// reloads everything.
			if (!isAutoUpdateEnabled(this)) {
				serviceRunning = false;
				state = WidgetState.WS_INIT;
				stopSelf();
				return;
			}
			serviceRunning = true;

			long restUpdateTime;
			// The update.now action forces a delay of 1 second, so the update below starts at
			// once.
			if (intent != null && "com.dradenix.weather.widget.update.now".equals(intent.getAction())) {
				restUpdateTime = 1;
			} else {
				restUpdateTime = getNextUpdateDelay(this);
			}
			Log.d("********widget4x2*********", "onStart restUpdateTime = " + restUpdateTime);
			// An update due within a minute runs now; otherwise only the clock is redrawn.
			if (restUpdateTime <= 60 && restUpdateTime >= 0) {
				startUpdate();
			} else {
				pushViews(this, buildRemoteViews(this, false, false));
			}
			// While the worker runs, the next wake-up is set 30 seconds out.
			if (updating) {
				restUpdateTime = 30;
			}
			// -1 means no update is due, so the screen-off alarm waits a day.
			long wakeUpTime = System.currentTimeMillis() + (restUpdateTime == -1 ? 86400 : restUpdateTime) * 1000;

			PendingIntent recycleIntent = alarmIntent(this, W42UpdateService.class);
			AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			// A screen change cancels the pending alarm. Screen off sets one wake-up at the update
			// time; screen on schedules a tick in 0.5 seconds and redraws now. Either way, an
			// update that is due starts.
			if (intent != null && intent.hasExtra("screen_state")) {
				screenOff = intent.getBooleanExtra("screen_state", false);
				alarm.cancel(recycleIntent);
				if (screenOff) {
					alarm.set(AlarmManager.RTC_WAKEUP, wakeUpTime, recycleIntent);
				} else {
					// A non-wakeup RTC alarm is held while the device sleeps and fires on the next
					// wake.
					alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 500, recycleIntent);
					pushViews(this, buildRemoteViews(this, false, false));
				}
				if (!updating && shouldUpdateNow(this)) {
					startUpdate();
				}
			} else if (!widgetDeleted) {
				// Ordinary tick: while the screen is on, the next tick is scheduled; while it is
				// off, a single wake-up is scheduled for the update.
				if (!screenOff) {
					// The next tick falls on the next minute boundary.
					alarm.set(AlarmManager.RTC, System.currentTimeMillis() + (60 - new Date().getSeconds()) * 1000, recycleIntent);
				} else {
					// With the screen off no clock frames are drawn; the only wake-up is the next
					// update, or 86400 seconds later when none is due.
					alarm.set(AlarmManager.RTC_WAKEUP, wakeUpTime, recycleIntent);
				}
			} else {
				// The widget is gone: the flag is cleared, the service stops and the process
				// exits.
				widgetDeleted = false;
				stopSelf();
				System.exit(0);
			}
		}

		/**
		 * Only one worker runs at a time; updating stays true until run() finishes.
		 */
		private void startUpdate() {
			if (!updating) {
				updating = true;
				updateThread = new Thread(this);
				updateThread.start();
			}
		}

		// Updates the current city, trying twice, then has W42UpdateImmediatelyService redraw.
		public void run() {
			// The || operator tries a second time only if the first attempt fails;
			// finishCityUpdate gets true if either succeeded. In airplane mode, no attempt is made
			// and nothing is recorded.
			if (!planeMode) {
				finishCityUpdate(this, doAutoUpdate(this) || doAutoUpdate(this));
			}
			// Cleared before the redraw is scheduled, so W42UpdateImmediatelyService sees no
			// update running.
			updating = false;
			serviceRunning = true;
			((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis() + 500, alarmIntent(this, W42UpdateImmediatelyService.class));
		}
	}

	/**
	 * Builds the alarm intent with an empty action, an explicit class and request code 0, so every
	 * call for one service class gives a matching PendingIntent; cancel in onStart and onDestroy
	 * therefore finds the alarm set earlier.
	 */
	private static PendingIntent alarmIntent(Context context, Class<?> service) {
		Intent intent = new Intent("");
		intent.setClass(context, service);
		return PendingIntent.getService(context, 0, intent, 0);
	}

	/**
	 * One-shot redraw, started after an update and by the settings screens.
	 */
	public static class W42UpdateImmediatelyService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		/**
		 * Redraws in silent mode so the text layers show the new data, waits up to one second for
		 * the previous worker thread when none is marked running, then stops.
		 */
		@Override
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			pushViews(this, buildRemoteViews(this, true, false));
			if (!updating && updateThread != null) {
				try {
					updateThread.join(1000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			stopSelf();
		}
	}

	/**
	 * Moves the widget to the next set city and redraws it.
	 */
	public static class W42ChangeCityService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		/**
		 * Revives the update loop if needed, advances to the next set city, redraws in silent mode
		 * so the new city's text is drawn, and stops.
		 */
		@Override
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			if (!serviceRunning) {
				startService(new Intent(this, W42UpdateService.class));
			}
			switchToNextCity(this);
			pushViews(this, buildRemoteViews(this, true, false));
			stopSelf();
		}
	}

	/**
	 * Reloads the chosen skin and redraws the widget with it.
	 */
	public static class W42ReloadSkinService extends Service {
		@Override
		public IBinder onBind(Intent intent) {
			return null;
		}

		/**
		 * Loads state, flags a forced background redraw, reloads the skin from the saved settings
		 * and redraws with forced item updates, so template texts are resolved again for the new
		 * skin.
		 */
		@Override
		public void onStart(Intent intent, int startId) {
			super.onStart(intent, startId);
			initialize(this);
			markForceRedraw();
			reloadSkin(this, shareData.resolutionText);
			pushViews(this, buildRemoteViews(this, true, true));
			stopSelf();
		}
	}
}
