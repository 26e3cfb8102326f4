/*
 * Dialog click handler with an empty body; clicks trigger no action.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class IgnoreClickListener implements DialogInterface.OnClickListener
{
	public final void onClick(DialogInterface dialog, int which) { }
}
