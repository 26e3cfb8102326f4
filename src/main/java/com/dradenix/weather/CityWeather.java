/*
 * Holds one city's weather record: name, id, update and failure bookkeeping, a status, the current
 * conditions and a forecast array.
 */
package com.dradenix.weather;

public final class CityWeather {

    public String cityName;
    public int failedCount;
    public String lastFailedTime;
    public CityStatus status;
    public String updateTime;
    public WeatherDayInfo current;
    public ForecastDayInfo[] forecasts;
    public String updateDate;
    public int cityId;
    public CityWeather() {
        failedCount = 0;
        current = null;
        forecasts = null;
        cityName = "";
        updateTime = "";
        updateDate = "";
        lastFailedTime = "";
        status = CityStatus.ST_NOSET;
        current = new WeatherDayInfo();
        // There are always five forecast slots, and each is non-null after construction.
        forecasts = new ForecastDayInfo[5];
        for (int i = 0; i < 5; i++) {
            forecasts[i] = new ForecastDayInfo();
        }
    }
}
