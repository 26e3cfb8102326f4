/*
 * Draws the city overview page: for each of nine slots it reads a city from the shared data and
 * the layout for the current page direction, then paints the slot number, the city name, a masked
 * weather icon, the temperature, a description and a sync label, and last the page title. Only the
 * first unset slot gets a single "+"; later unset slots draw nothing, which the emptyDrawn flag
 * enforces and each draw resets.
 */
package com.dradenix.weather;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ForecastElement extends CanvasElement
{
	private ViewManager panel = null;
	private boolean emptyDrawn = false;

	public ForecastElement(ViewManager panel, ViewType type, ViewSlideType animType)
	{
		super(0, 0, type, animType);
		this.panel = panel;
	}

	@Override
	public final void draw(Canvas canvas)
	{
		super.draw(canvas);

		emptyDrawn = false;
		for (int i = 0; i < 9; i++)
		{
			CityWeather d = panel.shareData.getCityInfo(i);
			ForecastLayout layout = panel.layoutProvider.getLayout(panel.shareData.pageDirection);

			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);

			if (d.status == CityStatus.ST_NOSET && !emptyDrawn)
			{
				emptyDrawn = true;

				paint.setTextSize(layout.columns[i].titleText.textSize);
				paint.setTextAlign(layout.columns[i].titleText.align);
				canvas.drawText("+", layout.columns[i].titleText.x, layout.columns[i].titleText.y, paint);
			}

			if (d.status != CityStatus.ST_NOSET)
			{
				paint.setTextSize(layout.columns[i].titleText.textSize);
				paint.setTextAlign(layout.columns[i].titleText.align);
				canvas.drawText(String.valueOf(i + 1), layout.columns[i].titleText.x, layout.columns[i].titleText.y, paint);

				// Text from the first '(' on is dropped only when the '(' is past position 0, so
				// "AB(C)" draws "AB".
				int pos = d.cityName.indexOf('(');
				String cityText = pos > 0 ? d.cityName.substring(0, pos) : d.cityName;

				// Names longer than three characters use 67% of the subtitle size, so 30 becomes
				// 20; the same value also shifts the first character down from the subtitle y.
				int dayTextOffsetY = cityText.length() > 3 ? (int) (layout.columns[i].subtitleText.textSize * 0.67f) : layout.columns[i].subtitleText.textSize;

				paint.setTextSize(dayTextOffsetY);

				// The name is laid out vertically by layoutChars, one character under another.
				float[] a = layoutChars(cityText, layout.columns[i].subtitleText.x, dayTextOffsetY + layout.columns[i].subtitleText.y, paint);
				canvas.drawPosText(cityText, a, paint);

				if (d.status != CityStatus.ST_UPDATING)
				{
					// The icon is drawn into an offscreen layer bounded by the column, so the
					// DST_IN mask trims only the icon pixels and leaves what was drawn before
					// untouched.
					int cnt = canvas.saveLayer((float) layout.columnBounds[i].left, (float) layout.columnBounds[i].top, (float) layout.columnBounds[i].right,
							(float) layout.columnBounds[i].bottom, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
									| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
					canvas.drawBitmap(
							ViewManager.scaleBitmap(panel.shareData.getWeatherBitmap(d.current.iconId), layout.columns[i].iconBounds.size,
									layout.columns[i].iconBounds.size), layout.columns[i].iconBounds.x, layout.columns[i].iconBounds.y, null);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
					canvas.drawBitmap(panel.shareData.getMaskBitmap(), layout.columnBounds[i].left, layout.columnBounds[i].top, paint);
					paint.setXfermode(null);
					canvas.restoreToCount(cnt);
				}
				else if (panel.shareData.forceCityIndex == i)
				{
					if (panel.shareData.screenResolution == ScreenSize.SR_480_800 || panel.shareData.screenResolution == ScreenSize.SR_480_854)
						canvas.drawBitmap(panel.shareData.getCloseIconBitmap(), layout.columnBounds[i].left + 55, layout.columnBounds[i].top + 5, null);
					else if (panel.shareData.screenResolution == ScreenSize.SR_240_320)
						canvas.drawBitmap(panel.shareData.getCloseIconBitmap(), layout.columnBounds[i].left + 35, layout.columnBounds[i].top, null);
					else
						canvas.drawBitmap(panel.shareData.getCloseIconBitmap(), layout.columnBounds[i].left + 45, layout.columnBounds[i].top, null);
				}

				String syncText;
				if (d.status == CityStatus.ST_UPDATING)
				{
					syncText = "同步中...";
				}
				else if (d.status == CityStatus.ST_NEED_BE_UPDATE)
				{
					syncText = "待同步";
				}
				else
				{
					paint.setTextSize(layout.columns[i].upperValueText.textSize);
					cityText = (int) d.current.temperature + "℃";
					paint.setTextAlign(layout.columns[i].upperValueText.align);
					canvas.drawText(cityText, layout.columns[i].upperValueText.x, layout.columns[i].upperValueText.y, paint);

					if (d.current.description.length() > 3)
						paint.setTextSize(layout.columns[i].lowerValueText.textSize * 0.7f);
					else
						paint.setTextSize(layout.columns[i].lowerValueText.textSize);
					paint.setTextAlign(layout.columns[i].lowerValueText.align);
					canvas.drawText(d.current.description, layout.columns[i].lowerValueText.x, layout.columns[i].lowerValueText.y, paint);

					// Today's date in yyyy-MM-dd is given to formatSyncDate with the city's update
					// date to build the label.
					Date date = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					String today = formatter.format(date);

					// An empty result falls back to updateTime for the sync label.
					String updDate = DeviceIdHelper.formatSyncDate(today, d.updateDate);

					if (updDate.length() > 0)
						syncText = updDate + "同步";
					else
						syncText = d.updateTime + "同步";
				}

				paint.setTextSize(layout.columns[i].footerText.textSize);
				paint.setTextAlign(layout.columns[i].footerText.align);
				// An empty label draws nothing.
				if (syncText.length() > 0)
					canvas.drawText(syncText, layout.columns[i].footerText.x, layout.columns[i].footerText.y, paint);

				if (panel.shareData.forceCityIndex == i)
				{

					// The forced city's marker is placed 6 pixels above the column's bottom edge.
					canvas.drawBitmap(panel.shareData.getForceBitmap(), layout.columnBounds[i].left, layout.columnBounds[i].bottom - 6, null);
				}
			}
		}

		ForecastLayout layout = panel.layoutProvider.getLayout(panel.shareData.pageDirection);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);

		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		paint.setTextSize(layout.titleTextRect.textSize);
		paint.setTextAlign(layout.titleTextRect.align);
		// The title is drawn 10 pixels left of its layout position.
		canvas.drawText(panel.context.getString(R.string.screen1_title), layout.titleTextRect.x - 10, layout.titleTextRect.y, paint);
	}
}
