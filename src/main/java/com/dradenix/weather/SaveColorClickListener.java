/*
 * Saves the picked color to preferences and to the shared app data. For each enabled widget size,
 * 4x1 and 4x2, it starts that widget's immediate-update service. It then closes the screen.
 */
package com.dradenix.weather;

import android.content.Intent;
import android.view.View;

final class SaveColorClickListener implements View.OnClickListener {
    private CChangeColorSampleActivity activity;
    
    SaveColorClickListener(CChangeColorSampleActivity s) {
        activity = s;
    }
    
    @Override
    public final void onClick(View v) {
    	activity.findViewById(R.id.rb_bkg_color);
		//保存当前的颜色
		activity.prefs.setAppWidgetColor(activity.color);
		// appData is kept in step with the stored preference, so code that reads appData sees the
		// new color without reloading preferences.
		activity.appData.appWidgetColor = activity.color;
		
		if(activity.prefs.getUseWidget4x1()){
			// 立刻更新插件
			Intent intent = new Intent("");
			intent.setClass(activity, CMojiWidget4x1.W41UpdateImmediatelyService.class);
			activity.startService(intent);
		}
		if(activity.prefs.getUseWidget4x2()){
			// 立刻更新插件
			Intent intent = new Intent("");
			intent.setClass(activity, CMojiWidget4x2.W42UpdateImmediatelyService.class);
			activity.startService(intent);
		}
		activity.finish();
    }

}
