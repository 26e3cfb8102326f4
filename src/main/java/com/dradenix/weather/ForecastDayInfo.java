/*
 * Holds one forecast day read from a comma-separated record; parse accepts only records of exactly
 * 17 fields and clears invalid only when every used field converts without error.
 */
package com.dradenix.weather;

import android.util.Log;

public final class ForecastDayInfo
{
	public String rawData;
	public int dayIconId = 0;
	public float highTemp = 0;
	public float lowTemp = 0;
	public int windScale = 0;
	public int week = 0;
	public int nightIconId = 0;
	public boolean invalid = true;
	public String windDir = "";
	public String dayDescription = "";
	public String nightDescription = "";
	public String sunInfo = "";
	public String date = "";

	public final void clear()
	{
		invalid = true;
		rawData = "";
	}

	public final boolean parse(String dayData)
	{
		String[] spl = dayData.split("\\,");
		invalid = true;

		// An empty record is stored in rawData and rejected, while a wrong field count returns
		// before rawData is touched, so rawData keeps its earlier value.
		if (dayData.length() <= 0)
		{
			this.rawData = dayData;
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
			// An empty numeric field keeps the value already in the object, and a conversion
			// failure leaves the fields set before it assigned.
			if (spl[1] != null && spl[1].length() > 0)
				dayIconId = Integer.valueOf(spl[1]);
			if (spl[2] != null && spl[2].length() > 0)
				highTemp = Float.valueOf(spl[2]);
			if (spl[3] != null && spl[3].length() > 0)
				lowTemp = Float.valueOf(spl[3]);
			// Keeps highTemp at or above lowTemp; high 3 and low 12 become high 12 and low 3.
			if (lowTemp > highTemp)
			{
				float s = highTemp;
				highTemp = lowTemp;
				lowTemp = s;
			}
			windDir = spl[4];
			if (spl[5] != null && spl[5].length() > 0)
				windScale = Integer.valueOf(spl[5]);
			// Field 6 is the weekday, numbered as Calendar.DAY_OF_WEEK.
			if (spl[6] != null && spl[6].length() > 0)
				week = Integer.valueOf(spl[6]);
			// Fields 7, 9 and 12 to 15 are not read.
			dayDescription = spl[8];
			nightDescription = spl[10];
			if (spl[11] != null && spl[11].length() > 0)
				nightIconId = Integer.valueOf(spl[11]);
			sunInfo = spl[16];
		}
		catch (Exception ex)
		{
			Log.d("moji-----------", "CForecastDayWeatherInfo::FillByString error " + ex.toString());
			return false;
		}
		finally
		{
			// Stores the record after a successful parse and after a conversion failure alike.
			this.rawData = dayData;
		}

		invalid = false;
		return true;
	}

}
