/*
 * Dialog button listener that opens the URL held in the static DialogManager.pendingUrl, through
 * an ACTION_VIEW intent started on the owner's context.
 */
package com.dradenix.weather;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开链接的按钮监听
 */
final class UrlOpenClickListener implements DialogInterface.OnClickListener{
	private DialogManager owner;
	
	UrlOpenClickListener(DialogManager dlgmgr) {
		owner = dlgmgr;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		//OpenUrl
		try {
			owner.context.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(DialogManager.pendingUrl)));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
