/*
 * Dialog click handler whose onClick does nothing for any button.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class NoOpDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
