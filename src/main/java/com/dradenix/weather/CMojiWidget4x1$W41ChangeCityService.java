package com.dradenix.weather;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * One-shot service that redraws the 4x1 widget after a city change. It stops itself at the end of
 * every start.
 */
public class CMojiWidget4x1$W41ChangeCityService extends Service {

	@Override
	public IBinder onBind(final Intent intent) {
		Log.d("********widget4x1*********", "ChangeCityService::onBind");
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d("********widget4x1*********", "ChangeCityService::onDestroy");
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);
		Log.d("********widget4x1*********", "W41ChangeCityService::onStart");
		// If the update service is down, it is restarted so periodic alarms resume. The redraw
		// below runs either way.
		if (!CMojiWidget4x1.isServiceRunning) {
			Log.d("********widget4x1*********", "ChangeCityService onReceive, service down! restart service!");
			this.startService(new Intent(this, CMojiWidget4x1$W41UpdateService.class));
		}

		CMojiWidget4x1.prepareUpdate(this);
		Log.d("********widget4x1*********", "ChangeCityService UpdateImmediatelyService::buildUpdate");
		final RemoteViews updateViews = CMojiWidget4x1.getWidgetViews(this, true, false);
		// A null view set skips the push and leaves the widget as it was. stopSelf still runs.
		if (updateViews != null) {
			Log.d("********widget4x1*********", "ChangeCityService updateViews != null");
			// Push update for this widget to the home screen
			final ComponentName thisWidget = new ComponentName(this, CMojiWidget4x1.class);
			final AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(thisWidget, updateViews);
			Log.d("********widget4x1*********", "ChangeCityService updateViews != null");
		}

		this.stopSelf();
	}
}
