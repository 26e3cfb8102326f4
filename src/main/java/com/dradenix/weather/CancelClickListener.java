/*
 * Finishes the held color-sample activity on a click, leaving every stored setting untouched.
 */
package com.dradenix.weather;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
	private CChangeColorSampleActivity activity;
    
    CancelClickListener(CChangeColorSampleActivity s) {
        activity = s;
    }
    
    @Override
    public final void onClick(View v) {
    	activity.finish();
    }

}
