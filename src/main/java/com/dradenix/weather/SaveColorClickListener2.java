/*
 * On click, saves the background colour or the font colour, as chosen by the rb_bkg_color radio
 * button, to both the preferences and the in-memory appData. It then starts the immediate-update
 * service of each widget size the preferences mark as in use and finishes the activity.
 */
package com.dradenix.weather;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

final class SaveColorClickListener2 implements View.OnClickListener {
	/**
	 * 
	 * 保存按钮的监听事件
	 *
	 */
	private CChangeColorActivity activity;
	SaveColorClickListener2(CChangeColorActivity activity){
		this.activity = activity;
	}
	
	public final void onClick(View v){
		RadioButton rb = (RadioButton)activity.findViewById(R.id.rb_bkg_color);
		if(rb.isChecked()){
			activity.prefs.setAppWidgetColor(activity.backgroundColor);
			activity.appData.appWidgetColor = activity.backgroundColor;
			if(activity.prefs.getUseWidget4x1()){
				// The action string is empty; the explicit class set on the next line alone
				// decides which service starts. The other branch uses the same pattern.
				Intent intent = new Intent("");
				intent.setClass(activity, CMojiWidget4x1.W41UpdateImmediatelyService.class);
				activity.startService(intent);
			}
			if(activity.prefs.getUseWidget4x2()){
				Intent intent = new Intent("");
				intent.setClass(activity, CMojiWidget4x2.W42UpdateImmediatelyService.class);
				activity.startService(intent);
			}

		}else{
			activity.prefs.setAppWidgetTextColor(activity.fontColor);
			activity.appData.appWidgetTextColor = activity.fontColor;
			
			if(activity.prefs.getUseWidget4x1()){
				Intent intent = new Intent("");
				intent.setClass(activity, CMojiWidget4x1.W41UpdateImmediatelyService.class);
				activity.startService(intent);
			}
			if(activity.prefs.getUseWidget4x2()){
				Intent intent = new Intent("");
				intent.setClass(activity, CMojiWidget4x2.W42UpdateImmediatelyService.class);
				activity.startService(intent);
			}

		}
		// The activity closes in both branches, after any widget update services have been
		// started.
		activity.finish();
	}
}
