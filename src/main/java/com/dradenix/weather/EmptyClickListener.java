/*
 * Dialog button listener whose onClick does nothing, for buttons that need a listener but no
 * action.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

/**
 * 默认的点什么也不做的按钮
 */
final class EmptyClickListener implements DialogInterface.OnClickListener {
	EmptyClickListener() {
	}
	
	public final void onClick(DialogInterface dialog, int which) {
	}

}
