/*
 * Robolectric test scaffolding that plays the device around the app. It provides a shared stub
 * weather server, the files path the widgets expect and a real-time pump for the main looper, plus
 * helpers that launch activities, drive dialogs, menus and spinners, place widgets and render them
 * to bitmaps. Most helpers end with a pump, so queued looper work runs before the caller checks
 * results.
 */
package com.dradenix.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.os.Looper;
import android.widget.Spinner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.WeatherServer;

/**
 * The host's part for tests and the start: the stub weather server, the app's files folder under
 * the path the widgets name, the main looper's time, launching as the launcher does.
 */
final class AppHost
{
	/**
	 * Kept for the whole test run, so every test shares one server and its port.
	 */
	static WeatherServer stub;

	/**
	 * Starts the stub server on port 80 once per run; the host names reach it through stubs/hosts.
	 */
	static WeatherServer stub() throws Exception
	{
		if (stub == null)
		{
			stub = new WeatherServer(new File("stubs/weather.txt"));
			stub.start(80);
		}
		// The version and notice fields are reset on every call, so one test's changes do not leak
		// into the next while the server is reused.
		stub.currentVersion = 110;
		stub.minVersion = 0;
		stub.notice = "";
		return stub;
	}

	static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Makes /data/data/com.dradenix.weather/files, the path the widgets hand to RemoteViews, the
	 * app's files folder.
	 */
	static void linkFiles() throws Exception
	{
		File link = new File("/data/data/com.dradenix.weather/files");
		// The folder above the link is made first, and an old link or file at the path is removed,
		// so createSymbolicLink does not fail on an existing entry.
		link.getParentFile().mkdirs();
		Files.deleteIfExists(link.toPath());
		app().getFilesDir().mkdirs();
		Files.createSymbolicLink(link.toPath(), app().getFilesDir().toPath());
	}

	/**
	 * Lets the main looper run for the given real time, with its clock moving along.
	 */
	static void pump(long millis) throws Exception
	{
		pumpUntil(() -> false, millis);
	}

	static boolean pumpUntil(BooleanSupplier done, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		// Each round advances the looper clock by 20 ms and sleeps 10 ms of real time, so
		// background threads also get to run; done is checked after each advance.
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean())
				return true;
			Thread.sleep(10);
		}
		// One last check, so a condition met during the final sleep still counts.
		return done.getAsBoolean();
	}

	/**
	 * Waits for the next activity an app component starts, as Android would record it.
	 */
	static Intent nextStartedActivity() throws Exception
	{
		Intent[] found = new Intent[1];
		// The array lets the lambda store its result, since a captured local must be effectively
		// final; null comes back if nothing starts within 5000 ms.
		pumpUntil(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null, 5000);
		return found[0];
	}

	/**
	 * Builds the activity an intent resolves to, the way the system would start it.
	 */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T launch(Intent intent) throws Exception
	{
		ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
		// The resolved class name is loaded by reflection, so the cast to T is unchecked, and a
		// wrong T fails only where the result is used.
		Class<T> type = (Class<T>) Class.forName(info.activityInfo.name);
		// setup() takes the activity through create, start, resume and visible, as a real start
		// does.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The launcher icon: the splash screen, then the main screen it asks for, shown on a surface.
	 */
	static MainActivity startFromLauncher(int width, int height) throws Exception
	{
		SurfaceHost.clear();
		CSplashScreen splash = launch(app().getPackageManager().getLaunchIntentForPackage("com.dradenix.weather"));
		// The splash screen starts the main screen itself; the intent it sent is taken from the
		// recorded starts.
		MainActivity main = launch(nextStartedActivity());
		// onStop ends the process outside debug mode, and a test run must outlive the activity.
		main.shareData.isDebug = true;
		SurfaceHost.show(width, height);
		// 1500 ms of pumping lets posted start-up work run before the test continues.
		pump(1500);
		return main;
	}

	static void savePng(Bitmap bitmap, String name) throws Exception
	{
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static AlertDialog dialog()
	{
		// The cast fails if the latest dialog is not an AlertDialog; with no dialog shown, the
		// result is null.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void select(Spinner spinner, String item) throws Exception
	{
		for (int i = 0; i < spinner.getCount(); i++)
		{
			if (item.equals(spinner.getItemAtPosition(i)))
			{
				spinner.setSelection(i);
				pump(100);
				return;
			}
		}
		// Reached only when no entry equals item; the error names the missing choice.
		throw new AssertionError(item + " is not offered");
	}

	/**
	 * Picks a province and a city in the open city dialog and presses OK.
	 */
	static void chooseCity(String province, String city) throws Exception
	{
		AlertDialog d = dialog();
		// The province is chosen first because the city spinner follows the chosen province.
		select((Spinner) d.findViewById(R.id.spinner_prov), province);
		select((Spinner) d.findViewById(R.id.spinner_city), city);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		pump(200);
	}

	static MainSurfaceView view(MainActivity main)
	{
		return (MainSurfaceView) main.findViewById(10);
	}

	/**
	 * Picks an item of the main screen's options menu.
	 */
	static void menu(MainActivity main, int id) throws Exception
	{
		main.onOptionsItemSelected(new RoboMenuItem(id));
		pump(200);
	}

	static String message(Dialog dialog)
	{
		// String.valueOf turns a null message into the text "null" instead of throwing.
		return String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
	}

	/**
	 * Waits until no city is updating any more.
	 */
	static void awaitUpdates(MainActivity main) throws Exception
	{
		// The first pump lets updates begin before the wait checks for ST_UPDATING, and the last
		// lets posted follow-up work run.
		pump(300);
		pumpUntil(() -> {
			// Checks slots 0 to 8, nine in all.
			for (int i = 0; i < 9; i++)
				if (main.shareData.getCityInfo(i).status == CityStatus.ST_UPDATING)
					return false;
			return true;
		}, 8000);
		pump(300);
	}

	/**
	 * Clears the widgets' static state, as a new process of the app starts with.
	 */
	static void newProcess() throws Exception
	{
		for (Class<?> type : new Class<?>[] { CMojiWidget4x1.class, CMojiWidget4x2.class })
		{
			for (Field field : type.getDeclaredFields())
			{
				int mod = field.getModifiers();
				// Only non-final statics are reset; finals keep their values, as constants do in a
				// new process.
				if (!Modifier.isStatic(mod) || Modifier.isFinal(mod))
					continue;
				field.setAccessible(true);
				Class<?> t = field.getType();
				// Booleans get false, ints 0, longs 0L and every other type null; a static of any
				// other primitive type would make set() throw.
				field.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null);
			}
		}
		// The reset above leaves these two state fields null, so they are set back to WS_INIT.
		CMojiWidget4x1.widgetState = WidgetState.WS_INIT;
		CMojiWidget4x2.state = WidgetState.WS_INIT;
	}

	/**
	 * What a home screen does when the user places a widget: the enable broadcast, a new widget id,
	 * the configure step, then the update broadcast.
	 */
	static int placeWidget(AppWidgetProvider provider, int layout) throws Exception
	{
		// The enable broadcast comes before any widget id exists, as when a device places the
		// first widget.
		provider.onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		int id = shadowOf(AppWidgetManager.getInstance(app())).createWidget(provider.getClass(), layout);
		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		CWidgetFirstLoad step = Robolectric.buildActivity(CWidgetFirstLoad.class, configure).setup().get();
		step.findViewById(R.id.btn_ok).performClick();
		if (shadowOf(step).getResultCode() != Activity.RESULT_OK)
			throw new AssertionError("the configure step refused the widget");
		// The update goes only to the new id, and only after the configure step has accepted it.
		provider.onReceive(app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		return id;
	}

	/**
	 * The widget as the home screen shows it, drawn at its size.
	 */
	static Bitmap widgetImage(int id) throws Exception
	{
		pump(100);
		View view = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(id);
		// Without layout params, or with a size that is not positive, 320 by 100 is used.
		int w = view.getLayoutParams() != null && view.getLayoutParams().width > 0 ? view.getLayoutParams().width : 320;
		int h = view.getLayoutParams() != null && view.getLayoutParams().height > 0 ? view.getLayoutParams().height : 100;
		view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, w, h);
		Bitmap image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// A dark grey fill stands in for the home screen behind the widget, so transparent parts
		// stay visible in saved images.
		image.eraseColor(0xFF404040);
		view.draw(new Canvas(image));
		return image;
	}
}
