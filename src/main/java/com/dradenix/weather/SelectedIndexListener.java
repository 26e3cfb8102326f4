/*
 * Records the tapped list position in selectedSlot, which PickerConfirmListener later uses to
 * choose the label and value when the dialog is confirmed.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class SelectedIndexListener implements DialogInterface.OnClickListener {
    private CCustomLoaderActivity activity = null;

    SelectedIndexListener(CCustomLoaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedSlot = which;
    }
}
