/*
 * Holds four integer measures and shrinks them in place, halving x and size and cutting y and
 * bottom to 40 percent.
 */
package com.dradenix.weather;

final class ScaledInsets {

	public int x;
	public int y;
	public int size;
	public int bottom;

	public ScaledInsets() {
		this.x = 0;
		this.y = 0;
		this.size = 0;
		this.bottom = 0;
	}

	public final void scale() {

		// Compound assignment truncates back to int: x 101 becomes 50 and y 9 becomes 3.
		this.x *= 0.5f;
		this.y *= 0.4f;
		this.size *= 0.5f;
		this.bottom *= 0.4f;
	}
	
	public final void set(int x, int y, int size, int bottom) {
		this.x = x;
		this.y = y;
		this.size = size;
		this.bottom = bottom;
	}
}
