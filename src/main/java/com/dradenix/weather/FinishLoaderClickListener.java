/*
 * On click, starts the change-city service of the 4x1 widget and/or the 4x2 widget, as the
 * loader's appData flags select, then finishes the loader activity.
 */
package com.dradenix.weather;

import android.content.Intent;
import android.view.View;

final class FinishLoaderClickListener implements View.OnClickListener
{
    private CFastLoaderActivity loader;
    FinishLoaderClickListener(CFastLoaderActivity ctx)
    {
		this.loader = ctx;
	}
    
	public final void onClick(View view)
	{
		// Both flags can be true, and then both services start. With neither set, the activity
		// just finishes.
		if(loader.appData.useWidget4x1)
		{
			// The action string plays no part here; setClass makes the intent explicit for the
			// service class.
			Intent Intent42 = new Intent("");
			Intent42.setClass(loader, CMojiWidget4x1.W41ChangeCityService.class);
			this.loader.startService(Intent42);
		}
		
		if(loader.appData.useWidget4x2)
		{
			Intent Intent42 = new Intent("");
			Intent42.setClass(loader, CMojiWidget4x2.W42ChangeCityService.class);
			this.loader.startService(Intent42);
		}
		
		this.loader.finish();
	}
}
