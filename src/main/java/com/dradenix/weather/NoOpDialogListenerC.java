/*
 * Dialog click handler with an empty onClick, so clicks have no effect.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class NoOpDialogListenerC implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
