/*
 * Connects the delete button to CSkinSDCardLoader: dialog 0 opens, then SkinDeleteThread reports
 * back through the loader's handler.
 */
package com.dradenix.weather;

import android.view.View;

/**
 * "Delete": removes the selected skin folder off the UI thread. The built-in skin at index 0 is
 * never deleted.
 */
final class SkinDeleteClickListener implements View.OnClickListener {
	private CSkinSDCardLoader loader;
    
	SkinDeleteClickListener(CSkinSDCardLoader s) {
        loader = s;
    }
    
    @Override
    public final void onClick(View v) {
    	// Pressing delete at index 0 does nothing: no dialog opens and no message is sent.
    	if (loader.selectedIndex != 0) {
    		loader.showDialog(0);
    		new SkinDeleteThread(loader, loader.handler).start();
    	}
    }
    
}
