/*
 * Drives a whole first run the way a phone's host would: stub server up, main activity opened at
 * 320 by 480, a city chosen in its dialog and updated, then two widgets placed and the system let
 * run before the screen and both widgets are saved as pictures. The steps keep this order because
 * each works on what the one before left. runSystem stands in for Android, starting the services
 * the app queued and firing its due alarms.
 */
package com.dradenix.weather;

import static com.dradenix.weather.AppHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The app's start on this machine (not a test: the test run leaves it out): the launcher icon,
 * a city chosen in the dialog that opens, then a 4x1 and a 4x2 widget placed on the home screen.
 * Robolectric plays the phone, the stub server the weather service; this class only does the
 * host's part and writes what the screen and the widgets show to target/screens/start-*.png.
 *
 *     mvn test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h480dp", shadows = { SurfaceHost.class, WidgetHost.class })
public class AppStart
{
	@Test
	public void start() throws Exception
	{
		stub();
		linkFiles();
		MainActivity main = startFromLauncher(320, 480);
		chooseCity("北京", "海淀");
		awaitUpdates(main);
		savePng(SurfaceHost.snapshot(), "start-main");

		// placeWidget returns the id that widgetImage takes later to draw that widget.
		int small = placeWidget(new CMojiWidget4x1(), R.layout.widget_4x1);
		int large = placeWidget(new CMojiWidget4x2(), R.layout.widget_4x2);
		runSystem(3000);
		savePng(widgetImage(small), "start-widget-4x1");
		savePng(widgetImage(large), "start-widget-4x2");
	}

	/**
	 * The system's part for a while: it runs the services the app starts and the alarms that fall
	 * due.
	 */
	@SuppressWarnings("unchecked")
	private static void runSystem(long millis) throws Exception
	{
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// The loop runs on the wall clock, so runSystem(3000) gives about three seconds, however
		// many rounds fit into them.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end)
		{
			Intent intent;
			// Reads the started-service queue until it is empty, building each service from the
			// class named in its intent and running create and startCommand, so a service started
			// by another is handled in the same round.
			while ((intent = shadowOf(app()).getNextStartedService()) != null)
				Robolectric.buildService((Class<? extends Service>) Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1);
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
			{
				// Alarms set for later in the window are skipped now and fire on a later round.
				if (alarm.getTriggerAtMs() <= System.currentTimeMillis())
				{
					alarms.fireAlarm(alarm);
				}
			}
			pump(100);
		}
	}
}
