/*
 * Sends an update-now request to the 4x1 and 4x2 widget update services, each only when its flag
 * in the loader's appData is on.
 */
package com.dradenix.weather;

import android.content.Intent;
import android.view.View;

final class WidgetUpdateClickListener implements View.OnClickListener
{
    private CFastLoaderActivity loader;
    WidgetUpdateClickListener(CFastLoaderActivity ctx)
    {
		this.loader = ctx;
	}
    
	/**
	 * Asks the update service of each active widget size (4x1, 4x2) to update now, then closes
	 * the loader activity.
	 */
	public final void onClick(View view)
	{
		if(loader.appData.useWidget4x1)
		{
			// Both sizes use the same action string; setClass decides which service receives it.
			Intent intent = new Intent("com.dradenix.weather.widget.update.now");
			intent.setClass(loader, CMojiWidget4x1.W41UpdateService.class);
			this.loader.startService(intent);
		}
		
		if(loader.appData.useWidget4x2)
		{
			Intent intent = new Intent("com.dradenix.weather.widget.update.now");
			intent.setClass(loader, CMojiWidget4x2.W42UpdateService.class);
			this.loader.startService(intent);
		}
		
		// The loader finishes even when neither widget is in use.
		this.loader.finish();
	}
}
