package com.dradenix.weather;

final class ScaledInsets {

	public int left;
	public int top;
	private int right;
	public int bottom;

	public ScaledInsets() {
		this.left = 0;
		this.top = 0;
		this.right = 0;
		this.bottom = 0;
	}

	public final void scaleDown() {

		this.left *= 0.5f;
		this.top *= 0.4f;
		this.right *= 0.5f;
		this.bottom *= 0.4f;
	}
	
	public final void setInsets(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
