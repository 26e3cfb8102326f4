/*
 * Base drawable item holding a position, a background offset and view and slide kinds, plus a text
 * placement helper.
 */
package com.dradenix.weather;

import android.graphics.Canvas;
import android.graphics.Paint;

class CanvasElement
{
	public float posX = 0;
	public float backgroundX = 0;
	public ViewType viewType = ViewType.VT_NOTSET;
	public ViewSlideType viewStyle = ViewSlideType.VST_NOTSET;

	public CanvasElement(float x, float backgroundX, ViewType type, ViewSlideType animType)
	{
		posX = x;
		this.backgroundX = backgroundX;
		viewType = type;
		viewStyle = animType;
	}

	/**
	 * Returns one x,y pair per measured glyph; x stays fixed while y grows by each glyph width, so
	 * characters stack vertically. Example: widths 10 and 12 from (5,0) give 5,0,5,10.
	 */
	public static float[] layoutChars(String text, float x, float y, Paint paint)
	{

		float[] widths = new float[text.length()];
		int count = paint.getTextWidths(text, widths);

		float[] layout = new float[count << 1];
		for (int i = 0; i < count; i++)
		{
			layout[i << 1] = x;
			layout[(i << 1) + 1] = y;
			y += widths[i];
		}
		return layout;
	}

	public void draw(Canvas canvas)
	{
	}

}
