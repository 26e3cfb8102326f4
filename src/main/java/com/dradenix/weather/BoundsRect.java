/*
 * Holds an integer rectangle that set() fills from a position and size, scale() shrinks in place
 * and contains() tests against float points.
 */
package com.dradenix.weather;

/**
 * A rectangle with inclusive edges, so contains is true on the border.
 */
final class BoundsRect
{
	public int left,top,right,bottom;

	public BoundsRect(){}

	/**
	 * Halves x and scales y by 0.4, truncating, so bottom 125 becomes 50.
	 */
	public final void scale()
	{
		left = (int) (left * 0.5F);
		top = (int) (top * 0.4F);
		right = (int) (right * 0.5F);
		bottom = (int) (bottom * 0.4F);
	}

	public final void set( int x, int y, int w, int h )
	{
			left = x;
			top = y;
			// The right and bottom edges are x + w and y + h, so set(10, 20, 30, 40) gives edges
			// 10, 20, 40 and 60.
			right = x + w;
			bottom = y + h;
	}
	
	public final boolean contains(float x, float y)
	{
		return (( left <= x && right >= x &&top <= y && bottom >= y )?true:false);
	}
}
