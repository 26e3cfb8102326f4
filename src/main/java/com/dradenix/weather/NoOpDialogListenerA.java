/*
 * Dialog click listener whose onClick ignores the dialog and button and does nothing.
 */
package com.dradenix.weather;

import android.content.DialogInterface;


final class NoOpDialogListenerA implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface d, int which) {
    }
}
