/*
 * Tries a fixed list of calendar package and activity pairs in order through
 * ClockLaunchClickListener.launchFirst, which starts the first one installed and finishes the
 * loader.
 */
package com.dradenix.weather;

import android.view.View;

/**
 * Opens the first calendar app found on the device, then closes the loader.
 */
final class CalendarLaunchClickListener implements View.OnClickListener
{
	/**
	 * The order is the priority: the first pair whose activity exists wins.
	 */
	private static final String[][] CALENDARS = {
		{ "com.android.calendar", "com.android.calendar.LaunchActivity" },
		{ "com.google.android.calendar", "com.android.calendar.LaunchActivity" },
		{ "com.htc.calendar", "com.htc.calendar.MonthActivity" } };

    private CFastLoaderActivity loader;
    CalendarLaunchClickListener(CFastLoaderActivity ctx)
    {
		this.loader = ctx;
	}

	public final void onClick(View view)
	{
		ClockLaunchClickListener.launchFirst(loader, CALENDARS);
	}
}
