/*
 * Dialog click listener with an empty handler, so a click runs no code of its own here.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class CancelClickListener3 implements
		android.content.DialogInterface.OnClickListener {

	CancelClickListener3() {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
