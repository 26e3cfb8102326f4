/*
 * Fills one day's weather from a comma-separated record. Fields 0 to 13 give date, city name, city
 * id, hour, temperature, description, icon id, icons, wind and humidity. Fields 14 to 16 are read
 * only when present.
 */
package com.dradenix.weather;

import android.util.Log;

public final class WeatherDayInfo {
	public int hour = 0;
	public float temperature = 0.0F;
	public int iconId = -1;
	public String date = "";
	public String cityId = "";
	public String cityName = "";
	public String description = "";
	public String iconDay;
	public String iconNight;
	public String windDirection = "";
	public float windLevel = 0.0F;
	public int humidity = 0;
	public String time = "";
	public String uv = "";
	public int week = 0;
	public String rawText = "";

	public final boolean parse(String szRecord) {
		boolean ret = false;

		// A positive limit keeps trailing empty fields and stops after 17 commas, so field 17
		// holds the rest of the line, commas included.
		String[] arg = szRecord.split("\\,", 18);

		// With fewer than 15 fields the method returns false without touching any field, rawText
		// included.
		if (arg.length < 15) {
			Log.d("moji-----------", "CDayWeatherInfo::FillByString error agr count = "
					+ arg.length);
		} else {
			try {
				this.date = arg[0];
				this.cityName = arg[1];
				this.cityId = arg[2];
				if ((arg[3] != null) && (arg[3].length() > 0)) {
					// An empty numeric field keeps the default above. Non-numeric text such as
					// "abc" throws and fails the record.
					this.hour = Integer.valueOf(arg[3]).intValue();
				}
				if ((arg[4] != null) && (arg[4].length() > 0)) {
					this.temperature = Float.valueOf(arg[4]).floatValue();
				}
				if ((arg[5] != null) && (arg[5].length() > 0)) {
					// Parsed only as a check: the value is dropped, but bad text still fails the
					// record.
					Float.valueOf(arg[5]).floatValue();
				}
				this.description = arg[6];
				if ((arg[7] != null) && (arg[7].length() > 0)) {
					this.iconId = Integer.valueOf(arg[7]).intValue();
				}
				this.iconDay = arg[8];
				this.iconNight = arg[9];
				this.windDirection = arg[10];
				if ((arg[11] != null) && (arg[11].length() > 0)) {
					this.windLevel = Float.valueOf(arg[11]).floatValue();
				}
				if ((arg[12] != null) && (arg[12].length() > 0)) {
					Float.valueOf(arg[12]).floatValue();
				}
				if ((arg[13] != null) && (arg[13].length() > 0)) {
					this.humidity = Integer.valueOf(arg[13]).intValue();
				}
				// Observation time, UV text and weekday follow in the optional fields 14 to 16.
				if (arg.length > 16) {
					this.time = arg[14];
					this.uv = arg[15];
					this.week = Integer.valueOf(arg[16]).intValue();
				}

				// Fields set before a failure stay set, since nothing rolls them back.
				return true;
			} catch (Exception e) {

				Log.d("moji-----------", "CDayWeatherInfo::FillByString error "
						+ e.toString());
				this.rawText = "";
				e.printStackTrace();
			} finally {
				// This runs after success and failure alike, so rawText always ends as the input,
				// replacing the empty string set in the catch.
				this.rawText = szRecord;
			}
		}

		// ret never changes, so reaching this line always means false.
		return ret;
	}
}
