/*
 * Dialog click listener that does nothing, for a button that needs a listener but no action.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

/**
 * Description:  对话框的空点击监听器
 */
final class NoOpDialogClickListener implements
        DialogInterface.OnClickListener {
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
