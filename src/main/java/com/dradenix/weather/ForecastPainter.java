/*
 * Paints one page of the main surface from the shared data. It takes the city at forceCityIndex
 * and the layout for the current page direction, then draws text and bitmaps at layout positions
 * shifted right by the absolute slide offset. It returns early when the city is unset or has no
 * data, so the later fields are read only when they are filled.
 */
package com.dradenix.weather;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Draws the city page: the current city's name, sync state, current weather, today's texts, the
 * next four days and the refresh button. Like the detail page it is drawn |posX| into the strip.
 */
final class ForecastPainter extends CanvasElement
{
	private ViewManager panel = null;

	public ForecastPainter(ViewManager panel, float x, float y, ViewType type, ViewSlideType animType)
	{
		super(x, y, type, animType);
		this.panel = panel;
	}

	/**
	 * Each call sets the size and alignment on the shared paint again, so settings from one text
	 * never carry over to the next.
	 */
	private static void drawText(Canvas canvas, String text, TextParams params, float offsetX, Paint paint)
	{
		paint.setTextSize(params.textSize);
		paint.setTextAlign(params.align);
		canvas.drawText(text, params.x + offsetX, params.y, paint);
	}

	/**
	 * With progress the refresh button is left out, so the update spinner shows in its place.
	 */
	public final void draw(Canvas canvas, boolean progress)
	{
		super.draw(canvas);
		CityWeather d = panel.shareData.getCityInfo(panel.shareData.forceCityIndex);
		ForecastLayout layout = panel.layoutProvider.getLayout(panel.shareData.pageDirection);
		// posX can be negative while the page slides; its absolute value shifts every x
		// coordinate, and y stays fixed.
		float offsetX = Math.abs(posX);
		// A new anti-aliased white paint is made for each frame; only the text size and alignment
		// change between texts.
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		drawText(canvas, panel.context.getString(R.string.screen2_title), layout.titleTextRect, offsetX, paint);
		if (!progress)
			canvas.drawBitmap(panel.shareData.getUpdateIconBitmap(), layout.actionBounds.left + offsetX, layout.actionBounds.top, null);
		// An unset slot shows only the title and, when idle, the refresh button.
		if (d.status == CityStatus.ST_NOSET)
			return;

		WeatherDayInfo now = d.current;
		// Data is shown only when the city is not waiting for an update and has an update time; an
		// empty updateTime hides the icon and everything drawn after the sync text.
		boolean hasData = d.status != CityStatus.ST_NEED_BE_UPDATE && d.updateTime.length() > 0;
		if (hasData)
			canvas.drawBitmap(ViewManager.scaleBitmap(panel.shareData.getWeatherBitmap(now.iconId), layout.headerIcon.size, layout.headerIcon.size),
					layout.headerIcon.x + offsetX, layout.headerIcon.y, null);
		drawText(canvas, d.cityName, layout.cityTextRect, offsetX, paint);
		String syncText;
		if (d.status == CityStatus.ST_UPDATING)
			syncText = "同步中...";
		else if (d.status == CityStatus.ST_NEED_BE_UPDATE)
			syncText = "待同步";
		else
		{
			// As on the index page: the time for an update made today, else its date.
			String updDate = DeviceIdHelper.formatSyncDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), d.updateDate);
			syncText = (updDate.length() > 0 ? updDate : d.updateTime) + "同步";
		}
		drawText(canvas, syncText, layout.syncTextRect, offsetX, paint);
		if (!hasData)
			return;

		// forecasts[0] is today and indexes 1 to 4 are the following days, so the array needs at
		// least five entries.
		ForecastDayInfo today = d.forecasts[0];
		// The int cast truncates toward zero, so 23.7 prints as 23 and -0.5 prints as 0.
		drawText(canvas, (int) now.temperature + "℃", layout.nightTextRect, offsetX, paint);
		drawText(canvas, (int) today.lowTemp + "~" + (int) today.highTemp + "℃", layout.tempRangeRect, offsetX, paint);
		drawText(canvas, now.description, layout.conditionRect, offsetX, paint);
		drawText(canvas, now.windDirection + (int) now.windLevel + "级", layout.windRect, offsetX, paint);
		drawText(canvas, today.dayDescription + "转" + today.nightDescription, layout.dayTextRect, offsetX, paint);
		drawText(canvas, now.date, layout.footerTextRect, offsetX, paint);
		drawText(canvas, "湿度" + now.humidity + "%", layout.titleRect, offsetX, paint);
		drawText(canvas, "紫外线" + now.uv, layout.subTitleRect, offsetX, paint);
		drawText(canvas, "实况" + now.time, layout.hintRect, offsetX, paint);

		// The next four days, one column each.
		for (int i = 0; i < 4; i++)
		{
			ForecastDayInfo day = d.forecasts[i + 1];
			// An invalid day leaves its column empty while the other columns keep their places.
			if (day.invalid)
				continue;
			drawText(canvas, day.dayDescription, layout.dayWeatherRects[i], offsetX, paint);
			drawText(canvas, (int) day.lowTemp + "~" + (int) day.highTemp + "℃", layout.dayTempRects[i], offsetX, paint);
			ScaledInsets icon = layout.dayIconTargets[i];
			// Each icon is scaled to the layout's square size on every draw.
			canvas.drawBitmap(ViewManager.scaleBitmap(panel.shareData.getWeatherBitmap(day.dayIconId), icon.size, icon.size), icon.x + offsetX, icon.y, null);
			drawText(canvas, day.windDir, layout.dayWindRects[i], offsetX, paint);
			drawText(canvas, DeviceIdHelper.getWeekName(day.week), layout.dayExtraRects[i], offsetX, paint);
		}
	}
}
