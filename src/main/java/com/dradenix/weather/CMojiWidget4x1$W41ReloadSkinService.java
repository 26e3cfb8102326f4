package com.dradenix.weather;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

/**
 * One-shot service that reapplies the stored skin and redraws the 4x1 widget, then stops itself.
 */
public class CMojiWidget4x1$W41ReloadSkinService extends Service {

	@Override
	public IBinder onBind(final Intent intent) {
		Log.d("********widget4x1*********", "W41ReloadSkinService::onBind");
		return null;
	}

	@Override
	public void onDestroy() {
		Log.d("********widget4x1*********", "W41ReloadSkinService::onDestroy");
	}

	@Override
	public void onStart(final Intent intent, final int startId) {
		super.onStart(intent, startId);
		Log.d("********widget4x1*********", "W41ReloadSkinService::onStart");
		// do initialize
		CMojiWidget4x1.initialize(this);
		CMojiWidget4x1.clearPendingUpdates();
		CMojiWidget4x1.applySkin(this, CMojiWidget4x1.shareData.skin);
		// build the widget update
		Log.d("********widget4x1*********", "W41ReloadSkinService::buildUpdate");
		final RemoteViews updateViews = CMojiWidget4x1.getWidgetViews(this, true, true);
		// When the views are null, no push happens and the service still stops.
		if (updateViews != null) {
			Log.d("********widget4x1*********", "updateViews != null");
			// Push update for this widget to the home screen
			final ComponentName thisWidget = new ComponentName(this, CMojiWidget4x1.class);
			final AppWidgetManager manager = AppWidgetManager.getInstance(this);
			manager.updateAppWidget(thisWidget, updateViews);
			Log.d("********widget4x1*********", "updateViews != null");
		}

		this.stopSelf();
	}
}
