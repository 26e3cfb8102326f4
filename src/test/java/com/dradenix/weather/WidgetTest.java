/*
 * Drives the 4x1 and 4x2 widget providers under Robolectric: each test seeds the shared
 * preferences with cities and settings, places a widget with placeWidget, runs the update services
 * by hand and waits for the static updating flag to clear. It then checks the resulting views, the
 * rendered bitmap, started activities and services, scheduled alarms and notifications. The
 * providers keep their state in static fields such as shareData, isUpdating and isPlaneMode, which
 * the tests read and set directly. Services started by the code under test queue up in the shadow
 * application, so the tests drain that queue with nextService() before any click whose service
 * they check.
 */
package com.dradenix.weather;

import static com.dradenix.weather.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Both home-screen widgets and their services, placed as a home screen places them, against the
 * stub weather server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp", shadows = WidgetHost.class)
public class WidgetTest
{
	@Before
	public void setUp() throws Exception
	{
		stub();
		newProcess();
		linkFiles();
	}

	/**
	 * The preferences file named by UserSettings.PREFS_NAME in private mode (0), so the tests can
	 * seed and read back the values the widgets store there.
	 */
	private SharedPreferences prefs()
	{
		return app().getSharedPreferences(UserSettings.PREFS_NAME, 0);
	}

	/**
	 * Cities chosen in the main app earlier, not updated yet; updates are allowed at any hour.
	 */
	private void cities(String... codeAndName)
	{
		// A start-time index of 0 puts no limit on the hours; the interval test later sets 1 and
		// resets it to 0.
		SharedPreferences.Editor e = prefs().edit().putInt("WidgetAutoUpdateStartTime", 0);
		// Arguments come in code, name pairs and i / 2 is the slot, so four arguments write
		// Item0CityCode, Item0CityName, Item1CityCode and Item1CityName; an odd count throws
		// ArrayIndexOutOfBoundsException when it reads the missing name.
		for (int i = 0; i < codeAndName.length; i += 2)
			e.putInt("Item" + i / 2 + "CityCode", Integer.parseInt(codeAndName[i])).putString("Item" + i / 2 + "CityName", codeAndName[i + 1]);
		// commit() writes synchronously, so the values are in place before the widget is placed.
		e.commit();
	}

	/**
	 * Runs onCreate, then onStartCommand with flags 0 and start id 1, then pumps for 100 so work
	 * the service posted can run before the caller asserts.
	 */
	static void runService(Class<? extends android.app.Service> type, Intent intent) throws Exception
	{
		Robolectric.buildService(type, intent).create().startCommand(0, 1);
		pump(100);
	}

	private static void update4x1() throws Exception
	{
		// The update.now action asks for an update at once; because the update finishes later, the
		// helper waits up to 8000 for CMojiWidget4x1.isUpdating to drop before the tests read
		// shareData.
		runService(CMojiWidget4x1.W41UpdateService.class, new Intent("com.dradenix.weather.widget.update.now"));
		pump(300);
		pumpUntil(() -> !CMojiWidget4x1.isUpdating, 8000);
	}

	static int drawable(View root, int id)
	{
		// Returns the resource id that Robolectric recorded when the ImageView's drawable was
		// created; an id naming a view that is not an ImageView throws ClassCastException.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static View widget(int id)
	{
		// The view the AppWidgetManager shadow holds for this widget id; the tests look it up
		// again after each update to see the views applied last.
		return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
	}

	private static Intent nextService()
	{
		// Pops the oldest started-service intent, or null once the queue is empty; the empty while
		// loops drain it so that the next pop is the service a click started.
		return shadowOf(app()).getNextStartedService();
	}

	/**
	 * A font colour chosen for the widgets' texts.
	 */
	static final int FONT = 0xFFE63C78;

	@Test
	public void the4x1WidgetShowsTheUpdatedCityAndItsTapAreasOpenTheirApps() throws Exception
	{
		cities("101010200", "海淀");
		prefs().edit().putInt("AppWidgetTextColor", FONT).commit();
		// Placing the widget starts W41UpdateService, which the next assertion takes off the
		// queue.
		int id = placeWidget(new CMojiWidget4x1(), R.layout.widget_4x1);
		assertEquals(CMojiWidget4x1.W41UpdateService.class.getName(), nextService().getComponent().getClassName());
		update4x1();
		runService(CMojiWidget4x1.W41UpdateImmediatelyService.class, new Intent());
		Bitmap image = widgetImage(id);
		savePng(image, "widget-4x1");

		View root = widget(id);
		assertEquals(R.drawable.w1, drawable(root, R.id.weatherIconView));
		// Hours come from the test machine's clock and zone; at 09 the expected digits are nw0 and
		// nw9, at 17 they are nw1 and nw7.
		String hour = new SimpleDateFormat("HH").format(new Date());
		int hours = Integer.parseInt(hour);
		// Digit colour 1 (white) and the system's 24-hour clock are the defaults.
		assertEquals(app().getResources().getIdentifier("nw" + hour.charAt(0), "drawable", app().getPackageName()), drawable(root, R.id.HourLeftNumber));
		assertEquals(app().getResources().getIdentifier("nw" + (hours % 10), "drawable", app().getPackageName()), drawable(root, R.id.HourRightNumber));
		// The colour for icon-colour setting 1 and FONT must both appear in the top 320 by 100
		// area of the rendered image.
		assertTrue(MainScreenTest.shows(image, MainScreenTest.iconColor(1), MainScreenTest.box(0, 0, 320, 100)));
		assertTrue(MainScreenTest.shows(image, FONT, MainScreenTest.box(0, 0, 320, 100)));

		root.findViewById(R.id.TextInfoLeftHotArea).performClick();
		pump(200);
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		// The right area opens the clock app that is installed.
		ActivityInfo clock = new ActivityInfo();
		clock.packageName = "com.android.deskclock";
		clock.name = "com.android.deskclock.AlarmClock";
		// The clock activity is registered in the shadow package manager before the click, so the
		// widget can find it when it resolves the clock app.
		shadowOf(app().getPackageManager()).addOrUpdateActivity(clock);
		root.findViewById(R.id.TextInfoRightHotArea).performClick();
		pump(200);
		assertEquals("com.android.deskclock.AlarmClock", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void the4x2WidgetShowsTheCityAndItsFiveTapAreasDoTheirJobs() throws Exception
	{
		// Two cities are set, so that changing city has a second slot to move to.
		cities("101010200", "海淀", "101020100", "上海");
		prefs().edit().putInt("AppWidgetTextColor", FONT).commit();
		int id = placeWidget(new CMojiWidget4x2(), R.layout.widget_4x2);
		assertEquals(CMojiWidget4x2.W42UpdateService.class.getName(), nextService().getComponent().getClassName());
		runService(CMojiWidget4x2.W42UpdateService.class, new Intent("com.dradenix.weather.widget.update.now"));
		pump(300);
		// The 4x2 provider's flag is named updating, not isUpdating as in the 4x1 provider.
		pumpUntil(() -> !CMojiWidget4x2.updating, 8000);
		runService(CMojiWidget4x2.W42UpdateImmediatelyService.class, new Intent());
		Bitmap image = widgetImage(id);
		savePng(image, "widget-4x2");
		View root = widget(id);
		assertEquals(R.drawable.w1, drawable(root, R.id.weatherIconView));
		assertTrue(MainScreenTest.shows(image, FONT, MainScreenTest.box(0, 0, 320, 200)));
		assertEquals(CityStatus.ST_OK, CMojiWidget4x2.shareData.getCityInfo(0).status);
		assertEquals("晴", CMojiWidget4x2.shareData.getCityInfo(0).forecasts[1].dayDescription);

		// Custom hot area 1 is unset: the clock app.
		ActivityInfo clock = new ActivityInfo();
		clock.packageName = "com.android.deskclock";
		clock.name = "com.android.deskclock.AlarmClock";
		shadowOf(app().getPackageManager()).addOrUpdateActivity(clock);
		root.findViewById(R.id.TimeLeftHotArea).performClick();
		pump(200);
		assertEquals("com.android.deskclock.AlarmClock", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// Area 2 set to a program: that program.
		prefs().edit().putString("W4x2CustomHotAreLoaderValue2", "com.example.notes|com.example.notes.Main").commit();
		root.findViewById(R.id.TimeRightHotArea).performClick();
		pump(200);
		assertEquals("com.example.notes.Main", shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		root.findViewById(R.id.WeatherIconHotArea).performClick();
		pump(200);
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		// Drains the queue, so the intent popped after the click is the change-city request.
		while (nextService() != null)
			;
		root.findViewById(R.id.TextInfoLeftHotArea).performClick();
		pump(200);
		Intent change = nextService();
		assertEquals(CMojiWidget4x2.W42ChangeCityService.class.getName(), change.getComponent().getClassName());
		// The first change moves from slot 0 to slot 1 and stores it as LastForceCityIndex.
		runService(CMojiWidget4x2.W42ChangeCityService.class, change);
		assertEquals(1, CMojiWidget4x2.shareData.forceCityIndex);
		assertEquals(1, prefs().getInt("LastForceCityIndex", -1));

		// The next city after the last set one is the first.
		runService(CMojiWidget4x2.W42ChangeCityService.class, change);
		assertEquals(0, CMojiWidget4x2.shareData.forceCityIndex);

		// The right text area asks W42UpdateService for an immediate update, using the same action
		// as the first update.
		root.findViewById(R.id.TextInfoRightHotArea).performClick();
		pump(200);
		Intent now = nextService();
		assertEquals(CMojiWidget4x2.W42UpdateService.class.getName(), now.getComponent().getClassName());
		assertEquals("com.dradenix.weather.widget.update.now", now.getAction());
	}

	private static ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/**
	 * Class name of the component in the intent the alarm's PendingIntent was made from; this
	 * tells the tick alarm apart from the redraw alarm.
	 */
	private static String target(ShadowAlarmManager.ScheduledAlarm alarm)
	{
		return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void theUpdateServiceArmsItsAlarmsAndFollowsTheScreen() throws Exception
	{
		cities("101010200", "海淀");
		placeWidget(new CMojiWidget4x1(), R.layout.widget_4x1);
		update4x1();
		assertEquals(CityStatus.ST_OK, CMojiWidget4x1.shareData.getCityInfo(0).status);
		// Five characters match an HH:mm stamp such as 14:05.
		assertTrue(prefs().getString("Item0UpdateTime", "").length() == 5);
		List<ShadowAlarmManager.ScheduledAlarm> set = alarms().getScheduledAlarms();
		// The screen is on: a tick at the next minute, and the redraw 500 ms after the update.
		ShadowAlarmManager.ScheduledAlarm tick = null, redraw = null;
		// If either alarm is missing, tick or redraw stays null and the getType() call that
		// follows throws.
		for (ShadowAlarmManager.ScheduledAlarm a : set)
		{
			if (target(a).equals(CMojiWidget4x1.W41UpdateService.class.getName()))
				tick = a;
			else if (target(a).equals(CMojiWidget4x1.W41UpdateImmediatelyService.class.getName()))
				redraw = a;
		}
		assertEquals(AlarmManager.RTC, tick.getType());
		assertTrue(tick.getTriggerAtMs() - System.currentTimeMillis() <= 60000);
		assertEquals(AlarmManager.RTC_WAKEUP, redraw.getType());

		// Screen off: the receiver restarts the service with screen_state, which waits for the
		// next update, four hours after this one.
		while (nextService() != null)
			;
		app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		pump(200);
		Intent restart = nextService();
		assertEquals(CMojiWidget4x1.W41UpdateService.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("screen_state", false));
		runService(CMojiWidget4x1.W41UpdateService.class, restart);
		// Starts from the earliest alarm and takes the last one aimed at W41UpdateService, because
		// the list can hold more than one alarm.
		ShadowAlarmManager.ScheduledAlarm wake = alarms().peekNextScheduledAlarm();
		for (ShadowAlarmManager.ScheduledAlarm a : alarms().getScheduledAlarms())
			if (target(a).equals(CMojiWidget4x1.W41UpdateService.class.getName()))
				wake = a;
		assertEquals(AlarmManager.RTC_WAKEUP, wake.getType());
		// 14400 s is four hours; the 120 s margin covers the time the test itself takes.
		long inSeconds = (wake.getTriggerAtMs() - System.currentTimeMillis()) / 1000;
		assertTrue(String.valueOf(inSeconds), inSeconds > 14400 - 120 && inSeconds <= 14400);
	}

	private String notification(boolean text)
	{
		// The notification posted with id 0 and no tag, or null if none is posted; String.valueOf
		// turns the CharSequence into a String.
		Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		return n == null ? null : String.valueOf(text ? shadowOf(n).getContentText() : shadowOf(n).getContentTitle());
	}

	@Test
	public void serverCodesRaiseTheirNotifications() throws Exception
	{
		cities("101010200", "海淀");
		placeWidget(new CMojiWidget4x1(), R.layout.widget_4x1);
		// An ID the stub server never issued makes its GetWeather answer code 8.
		CMojiWidget4x1.shareData.userId = "U-unknown";
		update4x1();
		assertEquals("试用资格受到限制,请申请", notification(false));
		assertEquals(2, CMojiWidget4x1.shareData.getCityInfo(0).failedCount);

		CMojiWidget4x1.shareData.userId = "";
		CMojiWidget4x1.shareData.getCityInfo(0).failedCount = 0;
		// With minVersion 200 above the version the app sends, the stub answers code 2 with its
		// download URL, which must end up in shareData.upgradeUrl.
		stub.minVersion = 200;
		update4x1();
		assertEquals("晴雨天气需要升级到最新版", notification(false));
		assertEquals(stubs.WeatherServer.UPGRADE_URL, CMojiWidget4x1.shareData.upgradeUrl);

		stub.minVersion = 0;
		// With a newer current version, the stub sends code 5 together with the weather, so the
		// city is still OK and the notice text names version 200.
		stub.currentVersion = 200;
		CMojiWidget4x1.shareData.getCityInfo(0).failedCount = 0;
		update4x1();
		assertEquals(CityStatus.ST_OK, CMojiWidget4x1.shareData.getCityInfo(0).status);
		assertEquals("发现新版本200", notification(true));

		// At version 110 the client is no longer behind, so the non-empty notice makes the stub
		// answer code 7 with the weather.
		stub.currentVersion = 110;
		stub.notice = "明天有大风";
		update4x1();
		assertEquals("明天有大风", notification(true));
		assertEquals("明天有大风", CMojiWidget4x1.shareData.serverMessage);
	}

	/**
	 * Runs the check with the device clock set to the given local hour, whatever time it is.
	 */
	private static <T> T atHour(int hour, java.util.concurrent.Callable<T> check) throws Exception
	{
		// The default zone is JVM-wide, so it is saved here and restored in finally even if the
		// check throws.
		java.util.TimeZone saved = java.util.TimeZone.getDefault();
		int utc = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
		// Picks the whole-hour offset that puts the local hour at the requested one; minutes are
		// left unchanged. For hour 15 at 09 UTC, ((15 - 9) % 24 + 24) % 24 = 6, giving GMT+6. For
		// hour 21 at 03 UTC, 18 > 14, so the zone is GMT-6, and 3 - 6 = 21 on the previous day.
		int offset = ((hour - utc) % 24 + 24) % 24;
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT" + (offset > 14 ? "-" + (24 - offset) : "+" + offset)));
		try
		{
			return check.call();
		}
		finally
		{
			java.util.TimeZone.setDefault(saved);
		}
	}

	@Test
	public void clockDigitsFollowThe12Or24HourChoice() throws Exception
	{
		cities("101010200", "海淀");
		// Time format 0 is the 12-hour clock, so 15:00 must show as 03 (n0, n3); number colour 0
		// selects the n digit images instead of nw.
		prefs().edit().putInt("WidgetTimeFormat", 0).putInt("WidgetNumColor", 0).commit();
		int id = placeWidget(new CMojiWidget4x1(), R.layout.widget_4x1);
		// Only building the views runs inside atHour; the RemoteViews it returns is applied to the
		// placed widget view afterwards.
		atHour(15, () -> CMojiWidget4x1.getWidgetViews(app(), true, false)).reapply(app(), widget(id));
		assertEquals(R.drawable.n0, drawable(widget(id), R.id.HourLeftNumber));
		assertEquals(R.drawable.n3, drawable(widget(id), R.id.HourRightNumber));

		CMojiWidget4x1.shareData.widgetTimeFormat = 1;
		atHour(15, () -> CMojiWidget4x1.getWidgetViews(app(), true, false)).reapply(app(), widget(id));
		assertEquals(R.drawable.n1, drawable(widget(id), R.id.HourLeftNumber));
		assertEquals(R.drawable.n5, drawable(widget(id), R.id.HourRightNumber));
	}

	@Test
	public void nextUpdateFollowsTheIntervalTheHoursAndTheFailures() throws Exception
	{
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd"), time = new SimpleDateFormat("HH:mm");
		Date hourAgo = new Date(System.currentTimeMillis() - 3600 * 1000);
		cities("101010200", "海淀");
		prefs().edit().putString("Item0UpdateDate", date.format(hourAgo)).putString("Item0UpdateTime", time.format(hourAgo)).commit();
		CMojiWidget4x1.initialize(app());
		// Every four hours, one hour after the last update.
		long delay = CMojiWidget4x1.getNextUpdateDelay(app());
		// 10800 s is the four-hour interval minus the hour since the last update; the 120 s margin
		// covers the seconds that HH:mm drops and the test's own run time.
		assertTrue(String.valueOf(delay), delay > 10800 - 120 && delay <= 10800);

		// Updates only from 05:00 (start index 1) to 20:00 (end index 2).
		CMojiWidget4x1.shareData.autoUpdateStartTime = 1;
		CMojiWidget4x1.shareData.autoUpdateEndTime = 2;
		// At 02:00 with start index 1 (05:00), the next update is at most 3 h away and more than 2
		// h, because the current minutes shorten the wait.
		long early = atHour(2, () -> CMojiWidget4x1.getNextUpdateDelay(app()));
		assertTrue(String.valueOf(early), early > 2 * 3600 && early <= 3 * 3600);
		// At 21:00, past the 20:00 end, the next allowed start at 05:00 is up to 8 h away.
		long late = atHour(21, () -> CMojiWidget4x1.getNextUpdateDelay(app()));
		assertTrue(String.valueOf(late), late > 7 * 3600 && late <= 8 * 3600);
		assertFalse(atHour(21, () -> CMojiWidget4x1.shouldUpdateNow(app())));
		CMojiWidget4x1.shareData.autoUpdateStartTime = 0;

		// After a failure it tries again at once, until five failures wait a full interval.
		CityWeather city = CMojiWidget4x1.shareData.getCityInfo(0);
		city.failedCount = 2;
		city.lastFailedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		// Two failures with the last one just now give a delay of 0, so shouldUpdateNow must
		// agree.
		assertEquals(0, CMojiWidget4x1.getNextUpdateDelay(app()));
		assertTrue(CMojiWidget4x1.shouldUpdateNow(app()));
		city.failedCount = 5;
		// With five failures and the last one 14400 - 60 s ago, the full interval ends within
		// about a minute; the 90 s bound allows for minute rounding, and the count drops back to
		// 1.
		city.lastFailedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(System.currentTimeMillis() - (14400 - 60) * 1000L));
		long retry = CMojiWidget4x1.getNextUpdateDelay(app());
		assertTrue(String.valueOf(retry), retry >= 0 && retry <= 90);
		assertEquals(1, city.failedCount);
	}

	@Test
	public void broadcastsDoWhatTheProviderSays() throws Exception
	{
		cities("101010200", "海淀");
		placeWidget(new CMojiWidget4x1(), R.layout.widget_4x1);
		while (nextService() != null)
			;
		// A fresh provider instance is enough, because the state it changes is static.
		CMojiWidget4x1 provider = new CMojiWidget4x1();
		// The city has no weather yet, so a new connection starts an update.
		provider.onReceive(app(), new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		Intent now = nextService();
		assertEquals("com.dradenix.weather.widget.update.now", now.getAction());

		// The airplane-mode setting is written first, so the provider reads 1 when the broadcast
		// arrives.
		android.provider.Settings.System.putInt(app().getContentResolver(), "airplane_mode_on", 1);
		provider.onReceive(app(), new Intent("android.intent.action.AIRPLANE_MODE"));
		assertTrue(CMojiWidget4x1.isPlaneMode);
		while (nextService() != null)
			;
		// In plane mode a connectivity change still starts W41UpdateService once and nothing else;
		// its action is not checked here.
		provider.onReceive(app(), new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		assertEquals(CMojiWidget4x1.W41UpdateService.class.getName(), nextService().getComponent().getClassName());
		assertNull(nextService());

		// Deleting widget id 1 must clear UseWidget4x1, set isWidgetDeleted and stop
		// W41UpdateService.
		provider.onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 }));
		assertFalse(prefs().getBoolean("UseWidget4x1", true));
		assertTrue(CMojiWidget4x1.isWidgetDeleted);
		assertEquals(CMojiWidget4x1.W41UpdateService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void theConfigureStepReturnsTheWidgetId() throws Exception
	{
		// The widget id 7 given in the configure intent must come back in the result once OK is
		// pressed; until then the result stays RESULT_CANCELED.
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
		CWidgetFirstLoad step = Robolectric.buildActivity(CWidgetFirstLoad.class, configure).setup().get();
		assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(step).getResultCode());
		step.findViewById(R.id.btn_ok).performClick();
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(step).getResultCode());
		assertEquals(7, shadowOf(step).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(step.isFinishing());
	}
}
