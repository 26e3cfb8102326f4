/*
 * Builds, once when the class loads, a table that turns a ComponentType ordinal into a fixed case
 * number for a switch. The table is sized from the current count of constants, so every ordinal of
 * the loaded enum has a slot.
 */
package com.dradenix.weather;

/**
 * Maps each ComponentType ordinal to a fixed case number from 1 to 13, so a switch over it keeps its
 * cases even if the enum order changes. Constants not listed map to 0.
 */
final class ContentTypeSwitchMap
{
	/**
	 * Filled only by the static block below, and its length equals the constant count, so any
	 * ordinal() of the current enum is a valid index.
	 */
	static final int[] contentTypeOrdinals = new int[ComponentType.copyValues().length];

	static
	{
		// Each entry has its own try, so a constant missing at run time raises NoSuchFieldError
		// only for that entry. The error is ignored, and the other entries are still filled.
		try
		{
			contentTypeOrdinals[ComponentType.CT_CUSTOM.ordinal()] = 1;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			contentTypeOrdinals[ComponentType.CT_WEATHER_ICON_CURRENT.ordinal()] = 2;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			contentTypeOrdinals[ComponentType.CT_WEATHER_ICON_FORECAST_00_12.ordinal()] = 3;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			contentTypeOrdinals[ComponentType.CT_WEATHER_ICON_FORECAST_DAY_1.ordinal()] = 4;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			contentTypeOrdinals[ComponentType.CT_WEATHER_ICON_FORECAST_DAY_2.ordinal()] = 5;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			contentTypeOrdinals[ComponentType.CT_WEATHER_ICON_FORECAST_DAY_3.ordinal()] = 6;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			contentTypeOrdinals[ComponentType.CT_WEATHER_ICON_FORECAST_DAY_4.ordinal()] = 7;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			contentTypeOrdinals[ComponentType.CT_WEATHER_ICON_FORECAST_DAY_5.ordinal()] = 8;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			contentTypeOrdinals[ComponentType.CT_WEATHER_ICON_FORECAST_NIGHT_1.ordinal()] = 9;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			contentTypeOrdinals[ComponentType.CT_WEATHER_ICON_FORECAST_NIGHT_2.ordinal()] = 10;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			contentTypeOrdinals[ComponentType.CT_WEATHER_ICON_FORECAST_NIGHT_3.ordinal()] = 11;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			contentTypeOrdinals[ComponentType.CT_WEATHER_ICON_FORECAST_NIGHT_4.ordinal()] = 12;
		}
		catch (NoSuchFieldError e)
		{
		}
		try
		{
			contentTypeOrdinals[ComponentType.CT_WEATHER_ICON_FORECAST_NIGHT_5.ordinal()] = 13;
		}
		catch (NoSuchFieldError e)
		{
		}
	}
}
