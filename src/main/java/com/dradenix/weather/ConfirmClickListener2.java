/*
 * Click callback for a dialog button that is left empty, so pressing the button triggers nothing
 * here.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class ConfirmClickListener2 implements
		android.content.DialogInterface.OnClickListener {

	ConfirmClickListener2() {

	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
