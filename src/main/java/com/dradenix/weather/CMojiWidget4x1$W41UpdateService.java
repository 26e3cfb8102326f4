package com.dradenix.weather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.format.Time;
import android.util.Log;
import android.widget.RemoteViews;

import java.util.Date;

// the service used to refresh the widget
public class CMojiWidget4x1$W41UpdateService extends Service implements Runnable {
	@Override
	public IBinder onBind(final Intent intent) {
		Log.d("********widget4x1*********", "UpdateService::onBind");
		return null;
	}

	/**
	 * Registers the screen on/off receiver, then initializes shared widget state. The receiver is
	 * kept in a static field so onDestroy can unregister it.
	 */
	@Override
	public void onCreate() {
		Log.d("********widget4x1*********", "UpdateService::onCreate");
		// register intent filter for screen on/off
		final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		CMojiWidget4x1.updateReceiver = new CScreenReceiver();
		this.registerReceiver(CMojiWidget4x1.updateReceiver, filter);
		this.setForeground(true);
		CMojiWidget4x1.initialize(this);
		Log.d("********widget4x1*********", "UpdateService::onCreate finish");
	}

	@Override
	public void onDestroy() {
		Log.d("********widget4x1*********", "UpdateService::onDestroy");
		CMojiWidget4x1.isServiceRunning = false;
		if (CMojiWidget4x1.updateReceiver != null) {
			this.unregisterReceiver(CMojiWidget4x1.updateReceiver);
		}
		// This intent must match the one used for scheduling (this class, empty action, request
		// code 0) so cancel removes that alarm.
		final Intent intent = new Intent("");
		intent.setClass(this, CMojiWidget4x1$W41UpdateService.class);
		final PendingIntent recycleIntent = PendingIntent.getService(this, 0, intent, 0);
		final AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
		alarm.cancel(recycleIntent);
		try {
			// With auto update enabled, the whole process exits after teardown. Errors are only
			// logged.
			if (CMojiWidget4x1.isAutoUpdateEnabled(this)) {
				System.exit(0);
			}
		}
		catch (final Exception e) {
			Log.d("********widget4x1*********", "UpdateService::onDestroy error , e = " + e.toString());
		}
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);

		Log.d("********widget4x1*********", "onStart curTime = " + System.currentTimeMillis() / 1000 + ", m_screenOffFlag = " + CMojiWidget4x1.isRefreshing);

		// With auto update off, flags are reset and no alarm is set, so nothing runs until the
		// service is started again.
		if (!CMojiWidget4x1.isAutoUpdateEnabled(this)) {
			Log.d("********widget4x1*********", "onStart not used me!");
			CMojiWidget4x1.isServiceRunning = false;
			CMojiWidget4x1.widgetState = WidgetState.WS_INIT;
			this.stopSelf();
			return;
		}

		CMojiWidget4x1.isServiceRunning = true;

		long restUpdateTime = 0;

		String actionString = "";
		if (intent != null) {
			if (intent.getAction() != null) {
				actionString = intent.getAction().toString();
			}
		}

		// The update-now action forces a 1-second delay. That falls in the 0..60 window below and
		// starts a refresh at once.
		if (actionString.equals("com.dradenix.weather.widget.update.now")) {
			restUpdateTime = 1;
		}
		else {
			Log.d("------------------------", "UpdateService::GetNextUpdateTimes");
			restUpdateTime = CMojiWidget4x1.getNextUpdateDelay(this);
			Log.d("------------------------", "UpdateService::GetNextUpdateTimes rest time = " + restUpdateTime);
		}

		Log.d("********widget4x1*********", "onStart restUpdateTime = " + restUpdateTime);
		// A delay of 0 to 60 seconds starts a background refresh. Any other value, including -1,
		// only redraws from current data. isUpdating is set before the thread starts, so a
		// repeated start never launches a second thread.
		if (restUpdateTime <= 60 && restUpdateTime >= 0) {
			if (!CMojiWidget4x1.isUpdating) {
				CMojiWidget4x1.isUpdating = true;
				// give processing time to the other thread which will update the
				// widget
				CMojiWidget4x1.updateThread = new Thread(this);
				CMojiWidget4x1.updateThread.start();
			}
		}
		else {
			final RemoteViews updateViews = CMojiWidget4x1.getWidgetViews(this, false, false);
			if (updateViews != null) {
				// Push update for this widget to the home screen
				final ComponentName thisWidget = new ComponentName(this, CMojiWidget4x1.class);
				final AppWidgetManager manager = AppWidgetManager.getInstance(this);
				manager.updateAppWidget(thisWidget, updateViews);
			}
		}

		// While a refresh is running, the next alarm is set 30 seconds out to check again.
		if (CMojiWidget4x1.isUpdating) {
			restUpdateTime = 30;
		}
		Log.d("********widget4x1*********", "onStart restUpdateTime = " + restUpdateTime);
		if (intent != null && intent.hasExtra("screen_state")) {
			// A missing extra reads as false, which selects the non-wakeup path.
			CMojiWidget4x1.isRefreshing = intent.getBooleanExtra("screen_state", false);
			Log.d("********widget4x1*********", "onStart getBooleanExtra = " + CMojiWidget4x1.isRefreshing);

			final Intent intent1 = new Intent("");
			intent1.setClass(this, CMojiWidget4x1$W41UpdateService.class);
			final PendingIntent recycleIntent = PendingIntent.getService(this, 0, intent1, 0);
			final AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

			long nextTime;

			alarm.cancel(recycleIntent);// cancel the last refresh schedule
			if (CMojiWidget4x1.isRefreshing) {

				// A value of -1 waits one day. For example, 300 puts the alarm 300000 ms from now.
				if (restUpdateTime == -1) {
					nextTime = 86400; // 24*60*60
				}
				else {
					nextTime = restUpdateTime;
				}

				nextTime = nextTime * 1000 + System.currentTimeMillis();

			}
			else {
				// Here the alarm fires in 500 ms without waking the device, and the widget is
				// redrawn now.
				nextTime = System.currentTimeMillis() + 500;

				final RemoteViews updateViews = CMojiWidget4x1.getWidgetViews(this, false, false);
				if (updateViews != null) {
					// Push update for this widget to the home screen
					final ComponentName thisWidget = new ComponentName(this, CMojiWidget4x1.class);
					final AppWidgetManager manager = AppWidgetManager.getInstance(this);
					manager.updateAppWidget(thisWidget, updateViews);
				}
			}

			Log.d("================", " System.currentTimeMillis() = " + System.currentTimeMillis() / 1000);
			Log.d("================", "nextTime = " + (nextTime / 1000));
			// Time keeps whole seconds, so this round trip drops the milliseconds: 1700000000999
			// becomes 1700000000000.
			final Time nextTimeObject = new Time();
			nextTimeObject.set(nextTime);
			final long nextTimeMilis = nextTimeObject.toMillis(false);

			if (!CMojiWidget4x1.isRefreshing) {
				// RTC alarms wait until the device is awake; RTC_WAKEUP alarms wake it.
				alarm.set(AlarmManager.RTC, nextTimeMilis, recycleIntent);
			}
			else {
				alarm.set(AlarmManager.RTC_WAKEUP, nextTimeMilis, recycleIntent);
			}
			if (!CMojiWidget4x1.isUpdating) {
				if (CMojiWidget4x1.shouldUpdateNow(this)) {
					CMojiWidget4x1.isUpdating = true;
					CMojiWidget4x1.updateThread = new Thread(this);
					CMojiWidget4x1.updateThread.start();
				}
			}
		}
		else {

			if (!CMojiWidget4x1.isWidgetDeleted) {

				long nextTime;

				if (CMojiWidget4x1.isRefreshing == false) {
					final Date date = new Date();
					// Aligns the alarm to the next minute boundary: at second 45, restTime is 15,
					// giving 15000 ms. getSeconds can return 60 or 61, so restTime is clamped to
					// 1.
					int restTime = 60 - date.getSeconds();
					if (restTime <= 0) {
						restTime = 1;
					}
					Log.d("*******", "restTime = " + restTime);

					nextTime = System.currentTimeMillis() + restTime * 1000;
				}
				else {
					if (restUpdateTime == -1) {
						nextTime = 86400; // 24*60*60
					}
					else {
						nextTime = restUpdateTime;
					}

					nextTime = nextTime * 1000 + System.currentTimeMillis();
				}

				Log.d("================", " System.currentTimeMillis() = " + System.currentTimeMillis() / 1000);
				Log.d("================", "nextTime = " + (nextTime / 1000));
				final Time nextTimeObject = new Time();
				nextTimeObject.set(nextTime);
				final long nextTimeMilis = nextTimeObject.toMillis(false);

				final Intent intent1 = new Intent("");
				intent1.setClass(this, CMojiWidget4x1$W41UpdateService.class);
				final PendingIntent recycleIntent = PendingIntent.getService(this, 0, intent1, 0);
				final AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

				if (!CMojiWidget4x1.isRefreshing) {
					alarm.set(AlarmManager.RTC, nextTimeMilis, recycleIntent);
				}
				else {
					alarm.set(AlarmManager.RTC_WAKEUP, nextTimeMilis, recycleIntent);
				}

			}
			else {
				// The widget was deleted, so no alarm is set and the process ends.
				CMojiWidget4x1.isWidgetDeleted = false;
				// delete the widget while update service is running
				this.stopSelf();
				System.exit(0);
			}// the widget has been deleted;
		}
	}

	// the thread function to update widget content
	public void run() {
		// Runs on updateThread. A failed doAutoUpdate is retried once. Only after two failures is
		// refreshWidget called with false. In plane mode, nothing is refreshed.
		Log.d("service thread", "Processing thread started");
		if (!CMojiWidget4x1.isPlaneMode) {
			if (CMojiWidget4x1.doAutoUpdate(this)) {
				CMojiWidget4x1.refreshWidget(this, true);
			}
			else {
				if (CMojiWidget4x1.doAutoUpdate(this)) {
					CMojiWidget4x1.refreshWidget(this, true);
				}
				else {
					CMojiWidget4x1.refreshWidget(this, false);
				}
			}
		}
		else {
			Log.d("service thread", "Processing thread started , m_isPlaneMode = " + CMojiWidget4x1.isPlaneMode);
		}
		// isUpdating is cleared whether or not a refresh ran, so the next onStart may start a new
		// thread.
		CMojiWidget4x1.isUpdating = false;
		CMojiWidget4x1.isServiceRunning = true;

		// call updateImmediatelyService
		final Time nextTimeObject = new Time();
		// Wakes the device in 500 ms to start W41UpdateImmediatelyService. Its PendingIntent names
		// a different class, so this alarm leaves this service's own alarm in place.
		nextTimeObject.set(System.currentTimeMillis() + 500);
		final long nextTimeMilis = nextTimeObject.toMillis(false);

		final Intent intent1 = new Intent("");
		intent1.setClass(this, CMojiWidget4x1$W41UpdateImmediatelyService.class);
		final PendingIntent recycleIntent = PendingIntent.getService(this, 0, intent1, 0);
		final AlarmManager alarm = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);

		alarm.set(AlarmManager.RTC_WAKEUP, nextTimeMilis, recycleIntent);
	}
}
