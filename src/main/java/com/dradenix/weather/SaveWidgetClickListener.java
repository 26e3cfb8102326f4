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
     * Each option goes to preferences and to widgetOptions, keeping both in step.
     */
    public final void onClick(View v) {
        RadioButton rbNumWhite = (RadioButton) act.findViewById(R.id.rb_num_black);
        RadioButton rb12Hour = (RadioButton) act.findViewById(R.id.rb_time_12);
        RadioButton rb24Hour = (RadioButton) act.findViewById(R.id.rb_time_24);
        RadioButton rbBkgDynamic = (RadioButton) act.findViewById(R.id.rb_bkg_default);
        
        //数字颜色
        if (rbNumWhite.isChecked()) {
            // 0 when rb_num_black is checked, otherwise 1.
            act.preferences.setNumberColor(0);
            act.widgetOptions.numberColor = 0;
        } else {
            act.preferences.setNumberColor(1);
            act.widgetOptions.numberColor = 1;
        }  
        
        //显示时间
        if (rb12Hour.isChecked()) {
            act.preferences.setTimeFormat(0);
            act.widgetOptions.timeFormat = 0;
        } else if (rb24Hour.isChecked()) {
            act.preferences.setTimeFormat(1);
            act.widgetOptions.timeFormat = 1;
        } else {
            // 2 when neither 12 nor 24 hour button is checked.
            act.preferences.setTimeFormat(2);
            act.widgetOptions.timeFormat = 2;
        }
        //背景
        if (rbBkgDynamic.isChecked()) {
            // 0 when rb_bkg_default is checked, otherwise 1.
            act.preferences.setBackgroundType(0);
            act.widgetOptions.backgroundType = 0;
        } else{
            act.preferences.setBackgroundType(1);
            act.widgetOptions.backgroundType = 1;
        }
        
        boolean buildNew = act.preferences.isWidget4x1Enabled();

        // Refresh only enabled widget sizes, after the options above are stored, so the started
        // service can read them.
        if (buildNew) {
            // setClass sets the target, so the service is chosen by class, not by action.
            Intent service = new Intent("");
            service.setClass(act, CMojiWidget4x1.W41UpdateImmediatelyService.class);
            act.startService(service);
        }
        if (act.preferences.isWidget4x2Enabled()) {
            Intent service = new Intent("");
            service.setClass(act, CMojiWidget4x2.W42UpdateImmediatelyService.class);
            act.startService(service);
        }
        act.finish();
    }
}
