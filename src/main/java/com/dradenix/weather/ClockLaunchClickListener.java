/*
 * Holds the clock app list and the launcher shared with the calendar listener. Each pair is probed
 * through the package manager, the first one found is started in a new task, and the loader
 * activity finishes afterwards in every case.
 */
package com.dradenix.weather;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;
import android.view.View;

/**
 * Opens the first clock app found on the device, then closes the loader.
 */
final class ClockLaunchClickListener implements View.OnClickListener
{
	private static final String[][] CLOCKS = {
		{ "com.android.deskclock", "com.android.deskclock.AlarmClock" },
		{ "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl" },
		{ "com.android.alarmclock", "com.android.alarmclock.AlarmClock" },
		{ "com.google.android.deskclock", "com.android.deskclock.AlarmClock" } };

    private CFastLoaderActivity loader;
    ClockLaunchClickListener(CFastLoaderActivity ctx)
    {
		this.loader = ctx;
	}

	/**
	 * Starts the first of the given package and class pairs that is installed, then finishes the
	 * loader; when none is, it only finishes.
	 */
	static void launchFirst(CFastLoaderActivity loader, String[][] apps)
	{
		for (String[] app : apps)
		{
			try
			{
				ComponentName component = new ComponentName(app[0], app[1]);
				// Throws NameNotFoundException when the activity is absent, which skips to the
				// next pair before any intent is built.
				loader.getPackageManager().getActivityInfo(component, 0);
				Intent intent = new Intent();
				intent.setComponent(component);
				// The loader finishes right after this, so the started app gets its own task
				// instead of joining one that is closing.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				loader.startActivity(intent);
				break;
			}
			catch (NameNotFoundException e)
			{
				Log.d("CFastLoaderActivity", "not installed: " + app[1]);
			}
		}
		// Runs after a break as well as after the loop runs out, so one finish() covers both
		// outcomes.
		loader.finish();
	}

	public final void onClick(View view)
	{
		launchFirst(loader, CLOCKS);
	}
}
