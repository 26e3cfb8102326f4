package com.dradenix.weather;

public final class CityWeather {

    public String cityName;
    public String cityCode;
    public int flag;
    public CityStatus status;
    public String weatherText;
    public WeatherDayInfo settings;
    public ForecastDayInfo[] slots;
    public String updateTime;
    public int type;
    public CityWeather() {
        flag = 0;
        settings = null;
        slots = null;
        cityName = "";
        cityCode = "";
        weatherText = "";
        updateTime = "";
        status = CityStatus.ST_NOSET;
        settings = new WeatherDayInfo();
        // Always five forecast slots, each pre-filled, so indexes 0 to 4 are never null right
        // after construction.
        slots = new ForecastDayInfo[5];
        for (int i = 0; i < 5; i++) {
            slots[i] = new ForecastDayInfo();
        }
    }
}
