/*
 * Dialog click handler that ignores both the dialog and the button index.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener
{
	public final void onClick(DialogInterface dialog, int which) { }
}
