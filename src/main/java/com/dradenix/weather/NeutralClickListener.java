/*
 * Neutral-button style click listener whose handler body is empty, so a click performs no work of
 * its own.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class NeutralClickListener implements
		android.content.DialogInterface.OnClickListener {

	NeutralClickListener() {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
