/*
 * The OK button listener of CWidgetFirstLoad: it returns the widget id the screen was opened with
 * and closes the screen.
 */
package com.dradenix.weather;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

/**
 * Ends the widget's configure step: the host gets RESULT_OK with the widget id and places it.
 */
final class WidgetHelpOkListener implements View.OnClickListener {
	private CWidgetFirstLoad activity;
	
	WidgetHelpOkListener(CWidgetFirstLoad act) {
		activity = act;
	}
	
	public final void onClick(View v) {
		Intent result = new Intent();
		// The host reads this id from the result to know which widget the configure step accepted.
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
		activity.setResult(CWidgetFirstLoad.RESULT_OK, result);
		activity.finish();
	}

}
