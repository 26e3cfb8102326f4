/*
 * Opens the shared picker dialog for target 3, setting selectedIndex so PickerConfirmListener
 * knows which field to fill.
 */
package com.dradenix.weather;

import android.view.View;

final class PickerOpenListenerMode3 implements View.OnClickListener {
    private CCustomLoaderActivity activity = null;

    PickerOpenListenerMode3(CCustomLoaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.selectedIndex = 3;
        // Labels and the dialog are built on the first click only, then reused.
        if (activity.labels == null)
            CCustomLoaderActivity.initLabels(activity);
        if (activity.dialog == null)
            CCustomLoaderActivity.createDialog(activity);

        activity.dialog.show();
    }
}
