package com.dradenix.weather;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * One-shot redraw service. W41UpdateService.run schedules it about 500 ms after a refresh thread
 * finishes, so the fresh data is shown.
 */
public class CMojiWidget4x1$W41UpdateImmediatelyService extends Service {

	@Override
	public IBinder onBind(final Intent intent) {
		Log.d("********widget4x1*********", "UpdateImmediatelyService::onBind");
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d("********widget4x1*********", "UpdateImmediatelyService::onDestroy");
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);
		Log.d("********widget4x1*********", "UpdateImmediatelyService::onStart");
		// build the widget update
		Log.d("********widget4x1*********", "UpdateImmediatelyService::buildUpdate");
		final RemoteViews updateViews = CMojiWidget4x1.getWidgetViews(this, true, false);
		if (updateViews != null) {
			Log.d("********widget4x1*********", "updateViews != null");
			// Push update for this widget to the home screen
			final ComponentName thisWidget = new ComponentName(this, CMojiWidget4x1.class);
			final AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(thisWidget, updateViews);
			Log.d("********widget4x1*********", "updateViews != null");
		}

		Log.d("********widget4x1*********", "UpdateService::JoinThread");
		// The join happens only when no refresh is flagged and a thread exists. It is capped at
		// 1000 ms, so onStart never waits longer than that. Any exception, including interruption,
		// is only printed.
		if (!CMojiWidget4x1.isUpdating && CMojiWidget4x1.updateThread != null) {
			try {
				CMojiWidget4x1.updateThread.join(1000);
			}
			catch (final Exception e) {
				e.printStackTrace();
			}
		}

		this.stopSelf();
	}
}
