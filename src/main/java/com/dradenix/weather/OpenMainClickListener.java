/*
 * Starts MainActivity from the loader and then finishes the loader, so only the main screen
 * remains.
 */
package com.dradenix.weather;

import android.content.Intent;
import android.view.View;

/**
 * Opens the main screen in its own task, then closes the loader.
 */
final class OpenMainClickListener implements View.OnClickListener
{
    private CFastLoaderActivity loader;
    OpenMainClickListener(CFastLoaderActivity ctx)
    {
		this.loader = ctx;
	}
    
	public final void onClick(View view)
	{
		Intent intent = new Intent(loader, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.loader.startActivity(intent);
		// finish() comes after startActivity, so the loader closes only once the start request has
		// been made.
		this.loader.finish();
	}
}
