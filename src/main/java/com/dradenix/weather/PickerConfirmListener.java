/*
 * Applies the item picked in the picker dialog to the field that opened it: selectedIndex, set by
 * the PickerOpenListenerMode classes, names the text field and path to fill, and selectedSlot, set
 * by SelectedIndexListener, picks the label and value. Settings are saved afterward in every case.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class PickerConfirmListener implements DialogInterface.OnClickListener {
    private CCustomLoaderActivity activity = null;

    PickerConfirmListener(CCustomLoaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indexes 1 to 5 and 7 are handled; 6 or any other value changes nothing but still saves.
        if (activity.selectedIndex == 1) {
            activity.nameEdit1.setText(activity.labels[activity.selectedSlot]);
            // labels and values are read at the same slot, so the two arrays must stay parallel.
            activity.path1 = (String) activity.values[activity.selectedSlot];
        } else if (activity.selectedIndex == 2) {
            activity.nameEdit2.setText(activity.labels[activity.selectedSlot]);
            activity.path2 = (String) activity.values[activity.selectedSlot];
        } else if (activity.selectedIndex == 3) {
            activity.nameEdit3.setText(activity.labels[activity.selectedSlot]);
            activity.path3 = (String) activity.values[activity.selectedSlot];
        } else if (activity.selectedIndex == 4) {
            activity.widgetTextLarge1.setText(activity.labels[activity.selectedSlot]);
            activity.widgetPath1Large = (String) activity.values[activity.selectedSlot];
        } else if (activity.selectedIndex == 5) {
            activity.widgetTextLarge2.setText(activity.labels[activity.selectedSlot]);
            activity.widgetPath2Large = (String) activity.values[activity.selectedSlot];
        } else if (activity.selectedIndex == 7) {
            activity.widgetTextSmall2.setText(activity.labels[activity.selectedSlot]);
            activity.widgetPath2Small = (String) activity.values[activity.selectedSlot];
        }

        CCustomLoaderActivity.saveSettings(activity);
    }
}
