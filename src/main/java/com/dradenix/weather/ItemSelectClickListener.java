package com.dradenix.weather;

import android.view.View;

final class ItemSelectClickListener implements View.OnClickListener {
    private CFastLoaderActivity activity;
    
    ItemSelectClickListener(CFastLoaderActivity s) {
        activity = s;
    }
    
    @Override
    public final void onClick(View v) {
    	// Always selects loader type 1, whichever view was clicked.
    	activity.selectLoaderType(1);
    }
    
}
