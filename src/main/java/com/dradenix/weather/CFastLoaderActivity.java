package com.dradenix.weather;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

// fast application launcher with fixed buttons and three custom launchers

public class CFastLoaderActivity extends Activity {
	
	CShareData appData = null;
	UserSettings prefs = null;
	
	// starts the program stored for the given custom launcher,
	// or opens the launcher settings when none is set
	static void launchCustomProgram(CFastLoaderActivity activity, int index) {
		// The stored value is "package|class". split takes a regex, so the bar is escaped: an
		// unescaped "|" would split between every character.
		String[] parts = activity.prefs.getCustomLoaderValue(index).split("\\|");
		// Only the first part is checked, so "none|none" means no program is set, and the launcher
		// settings open instead. The other built-in entries act as in the widgets: "default" is
		// no program either, "9grid" is this loader, which stays open, and "updatenow" is button 3.
		if (parts[0].equals("none") || parts[0].equals("default")) {
			Intent intent = new Intent("");
			intent.setClass(activity, CCustomLoaderActivity.class);
			activity.startActivity(intent);
		} else if (parts[0].equals("9grid")) {
			return;
		} else if (parts[0].equals("updatenow")) {
			new WidgetUpdateClickListener(activity).onClick(null);
		} else {
			Log.d("LoadCustomProgram", "path = " + parts[0] + " " + parts[1]);
			try {
				Intent intent = new Intent();
				intent.setClassName(parts[0], parts[1]);
				// The target runs in its own task, apart from this loader, which finishes right
				// after.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("android.intent.action.MAIN");
				activity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The loader closes in the other branches.
		activity.finish();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
       
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_fast_loader);
        
        prefs = new UserSettings(this.getSharedPreferences(UserSettings.PREFS_NAME, MODE_PRIVATE));
   
        appData = (CShareData)getApplicationContext();
   
        // The widget usage settings are copied into the shared app data each time this screen
        // opens.
        appData.useWidget4x1 = prefs.getUseWidget4x1();
        appData.useWidget4x2 = prefs.getUseWidget4x2();
        
        
        Button btn1 = (Button)findViewById(R.id.Button01);
        Button btn2 = (Button)findViewById(R.id.Button02);
        Button btn3 = (Button)findViewById(R.id.Button03);
        Button btn4 = (Button)findViewById(R.id.Button04);
        Button btn5 = (Button)findViewById(R.id.Button05);
       
        Button btn6 = (Button)findViewById(R.id.Button06);
        Button btn7 = (Button)findViewById(R.id.Button07);
        Button btn8 = (Button)findViewById(R.id.Button08);
        Button btn9 = (Button)findViewById(R.id.Button09);
        
        btn1.setOnClickListener(new FinishLoaderClickListener(this));
        btn2.setOnClickListener(new OpenMainClickListener(this));
        btn3.setOnClickListener(new WidgetUpdateClickListener(this));
        
        btn4.setOnClickListener(new ClockLaunchClickListener(this));
        btn5.setOnClickListener(new CalendarLaunchClickListener(this));
        
        btn6.setOnClickListener(new WidgetMenuClickListener(this));
        
        
        // custom launcher buttons
        btn7.setText(prefs.getCustomLoaderName(1));
        btn8.setText(prefs.getCustomLoaderName(2));
        btn9.setText(prefs.getCustomLoaderName(3));
        
     
        btn7.setOnClickListener(new ItemSelectClickListener(this, 1));
        btn8.setOnClickListener(new ItemSelectClickListener(this, 2));
        btn9.setOnClickListener(new ItemSelectClickListener(this, 3));
        
    }
    
}
