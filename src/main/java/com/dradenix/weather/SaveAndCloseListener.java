/*
 * Button handler that saves the loader settings through CCustomLoaderActivity.saveSettings and
 * only then finishes the activity.
 */
package com.dradenix.weather;

import android.view.View;

final class SaveAndCloseListener implements View.OnClickListener {
    private CCustomLoaderActivity activity = null;

    SaveAndCloseListener(CCustomLoaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        CCustomLoaderActivity.saveSettings(activity);
        activity.finish();
    }
}
