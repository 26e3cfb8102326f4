package com.dradenix.weather;

import android.graphics.Paint;

final class TextParams
{
	public int textSize = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	public Paint.Align align = Paint.Align.LEFT;

	/**
	 * Halves the size and vertical offset but keeps 40% of the horizontal offset, truncating. For
	 * example, 30, 25, 10 becomes 15, 10, 5. Repeated calls compound.
	 */
	public final void scale()
	{
		final float downRatio = 0.5F;
		final float actualDown = 0.4F;
		textSize = (int) (textSize * downRatio);
		offsetX = (int) (offsetX * actualDown);
		offsetY = (int) (offsetY * downRatio);
	}

	public final void set(final int textSize, final int ox, final int oy, final Paint.Align align)
	{
		this.textSize = textSize;
		this.offsetX = ox;
		this.offsetY = oy;
		this.align = align;
	}
}
