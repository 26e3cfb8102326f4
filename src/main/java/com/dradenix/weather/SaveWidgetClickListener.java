/*
 * Saves the widget options chosen on the CWidgetSetting screen. It reads four radio buttons and
 * stores each choice as an integer code in both act.prefs and act.shareData. It then starts the
 * update service of each widget size the prefs mark as in use, and closes the screen.
 */
package com.dradenix.weather;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

final class SaveWidgetClickListener implements View.OnClickListener {
    private CWidgetSetting act;
    
    SaveWidgetClickListener(CWidgetSetting widgetSetting) {
        act = widgetSetting;
    }
    
    /**
     * Each option goes to the preferences and to the shared data, keeping both in step.
     */
    public final void onClick(View v) {
        RadioButton rbNumBlack = (RadioButton) act.findViewById(R.id.rb_num_black);
        RadioButton rb12Hour = (RadioButton) act.findViewById(R.id.rb_time_12);
        RadioButton rb24Hour = (RadioButton) act.findViewById(R.id.rb_time_24);
        RadioButton rbBkgDynamic = (RadioButton) act.findViewById(R.id.rb_bkg_default);
        
        //数字颜色
        if (rbNumBlack.isChecked()) {
            act.prefs.setWidgetNumColor(0);
            act.shareData.widgetNumColor = 0;
        } else {
            act.prefs.setWidgetNumColor(1);
            act.shareData.widgetNumColor = 1;
        }  
        
        //显示时间
        if (rb12Hour.isChecked()) {
            act.prefs.setWidgetTimeFormat(0);
            act.shareData.widgetTimeFormat = 0;
        } else if (rb24Hour.isChecked()) {
            act.prefs.setWidgetTimeFormat(1);
            act.shareData.widgetTimeFormat = 1;
        } else {
            act.prefs.setWidgetTimeFormat(2);
            act.shareData.widgetTimeFormat = 2;
        }
        //背景
        if (rbBkgDynamic.isChecked()) {
            act.prefs.setWidgetUseBackground(0);
            act.shareData.widgetUseBackground = 0;
        } else{
            act.prefs.setWidgetUseBackground(1);
            act.shareData.widgetUseBackground = 1;
        }
        
        if (act.prefs.getUseWidget4x1()) {
            // setClass makes the Intent explicit, so the empty action string plays no part in
            // picking the service.
            Intent service = new Intent("");
            service.setClass(act, CMojiWidget4x1.W41UpdateImmediatelyService.class);
            act.startService(service);
        }
        if (act.prefs.getUseWidget4x2()) {
            Intent service = new Intent("");
            service.setClass(act, CMojiWidget4x2.W42UpdateImmediatelyService.class);
            act.startService(service);
        }
        // The screen closes only after both stores are written and the services are started.
        act.finish();
    }
}
