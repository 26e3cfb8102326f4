/*
 * Launches a VIEW intent for a fixed web address from the owning DialogManager's context.
 */
package com.dradenix.weather;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenWebsiteClickListener implements
		android.content.DialogInterface.OnClickListener {

	private DialogManager owner;

	OpenWebsiteClickListener(DialogManager dialogManager) {
		this.owner = dialogManager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// If no installed app can handle the intent, startActivity throws
		// ActivityNotFoundException, which is not caught here.
		owner.context.startActivity(new Intent("android.intent.action.VIEW",
				Uri.parse("http://www.weatherhome.example")));
	}

}
