package com.dradenix.weather;

import android.graphics.Paint;

final class TextParams
{
	public int x = 0;
	public int y = 0;
	public int textSize = 0;
	public Paint.Align align = Paint.Align.LEFT;

	/**
	 * Halves x and the text size but keeps 40% of y, truncating. For example, 30, 25, 10 becomes
	 * 15, 10, 5. Repeated calls compound.
	 */
	public final void scale()
	{
		final float downRatio = 0.5F;
		final float actualDown = 0.4F;
		x = (int) (x * downRatio);
		y = (int) (y * actualDown);
		textSize = (int) (textSize * downRatio);
	}

	public final void set(final int x, final int y, final int textSize, final Paint.Align align)
	{
		this.x = x;
		this.y = y;
		this.textSize = textSize;
		this.align = align;
	}
}
