/*
 * Gives a dialog button a listener object while leaving everything that happens on a click to the
 * dialog itself.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

/**
 * 该函数无任何操作
 */
final class DismissClickListener2 implements
		android.content.DialogInterface.OnClickListener {

	DismissClickListener2() {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {

	}

}
