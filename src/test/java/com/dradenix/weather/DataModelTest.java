/*
 * Checks the plain data types without any screen: the two record parsers, the city slots
 * UserSettings keeps in the preferences, the skin file SkinLoader turns into a ThemeConfig, and
 * the lunar date and solar term of a day. The tests share only the record strings NOW and DAY and
 * the day helper; each builds its own objects, so they run in any order. Robolectric gives the
 * application context that the preferences and the skin loading need.
 */
package com.dradenix.weather;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Paint;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of the records, settings, skin files and dates every job reads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataModelTest
{
	/**
	 * A current-conditions record of seventeen fields: the fourth is the hour and the fifth the
	 * temperature, and the tests read 15 and 1.5 from them.
	 */
	static final String NOW = "2026-12-16,海淀,101010200,15,1.5,,多云,1,1,1,西北风,2,,35,15:00,弱,4";
	/**
	 * A forecast record of seventeen fields whose low, -6, comes before its high, 7; its last
	 * field is a time span, and parse fails without it.
	 */
	static final String DAY = "2026-12-17,0,-6,7,北风,3,5,,晴,,多云,1,,,,,07:30-17:00";

	@Test
	public void weatherRecordsParseOnlyWhenWhole()
	{
		WeatherDayInfo now = new WeatherDayInfo();
		assertTrue(now.parse(NOW));
		assertEquals(15, now.hour);
		assertEquals(1.5f, now.temperature, 0f);
		assertEquals(1, now.iconId);
		assertEquals("西北风", now.windDirection);
		assertEquals(35, now.humidity);
		assertEquals("弱", now.uv);
		assertEquals(4, now.week);
		assertEquals(NOW, now.rawText);
		// Only four fields: parse reports false rather than keeping a partly filled record.
		assertFalse(now.parse("2026-12-16,海淀,101010200,15"));
		// One field that is not a number, the hour here, rejects the whole record.
		assertFalse(now.parse(NOW.replace(",15,1.5,", ",x,1.5,")));

		ForecastDayInfo day = new ForecastDayInfo();
		assertTrue(day.parse(DAY));
		// High and low come in the wrong order here and are swapped.
		assertEquals(7f, day.highTemp, 0f);
		assertEquals(-6f, day.lowTemp, 0f);
		assertEquals("晴", day.dayDescription);
		assertEquals("多云", day.nightDescription);
		assertEquals(1, day.nightIconId);
		assertEquals(5, day.week);
		assertFalse(day.invalid);
		// invalid follows the last parse, so a record cut short sets it even on an object that
		// parsed well just before.
		assertFalse(day.parse(DAY.replace(",07:30-17:00", "")));
		assertTrue(day.invalid);
		assertFalse(day.parse(""));
	}

	@Test
	public void aCitySlotIsSavedAndLoadedBack()
	{
		// Uses the file named by PREFS_NAME, the same one the app reads, with slot 3 chosen to
		// show slots other than 0 work.
		UserSettings settings = new UserSettings(RuntimeEnvironment.getApplication().getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE));
		CityWeather city = new CityWeather();
		city.cityId = 101010200;
		city.cityName = "海淀";
		city.updateDate = "2026-12-16";
		city.updateTime = "15:05";
		city.current.parse(NOW);
		// Four days get DAY and the fifth an empty string, so the fifth is invalid; the last check
		// after loading shows that an invalid day survives the round trip.
		for (int i = 0; i < 5; i++)
			city.forecasts[i].parse(i < 4 ? DAY : "");
		settings.saveItem(3, city);

		CityWeather loaded = new CityWeather();
		settings.loadItem(3, loaded);
		assertEquals(CityStatus.ST_OK, loaded.status);
		assertEquals("海淀", loaded.cityName);
		assertEquals(101010200, loaded.cityId);
		assertEquals("15:05", loaded.updateTime);
		assertEquals(1.5f, loaded.current.temperature, 0f);
		assertEquals(7f, loaded.forecasts[3].highTemp, 0f);
		assertTrue(loaded.forecasts[4].invalid);

		// A city without an update date waits for its first update; a cleared slot is empty.
		city.updateDate = "";
		// Loaded into the same object again, so the status shows it is worked out on every load
		// and not kept from the last one.
		settings.saveItem(3, city);
		settings.loadItem(3, loaded);
		assertEquals(CityStatus.ST_NEED_BE_UPDATE, loaded.status);
		settings.clearItem(3);
		// A fresh object is loaded, so nothing from the earlier load is left in it.
		settings.loadItem(3, loaded = new CityWeather());
		assertEquals(CityStatus.ST_NOSET, loaded.status);
	}

	@Test
	public void theBuiltInSkinFileGivesThemesPicturesAndTexts() throws Exception
	{
		SkinLoader loader = new SkinLoader();
		// loadSkinConfig reports with true that the skin file for 480*800 was read.
		assertTrue(loader.loadSkinConfig(RuntimeEnvironment.getApplication(), "ORG", "480*800"));
		ThemeConfig theme = loader.getCurrentSkin(ScreenSize.SR_480_800, SkinType.ST_4x2);
		assertTrue(theme.useIconClock && theme.useOrgNumberIcon && theme.useOrgWeatherIcon && theme.useOrgBackground);
		CityInfo background = theme.findItemByType(ComponentType.CT_BACKGROUND);
		assertEquals(480, background.width);
		assertEquals(326, background.height);
		// A resolution and widget type that were not loaded give null rather than another theme.
		assertNull(loader.getCurrentSkin(ScreenSize.SR_320_480, SkinType.ST_4x1));
	}

	@Test
	public void skinTextsAndPicturesKeepTheirAttributes() throws Exception
	{
		// The skin goes under /sdcard/moji/modeltest, the place the loader below finds the skin
		// named modeltest.
		java.io.File dir = new java.io.File("/sdcard/moji/modeltest");
		dir.mkdirs();
		try
		{
			// Colours are hex without a leading sign, Align is a word and useOrgBackground is in
			// capitals; the second SingleScreenSetting is for another resolution.
			java.nio.file.Files.write(new java.io.File(dir, "setting.xml").toPath(), ("<S Name=\"n\" Author=\"a\" Description=\"d\" SkinEngineVersion=\"1\">"
					+ "<SingleScreenSetting Resolution=\"320*480\" WidgetType=\"4x1\" useIconClock=\"false\" useOrgBackground=\"TRUE\">"
					+ "<DrawText TextKey=\"$week\" Color=\"FF8000\" Align=\"center\" Size=\"18\" X=\"5\" Y=\"60\" UseShadow=\"true\" ShadowColor=\"102030\""
					+ " ShadowOffsetX=\"2\" ShadowOffsetY=\"3\" ShadowBlurSize=\"4\" Type=\"CT_TIME\"/>"
					+ "<DrawPicture Type=\"CT_WEATHER_ICON_FORECAST_NIGHT_2\" FileName=\"x.png\" X=\"7\" Y=\"8\" Width=\"40\" Height=\"30\"/>"
					+ "</SingleScreenSetting><SingleScreenSetting Resolution=\"480*800\" WidgetType=\"4x1\"/></S>").getBytes("UTF-8"));
			SkinLoader loader = new SkinLoader();
			assertTrue(loader.loadSkinConfig(RuntimeEnvironment.getApplication(), "modeltest", "320*480"));
			ThemeConfig theme = loader.getCurrentSkin(ScreenSize.SR_320_480, SkinType.ST_4x1);
			assertFalse(theme.useIconClock);
			assertTrue(theme.useOrgBackground);
			TextStyle text = (TextStyle) theme.textItems.get(0);
			assertEquals("$week", text.template);
			// FF8000 is kept as a plain RGB number, with no alpha added.
			assertEquals(0xFF8000, text.color);
			assertEquals(Paint.Align.CENTER, text.align);
			assertEquals(18, text.textSize);
			assertEquals(5, text.x);
			assertEquals(60, text.y);
			assertTrue(text.hasShadow);
			assertEquals(0x102030, text.shadowColor);
			assertEquals(2, text.shadowDx);
			assertEquals(3, text.shadowDy);
			assertEquals(4, text.shadowRadius);
			assertEquals(ClockType.CT_TIME, text.type);
			CityInfo picture = theme.findItemByType(ComponentType.CT_WEATHER_ICON_FORECAST_NIGHT_2);
			assertEquals("x.png", picture.fileName);
			assertEquals(7, picture.x);
			assertEquals(8, picture.y);
			assertEquals(40, picture.width);
			assertEquals(30, picture.height);
			// Pins the enum order: the night forecast icon type stays after CT_BACKGROUND_MASK.
			assertTrue(ComponentType.CT_WEATHER_ICON_FORECAST_NIGHT_2.ordinal() > ComponentType.CT_BACKGROUND_MASK.ordinal());
			// Only the resolution asked for is loaded.
			assertEquals(1, theme.items.size());
			assertNull(loader.getCurrentSkin(ScreenSize.SR_480_800, SkinType.ST_4x1));
		}
		finally
		{
			// Removes the parent, /sdcard/moji, which mkdirs made along with the skin directory.
			new FileDeleter().deleteDirectory(dir.getParent());
		}
	}

	/**
	 * A calendar in GMT+8 at noon of the given day, month counted from 1; clear first zeroes every
	 * field not set, seconds and milliseconds too.
	 */
	private static Calendar day(int year, int month, int date)
	{
		Calendar cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+8"));
		cal.clear();
		cal.set(year, month - 1, date, 12, 0);
		return cal;
	}

	@Test
	public void lunarDatesAndSolarTermsOfKnownDays()
	{
		java.util.TimeZone saved = java.util.TimeZone.getDefault();
		// Set to the same zone the day helper uses, and put back in finally so later tests in the
		// JVM do not inherit it.
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+8"));
		try
		{
			// Covers a new year's day and the eve before it, a short month ending on its
			// twenty-ninth, a leap month and a mid-month day.
			assertEquals("正月初一", new LunarCalendar(day(2024, 2, 10)).getLunarDate());
			assertEquals("腊月三十", new LunarCalendar(day(2024, 2, 9)).getLunarDate());
			assertEquals("腊月廿九", new LunarCalendar(day(2025, 1, 28)).getLunarDate());
			assertEquals("闰六月初一", new LunarCalendar(day(2025, 7, 25)).getLunarDate());
			assertEquals("八月十五", new LunarCalendar(day(2024, 9, 17)).getLunarDate());
			assertEquals("冬至", DeviceIdHelper.getSolarTerm(day(2024, 12, 21).getTime()));
			assertEquals("立春", DeviceIdHelper.getSolarTerm(day(2024, 2, 4).getTime()));
			assertEquals("夏至", DeviceIdHelper.getSolarTerm(day(2024, 6, 21).getTime()));
			// The day after one term and the day before another give an empty string, so the term
			// shows on its own day and not on a neighbour.
			assertEquals("", DeviceIdHelper.getSolarTerm(day(2024, 6, 22).getTime()));
			assertEquals("", DeviceIdHelper.getSolarTerm(day(2024, 12, 20).getTime()));
		}
		finally
		{
			java.util.TimeZone.setDefault(saved);
		}
	}
}
