/*
 * Groups per-cell layout values; every field is created up front, so callers can fill in
 * coordinates without null checks.
 */
package com.dradenix.weather;

/**
 * Text anchors and icon box of one city cell on the index page.
 */
final class ViewStyleSet
{
	public TextParams titleText = new TextParams();
	public TextParams subtitleText = new TextParams();
	public TextParams upperValueText = new TextParams();
	public TextParams lowerValueText = new TextParams();
	public TextParams footerText = new TextParams();
	public ScaledInsets iconBounds = new ScaledInsets();
}
