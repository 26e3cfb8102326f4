/*
 * Widget settings screen. Unless it was opened from the main activity, it restarts the 4x2 update
 * service when that service is down. It then preselects radio buttons for number color, time
 * format and background from stored preferences. The OK and cancel buttons get
 * SaveWidgetClickListener and FinishClickListener3, each given this activity.
 */
package com.dradenix.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.RadioButton;

public class CWidgetSetting extends Activity {

	UserSettings prefs = null;
	CShareData shareData = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Stays null when there are no extras or no CalledFrom key; the "mainActivity" comparison
	    // below accepts null.
	    String calledFrom = null;
	    try {
	    	Bundle extras = getIntent().getExtras();
	    	if (extras != null) {
	    		calledFrom = extras.getString("CalledFrom");
	    	}
	    	if (calledFrom != null) {
	    		Log.d(getClass().getName(), "onCreate get from flag = " + calledFrom.toString());
	    	}
	    }
	    catch (Exception e) {
	    	e.printStackTrace();
	    }
	    // Opening from "mainActivity" skips the restart even if the service is down.
	    if (!CMojiWidget4x2.serviceRunning && !"mainActivity".equals(calledFrom)) {
	    	Log.d(getClass().getName(), "onCreate, service down! restart service!");
	    	startService(new Intent(this, CMojiWidget4x2.W42UpdateService.class));
	    }

	    setContentView(R.layout.widget_setting);
	    shareData = (CShareData)getApplicationContext();
		prefs = new UserSettings(getSharedPreferences( UserSettings.PREFS_NAME, 0 ) );	
		RadioButton rbNumColorBlack = (RadioButton)findViewById(R.id.rb_num_black);
		RadioButton rbNumColorWhite = (RadioButton)findViewById(R.id.rb_num_white);
		// 0 selects black; any other stored value selects white.
		if (prefs.getWidgetNumColor() == 0) {
			rbNumColorBlack.setChecked(true);
		}
		else {
			rbNumColorWhite.setChecked(true);
		}
		
		RadioButton rb12Time = (RadioButton)findViewById(R.id.rb_time_12);
		RadioButton rb24Time = (RadioButton)findViewById(R.id.rb_time_24);
		RadioButton rbAutoTime = (RadioButton)findViewById(R.id.rb_time_auto);
		
		// 0 is 12-hour, 1 is 24-hour, and any other value selects auto.
		if (prefs.getWidgetTimeFormat() == 0) {
			rb12Time.setChecked(true);
		}
		else if (prefs.getWidgetTimeFormat() == 1) {
			rb24Time.setChecked(true);
		}
		else {
			rbAutoTime.setChecked(true);
		}

		RadioButton rbDefault = (RadioButton)findViewById(R.id.rb_bkg_default);
		RadioButton rbNone = (RadioButton)findViewById(R.id.rb_bkg_none);
		// 0 selects the default background; any other value selects none.
		if (prefs.getWidgetUseBackground() == 0) {
			rbDefault.setChecked(true);
		}
		else {
			rbNone.setChecked(true);
		}

	    // Whatever the variable names say, prevBtn is the OK button and nextBtn is the cancel
	    // button.
	    final Button prevBtn = (Button)findViewById(R.id.btn_ok);
	    prevBtn.setOnClickListener(new SaveWidgetClickListener(this));	    
	    final Button nextBtn = (Button)findViewById(R.id.btn_cancel);	    
	    nextBtn.setOnClickListener(new FinishClickListener3(this));
	    
	}

	@Override
	public void onDestroy() {
		prefs = null;
		super.onDestroy();
	}
	
	
}
