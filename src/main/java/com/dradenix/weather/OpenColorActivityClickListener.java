/*
 * Switches from the color sample screen to the full color activity. It starts CChangeColorActivity
 * by explicit package and class name in a new task. It then finishes the current activity so that
 * activity leaves the back stack.
 */
package com.dradenix.weather;

import android.content.Intent;
import android.view.View;

final class OpenColorActivityClickListener implements View.OnClickListener {
	private CChangeColorSampleActivity activity;
    
    OpenColorActivityClickListener(CChangeColorSampleActivity s) {
        activity = s;
    }
    
    @Override
    public final void onClick(View v) {
    	Intent intent = new Intent();
		intent.setClassName("com.dradenix.weather", "com.dradenix.weather.CChangeColorActivity");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
    }
    
}
