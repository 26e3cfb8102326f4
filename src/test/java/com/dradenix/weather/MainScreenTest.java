/*
 * Runs the main activity's menu items, dialogs, touches and keys against the stub weather server,
 * then checks what the shared data and the preferences hold and what the surface draws. setUp
 * starts the stub and a new process before each test, and every launcher start below then finds
 * the city dialog open. Tests that need weather choose 北京 海淀 and wait for the update first. Menu
 * items are picked by number through menu(main, n); tap, drag and key send events straight to the
 * MainSurfaceView and pump so the handlers can run before the checks. The pixel checks compare
 * snapshots of the surface with the centre colours of the icon drawables, inside boxes the layout
 * works out.
 */
package com.dradenix.weather;

import static com.dradenix.weather.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The main screen's jobs, run from the launcher icon against the stub weather server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp", shadows = SurfaceHost.class)
public class MainScreenTest
{
	/**
	 * Set by each test or by startWithCity and twoCities, and read when checks look at its
	 * shareData.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception
	{
		stub();
		newProcess();
	}

	private SharedPreferences prefs()
	{
		// The file UserSettings uses, so a test can seed or read keys such as Item0CityName and
		// UserRegisterdCode.
		return app().getSharedPreferences(UserSettings.PREFS_NAME, 0);
	}

	@Test
	public void startAsksForACityThenRegistersAndUpdatesIt() throws Exception
	{
		main = startFromLauncher(320, 480);
		// A launcher start with no city opens the city dialog at once.
		assertEquals(app().getString(R.string.select_city_dialog_title), shadowOf(dialog()).getTitle());
		// Cancelled, then 更新天气 with no city: the dialog opens again and nothing is sent.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		menu(main, 1);
		assertTrue(dialog().isShowing());
		assertEquals("", prefs().getString("UserRegisterdCode", ""));
		chooseCity("北京", "海淀");
		awaitUpdates(main);

		// Slot 0 is filled first; the checks below compare the stub's weather, 1.0 degree and 多云
		// now and 晴 for the second forecast day, with what the shared data holds.
		assertEquals("海淀", prefs().getString("Item0CityName", ""));
		assertEquals(101010200, prefs().getInt("Item0CityCode", 0));
		assertTrue(prefs().getString("UserRegisterdCode", "").length() > 0);
		CityWeather city = main.shareData.getCityInfo(0);
		assertEquals(CityStatus.ST_OK, city.status);
		assertEquals(1.0f, city.current.temperature, 0.0f);
		assertEquals("多云", city.current.description);
		assertEquals("晴", city.forecasts[1].dayDescription);
	}

	@Test
	public void startedWithoutCalledFromRestartsTheWidgetServices() throws Exception
	{
		// Built with an intent that carries no extras, the activity queues the 4x2 update service
		// and then the 4x1 one; the two reads of the queue check that order.
		main = Robolectric.buildActivity(MainActivity.class, new Intent()).create().get();
		main.shareData.isDebug = true;
		assertEquals(CMojiWidget4x2.W42UpdateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(CMojiWidget4x1.W41UpdateService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aCityAlreadyInASlotIsRefused() throws Exception
	{
		main = startFromLauncher(320, 480);
		chooseCity("北京", "海淀");
		awaitUpdates(main);
		// Menu item 4 opens the city options, and their second row leads to the city dialog, where
		// the city already in slot 0 is chosen again.
		menu(main, 4);
		shadowOf(dialog()).clickOnItem(1);
		pump(200);
		chooseCity("北京", "海淀");
		assertEquals(app().getString(R.string.msg_city_same_city), message(dialog()));
	}

	/**
	 * The launcher start with a city chosen and updated; the main screen then shows the city page.
	 */
	private MainActivity startWithCity(String province, String city) throws Exception
	{
		main = startFromLauncher(320, 480);
		chooseCity(province, city);
		awaitUpdates(main);
		return main;
	}

	@Test
	public void updateAllFromTheIndexPageUpdatesEverySetCityInTurn() throws Exception
	{
		startWithCity("北京", "海淀");
		MainSurfaceView view = view(main);
		view.onKeyUp(android.view.KeyEvent.KEYCODE_DPAD_RIGHT, null);
		// The page turn is animated, so the test pumps until the index page is current, waiting at
		// most 3000.
		pumpUntil(() -> view.viewManager.getCurrentType() == ViewType.VT_INDEX, 3000);
		assertEquals(ViewType.VT_INDEX, view.viewManager.getCurrentType());
		// The first empty cell opens the city dialog for slot 1.
		tap(view, 160, 123);
		chooseCity("上海", "上海");
		// Adding a city stores it without weather; it stays ST_NEED_BE_UPDATE until an update
		// runs.
		assertEquals(CityStatus.ST_NEED_BE_UPDATE, main.shareData.getCityInfo(1).status);

		// Item 1 from the index page updates every set city in turn; slot 2 stays ST_NOSET and
		// isIndexPageUpdating is clear again at the end.
		menu(main, 1);
		awaitUpdates(main);
		assertEquals(CityStatus.ST_OK, main.shareData.getCityInfo(0).status);
		assertEquals(CityStatus.ST_OK, main.shareData.getCityInfo(1).status);
		assertEquals("阴", main.shareData.getCityInfo(1).current.description);
		assertEquals(CityStatus.ST_NOSET, main.shareData.getCityInfo(2).status);
		assertFalse(main.shareData.isIndexPageUpdating);
	}

	/**
	 * A press and a release at one point 50 apart, well short of the 1500 hold used for a long
	 * press below, then 300 of pumping so the reaction runs.
	 */
	static void tap(MainSurfaceView view, float x, float y) throws Exception
	{
		long t = android.os.SystemClock.uptimeMillis();
		view.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		pump(300);
	}

	/**
	 * 海淀 in slot 0 and 上海 in slot 1, both updated; the main screen is left on the index page.
	 */
	private MainSurfaceView twoCities() throws Exception
	{
		startWithCity("北京", "海淀");
		MainSurfaceView view = view(main);
		view.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		pumpUntil(() -> view.viewManager.getCurrentType() == ViewType.VT_INDEX, 3000);
		tap(view, 160, 123);
		chooseCity("上海", "上海");
		// Updating from the index page fills 上海 as well, so both slots end ST_OK.
		menu(main, 1);
		awaitUpdates(main);
		return view;
	}

	@Test
	public void serverAnswersAndNetworkErrorsTakeTheirBranches() throws Exception
	{
		// An id the server never issued: code 8 leaves the app unregistered.
		prefs().edit().putString("UserRegisterdCode", "U-unknown").commit();
		// With the unknown id stored, the first update is refused; the state falls back to
		// MS_UNREGISTED and the city keeps waiting for weather.
		startWithCity("北京", "海淀");
		assertEquals(app().getString(R.string.system_return_message_8), message(dialog()));
		assertEquals(RegisterState.MS_UNREGISTED, main.shareData.getState());
		assertEquals(CityStatus.ST_NEED_BE_UPDATE, main.shareData.getCityInfo(0).status);

		// Unregistered, the next update registers first.
		menu(main, 1);
		awaitUpdates(main);
		assertEquals(CityStatus.ST_OK, main.shareData.getCityInfo(0).status);
		assertEquals(RegisterState.MS_REGISTED, main.shareData.getState());

		// 5: a newer version; the weather is still taken.
		stub.currentVersion = 120;
		// The description is cleared before each update, so 多云 afterwards proves that new weather
		// was taken and the old value was not just kept.
		main.shareData.getCityInfo(0).current.description = "";
		menu(main, 1);
		awaitUpdates(main);
		assertEquals(app().getString(R.string.system_return_message_5), message(dialog()));
		// The upgrade link is left in DialogManager.pendingUrl.
		assertEquals(stubs.WeatherServer.UPGRADE_URL, DialogManager.pendingUrl);
		assertEquals("多云", main.shareData.getCityInfo(0).current.description);

		// 7: the server's notice with the weather.
		stub.currentVersion = 110;
		stub.notice = "明天有大风";
		menu(main, 1);
		awaitUpdates(main);
		assertEquals("明天有大风", message(dialog()));

		// 2: this version is no longer served.
		stub.notice = "";
		stub.minVersion = 200;
		menu(main, 1);
		awaitUpdates(main);
		assertEquals(app().getString(R.string.system_return_message_2), message(dialog()));
		// The refused version keeps the earlier weather, so the city stays ST_OK.
		assertEquals(CityStatus.ST_OK, main.shareData.getCityInfo(0).status);

		// A gateway's WML page is retried; any other reply is a network error.
		stub.minVersion = 0;
		// Posts the handler a reply whose body is a WML page, as a gateway sends; the retry
		// against the live stub brings the city back to ST_OK.
		android.os.Message wml = view(main).mainHandler.obtainMessage(102, 0, 1, "HTTP/1.1 200 OK\r\n\r\n<wml>wait</wml>");
		view(main).mainHandler.sendMessage(wml);
		awaitUpdates(main);
		assertEquals(CityStatus.ST_OK, main.shareData.getCityInfo(0).status);

		// With the stub stopped and AppHost.stub cleared, requests fail; finally starts it again
		// so the rest of the run has a server.
		stub.stop();
		AppHost.stub = null;
		try
		{
			menu(main, 1);
			awaitUpdates(main);
			assertEquals(app().getString(R.string.msg_network_register_error), message(dialog()));
			// A network error leaves the stored weather as it was.
			assertEquals(CityStatus.ST_OK, main.shareData.getCityInfo(0).status);
		}
		finally
		{
			stub();
		}
	}

	@Test
	public void shareSendsTheTwoDayTextOrSaysThereIsNoData() throws Exception
	{
		main = startFromLauncher(320, 480);
		dialog().dismiss();
		// With no city, item 3, share, just says there is no weather data.
		menu(main, 3);
		assertEquals(app().getString(R.string.msg_no_weather_data), message(dialog()));

		menu(main, 4);
		shadowOf(dialog()).clickOnItem(1);
		pump(200);
		chooseCity("北京", "海淀");
		awaitUpdates(main);
		menu(main, 3);
		// Sharing opens the SMS composer through an ACTION_VIEW intent of the mms-sms type, with
		// the text in sms_body.
		Intent sms = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The text starts with the city, today's month and day in the MM月dd日 form, the range -5~7℃
		// built from the stub's low and high, the description and the wind.
		String today = new java.text.SimpleDateFormat("MM月dd日").format(new java.util.Date());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").startsWith("海淀" + today + ",-5~7℃,多云,西北风."));
	}

	@Test
	public void cityOptionsDeleteShiftsTheLaterCitiesDown() throws Exception
	{
		twoCities();
		// forceCityIndex picks the city the options act on; 0 makes 海淀 the one deleted.
		main.shareData.forceCityIndex = 0;
		menu(main, 4);
		shadowOf(dialog()).clickOnItem(2);
		pump(300);
		assertEquals("上海", main.shareData.getCityInfo(0).cityName);
		assertEquals(CityStatus.ST_NOSET, main.shareData.getCityInfo(1).status);
		assertEquals("上海", prefs().getString("Item0CityName", ""));
		// The emptied slot is written with code 0 rather than removed, which the default of -1
		// shows.
		assertEquals(0, prefs().getInt("Item1CityCode", -1));

		// With no city left, the city dialog opens.
		menu(main, 4);
		shadowOf(dialog()).clickOnItem(2);
		pump(300);
		assertEquals(CityStatus.ST_NOSET, main.shareData.getCityInfo(0).status);
		assertEquals(app().getString(R.string.select_city_dialog_title), shadowOf(dialog()).getTitle());
	}

	@Test
	public void cityOptionsUpdateRefreshesTheCity() throws Exception
	{
		startWithCity("北京", "海淀");
		main.shareData.getCityInfo(0).current.description = "";
		menu(main, 4);
		// Row 0 of the options updates the chosen city.
		shadowOf(dialog()).clickOnItem(0);
		awaitUpdates(main);
		assertEquals("多云", main.shareData.getCityInfo(0).current.description);
	}

	@Test
	public void autoUpdateDialogShowsAndSavesTheFourSettings() throws Exception
	{
		main = startFromLauncher(320, 480);
		dialog().dismiss();
		menu(main, 5);
		AlertDialog d = dialog();
		Spinner interval = (Spinner) d.findViewById(R.id.sp_interval);
		Spinner start = (Spinner) d.findViewById(R.id.sp_auto_start_time);
		Spinner end = (Spinner) d.findViewById(R.id.sp_auto_end_time);
		assertTrue(((CheckBox) d.findViewById(R.id.cb_enable_auto)).isChecked());
		// Defaults shown when nothing is saved: positions 3, 3 and 4 in the interval, start and
		// end lists.
		assertEquals(3, interval.getSelectedItemPosition());
		assertEquals(3, start.getSelectedItemPosition());
		assertEquals(4, end.getSelectedItemPosition());

		select(interval, "8小时");
		select(start, "05:00");
		select(end, "20:00");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(200);
		// Positions are saved, not the shown texts: 8小时 stores interval 5, 05:00 start 1 and 20:00
		// end 2, and the ticked box stores AutoUpdateSetting 0.
		assertEquals(0, prefs().getInt("AutoUpdateSetting", -9));
		assertEquals(5, prefs().getInt("AutoUpdateInterval", -9));
		assertEquals(1, prefs().getInt("WidgetAutoUpdateStartTime", -9));
		assertEquals(2, prefs().getInt("WidgetAutoUpdateEndTime", -9));

		// Turned off, it keeps the interval for when it is turned on again.
		menu(main, 5);
		d = dialog();
		assertEquals(5, ((Spinner) d.findViewById(R.id.sp_interval)).getSelectedItemPosition());
		((CheckBox) d.findViewById(R.id.cb_enable_auto)).setChecked(false);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(200);
		// Off is stored as -1 in AutoUpdateSetting, while the interval key keeps 5.
		assertEquals(-1, prefs().getInt("AutoUpdateSetting", -9));
		assertEquals(5, prefs().getInt("AutoUpdateInterval", -9));
	}

	@Test
	public void feedbackReachesTheServer() throws Exception
	{
		// A name made unique with nanoTime, so a file left by an earlier run cannot pass the
		// check.
		File kept = new File("target/suggestions-" + System.nanoTime() + ".txt");
		// The stub writes the feedback it receives into this file.
		stub.suggestions = kept;
		main = startFromLauncher(320, 480);
		dialog().dismiss();
		menu(main, 6);
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.username_edit)).setText("界面很好");
		((EditText) d.findViewById(R.id.addr_edit)).setText("me@mail.example");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(200);
		assertEquals("意见已经发送,谢谢您.", message(dialog()));
		// The file may exist before its text is in it, so the test pumps 300 more once it appears
		// before reading.
		pumpUntil(kept::exists, 5000);
		pump(300);
		assertTrue(new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8).contains("界面很好 me@mail.example"));
	}

	@Test
	public void versionCheckSaysNoNewVersionNewVersionOrNetworkError() throws Exception
	{
		main = startFromLauncher(320, 480);
		dialog().dismiss();
		menu(main, 7);
		// The check first shows a waiting message; the test pumps until that text is replaced by
		// the answer.
		pumpUntil(() -> !"正在检查,请稍等片刻...".equals(message(dialog())), 5000);
		assertEquals(app().getString(R.string.msg_check_version_no_new), message(dialog()));

		// A higher currentVersion on the stub makes the answer message 5.
		stub.currentVersion = 120;
		menu(main, 7);
		pumpUntil(() -> !"正在检查,请稍等片刻...".equals(message(dialog())), 5000);
		assertEquals(app().getString(R.string.system_return_message_5), message(dialog()));

		stub.stop();
		AppHost.stub = null;
		try
		{
			menu(main, 7);
			pumpUntil(() -> !"正在检查,请稍等片刻...".equals(message(dialog())), 5000);
			assertEquals(app().getString(R.string.msg_check_version_network_error), message(dialog()));
		}
		finally
		{
			stub();
		}
	}

	@Test
	public void aboutExitAndUnknownItems() throws Exception
	{
		main = startFromLauncher(320, 480);
		dialog().dismiss();
		menu(main, 8);
		assertEquals(app().getString(R.string.dialog_title_about), shadowOf(dialog()).getTitle());
		// An item the menu does not handle, 42, shows msg_not_open.
		menu(main, 42);
		assertEquals(app().getString(R.string.msg_not_open), message(dialog()));
		// Item 9 finishes the activity.
		menu(main, 9);
		assertTrue(main.isFinishing());
	}

	@Test
	public void widgetSettingsListDoesWhatEachRowSays() throws Exception
	{
		main = startFromLauncher(320, 480);
		dialog().dismiss();
		// A skin other than ORG is set first, so the rows can be seen to write ORG back.
		prefs().edit().putString("SkinDirectory", "sample").commit();
		// The class each row opens, by row number; row 2 opens none, and row 6 lies past the
		// table.
		String[] screens = { "CWidgetSetting", "CChangeColorSampleActivity", null, "CSkinInstallerActivity", "CSkinSelector", "CCustomLoaderActivity" };
		for (int row = 0; row < 7; row++)
		{
			// The list is opened anew for every row, and it must always have seven rows.
			menu(main, 2);
			assertEquals(7, dialog().getListView().getCount());
			shadowOf(dialog()).clickOnItem(row);
			pump(200);
			if (row < 6 && screens[row] != null)
				assertEquals("com.dradenix.weather." + screens[row], shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		}
		assertEquals("ORG", prefs().getString("SkinDirectory", ""));
		// The last row, 6, leaves a dialog with the title checked here.
		assertEquals("晴空气象插件说明", shadowOf(dialog()).getTitle());
	}

	/**
	 * The colour of a weather icon, as its drawable has it.
	 */
	static int iconColor(int code)
	{
		// Decodes the raw icon resource for a weather code and takes its centre pixel, the exact
		// colour the pixel checks then look for.
		Bitmap icon = BitmapFactory.decodeStream(app().getResources().openRawResource(CShareData.getWeatherIconRes(code)));
		return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
	}

	static boolean shows(Bitmap screen, int color, BoundsRect r)
	{
		// The box is clipped to the bitmap, with right and bottom left out: left -10 and right 20
		// are scanned from 0 to 19.
		for (int x = Math.max(r.left, 0); x < Math.min(r.right, screen.getWidth()); x++)
			for (int y = Math.max(r.top, 0); y < Math.min(r.bottom, screen.getHeight()); y++)
				if (screen.getPixel(x, y) == color)
					return true;
		return false;
	}

	/**
	 * Whether any nearly white pixel, as anti-aliased white text leaves, lies in the box.
	 */
	static boolean showsText(Bitmap screen, BoundsRect r)
	{
		for (int x = Math.max(r.left, 0); x < Math.min(r.right, screen.getWidth()); x++)
			for (int y = Math.max(r.top, 0); y < Math.min(r.bottom, screen.getHeight()); y++)
				if (android.graphics.Color.red(screen.getPixel(x, y)) > 200 && android.graphics.Color.blue(screen.getPixel(x, y)) > 200)
					return true;
		return false;
	}

	/**
	 * Builds the BoundsRect the pixel checks take, from x, y, w and h, through its set method.
	 */
	static BoundsRect box(int x, int y, int w, int h)
	{
		BoundsRect r = new BoundsRect();
		r.set(x, y, w, h);
		return r;
	}

	private void key(MainSurfaceView view, int code, ViewType expected) throws Exception
	{
		view.onKeyUp(code, null);
		// Waits until the expected page is current and isCanDraw holds, then pumps 200 more before
		// any snapshot is taken.
		pumpUntil(() -> view.viewManager.getCurrentType() == expected && view.viewManager.isCanDraw(), 3000);
		pump(200);
	}

	@Test
	public void thePagesShowTheStoredCities() throws Exception
	{
		MainSurfaceView view = twoCities();
		// The boxes come from the vertical layout, so the checks follow it rather than fixed pixel
		// positions.
		ForecastLayout layout = main.layoutHolder.getLayout(PageDirection.PD_VERTICAL);
		Bitmap index = SurfaceHost.snapshot();
		savePng(index, "main-index");
		// Each set city's masked icon sits in its own cell, and the first empty cell shows "+".
		assertTrue(shows(index, iconColor(1), layout.columnBounds[0]));
		assertTrue(shows(index, iconColor(2), layout.columnBounds[1]));
		assertFalse(shows(index, iconColor(2), layout.columnBounds[0]));
		TextParams plus = layout.columns[2].titleText;
		// The box runs from y minus textSize down to the baseline y and is textSize wide; the plus
		// leaves white pixels there, the fourth cell leaves none.
		assertTrue(showsText(index, box(plus.x, plus.y - plus.textSize, plus.textSize, plus.textSize)));
		TextParams none = layout.columns[3].titleText;
		assertFalse(showsText(index, box(none.x, none.y - none.textSize, none.textSize, none.textSize)));

		// The city page shows the current city, 上海, with its large icon.
		key(view, KeyEvent.KEYCODE_DPAD_LEFT, ViewType.VT_CITY);
		Bitmap city = SurfaceHost.snapshot();
		savePng(city, "main-city");
		ScaledInsets header = layout.headerIcon;
		assertTrue(shows(city, iconColor(2), box(header.x, header.y, header.size, header.size)));

		// The detail page draws the five-day chart.
		key(view, KeyEvent.KEYCODE_DPAD_LEFT, ViewType.VT_DETAIL);
		Bitmap detail = SurfaceHost.snapshot();
		savePng(detail, "main-detail");
		BoundsRect chart = layout.backgroundRect;
		// Looks for the chart's colour in backgroundRect moved 640 to the left, with 20 more above
		// and below.
		assertTrue(shows(detail, 0xFFFF7828, box(chart.left - 640, chart.top - 20, chart.right - chart.left, chart.bottom - chart.top + 40)));
	}

	private static void drag(MainSurfaceView view, float fromX, float fromY, float toX, float toY) throws Exception
	{
		// Six moves 20 apart, evenly spaced from start to end, then the release at 140; from 250
		// to 100 each step is 25. The waits let a page turn or spring-back end.
		long t = android.os.SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		for (int i = 1; i <= 6; i++)
			view.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 6, fromY + (toY - fromY) * i / 6, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, toX, toY, 0));
		pump(200);
		pumpUntil(view.viewManager::isCanDraw, 3000);
		pump(100);
	}

	@Test
	public void dragsTurnOrSpringBackAndSwipesAndKeysChangeTheCity() throws Exception
	{
		MainSurfaceView view = twoCities();
		key(view, KeyEvent.KEYCODE_DPAD_LEFT, ViewType.VT_CITY);
		// A 150 pixel drag left turns to the detail page, a 30 pixel one right springs back, and
		// 150 to the right returns.
		drag(view, 250, 200, 100, 200);
		assertEquals(ViewType.VT_DETAIL, view.viewManager.getCurrentType());
		drag(view, 100, 200, 130, 200);
		assertEquals(ViewType.VT_DETAIL, view.viewManager.getCurrentType());
		drag(view, 100, 200, 250, 200);
		assertEquals(ViewType.VT_CITY, view.viewManager.getCurrentType());

		// An upward swipe on the city page goes to the previous city, a downward one to the next.
		assertEquals(1, main.shareData.forceCityIndex);
		drag(view, 160, 400, 160, 100);
		assertEquals(0, main.shareData.forceCityIndex);
		// The chosen city is stored under LastForceCityIndex as well.
		assertEquals(0, prefs().getInt("LastForceCityIndex", -1));
		drag(view, 160, 100, 160, 400);
		assertEquals(1, main.shareData.forceCityIndex);
		view.onKeyUp(KeyEvent.KEYCODE_DPAD_UP, null);
		assertEquals(0, main.shareData.forceCityIndex);
		view.onKeyUp(KeyEvent.KEYCODE_DPAD_DOWN, null);
		assertEquals(1, main.shareData.forceCityIndex);

		// While an update runs the page does not move.
		main.shareData.isCityPageUpdating = true;
		view.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, null);
		pump(300);
		assertEquals(app().getString(R.string.msg_disable_move), ShadowToast.getTextOfLatestToast());
		assertEquals(ViewType.VT_CITY, view.viewManager.getCurrentType());
		main.shareData.isCityPageUpdating = false;
	}

	@Test
	public void tapsSelectACityAndRefreshItAndALongPressOpensItsOptions() throws Exception
	{
		MainSurfaceView view = twoCities();
		ForecastLayout layout = main.layoutHolder.getLayout(PageDirection.PD_VERTICAL);
		BoundsRect first = layout.columnBounds[0];
		// A tap 30 in and 60 down inside the first cell opens that city's page.
		tap(view, first.left + 30, first.top + 60);
		pumpUntil(() -> view.viewManager.getCurrentType() == ViewType.VT_CITY && view.viewManager.isCanDraw(), 3000);
		assertEquals(0, main.shareData.forceCityIndex);
		assertEquals(ViewType.VT_CITY, view.viewManager.getCurrentType());

		main.shareData.getCityInfo(0).current.description = "";
		// The action box on the city page updates the current city.
		tap(view, layout.actionBounds.left + 30, layout.actionBounds.top + 30);
		awaitUpdates(main);
		assertEquals("多云", main.shareData.getCityInfo(0).current.description);

		key(view, KeyEvent.KEYCODE_DPAD_RIGHT, ViewType.VT_INDEX);
		BoundsRect second = layout.columnBounds[1];
		long t = android.os.SystemClock.uptimeMillis();
		// Held 1500 before release, the press counts as long: it picks the second cell's city and
		// opens the options to add, remove or cancel.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, second.left + 30, second.top + 60, 0));
		pump(1500);
		view.onTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, second.left + 30, second.top + 60, 0));
		assertEquals(1, main.shareData.forceCityIndex);
		assertEquals(app().getString(R.string.dialog_title_select_add_remove_cancel), shadowOf(dialog()).getTitle());
	}
}
