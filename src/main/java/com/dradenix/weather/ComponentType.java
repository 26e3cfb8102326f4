/*
 * Enumerates the picture kinds a skin can place: clock digits and backgrounds first, then the
 * current weather icon and the forecast icons, with day and night icons for five days.
 */
package com.dradenix.weather;

/**
 * Kind of a skin picture, named as in the setting file's Type attribute. The clock and background
 * kinds come before CT_BACKGROUND_MASK; the widgets draw only the kinds declared after it.
 */
public enum ComponentType
{
	CT_TIME_HOUR_TENS,
	CT_TIME_HOUR_UNITS,
	CT_TIME_MINUTE_TENS,
	CT_TIME_MINUTE_UNITS,
	CT_TIME_COLON,
	CT_TIME_COLON_AUTO,
	CT_TIME_AMPM,
	CT_BACKGROUND,
	CT_BACKGROUND_MASK,
	CT_CUSTOM,
	CT_WEATHER_ICON_CURRENT,
	CT_WEATHER_ICON_FORECAST_00_12,
	CT_WEATHER_ICON_FORECAST_12_24,
	CT_WEATHER_ICON_FORECAST_DAY_1,
	CT_WEATHER_ICON_FORECAST_DAY_2,
	CT_WEATHER_ICON_FORECAST_DAY_3,
	CT_WEATHER_ICON_FORECAST_DAY_4,
	CT_WEATHER_ICON_FORECAST_DAY_5,
	CT_WEATHER_ICON_FORECAST_NIGHT_1,
	CT_WEATHER_ICON_FORECAST_NIGHT_2,
	CT_WEATHER_ICON_FORECAST_NIGHT_3,
	CT_WEATHER_ICON_FORECAST_NIGHT_4,
	CT_WEATHER_ICON_FORECAST_NIGHT_5;

	/**
	 * Returns an array the caller may change without affecting other callers.
	 */
	public static ComponentType[] copyValues()
	{
		// The clone keeps the declared order, so index i holds the kind whose ordinal is i.
		return values().clone();
	}
}
