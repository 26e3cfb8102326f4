/*
 * Dialog click handler that ignores every click, whatever button or item.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class NoOpDialogListenerB implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
