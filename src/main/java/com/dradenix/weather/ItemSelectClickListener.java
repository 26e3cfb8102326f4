package com.dradenix.weather;

import android.view.View;

final class ItemSelectClickListener implements View.OnClickListener {
    private CFastLoaderActivity activity;
    private int index;
    
    ItemSelectClickListener(CFastLoaderActivity s, int index) {
        activity = s;
        this.index = index;
    }
    
    @Override
    public final void onClick(View v) {
    	// Starts the custom program of this button's slot, whichever view was clicked.
    	CFastLoaderActivity.launchCustomProgram(activity, index);
    }
    
}
