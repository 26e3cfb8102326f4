/*
 * Turns a tap in a dialog list into navigation: the clicked position picks one of five screens,
 * starts it from the host's activity, and then finishes that activity whatever was chosen.
 */
package com.dradenix.weather;

import android.content.DialogInterface;
import android.content.Intent;

final class ActivityNavigationListener implements DialogInterface.OnClickListener {
    private WidgetMenuClickListener host = null;


    ActivityNavigationListener(WidgetMenuClickListener menuOwner) {
        this.host = menuOwner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positions 0 to 4 map in order to CWidgetSetting, CChangeColorSampleActivity,
        // CSkinInstallerActivity, CSkinSelector and CCustomLoaderActivity, each named explicitly
        // through setClass; any other position starts nothing.
        switch (which) {
            case 0: {
                Intent intent = new Intent("");
                intent.setClass(host.activity, CWidgetSetting.class);
                host.activity.startActivity(intent);
                break;
            }
            case 1: {
                Intent intent = new Intent("");
                intent.setClass(host.activity, CChangeColorSampleActivity.class);
                host.activity.startActivity(intent);
                break;
            }
            case 2: {
                Intent intent = new Intent("");
                intent.setClass(host.activity, CSkinInstallerActivity.class);
                host.activity.startActivity(intent);
                break;
            }
            case 3: {
                Intent intent = new Intent("");
                intent.setClass(host.activity, CSkinSelector.class);
                host.activity.startActivity(intent);
                break;
            }
            case 4: {
                Intent intent = new Intent("");
                intent.setClass(host.activity, CCustomLoaderActivity.class);
                host.activity.startActivity(intent);
                break;
            }
            default:
                break;
        }
        // Runs after every branch, the default included, so the host activity closes even when no
        // screen was started.
        host.activity.finish();
    }
}
