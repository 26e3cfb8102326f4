/*
 * For any dialog button, calls finish on the loader held by the SkinMessageHandler passed in.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class ExitDialogClickListener implements DialogInterface.OnClickListener
{
    private SkinMessageHandler holder;
    ExitDialogClickListener(SkinMessageHandler h)
    {
		this.holder = h;
	}
    
	public final void onClick(DialogInterface dialog, int which)
	{
		this.holder.loader.finish();
	}
}
