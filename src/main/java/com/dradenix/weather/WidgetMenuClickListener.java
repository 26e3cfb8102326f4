/*
 * Opens a list dialog built from R.array.array_widget_op_menu. An ActivityNavigationListener,
 * given this listener, receives the chosen item.
 */
package com.dradenix.weather;

import android.app.AlertDialog;
import android.view.View;

final class WidgetMenuClickListener implements View.OnClickListener {
    final CFastLoaderActivity activity;    
    
    WidgetMenuClickListener(CFastLoaderActivity s) {
        activity = s;
    }
    
    @Override
    public final void onClick(View arg0) {
		new AlertDialog.Builder(activity).setTitle("桌面插件相关设置及帮助").setItems(R.array.array_widget_op_menu, 
				new ActivityNavigationListener(this)
		).create().show();
    }
    
}
