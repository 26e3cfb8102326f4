/*
 * Dialog click handler that finishes the activity held by its SkinInstallHandler, whichever button
 * was pressed.
 */
package com.dradenix.weather;

import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
    private SkinInstallHandler host = null;


    FinishActivityListener(SkinInstallHandler host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.activity.finish();
    }
}
