/*
 * Widget configuration screen that reports RESULT_CANCELED until the help screen's OK listener
 * runs, and finishes at once when no valid widget id arrives.
 */
package com.dradenix.weather;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;

public class CWidgetFirstLoad extends Activity {
	/**
	 * AppWidgetManager.INVALID_APPWIDGET_ID is 0, so an intent without extras leaves this at 0 and
	 * also ends in finish().
	 */
	int appWidgetId = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setResult(RESULT_CANCELED);
		setContentView(R.layout.widget_help_activity);
		findViewById(R.id.btn_ok).setOnClickListener( new WidgetHelpOkListener(this) );

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			appWidgetId = extras.getInt(
		        AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
		    finish();
		}
	}
}
