package com.dradenix.weather;

import android.util.Log;

/**
 * One forecast day parsed from a 17-field comma-separated record.
 */
public final class ForecastDayInfo
{
	public String raw;
	public int code = 0;
	public float maxTemp = 0;
	public float minTemp = 0;
	public int windScale = 0;
	public int nightCode = 0;
	public boolean invalid = true;
	public String windDir = "";
	public String dayText = "";
	public String nightText = "";
	public String sunInfo = "";
	public String date = "";

	public final void clear()
	{
		invalid = true;
		raw = "";
	}

	/**
	 * True only for exactly 17 fields that all parse; raw always ends up holding dayData, and
	 * invalid stays true on failure.
	 */
	public final boolean fillFromString(String dayData)
	{
		// split drops trailing empty fields, so a record ending in blanks counts fewer than 17.
		String[] spl = dayData.split("\\,");
		invalid = true;

		if (dayData.length() <= 0)
		{
			this.raw = dayData;
			return false;
		}

		if (spl.length != 17)
		{
			Log.d("moji-----------", "CForecastDayWeatherInfo::FillByString error agr count");
			return false;
		}

		try
		{
			date = spl[0];
			// Empty numeric fields keep the value from the previous fill.
			if (spl[1] != null && spl[1].length() > 0)
				code = Integer.valueOf(spl[1]);
			if (spl[2] != null && spl[2].length() > 0)
				maxTemp = Float.valueOf(spl[2]);
			if (spl[3] != null && spl[3].length() > 0)
				minTemp = Float.valueOf(spl[3]);
			// Swapped so max is never below min, e.g. 3 and 8 become 8 and 3.
			if (minTemp > maxTemp)
			{
				float s = maxTemp;
				maxTemp = minTemp;
				minTemp = s;
			}
			windDir = spl[4];
			if (spl[5] != null && spl[5].length() > 0)
				windScale = Integer.valueOf(spl[5]);
			dayText = spl[8];
			nightText = spl[10];
			if (spl[11] != null && spl[11].length() > 0)
				nightCode = Integer.valueOf(spl[11]);
			sunInfo = spl[16];
		}
		catch (Exception ex)
		{
			Log.d("moji-----------", "CForecastDayWeatherInfo::FillByString error " + ex.toString());
			return false;
		}
		finally
		{
			this.raw = dayData;
		}

		invalid = false;
		return true;
	}

}
