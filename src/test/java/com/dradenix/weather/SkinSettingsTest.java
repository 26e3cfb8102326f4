/*
 * Exercises the widget setup screens under Robolectric on a 320x480 dp screen, with WidgetHost
 * standing in for the widget manager. Each test starts from a fresh process and an empty
 * /sdcard/moji, builds the activities it needs and checks the results in shared preferences, the
 * shared data object, started intents and dialogs. Skin tests build a zipped package with
 * skinPackage, pass it through the installer screen with install, then pick it in
 * CSkinSDCardLoader. The package's setting.xml, its resolution and its images decide what the
 * loader shows and what the widgets draw.
 */
package com.dradenix.weather;

import static com.dradenix.weather.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The screens that set the widgets up: settings, colours, skins, the quick launcher and the custom
 * launchers, and the city picker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp", shadows = WidgetHost.class)
public class SkinSettingsTest
{
	/**
	 * The folder the installer lists and unpacks into; setUp and tearDown delete it, and the
	 * installer test relies on it not existing at first.
	 */
	static final File MOJI = new File("/sdcard/moji");

	@Before
	public void setUp() throws Exception
	{
		stub();
		newProcess();
		linkFiles();
		// Reported as mounted before each test, so the card counts as present for every screen
		// built afterwards.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deleting here as well as in tearDown keeps leftovers from a run that stopped early from
		// adding rows to the lists.
		new FileDeleter().deleteDirectory(MOJI.getPath());
	}

	@After
	public void tearDown()
	{
		new FileDeleter().deleteDirectory(MOJI.getPath());
	}

	private SharedPreferences prefs()
	{
		return app().getSharedPreferences(UserSettings.PREFS_NAME, 0);
	}

	private static byte[] png(int width, int height, int color)
	{
		// Produces PNG bytes of a single-colour image; the quality argument has no effect on PNG
		// output.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/**
	 * Opaque, with equal red and blue and no green; the skin's background images are filled with
	 * it and the drawn widget is checked for it inside the background box.
	 */
	static final int SKIN_BACKGROUND = 0xFFC000C0;

	/**
	 * A skin package as users copy them to the card: a zip named *.mja with setting.xml and images.
	 */
	static File skinPackage(String name) throws Exception
	{
		MOJI.mkdirs();
		File mja = new File(MOJI, name + ".mja");
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<SkinSetting Name=\"紫色\" Author=\"测试者\" Description=\"紫色背景\" SkinEngineVersion=\"2\">\n";
		// The 4x2 layout uses the built-in digits and gives its text colour with an alpha byte.
		for (String[] type : new String[][] { { "4x1", "100", "false", "FFFFFF" }, { "4x2", "200", "true", "FFFFFFFF" } })
		{
			// Each layout is for 320*480, the size the test qualifiers give; its background
			// picture spans the full width at height 100 or 200, and only 4x1 sets
			// useOrgNumberIcon false, so it draws digits from the package's n0 to n9 images.
			xml += "<SingleScreenSetting Resolution=\"320*480\" WidgetType=\"" + type[0] + "\" useIconClock=\"true\" useTextClock=\"false\""
					+ " useOrgNumberIcon=\"" + type[2] + "\" useOrgWeahterIcon=\"true\" useOrgBackground=\"false\">\n"
					+ "<DrawPicture Type=\"CT_BACKGROUND\" X=\"0\" Y=\"0\" Width=\"320\" Height=\"" + type[1] + "\"/>\n"
					+ "<DrawPicture Type=\"CT_TIME_HOUR_TENS\" X=\"10\" Y=\"10\" Width=\"30\" Height=\"40\"/>\n"
					+ "<DrawPicture Type=\"CT_TIME_HOUR_UNITS\" X=\"40\" Y=\"10\" Width=\"30\" Height=\"40\"/>\n"
					+ "<DrawPicture Type=\"CT_TIME_COLON\" X=\"70\" Y=\"10\" Width=\"10\" Height=\"40\"/>\n"
					+ "<DrawPicture Type=\"CT_TIME_MINUTE_TENS\" X=\"80\" Y=\"10\" Width=\"30\" Height=\"40\"/>\n"
					+ "<DrawPicture Type=\"CT_TIME_MINUTE_UNITS\" X=\"110\" Y=\"10\" Width=\"30\" Height=\"40\"/>\n"
					+ "<DrawPicture Type=\"CT_WEATHER_ICON_CURRENT\" X=\"250\" Y=\"10\" Width=\"60\" Height=\"60\"/>\n"
					+ "<DrawPicture Type=\"CT_WEATHER_ICON_FORECAST_NIGHT_5\" X=\"200\" Y=\"60\" Width=\"20\" Height=\"20\"/>\n"
					+ "<DrawText Type=\"CT_CUSTOM\" TextKey=\"$city_name $w_cd_desp\" X=\"10\" Y=\"80\" Size=\"16\" Color=\"" + type[3] + "\" Align=\"left\""
					+ " UseShadow=\"true\" ShadowColor=\"000000\" ShadowBlurSize=\"2\" ShadowOffsetX=\"1\" ShadowOffsetY=\"1\"/>\n"
					+ "</SingleScreenSetting>\n";
		}
		xml += "</SkinSetting>\n";
		// Closing the stream writes the zip's central directory, so the file is complete before it
		// is returned.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mja)))
		{
			zip.putNextEntry(new ZipEntry("setting.xml"));
			zip.write(xml.getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("preview.jpg"));
			zip.write(png(100, 40, SKIN_BACKGROUND));
			zip.putNextEntry(new ZipEntry("widget_4x1_bkg.png"));
			zip.write(png(320, 100, SKIN_BACKGROUND));
			zip.putNextEntry(new ZipEntry("widget_4x2_bkg.png"));
			zip.write(png(320, 200, SKIN_BACKGROUND));
			zip.putNextEntry(new ZipEntry("colon_b.png"));
			zip.write(png(10, 40, Color.YELLOW));
			// Ten digit images with red 0 to 180 in steps of 20, so every digit has its own
			// pixels.
			for (int d = 0; d < 10; d++)
			{
				zip.putNextEntry(new ZipEntry("n" + d + ".png"));
				zip.write(png(30, 40, Color.rgb(20 * d, 200, 100)));
			}
			// A folder entry ahead of the files in it.
			zip.putNextEntry(new ZipEntry("w/"));
			// A nested file; the install test expects it at w/w1.png inside the unpacked folder.
			zip.putNextEntry(new ZipEntry("w/w1.png"));
			zip.write(png(30, 30, Color.CYAN));
			// Unpacked as named, this would land in /sdcard/moji itself; the install test checks
			// that outside.txt is absent there.
			zip.putNextEntry(new ZipEntry("../outside.txt"));
			zip.write("no".getBytes());
		}
		return mja;
	}

	/**
	 * Installs a package through the installer screen and returns the new skin's folder name.
	 */
	static String install(File mja) throws Exception
	{
		// A new installer screen is built per call, so its list reflects the files in the folder
		// at that moment.
		CSkinInstallerActivity installer = Robolectric.buildActivity(CSkinInstallerActivity.class).setup().get();
		int at = -1;
		// The list items are file names, so the row is found by comparing each with the package's
		// name.
		for (int i = 0; i < installer.getListView().getCount(); i++)
			if (mja.getName().equals(installer.getListView().getItemAtPosition(i)))
				at = i;
		shadowOf(installer.getListView()).performItemClick(at);
		((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The unpacking runs behind a progress dialog; once it closes, a further 200 ms pump lets
		// the next dialog appear before callers read the latest dialog.
		pumpUntil(() -> !installer.progressDialog.isShowing(), 5000);
		pump(200);
		// Only the last path element is returned, which is the form SkinDirectory stores and the
		// form callers join to MOJI.
		return new File(installer.skinTargetPath).getName();
	}

	@Test
	public void installerListsInstallsAndDeletesSkinPackages() throws Exception
	{
		// The first opening, with no folder yet, shows the hint.
		assertTrue(String.valueOf(Robolectric.buildActivity(CSkinInstallerActivity.class).setup().get().getListView().getItemAtPosition(0)).startsWith("没有发现皮肤包"));
		File mja = skinPackage("purple");
		// A file that is not .mja; the later row count of 1 shows it is not offered.
		new File(MOJI, "notes.txt").createNewFile();
		String folder = install(mja);
		File dir = new File(MOJI, folder);
		// The package's files, the nested w folder included, are unpacked into the new folder.
		assertTrue(new File(dir, "setting.xml").isFile());
		assertTrue(new File(dir, "n9.png").isFile());
		assertTrue(new File(dir, "w/w1.png").isFile());
		// An entry that leads out of the skin's folder is skipped.
		assertFalse(new File(MOJI, "outside.txt").exists());
		// Only the first four characters of the result message are compared.
		assertEquals("安装成功", message(dialog()).substring(0, 4));

		// After install the .mja file stays in the folder, so a new installer lists it as its one
		// row.
		CSkinInstallerActivity installer = Robolectric.buildActivity(CSkinInstallerActivity.class).setup().get();
		assertEquals(1, installer.getListView().getCount());
		shadowOf(installer.getListView()).performItemClick(0);
		// The item dialog's neutral button deletes the package file; the same screen then shows
		// only the hint row, so the count stays 1.
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		pump(100);
		assertFalse(mja.exists());
		assertEquals(1, installer.getListView().getCount());
		assertTrue(String.valueOf(installer.getListView().getItemAtPosition(0)).startsWith("没有发现皮肤包"));
	}

	private static String text(android.app.Activity activity, int id)
	{
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aChosenSkinIsPreviewedUsedByTheWidgetsAndDeleted() throws Exception
	{
		// Gives city 0 a code and name and turns on the 4x1 widget before the skin is chosen.
		prefs().edit().putInt("Item0CityCode", 101010200).putString("Item0CityName", "海淀").putBoolean("UseWidget4x1", true).commit();
		String folder = install(skinPackage("purple"));
		CSkinSDCardLoader loader = Robolectric.buildActivity(CSkinSDCardLoader.class).setup().get();
		// The loader opens on the built-in skin, counted together with the installed one: 2 skins,
		// position 1.
		assertEquals("默认官方皮肤", text(loader, R.id.skin_text_author));
		assertEquals("共有皮肤2个,当前是第1个.", text(loader, R.id.skin_text_total));
		loader.findViewById(R.id.skin_btn_prov).performClick();
		// Going back from the first skin keeps index 0 rather than wrapping to the last.
		assertEquals(0, loader.selectedIndex);
		loader.findViewById(R.id.skin_btn_next).performClick();
		// Author, name and description come from the SkinSetting attributes of the package's
		// setting.xml.
		assertEquals("作者:测试者", text(loader, R.id.skin_text_author));
		assertEquals("名称:紫色", text(loader, R.id.skin_text_name));
		assertEquals("描述:紫色背景", text(loader, R.id.skin_text_desp));
		assertEquals("共有皮肤2个,当前是第2个.", text(loader, R.id.skin_text_total));

		// Drains services started earlier, so the next one read after the use button is the one it
		// started.
		while (shadowOf(app()).getNextStartedService() != null)
			;
		loader.findViewById(R.id.skin_btn_use).performClick();
		pumpUntil(() -> "皮肤切换成功.".equals(message(dialog())), 5000);
		assertEquals("皮肤切换成功.", message(dialog()));
		assertEquals(folder, prefs().getString("SkinDirectory", ""));
		// The minute digits are rendered for both widgets.
		assertTrue(new File(app().getFilesDir(), folder + "n41_7.png").isFile());
		assertTrue(new File(app().getFilesDir(), folder + "n42_7.png").isFile());
		// The reload intent is kept and replayed below into the widget placed after the switch.
		Intent reload = shadowOf(app()).getNextStartedService();
		assertEquals(CMojiWidget4x1.W41ReloadSkinService.class.getName(), reload.getComponent().getClassName());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(100);
		// Confirming the success dialog finishes the loader.
		assertTrue(loader.isFinishing());

		// A widget placed now draws with the skin.
		int id = placeWidget(new CMojiWidget4x1(), R.layout.widget_4x1);
		WidgetTest.runService(CMojiWidget4x1.W41ReloadSkinService.class, reload);
		Bitmap image = widgetImage(id);
		savePng(image, "widget-4x1-skin");
		// Replaying the reload intent leaves the skin's folder name in the widget's static shared
		// data.
		assertEquals(folder, CMojiWidget4x1.shareData.skinDirectory);
		// The box is the 4x1 layout's CT_BACKGROUND rectangle, 320 by 100 at the origin.
		assertTrue(MainScreenTest.shows(image, SKIN_BACKGROUND, MainScreenTest.box(0, 0, 320, 100)));
		// An evening on the first forecast day: the fifth night has no forecast, and the widget still draws.
		CMojiWidget4x1.shareData.getCityInfo(0).current.hour = 20;
		// Redraws the 4x1 widget at hour 20, then places and draws a 4x2 widget; neither is
		// asserted beyond running without an exception.
		WidgetTest.runService(CMojiWidget4x1.W41UpdateImmediatelyService.class, new Intent());
		placeWidget(new CMojiWidget4x2(), R.layout.widget_4x2);
		WidgetTest.runService(CMojiWidget4x2.W42UpdateImmediatelyService.class, new Intent());

		loader = Robolectric.buildActivity(CSkinSDCardLoader.class).setup().get();
		loader.findViewById(R.id.skin_btn_next).performClick();
		// Index 1 is the installed skin; deleting it removes its unpacked folder under
		// /sdcard/moji.
		loader.findViewById(R.id.skin_btn_del).performClick();
		pumpUntil(() -> "皮肤删除成功.".equals(message(dialog())), 5000);
		assertFalse(new File(MOJI, folder).exists());
	}

	@Test
	public void aSkinWithoutThisScreenSizeFallsBackToTheBuiltInOne() throws Exception
	{
		File mja = skinPackage("purple");
		// Make it a skin for another screen size only.
		File tmp = new File(MOJI, "other.zip");
		// Copies every entry, the folder and ../ entries included, and changes only the resolution
		// in setting.xml to 480*800, which no longer matches the 320*480 test screen.
		try (java.util.zip.ZipFile in = new java.util.zip.ZipFile(mja); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(tmp)))
		{
			for (ZipEntry entry : java.util.Collections.list(in.entries()))
			{
				byte[] data = in.getInputStream(entry).readAllBytes();
				if (entry.getName().equals("setting.xml"))
					data = new String(data, StandardCharsets.UTF_8).replace("320*480", "480*800").getBytes(StandardCharsets.UTF_8);
				out.putNextEntry(new ZipEntry(entry.getName()));
				out.write(data);
			}
		}
		mja.delete();
		// The copy is given a .mja name, the kind of file the installer lists.
		tmp.renameTo(new File(MOJI, "other.mja"));
		install(new File(MOJI, "other.mja"));
		CSkinSDCardLoader loader = Robolectric.buildActivity(CSkinSDCardLoader.class).setup().get();
		loader.findViewById(R.id.skin_btn_next).performClick();
		loader.findViewById(R.id.skin_btn_use).performClick();
		pumpUntil(() -> message(dialog()).startsWith("操作失败"), 5000);
		assertTrue(message(dialog()).startsWith("操作失败"));
		// The failed switch leaves SkinDirectory at ORG rather than the new folder.
		assertEquals("ORG", prefs().getString("SkinDirectory", ""));
		// After a further 500 ms the failure message is still the latest dialog, so no later
		// dialog has replaced it.
		pump(500);
		assertTrue(message(dialog()).startsWith("操作失败"));
	}

	@Test
	public void widgetSettingsShowAndSaveTheChoicesAndRedrawTheWidgets() throws Exception
	{
		// Stored values pair with buttons as follows: number colour 0 black and 1 white, time
		// format 1 for 24 hours and 0 for 12, background 1 none and 0 default; so the new choices
		// below save 1, 0 and 0.
		prefs().edit().putInt("WidgetNumColor", 0).putInt("WidgetTimeFormat", 1).putInt("WidgetUseBackground", 1).putBoolean("UseWidget4x1", true).commit();
		Intent fromMain = new Intent().putExtra("CalledFrom", "mainActivity");
		CWidgetSetting screen = Robolectric.buildActivity(CWidgetSetting.class, fromMain).setup().get();
		assertTrue(((RadioButton) screen.findViewById(R.id.rb_num_black)).isChecked());
		assertTrue(((RadioButton) screen.findViewById(R.id.rb_time_24)).isChecked());
		assertTrue(((RadioButton) screen.findViewById(R.id.rb_bkg_none)).isChecked());
		((RadioButton) screen.findViewById(R.id.rb_num_white)).setChecked(true);
		((RadioButton) screen.findViewById(R.id.rb_time_12)).setChecked(true);
		((RadioButton) screen.findViewById(R.id.rb_bkg_default)).setChecked(true);
		screen.findViewById(R.id.btn_ok).performClick();
		assertEquals(1, prefs().getInt("WidgetNumColor", -1));
		assertEquals(0, prefs().getInt("WidgetTimeFormat", -1));
		assertEquals(0, prefs().getInt("WidgetUseBackground", -1));
		// OK also copies the time format into the shared data and starts the 4x1 update service,
		// as only that widget is switched on.
		assertEquals(0, ((CShareData) app()).widgetTimeFormat);
		assertEquals(CMojiWidget4x1.W41UpdateImmediatelyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	/**
	 * Sends a single down event at the given x and y 10, with no up event after it; the colour
	 * screens are tested with this event alone.
	 */
	private static void touch(android.view.View view, float x)
	{
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
	}

	@Test
	public void colourScreensPickPreviewAndSaveTheColours() throws Exception
	{
		prefs().edit().putBoolean("UseWidget4x2", true).commit();
		CChangeColorSampleActivity sample = Robolectric.buildActivity(CChangeColorSampleActivity.class).setup().get();
		// x 100 is the point on the sample strip whose colour is asserted below.
		touch(sample.findViewById(R.id.iv_org), 100);
		// The sample strip's colour, at the fixed alpha 125.
		int picked = Color.argb(125, 0, 160, 150);
		assertEquals(picked, sample.color);
		// The preview's swatch shows it over the frame.
		assertNotEquals(sample.colorBoxBitmap.getPixel(125, 18), sample.previewBitmap.getPixel(125, 18));
		sample.findViewById(R.id.btn_ok).performClick();
		// OK stores the colour in preferences and in the shared data, then starts the 4x2 update
		// service, the only widget switched on.
		assertEquals(picked, prefs().getInt("AppWidgetColor", 0));
		assertEquals(picked, ((CShareData) app()).appWidgetColor);
		assertEquals(CMojiWidget4x2.W42UpdateImmediatelyService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

		sample = Robolectric.buildActivity(CChangeColorSampleActivity.class).setup().get();
		sample.findViewById(R.id.btn_adv).performClick();
		// The advanced button only starts CChangeColorActivity; that screen is then built directly
		// so it can be driven.
		assertEquals(CChangeColorActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		CChangeColorActivity advanced = Robolectric.buildActivity(CChangeColorActivity.class).setup().get();
		((SeekBar) advanced.findViewById(R.id.sb_a)).setProgress(200);
		((SeekBar) advanced.findViewById(R.id.sb_r)).setProgress(10);
		((SeekBar) advanced.findViewById(R.id.sb_g)).setProgress(20);
		((SeekBar) advanced.findViewById(R.id.sb_b)).setProgress(30);
		// Each seek bar sets one channel of backgroundColor: alpha 200, red 10, green 20, blue 30.
		assertEquals(Color.argb(200, 10, 20, 30), advanced.backgroundColor);
		// The font colour: picked from the strip, alpha kept.
		((RadioButton) ((android.view.ViewGroup) advanced.findViewById(R.id.rb_bkg_color).getParent()).getChildAt(1)).setChecked(true);
		// x 50 picks red 230, green 60, blue 120 from the strip, while alpha 200 stays from the
		// alpha bar.
		touch(advanced.findViewById(R.id.iv_org), 50);
		assertEquals(Color.argb(200, 230, 60, 120), advanced.fontColor);
		// OK saves the font colour to AppWidgetTextColor and to the shared data.
		advanced.findViewById(R.id.btn_ok).performClick();
		assertEquals(Color.argb(200, 230, 60, 120), prefs().getInt("AppWidgetTextColor", 0));
		assertEquals(Color.argb(200, 230, 60, 120), ((CShareData) app()).appWidgetTextColor);
	}

	@Test
	public void quickLauncherButtonsDoTheirJobs() throws Exception
	{
		// Program 2 is given as package|activity; program 3 holds updatenow|updatenow, the value
		// the custom launcher screen saves for its update entry.
		prefs().edit().putBoolean("UseWidget4x1", true).putBoolean("UseWidget4x2", true)
				.putString("CustomLoaderValue2", "com.example.notes|com.example.notes.Main").putString("CustomLoaderValue3", "updatenow|updatenow").commit();
		String[] started = new String[9];
		for (int b = 1; b <= 9; b++)
		{
			// Each button finishes the screen, so a new one is built per button; queued services
			// are drained first so the one read afterwards belongs to this button.
			CFastLoaderActivity loader = Robolectric.buildActivity(CFastLoaderActivity.class).setup().get();
			while (shadowOf(app()).getNextStartedService() != null)
				;
			// Registers the calendar and alarm clock activities for the package manager to find;
			// buttons 5 and 4 start them.
			for (String[] app : new String[][] { { "com.android.calendar", "com.android.calendar.LaunchActivity" }, { "com.google.android.deskclock", "com.android.deskclock.AlarmClock" } })
			{
				ActivityInfo info = new ActivityInfo();
				info.packageName = app[0];
				info.name = app[1];
				shadowOf(app().getPackageManager()).addOrUpdateActivity(info);
			}
			// Button ids are looked up by name, Button01 to Button09.
			loader.findViewById(app().getResources().getIdentifier("Button0" + b, "id", app().getPackageName())).performClick();
			pump(100);
			if (b == 6)
			{
				// The widget menu: its five rows open their screens.
				assertEquals(5, dialog().getListView().getCount());
				shadowOf(dialog()).clickOnItem(3);
			}
			Intent activity = shadowOf(app()).getNextStartedActivity();
			Intent service = shadowOf(app()).getNextStartedService();
			// An activity start is preferred; otherwise the service class and its action are
			// recorded, so started[0] ending in a space means that service's action is an empty
			// string.
			started[b - 1] = activity != null ? activity.getComponent().getClassName() : service.getComponent().getClassName() + " " + service.getAction();
			assertTrue(loader.isFinishing());
		}
		assertEquals(CMojiWidget4x1.W41ChangeCityService.class.getName() + " ", started[0]);
		assertEquals(MainActivity.class.getName(), started[1]);
		assertEquals(CMojiWidget4x1.W41UpdateService.class.getName() + " com.dradenix.weather.widget.update.now", started[2]);
		assertEquals("com.android.deskclock.AlarmClock", started[3]);
		assertEquals("com.android.calendar.LaunchActivity", started[4]);
		assertEquals(CSkinSelector.class.getName(), started[5]);
		// Program 1 is unset: the custom launcher screen; program 2 is a notes app.
		assertEquals(CCustomLoaderActivity.class.getName(), started[6]);
		assertEquals("com.example.notes.Main", started[7]);
		// Program 3 is the update entry: the widgets update as with button 3.
		assertEquals(started[2], started[8]);
	}

	@Test
	public void customLaunchersOfferTheActionsAndAppsAndSaveAPick() throws Exception
	{
		CCustomLoaderActivity screen = Robolectric.buildActivity(CCustomLoaderActivity.class).setup().get();
		// The first 4x2 hot-area button opens a list whose row 3 is the update entry; OK saves its
		// value and name under the W4x2CustomHotAreLoader keys with index 1.
		screen.findViewById(R.id.w42customButton01).performClick();
		AlertDialog picker = dialog();
		assertEquals("立即更新天气", String.valueOf(picker.getListView().getItemAtPosition(3)));
		shadowOf(picker).clickOnItem(3);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(100);
		assertEquals("updatenow|updatenow", prefs().getString("W4x2CustomHotAreLoaderValue1", ""));
		assertEquals("立即更新天气", prefs().getString("W4x2CustomHotAreLoaderName1", ""));

		// Button02 picks row 2 for program 2, and the name typed afterwards in EditText02 is the
		// one Button04 saves with it.
		screen.findViewById(R.id.Button02).performClick();
		shadowOf(dialog()).clickOnItem(2);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(100);
		((EditText) screen.findViewById(R.id.EditText02)).setText("九宫格");
		screen.findViewById(R.id.Button04).performClick();
		assertEquals("9grid|9grid", prefs().getString("CustomLoaderValue2", ""));
		assertEquals("九宫格", prefs().getString("CustomLoaderName2", ""));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cityPickerListsProvincesAndTheirCities() throws Exception
	{
		CSelectCityActivity picker = Robolectric.buildActivity(CSelectCityActivity.class).setup().get();
		Spinner provinces = (Spinner) picker.findViewById(R.id.spinner_prov);
		// Four provinces; choosing 广东 fills the city spinner with its two cities in this order.
		assertEquals(4, provinces.getCount());
		select(provinces, "广东");
		Spinner cities = (Spinner) picker.findViewById(R.id.spinner_city);
		assertEquals(2, cities.getCount());
		assertEquals("广州", cities.getItemAtPosition(0));
		assertEquals("深圳", cities.getItemAtPosition(1));
		// OK and cancel each finish the picker.
		picker.findViewById(R.id.btn_ok).performClick();
		assertTrue(picker.isFinishing());
		picker = Robolectric.buildActivity(CSelectCityActivity.class).setup().get();
		picker.findViewById(R.id.btn_cancel).performClick();
		assertTrue(picker.isFinishing());
	}
}
