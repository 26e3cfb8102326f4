/*
 * Forwards the provider-wide updateAppWidget to the id-array overload with the ids getAppWidgetIds
 * holds for that provider; SkinSettingsTest installs it through its Config shadows.
 */
package com.dradenix.weather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The home screen's part: an update addressed to a provider reaches every widget it placed.
 */
@Implements(AppWidgetManager.class)
public class WidgetHost extends ShadowAppWidgetManager
{
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views)
	{
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
