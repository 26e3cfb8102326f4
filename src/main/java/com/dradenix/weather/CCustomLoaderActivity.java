/*
 * Lets the user set names and programs for three launcher slots and for hot-area slots of the
 * "4x2" and "4x1" widgets, all stored through UserSettings. onCreate loads stored names into the
 * edit fields and stored program values into string fields, then hands this activity to the button
 * listeners. initLabels builds parallel label and value arrays from four built-in entries plus
 * every launcher activity. createDialog turns the labels into a single-choice dialog, so it must
 * run after initLabels. saveSettings writes the edit texts and value fields back.
 */
package com.dradenix.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

// lets the user assign programs to the custom launchers

public class CCustomLoaderActivity extends Activity {

	UserSettings prefs = null;
	/**
	 * Parallel arrays: labels[i] is the text shown for the entry whose stored value is values[i],
	 * and both stay null until initLabels runs.
	 */
	CharSequence []labels = null;
	CharSequence []values = null;
	
	/**
	 * Each holds a value in the "first|second" form of the values array; it is loaded in onCreate
	 * and written back unchanged by saveSettings unless it is replaced.
	 */
	String path1 = "";
	String path2 = "";
	String path3 = "";
	
	// for widget custom hot area : custom loader 1
	String widgetPath1Large = "";
	// for widget custom hot area : custom loader 2
	String widgetPath2Large = "";
	
	/**
	 * The "4x1" slot 1 has a stored value but no name field, so saveSettings writes no name for
	 * it.
	 */
	String widgetPath1Small = "";
	
	String widgetPath2Small = "";
	
	EditText nameEdit1 = null;
	EditText nameEdit2 = null;
	EditText nameEdit3 = null;
	
	EditText widgetTextLarge1 = null;
	EditText widgetTextLarge2 = null;
	EditText widgetTextSmall2 = null;
	
	
	Dialog dialog = null;
	
	int selectedIndex = 0;
	int selectedSlot = 0;
    
	// fills labels and values with the built-in entries followed by all launcher activities;
	// values are "package|class"
	static void initLabels(CCustomLoaderActivity activity) {
		PackageManager packageManager = activity.getPackageManager();
		Intent intent = new Intent("android.intent.action.MAIN", null);
		intent.addCategory("android.intent.category.LAUNCHER");
		// MAIN with LAUNCHER matches the activities shown on the home screen.
		List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
		// Four extra places hold the built-in entries, so with 20 apps both arrays get length 24
		// and apps.get(0..19) fill indices 4..23.
		activity.labels = new CharSequence[apps.size() + 4];
		activity.values = new CharSequence[apps.size() + 4];
		activity.labels[0] = "\u4e0d\u8bbe\u5b9a";
		// Built-in values repeat one word on both sides of "|", so splitting them yields two
		// parts, the same shape as app values; launchCustomProgram tests only the first part.
		activity.values[0] = "none|none";
		activity.labels[1] = "\u58a8\u8ff9\u9ed8\u8ba4\u8bbe\u7f6e";
		activity.values[1] = "default|default";
		activity.labels[2] = "\u58a8\u8ff9\u5feb\u6377\u4e5d\u5bab\u683c";
		activity.values[2] = "9grid|9grid";
		activity.labels[3] = "\u7acb\u5373\u66f4\u65b0\u5929\u6c14";
		activity.values[3] = "updatenow|updatenow";
		for (int i = 4; i < activity.labels.length; i++) {
			ResolveInfo info = apps.get(i - 4);
			CharSequence label = info.loadLabel(packageManager);
			activity.labels[i] = label;
			// The package and activity class are joined by "|", and launchCustomProgram splits
			// them back apart for setClassName.
			String path = info.activityInfo.packageName + "|" + info.activityInfo.name;
			activity.values[i] = path;
			Log.d("hello", "name = " + activity.labels[i] + ", path = " + activity.values[i]);
		}
	}
	
	// builds the program choice dialog
	static void createDialog(CCustomLoaderActivity activity) {
		// This reads activity.labels, so initLabels must fill it first. The initially
		// checked item is index 0, the "none|none" entry.
		activity.dialog = new AlertDialog.Builder(activity).setIcon(R.drawable.icon)
				.setTitle("\u8bf7\u9009\u62e9\u8981\u542f\u52a8\u7684\u7a0b\u5e8f")
				.setSingleChoiceItems(activity.labels, 0, new SelectedIndexListener(activity))
				.setPositiveButton(R.string.ok_btn, new PickerConfirmListener(activity))
				.setNegativeButton(R.string.cancel_btn, new NoOpDialogListenerB())
				.create();
	}
	
	// stores the launcher names and paths
	static void saveSettings(CCustomLoaderActivity activity) {
		// Slots are numbered from 1, and hot-area entries are keyed by slot plus the size string.
		activity.prefs.setCustomLoaderName(activity.nameEdit1.getText().toString(), 1);
		activity.prefs.setCustomLoaderName(activity.nameEdit2.getText().toString(), 2);
		activity.prefs.setCustomLoaderName(activity.nameEdit3.getText().toString(), 3);
		activity.prefs.setCustomLoaderValue(activity.path1, 1);
		activity.prefs.setCustomLoaderValue(activity.path2, 2);
		activity.prefs.setCustomLoaderValue(activity.path3, 3);
		activity.prefs.setCustomHotAreaLoaderName(activity.widgetTextLarge1.getText().toString(), 1, "4x2");
		activity.prefs.setCustomHotAreaLoaderName(activity.widgetTextLarge2.getText().toString(), 2, "4x2");
		activity.prefs.setCustomHotAreaLoaderName(activity.widgetTextSmall2.getText().toString(), 2, "4x1");
		activity.prefs.setCustomHotAreaLoaderValue(activity.widgetPath1Large, 1, "4x2");
		activity.prefs.setCustomHotAreaLoaderValue(activity.widgetPath2Large, 2, "4x2");
		activity.prefs.setCustomHotAreaLoaderValue(activity.widgetPath1Small, 1, "4x1");
		activity.prefs.setCustomHotAreaLoaderValue(activity.widgetPath2Small, 2, "4x1");
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
       
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_custom_loader);
    	
        Button btn1 = (Button)findViewById(R.id.Button01);
        Button btn2 = (Button)findViewById(R.id.Button02);
        Button btn3 = (Button)findViewById(R.id.Button03);
        Button btn4 = (Button)findViewById(R.id.Button04);
       
        
        Button btn5 = (Button)findViewById(R.id.w42customButton01);
        Button btn6 = (Button)findViewById(R.id.w42customButton02);
        Button btn7 = (Button)findViewById(R.id.w41customButton02);
        
        nameEdit1 = (EditText)findViewById(R.id.EditText01);
        nameEdit2 = (EditText)findViewById(R.id.EditText02);
        nameEdit3 = (EditText)findViewById(R.id.EditText03);
        
        widgetTextLarge1 = (EditText)findViewById(R.id.w42customText01);
        widgetTextLarge2 = (EditText)findViewById(R.id.w42customText02);
        widgetTextSmall2 = (EditText)findViewById(R.id.w41customText02);
        
        prefs = new UserSettings(this.getSharedPreferences(UserSettings.PREFS_NAME, MODE_PRIVATE));
       
        nameEdit1.setText(prefs.getCustomLoaderName(1));
        nameEdit2.setText(prefs.getCustomLoaderName(2));
        nameEdit3.setText(prefs.getCustomLoaderName(3));
        
        // These start as the stored values, so saving without picking anything rewrites the same
        // values.
        path1 =  prefs.getCustomLoaderValue(1);
        path2 =  prefs.getCustomLoaderValue(2);
        path3 =  prefs.getCustomLoaderValue(3);   
        
        
        widgetTextLarge1.setText(prefs.getCustomHotAreaLoaderName(1, "4x2"));
        widgetTextLarge2.setText(prefs.getCustomHotAreaLoaderName(2, "4x2"));
        widgetTextSmall2.setText(prefs.getCustomHotAreaLoaderName(2, "4x1"));
        
        
        widgetPath1Large =  prefs.getCustomHotAreaLoaderValue(1, "4x2");
        widgetPath2Large =  prefs.getCustomHotAreaLoaderValue(2, "4x2");
        
        widgetPath1Small =  prefs.getCustomHotAreaLoaderValue(1, "4x1");
        widgetPath2Small =  prefs.getCustomHotAreaLoaderValue(2, "4x1");
        
        // Buttons 1-3 serve the three launcher slots, buttons 5-7 the hot-area slots, and button 4
        // gets SaveAndCloseListener.
        btn1.setOnClickListener(new PickerOpenListenerMode1(this));
        btn2.setOnClickListener(new PickerOpenListenerMode2(this));
        btn3.setOnClickListener(new PickerOpenListenerMode3(this));
        
        btn5.setOnClickListener(new ShowDialogClickListener(this));
        btn6.setOnClickListener(new PickerOpenListenerMode5(this));
        btn7.setOnClickListener(new PickerOpenListenerMode7(this));
        btn4.setOnClickListener(new SaveAndCloseListener(this));
        
    }
    
}
