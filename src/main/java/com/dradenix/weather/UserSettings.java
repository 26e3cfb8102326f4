/*
 * Wraps one SharedPreferences object as typed getters and setters for app settings and per-city
 * weather records. Every setter opens an editor, writes one key and calls commit, which writes
 * synchronously; the returned boolean is ignored. Most getters read straight from prefs with a
 * fixed default. The program version and register code are the exception: the constructor caches
 * them in fields. City records are flat keys prefixed with "Item" plus the city index, so
 * saveItem, loadItem and clearItem must agree on key names.
 */
package com.dradenix.weather;

import android.content.SharedPreferences;

final class UserSettings {
	
	public static String PREFS_NAME = "mojiWeatherInfo";
	/**
	 * Fallback for string reads. loadItem treats an empty string as nothing stored.
	 */
	private static String EMPTY = "";
	public static String getPartnerId() {
		return "5000";
	}

	private SharedPreferences prefs;
	/**
	 * Fallback when no ProgramVersion key exists. This class never writes that key, so the value
	 * changes only if the stored one does.
	 */
	private String programVersion = "110";
	private String userRegisterCode;
	
	/**
	 * Reads the two cached values once. Later changes to those keys made through another editor
	 * are not seen by this instance.
	 */
	public UserSettings(SharedPreferences prefs) {
		this.prefs = prefs;
		programVersion = this.prefs.getString("ProgramVersion", programVersion);
		userRegisterCode = this.prefs.getString("UserRegisterdCode", EMPTY);
	}
	
	public final String getProgramVersion() {
		return programVersion;
	}
	/**
	 * Updates the cached field and the stored key together, so getUserRegisterCode stays equal to
	 * what prefs holds.
	 */
	public final void setUserRegisterCode(String userRegisterCode) {
		this.userRegisterCode = userRegisterCode;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("UserRegisterdCode", userRegisterCode);
		editor.commit();
	}
	public final String getUserRegisterCode() {
		return userRegisterCode;
	}
	
	// 自定义热点
	public final void setCustomLoaderName(String name, int idx) {
		SharedPreferences.Editor editor = prefs.edit();		
		// Keys are numbered by slot; for example, idx 2 gives CustomLoaderName2.
		editor.putString("CustomLoaderName" + idx, name);
		editor.commit();
	}
	public final String getCustomLoaderName(int idx) {
		return prefs.getString("CustomLoaderName" + idx, "未设定");
	}
	public final void setCustomLoaderValue(String value, int idx) {
		SharedPreferences.Editor editor = prefs.edit();		
		editor.putString("CustomLoaderValue" + idx, value);
		editor.commit();
	}
	public final String getCustomLoaderValue(int idx) {
		// Default is a pipe-separated pair of "none" values.
		return prefs.getString("CustomLoaderValue" + idx, "none" + "|" + "none");
	}
	
	public final void setCustomHotAreaLoaderName(String name, int idx, String areaName) {
		SharedPreferences.Editor editor = prefs.edit();		
		// The key combines area and slot; for example, areaName 41 and idx 0 give
		// W41CustomHotAreLoaderName0. The key text must stay exactly as spelled, or existing
		// stored entries are no longer found.
		editor.putString("W"+areaName+"CustomHotAreLoaderName" + idx, name);
		editor.commit();
	}
	public final String getCustomHotAreaLoaderName(int idx, String areaName) {
		return prefs.getString("W"+areaName+"CustomHotAreLoaderName" + idx, "默认");
	}
	public final void setCustomHotAreaLoaderValue(String value, int idx, String areaName) {
		SharedPreferences.Editor editor = prefs.edit();		
		editor.putString("W"+areaName+"CustomHotAreLoaderValue" + idx, value);
		editor.commit();
	}
	public final String getCustomHotAreaLoaderValue(int idx, String areaName) {
		// Default is "default|default", the same pipe-separated shape as the custom loader values.
		return prefs.getString("W"+areaName+"CustomHotAreLoaderValue" + idx, "default|default");
	}
	
	// 是否已经更新过数据的标志位
	public final void setFlagFor1_13Update(int flag) {	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("FlagFor1_13Update", flag);
		editor.commit();
	}
	public final int getFlagFor1_13Update() {
		return prefs.getInt("FlagFor1_13Update", 0);
	}
	
	// 自动更新设定
	public final void setAutoUpdateSetting(int setting) {	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("AutoUpdateSetting", setting);
		editor.commit();
	}
	public final int getAutoUpdateSetting() {
		return prefs.getInt("AutoUpdateSetting", 0);
	}
	
	// 自动更新时间间隔
	public final void setAutoUpdateInterval(int interval) {	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("AutoUpdateInterval", interval);
		editor.commit();
	}
	public final int getAutoUpdateInterval() {
		return prefs.getInt("AutoUpdateInterval", 3);
	}
	
	// 4X2 插件设定
	public final void setUseWidget4x2(boolean useWidget) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UseWidget4x2", useWidget);
		editor.commit();
	}
	public final boolean getUseWidget4x2() {
		return prefs.getBoolean("UseWidget4x2", false);
	}
	
	// 4X1 插件设定
	public final void setUseWidget4x1(boolean useWidget) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("UseWidget4x1", useWidget);
		editor.commit();
	}
	public final boolean getUseWidget4x1() {
		return prefs.getBoolean("UseWidget4x1", false);
	}
	
	// 四格插件显示的点的颜色
	public final void setWidgetNumColor(int color) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("WidgetNumColor", color);
		editor.commit();
	}
	public final int getWidgetNumColor() {
		return prefs.getInt("WidgetNumColor", 1);
	}
	
	// 插件日期的格式
	public final int getWidgetDateFormat() {
		return prefs.getInt("WidgetDateFormat", 0);
	}
	
	// 插件时间的格式
	public final void setWidgetTimeFormat(int format) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("WidgetTimeFormat", format);
		editor.commit();
	}
	public final int getWidgetTimeFormat() {
		return prefs.getInt("WidgetTimeFormat", 2);
	}
	
	// 记录窗口小部件颜色
	public final void setAppWidgetColor(int color) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("AppWidgetColor", color);
		editor.commit();
	}
	public final int getAppWidgetColor() {
		// Default 0, read as an ARGB int, is fully transparent black.
		return prefs.getInt("AppWidgetColor", 0);
	}
		
	// 桌面插件字体颜色
	public final void setAppWidgetTextColor(int color) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("AppWidgetTextColor", color);
		editor.commit();
	}
	public final int getAppWidgetTextColor() {
		// Default -1, read as an ARGB int, is 0xFFFFFFFF, which is opaque white.
		return prefs.getInt("AppWidgetTextColor", -1);
	}
		
	// 四格插件是否使用背景
	public final void setWidgetUseBackground(int flag) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("WidgetUseBackground", flag);
		editor.commit();
	}
	public final int getWidgetUseBackground() {
		return prefs.getInt("WidgetUseBackground", 0);
	}
	
	// 插件自动更新的起始时间
	public final void setWidgetAutoUpdateStartTime(int time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("WidgetAutoUpdateStartTime", time);
		editor.commit();
	}
	public final int getWidgetAutoUpdateStartTime() {
		return prefs.getInt("WidgetAutoUpdateStartTime", 3);
	}	
	// 插件自动更新的结束时间
	public final void setWidgetAutoUpdateEndTime(int time) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("WidgetAutoUpdateEndTime", time);
		editor.commit();
	}
	public final int getWidgetAutoUpdateEndTime() {
		return prefs.getInt("WidgetAutoUpdateEndTime", 4);
	}	
		
	// 桌面插件使用皮肤
	public final void setSkinDirectory(String dir) {	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("SkinDirectory", dir);
		editor.commit();
	}
	public final String getSkinDirectory() {
		return prefs.getString("SkinDirectory", "ORG");
	}
	
	public final boolean getWidgetUpdateAllCity() {
		return prefs.getBoolean("WidgetUpdateAllCity", false);
	}	
	/**
	 * Only ever writes false; this class has no method that sets the flag to true.
	 */
	public final void resetWidgetUpdateAllCity() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("WidgetUpdateAllCity", false);
		editor.commit();
	}	
	
	// 当前强制切换到城市的序号
	public final void setLastForceCityIndex(int cityIndex) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("LastForceCityIndex", cityIndex);
		editor.commit();
	}
	public final int getLastForceCityIndex() {
		return prefs.getInt("LastForceCityIndex", 0);
	}
	
	/**
	 * cityName goes under "CityName", cityId under "CityCode", updateDate under "UpdateDate" and
	 * updateTime under "UpdateTime". loadItem reads the same pairs, so change both together.
	 * report.forecasts needs at least 5 entries. All keys go in one commit, and the result is
	 * always true.
	 */
	public final boolean saveItem(int cityIndex, CityWeather report) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Item" + cityIndex + "CityName", report.cityName);
		editor.putInt("Item" + cityIndex + "CityCode", report.cityId);
		// 当前序号，用于快速查询
		editor.putInt("Item" + cityIndex + "ShowIndex", cityIndex);
		editor.putString("Item" + cityIndex + "UpdateDate", report.updateDate);
		editor.putString("Item" + cityIndex + "UpdateTime", report.updateTime);
		editor.putString("Item" + cityIndex + "RealTimeWeather", report.current.rawText);
		// Forecast keys are one-based while forecasts[] is zero-based. For cityIndex 2,
		// forecasts[0] goes to Item2RealTimeWeatherD1 and forecasts[4] to Item2RealTimeWeatherD5.
		for (int i = 0; i < 5; i++) {
			editor.putString("Item" + cityIndex + "RealTimeWeatherD" + (i + 1), report.forecasts[i].rawData);
        }
		editor.commit();
	    return true;		
	}
	/**
	 * Fills report in place from stored keys. A CityCode of 0 is both the default and what
	 * clearItem writes; it marks the slot ST_NOSET and leaves every other field of report
	 * untouched. Otherwise status is ST_OK, or ST_NEED_BE_UPDATE when no update date is stored.
	 */
	public final void loadItem(int cityIndex, CityWeather report) {
		report.cityId = prefs.getInt("Item" + cityIndex + "CityCode", 0);
		if (report.cityId == 0) {
			report.status = CityStatus.ST_NOSET;
		} else {
			report.status = CityStatus.ST_OK;
		}
		if (report.status != CityStatus.ST_NOSET) {
			report.cityName = prefs.getString("Item" + cityIndex + "CityName", EMPTY);	
			report.updateDate = prefs.getString("Item" + cityIndex + "UpdateDate", EMPTY);	
			if(report.cityId !=0 && report.updateDate.length()<=0){
				// ==== 更新时间为空，说明需要处理
				report.status = CityStatus.ST_NEED_BE_UPDATE;
			}				
			report.updateTime = prefs.getString("Item" + cityIndex + "UpdateTime", EMPTY);		
			// ---- 实时数据
			String realTimeData = prefs.getString("Item" + cityIndex + "RealTimeWeather", EMPTY);
			// An empty stored string means nothing was saved, so current keeps whatever it held
			// before.
			if (realTimeData.length() > 0) {
				report.current.parse(realTimeData);
			}	
			for (int i = 0; i < 5; i++) {
				String dailData = prefs.getString("Item" + cityIndex + "RealTimeWeatherD" + (i + 1), EMPTY);
				// An empty forecast string sets invalid to true. This method itself never sets
				// invalid back to false; non-empty strings go only to parse.
				if (dailData.length() > 0) {
					if (i >= 0 && i < 5) {
						report.forecasts[i].parse(dailData);
					}
				} else {
					report.forecasts[i].invalid = true;
				}
			}			
		}	
	}	
	/**
	 * Overwrites the keys rather than removing them. CityCode 0 makes a later loadItem report
	 * ST_NOSET, and the empty strings read as nothing stored.
	 */
	public final void clearItem(int cityIndex) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putString("Item" + cityIndex + "CityName", EMPTY);
		editor.putInt("Item" + cityIndex + "CityCode", 0);
		// 当前序号，用于快速查询
		editor.putInt("Item" + cityIndex + "ShowIndex", 0);
		editor.putString("Item" + cityIndex + "UpdateDate", EMPTY);
		editor.putString("Item" + cityIndex + "UpdateTime", EMPTY);
		editor.putString("Item" + cityIndex + "RealTimeWeather", EMPTY);
		for (int i = 0; i < 5; i++) {
			editor.putString("Item" + cityIndex + "RealTimeWeatherD" + (i + 1), EMPTY);
        }
		editor.commit();
	}

}
