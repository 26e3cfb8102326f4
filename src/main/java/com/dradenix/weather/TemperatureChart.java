/*
 * Draws a temperature chart for the city that shared data selects, laid out by the ForecastLayout
 * chosen from the page direction. draw() renders the title first. Only when the city status is
 * ST_OK and forecasts[4] is valid does it go on to plot daily highs measured down from the top of
 * backgroundRect and nightly lows measured up from its bottom, both on one scale running from the
 * highest high to the lowest low. drawSlantedIcon joins neighbouring points with a stretched,
 * rotated line bitmap, and each point gets a marker and a shadowed degree label. The current hour
 * picks which forecasts appear as highs and lows, and the week, icon, description and date rows
 * follow the same split.
 */
package com.dradenix.weather;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

final class TemperatureChart extends CanvasElement
{

    /**
     * Passes position and view kinds to CanvasElement and keeps the ViewManager, which supplies
     * shared data, layouts, context and bitmaps to draw().
     */
    public TemperatureChart(ViewManager screentype, float f, float f1, ViewType viewtype, ViewSlideType viewslidetype)
    {
        super(f, f1, viewtype, viewslidetype);
        chartContext = screentype;
    }

    // Stretches the bitmap to the length of the segment and rotates it along the segment.
    private static void drawSlantedIcon(float x1, float y1, float x2, float y2, Canvas canvas, Bitmap bitmap)
    {
        // The angle in degrees comes from the absolute vertical difference, so it is not negative
        // when x2 > x1; e.g. (0,0) to (10,10) gives atan(1) = 45.
        double angle = Math.atan(Math.abs(y2 - y1) / (x2 - x1)) * 180.0 / 3.141592653589793;
        // Rising segments on screen (y2 < y1) use 180 minus the angle, so (0,10) to (10,0) rotates
        // by 135; falling segments rotate by the angle itself.
        double rotation = y2 < y1 ? -angle + 180.0 : angle;
        // The horizontal scale is the segment length over the bitmap width; e.g. dx 30 and dy 40
        // give length 50, so a 25-pixel-wide bitmap is scaled by 2.
        float scaleX = (float)Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) / bitmap.getWidth();
        // Factors below 1 get 0.03 added; e.g. 0.5 becomes 0.53.
        if (scaleX < 1.0F)
            scaleX = (float)(scaleX + 0.03);
        if (bitmap != null)
        {
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(scaleX, 1.0F);
            // Only the width is scaled; the height keeps scale 1.
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate((float)rotation);
            // createBitmap with a rotation matrix returns a bitmap sized to the rotated bounds.
            Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), rotateMatrix, true);
            // The bounding box's top-left goes at the segment's left x and its smaller y, which is
            // the upper end on screen.
            if (y2 > y1)
                canvas.drawBitmap(rotated, x1, y1, null);
            else
                canvas.drawBitmap(rotated, x1, y2, null);
            // Both temporary bitmaps are recycled after drawing; the passed-in bitmap is not
            // recycled here.
            rotated.recycle();
            scaled.recycle();
        }
    }

    @Override
    public final void draw(Canvas canvas)
    {
        // The base element is drawn first, so the chart paints over it.
        super.draw(canvas);
        // forceCityIndex picks the city and pageDirection picks the layout.
        CityWeather cityweather = chartContext.shareData.getCityInfo(chartContext.shareData.forceCityIndex);
        ForecastLayout forecastlayout = chartContext.layoutProvider.getLayout(chartContext.shareData.pageDirection);
        // |posX| is added to the x of the title and of the week, icon, description and date rows.
        // The chart lines and points use backgroundRect coordinates without it.
        float offsetX = Math.abs(posX);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(forecastlayout.titleTextRect.textSize);
        paint.setTextAlign(forecastlayout.titleTextRect.align);
        canvas.drawText(cityweather.cityName + chartContext.context.getString(R.string.screen3_title), forecastlayout.titleTextRect.x + offsetX, forecastlayout.titleTextRect.y, paint);
        // Nothing past the title is drawn unless status is ST_OK and forecasts[4] is valid. After
        // this check, forecasts[0..4] are read without further checks.
        if (cityweather.status == CityStatus.ST_OK && !cityweather.forecasts[4].invalid)
        {
            // Hours 8 to 17 take the daytime branch; any other hour, including 7 and 18, takes the
            // evening branch.
            if (cityweather.current.hour < 18 && cityweather.current.hour >= 8)
            {
                // Daytime layout: five daily highs, four nightly lows
                float maxHigh = -99.0F;
                // The maximum high is taken over forecasts 0-4, seeded with -99 so any real high
                // replaces it.
                for (int i = 0; i < 5; i++)
                    maxHigh = cityweather.forecasts[i].highTemp > maxHigh ? cityweather.forecasts[i].highTemp : maxHigh;

                float minLow = 99.0F;
                // The minimum low is taken over forecasts 0-3 only, seeded with 99.
                for (int i = 0; i < 4; i++)
                    minLow = cityweather.forecasts[i].lowTemp < minLow ? cityweather.forecasts[i].lowTemp : minLow;

                float scale;
                // The scale is pixels per degree, so maxHigh..minLow spans the rect's height; e.g.
                // height 200, max 30 and min 10 give 10 px per degree. When the extremes are
                // equal, the division would be by zero, so the scale is 1.
                if (maxHigh != minLow)
                    scale = (forecastlayout.backgroundRect.bottom - forecastlayout.backgroundRect.top) / (maxHigh - minLow);
                else
                    scale = 1.0F;
                // Dividing the width into four gaps gives five x positions at left + 0..4 * step;
                // e.g. width 400 gives step 100.
                float step = (forecastlayout.backgroundRect.right - forecastlayout.backgroundRect.left) / 4;
                paint.setTextSize(forecastlayout.popupSubRects[0].textSize);
                paint.setTextAlign(Paint.Align.LEFT);
                Paint shadowPaint = new Paint();
                shadowPaint.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
                shadowPaint.setColor(Color.BLACK);
                shadowPaint.setTextSize(forecastlayout.popupSubRects[0].textSize);
                // Label offsets come from the first sub-rect's text size; e.g. size 20 gives an x
                // shift of 5, low labels 32 px below their point and high labels 5 px above it.
                int textShiftX = forecastlayout.popupSubRects[0].textSize / 4;
                int lowTextShiftY = forecastlayout.popupSubRects[0].textSize + 12;
                int highTextShiftY = forecastlayout.popupSubRects[0].textSize - 15;
                // endX and endY keep the last segment's end after each loop, where the final
                // point's marker and label are drawn.
                float endX = 0.0F;
                float endY = 0.0F;
                for (int i = 0; i < 4; i++)
                {
                    float startX = forecastlayout.backgroundRect.left + i * step;
                    // Higher temperatures sit nearer the top, with y = top + (maxHigh - high) *
                    // scale; e.g. top 50, max 30, high 25 and scale 10 give y 100, and the maximum
                    // lands on the top edge.
                    float startY = forecastlayout.backgroundRect.top + (maxHigh - cityweather.forecasts[i].highTemp) * scale;
                    endX = forecastlayout.backgroundRect.left + (i + 1) * step;
                    endY = forecastlayout.backgroundRect.top + (maxHigh - cityweather.forecasts[i + 1].highTemp) * scale;
                    // The line is drawn before the marker and labels so that they cover its ends.
                    drawSlantedIcon(startX, startY, endX, endY, canvas, chartContext.shareData.getLDayBitmap());
                    canvas.drawBitmap(chartContext.shareData.getPDayBitmap(), startX - 4.0F, startY - 3.0F, null);
                    // The blurred black copy goes 1 px right and down as a shadow, then the white
                    // label is drawn over it. The (int) cast truncates toward zero, so 25.7 shows
                    // as 25 and -3.5 as -3.
                    canvas.drawText(String.valueOf((int)cityweather.forecasts[i].highTemp) + "\u00b0", startX - textShiftX + 1.0F, startY - highTextShiftY + 1.0F, shadowPaint);
                    canvas.drawText(String.valueOf((int)cityweather.forecasts[i].highTemp) + "\u00b0", startX - textShiftX, startY - highTextShiftY, paint);
                }

                // The loop drew only start points, so the fifth point gets its marker and the
                // forecasts[4] high here.
                canvas.drawBitmap(chartContext.shareData.getPDayBitmap(), endX - 4.0F, endY - 3.0F, null);
                canvas.drawText(String.valueOf((int)cityweather.forecasts[4].highTemp) + "\u00b0", endX - textShiftX + 1.0F, endY - highTextShiftY + 1.0F, shadowPaint);
                canvas.drawText(String.valueOf((int)cityweather.forecasts[4].highTemp) + "\u00b0", endX - textShiftX, endY - highTextShiftY, paint);
                // Lows use three segments over forecasts 0-3. Each x moves half a step right and
                // columnCount left; e.g. step 100, columnCount 2 and i 0 give left + 48.
                for (int i = 0; i < 3; i++)
                {
                    float startX = forecastlayout.backgroundRect.left + i * step + step / 2.0F - forecastlayout.columnCount;
                    // Lows are measured up from the bottom with y = bottom - (low - minLow) *
                    // scale, so the minimum sits on the bottom edge.
                    float startY = forecastlayout.backgroundRect.bottom - (cityweather.forecasts[i].lowTemp - minLow) * scale;
                    endX = forecastlayout.backgroundRect.left + (i + 1) * step + step / 2.0F - forecastlayout.columnCount;
                    endY = forecastlayout.backgroundRect.bottom - (cityweather.forecasts[i + 1].lowTemp - minLow) * scale;
                    drawSlantedIcon(startX, startY, endX, endY, canvas, chartContext.shareData.getLNightBitmap());
                    canvas.drawBitmap(chartContext.shareData.getPNightBitmap(), startX - 4.0F, startY - 3.0F, null);
                    canvas.drawText(String.valueOf((int)cityweather.forecasts[i].lowTemp) + "\u00b0", startX - textShiftX + 1.0F, lowTextShiftY + startY + 1.0F, shadowPaint);
                    canvas.drawText(String.valueOf((int)cityweather.forecasts[i].lowTemp) + "\u00b0", startX - textShiftX, startY + lowTextShiftY, paint);
                }

                // The low line ends at the fourth point, labelled with forecasts[3].
                canvas.drawBitmap(chartContext.shareData.getPNightBitmap(), endX - 4.0F, endY - 3.0F, null);
                canvas.drawText(String.valueOf((int)cityweather.forecasts[3].lowTemp) + "\u00b0", endX - textShiftX + 1.0F, lowTextShiftY + endY + 1.0F, shadowPaint);
                canvas.drawText(String.valueOf((int)cityweather.forecasts[3].lowTemp) + "\u00b0", endX - textShiftX, endY + lowTextShiftY, paint);
                // Each of the five day columns gets a week name, a day icon scaled to the button
                // size, the day description and a short date, each at its rect plus offsetX.
                for (int i = 0; i < 5; i++)
                {
                    paint.setTextSize(forecastlayout.popupTextRects[i].textSize);
                    paint.setTextAlign(forecastlayout.popupTextRects[i].align);
                    canvas.drawText(DeviceIdHelper.getWeekName(cityweather.forecasts[i].week), forecastlayout.popupTextRects[i].x + offsetX, forecastlayout.popupTextRects[i].y, paint);
                    canvas.drawBitmap(ViewManager.scaleBitmap(chartContext.shareData.getWeatherBitmap(cityweather.forecasts[i].dayIconId), forecastlayout.popupButtons[i].size, forecastlayout.popupButtons[i].size), forecastlayout.popupButtons[i].x + offsetX,
                            forecastlayout.popupButtons[i].y, null);
                    // Descriptions longer than three characters use 75% of the rect's text size;
                    // e.g. size 20 becomes 15.
                    if (cityweather.forecasts[i].dayDescription.length() > 3)
                        paint.setTextSize(forecastlayout.popupSubRects[i].textSize * 0.75F);
                    else
                        paint.setTextSize(forecastlayout.popupSubRects[i].textSize);
                    paint.setTextAlign(forecastlayout.popupSubRects[i].align);
                    canvas.drawText(cityweather.forecasts[i].dayDescription, forecastlayout.popupSubRects[i].x + offsetX, forecastlayout.popupSubRects[i].y, paint);
                    // The date row uses paddingA as its text size and paddingB + paddingA as its
                    // baseline, centred on each sub-rect's x.
                    paint.setTextSize(forecastlayout.paddingA);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(DeviceIdHelper.formatShortDate(cityweather.forecasts[i].date), forecastlayout.popupSubRects[i].x + offsetX, forecastlayout.paddingB + forecastlayout.paddingA, paint);
                }

                // The four night columns each get a night description and night icon, shifted
                // right by paddingC.
                for (int i = 0; i < 4; i++)
                {
                    if (cityweather.forecasts[i].nightDescription.length() > 3)
                        paint.setTextSize(forecastlayout.popupLabelRects[i].textSize * 0.75F);
                    else
                        paint.setTextSize(forecastlayout.popupLabelRects[i].textSize);
                    paint.setTextAlign(forecastlayout.popupLabelRects[i].align);
                    canvas.drawText(cityweather.forecasts[i].nightDescription, forecastlayout.popupLabelRects[i].x + offsetX + forecastlayout.paddingC, forecastlayout.popupLabelRects[i].y, paint);
                    canvas.drawBitmap(ViewManager.scaleBitmap(chartContext.shareData.getWeatherBitmap(cityweather.forecasts[i].nightIconId), forecastlayout.popupTargets[i].size, forecastlayout.popupTargets[i].size), forecastlayout.popupTargets[i].x + offsetX + forecastlayout.paddingC,
                            forecastlayout.popupTargets[i].y, null);
                }

            } else
            {
                // Evening layout: four daily highs shifted by one column, five nightly lows
                float maxHigh = -99.0F;
                // Highs cover forecasts 0-3 and lows cover forecasts 0-4, the reverse of the
                // daytime counts.
                for (int i = 0; i < 4; i++)
                    maxHigh = cityweather.forecasts[i].highTemp > maxHigh ? cityweather.forecasts[i].highTemp : maxHigh;

                float minLow = 99.0F;
                for (int i = 0; i < 5; i++)
                    minLow = cityweather.forecasts[i].lowTemp < minLow ? cityweather.forecasts[i].lowTemp : minLow;

                float scale;
                // The scale and its fallback for a zero range are the same as in the daytime
                // branch.
                if (maxHigh != minLow)
                    scale = (forecastlayout.backgroundRect.bottom - forecastlayout.backgroundRect.top) / (maxHigh - minLow);
                else
                    scale = 1.0F;
                float step = (forecastlayout.backgroundRect.right - forecastlayout.backgroundRect.left) / 4;
                paint.setTextSize(forecastlayout.popupSubRects[0].textSize);
                paint.setTextAlign(Paint.Align.LEFT);
                Paint shadowPaint = new Paint();
                shadowPaint.setMaskFilter(new BlurMaskFilter(2.0F, BlurMaskFilter.Blur.NORMAL));
                shadowPaint.setColor(Color.BLACK);
                shadowPaint.setTextSize(forecastlayout.popupSubRects[0].textSize);
                int textShiftX = forecastlayout.popupSubRects[0].textSize / 4;
                int lowTextShiftY = forecastlayout.popupSubRects[0].textSize + 12;
                int highTextShiftY = forecastlayout.popupSubRects[0].textSize - 15;
                float endX = 0.0F;
                float endY = 0.0F;
                for (int i = 0; i < 3; i++)
                {
                    // High points start one step in, at x = left + (i + 1) * step, so forecasts
                    // 0-3 fall on positions 1-4.
                    float startX = forecastlayout.backgroundRect.left + i * step + step;
                    float startY = forecastlayout.backgroundRect.top + (maxHigh - cityweather.forecasts[i].highTemp) * scale;
                    endX = forecastlayout.backgroundRect.left + (i + 1) * step + step;
                    endY = forecastlayout.backgroundRect.top + (maxHigh - cityweather.forecasts[i + 1].highTemp) * scale;
                    drawSlantedIcon(startX, startY, endX, endY, canvas, chartContext.shareData.getLDayBitmap());
                    canvas.drawBitmap(chartContext.shareData.getPDayBitmap(), startX - 4.0F, startY - 3.0F, null);
                    canvas.drawText(String.valueOf((int)cityweather.forecasts[i].highTemp) + "\u00b0", startX - textShiftX + 1.0F, startY - highTextShiftY + 1.0F, shadowPaint);
                    canvas.drawText(String.valueOf((int)cityweather.forecasts[i].highTemp) + "\u00b0", startX - textShiftX, startY - highTextShiftY, paint);
                }

                // forecasts[3] closes the high line at left + 4 * step, the rect's right edge.
                canvas.drawBitmap(chartContext.shareData.getPDayBitmap(), endX - 4.0F, endY - 3.0F, null);
                canvas.drawText(String.valueOf((int)cityweather.forecasts[3].highTemp) + "\u00b0", endX - textShiftX + 1.0F, endY - highTextShiftY + 1.0F, shadowPaint);
                canvas.drawText(String.valueOf((int)cityweather.forecasts[3].highTemp) + "\u00b0", endX - textShiftX, endY - highTextShiftY, paint);
                for (int i = 0; i < 4; i++)
                {
                    // Lows span all five positions from the left edge, with no half-step shift
                    // here.
                    float startX = forecastlayout.backgroundRect.left + i * step;
                    float startY = forecastlayout.backgroundRect.bottom - (cityweather.forecasts[i].lowTemp - minLow) * scale;
                    endX = forecastlayout.backgroundRect.left + (i + 1) * step;
                    endY = forecastlayout.backgroundRect.bottom - (cityweather.forecasts[i + 1].lowTemp - minLow) * scale;
                    drawSlantedIcon(startX, startY, endX, endY, canvas, chartContext.shareData.getLNightBitmap());
                    canvas.drawBitmap(chartContext.shareData.getPNightBitmap(), startX - 4.0F, startY - 3.0F, null);
                    canvas.drawText(String.valueOf((int)cityweather.forecasts[i].lowTemp) + "\u00b0", startX - textShiftX + 1.0F, lowTextShiftY + startY + 1.0F, shadowPaint);
                    canvas.drawText(String.valueOf((int)cityweather.forecasts[i].lowTemp) + "\u00b0", startX - textShiftX, startY + lowTextShiftY, paint);
                }

                // The low line ends at the fifth point, labelled with forecasts[4].
                canvas.drawBitmap(chartContext.shareData.getPNightBitmap(), endX - 4.0F, endY - 3.0F, null);
                canvas.drawText(String.valueOf((int)cityweather.forecasts[4].lowTemp) + "\u00b0", endX - textShiftX + 1.0F, lowTextShiftY + endY + 1.0F, shadowPaint);
                canvas.drawText(String.valueOf((int)cityweather.forecasts[4].lowTemp) + "\u00b0", endX - textShiftX, endY + lowTextShiftY, paint);
                for (int i = 0; i < 4; i++)
                {
                    paint.setTextSize(forecastlayout.popupTextRects[i].textSize);
                    paint.setTextAlign(forecastlayout.popupTextRects[i].align);
                    // The four day columns shift right by paddingC << 1, twice paddingC; e.g.
                    // paddingC 6 shifts them 12 px.
                    canvas.drawText(DeviceIdHelper.getWeekName(cityweather.forecasts[i].week), forecastlayout.popupTextRects[i].x + offsetX + (forecastlayout.paddingC << 1), forecastlayout.popupTextRects[i].y, paint);
                    canvas.drawBitmap(ViewManager.scaleBitmap(chartContext.shareData.getWeatherBitmap(cityweather.forecasts[i].dayIconId), forecastlayout.popupButtons[i].size, forecastlayout.popupButtons[i].size),
                            forecastlayout.popupButtons[i].x + offsetX + (forecastlayout.paddingC << 1), forecastlayout.popupButtons[i].y, null);
                    if (cityweather.forecasts[i].dayDescription.length() > 3)
                        paint.setTextSize(forecastlayout.popupSubRects[i].textSize * 0.75F);
                    else
                        paint.setTextSize(forecastlayout.popupSubRects[i].textSize);
                    paint.setTextAlign(forecastlayout.popupSubRects[i].align);
                    canvas.drawText(cityweather.forecasts[i].dayDescription, forecastlayout.popupSubRects[i].x + offsetX + (forecastlayout.paddingC << 1), forecastlayout.popupSubRects[i].y, paint);
                }

                // Night rows cover all five columns at their unshifted rects.
                for (int i = 0; i < 5; i++)
                {
                    if (cityweather.forecasts[i].nightDescription.length() > 3)
                        paint.setTextSize(forecastlayout.popupLabelRects[i].textSize * 0.75F);
                    else
                        paint.setTextSize(forecastlayout.popupLabelRects[i].textSize);
                    paint.setTextAlign(forecastlayout.popupLabelRects[i].align);
                    canvas.drawText(cityweather.forecasts[i].nightDescription, forecastlayout.popupLabelRects[i].x + offsetX, forecastlayout.popupLabelRects[i].y, paint);
                    canvas.drawBitmap(ViewManager.scaleBitmap(chartContext.shareData.getWeatherBitmap(cityweather.forecasts[i].nightIconId), forecastlayout.popupTargets[i].size, forecastlayout.popupTargets[i].size), forecastlayout.popupTargets[i].x + offsetX,
                            forecastlayout.popupTargets[i].y, null);
                    // Dates lag one column, so column i shows forecasts[i - 1].date. Column 0 gets
                    // the current date after the loop.
                    if (i > 0)
                    {
                        paint.setTextSize(forecastlayout.paddingA);
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(DeviceIdHelper.formatShortDate(cityweather.forecasts[i - 1].date), forecastlayout.popupSubRects[i].x + offsetX, forecastlayout.paddingB + forecastlayout.paddingA, paint);
                    }
                }

                // This draw reuses the paddingA size and centre alignment that the last pass of
                // the loop left on paint.
                canvas.drawText(DeviceIdHelper.formatShortDate(cityweather.current.date), forecastlayout.popupSubRects[0].x + offsetX, forecastlayout.paddingB + forecastlayout.paddingA, paint);
            }
        }
    }

    /**
     * Set once in the constructor and read on every draw for shared data, layouts, context and
     * bitmaps.
     */
    private ViewManager chartContext;
}
