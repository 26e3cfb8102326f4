/*
 * Connects the use button to CSkinSDCardLoader by handing the loader and its handler to a new
 * SkinSwitchThread.
 */
package com.dradenix.weather;

import android.view.View;

/**
 * "Use": shows the progress dialog, then switches to the selected skin off the UI thread.
 */
final class SkinLoadClickListener implements View.OnClickListener {
	private CSkinSDCardLoader loader;
    
	SkinLoadClickListener(CSkinSDCardLoader s) {
        loader = s;
    }
    
    @Override
    public final void onClick(View v) {
    	// Dialog 0 opens before the thread starts, so the thread's first progress message has a
    	// dialog to update.
    	loader.showDialog(0);
    	new SkinSwitchThread(loader, loader.handler).start();
    }
    
}
