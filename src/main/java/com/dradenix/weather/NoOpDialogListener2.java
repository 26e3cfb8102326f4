/*
 * Dialog click listener with an empty handler, for clicks that need no action.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class NoOpDialogListener2 implements DialogInterface.OnClickListener {
    NoOpDialogListener2() {}
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {}
    
}
