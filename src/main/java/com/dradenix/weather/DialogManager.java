/*
 * Builds and shows the app's AlertDialogs for one context, keeping the most recently shown one in
 * a single field that dismissDialog closes. Most click listeners are given this manager, and some
 * are also given the inflated dialog view. The city dialog fills a province spinner from the
 * CityCodeProvider. The auto-update dialog preselects its interval, start-time and end-time
 * spinners from indexes passed in by the caller. showUpgradeDialog puts its URL in the static
 * pendingUrl before the dialog appears.
 */
package com.dradenix.weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

import java.util.ArrayList;

final class DialogManager {

	Handler handler = null;
	
	CityCodeProvider cityProvider = null;
	
	Context context = null;
	
	public DialogManager(Context context, Handler uiHandler, CityCodeProvider ccp){
		handler = uiHandler;
		cityProvider = ccp;
		this.context = context;
	}
	
	/**
	 * Static, so every DialogManager shares it. It stays an empty string until the first
	 * showUpgradeDialog call, and each later call overwrites it.
	 */
	static String pendingUrl = "";
	
	/**
	 * Each show method assigns a new dialog here without dismissing the earlier one, so
	 * dismissDialog closes only the most recent.
	 */
	private Dialog dialog = null;
	
	/**
	 * This can be called repeatedly; after the first call the field is null and later calls do
	 * nothing.
	 */
	public final void dismissDialog(){
		if(dialog != null){
			dialog.dismiss();
		}
		dialog = null;
	}
	
	public final void showMessageDialog(int stringId){
		dialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.first_run_dlg_title)
		.setMessage(stringId)
		.setPositiveButton(R.string.ok_btn, new DismissClickListener())
		.create();
		dialog.show();
		
	}
	
	/**
	 * The listener receives messageWhat before cityIndex; keep that order in step with its
	 * constructor.
	 */
	public final void showCitySelectDialog(int cityIndex, int messageWhat){
		LayoutInflater factory = LayoutInflater.from(context);
		// Inflated with no parent. The same view goes to the OK listener and to the province
		// spinner listener, so both act on one set of widgets.
		View view = factory.inflate(R.layout.city_select_dialog, null);
		dialog = new AlertDialog.Builder(context)
		.setTitle(R.string.select_city_dialog_title)
		.setView(view)
		.setPositiveButton(R.string.ok_btn, new CitySelectClickListener(this, view, messageWhat, cityIndex))
		.setNegativeButton(R.string.cancel_btn, new EmptyClickListener()
		)
		.create();
		
		// Spinner positions match the provider's list order, position 0 being the first name
		// returned.
		ArrayList<String> provinceList = cityProvider.getProvinceNames();
		String[] provinces = new String[provinceList.size()];
		provinceList.toArray(provinces);
		
		Spinner spinner = (Spinner) view.findViewById(R.id.spinner_prov);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, provinces);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		dialog.show();
		
		spinner.setOnItemSelectedListener(new CityItemSelectedListener2(this, view));
		
	}
	
	public final void showAutoUpdateDialog(int updateInterval, int intervalIndex, int startTimeIndex, int endTimeIndex){
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.auto_update_select, null);
		dialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.dialog_title_auto_update)
		.setView(view)
		.setPositiveButton(R.string.ok_btn, new AutoUpdateSaveListener(this, view))
		.setNegativeButton(R.string.cancel_btn, new IgnoreClickListener())
		.create();
	
		// There are eight interval labels, so valid indexes run from 0 to 7.
		String [] enums = {"半小时", "1小时" , "2小时" , "4小时" , "6小时" , "8小时" , "12小时" , "24小时"};
		
		final Spinner spinner = (Spinner) view.findViewById(R.id.sp_interval);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, enums);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// A negative index selects position 3, the "4 hours" entry. An index above 7 sets nothing,
		// leaving the spinner on its first entry.
		if(intervalIndex < 0){
			spinner.setSelection(3, true);   //缺省为4小时
		}else{
			if(intervalIndex >= 0 && intervalIndex <= 7){
				spinner.setSelection(intervalIndex, true);
			}
		}
		
		
		String [] timeEnums = {"不限制", "05:00", "06:00", "07:00", "08:00", "09:00", "10:00"};
		Spinner startTimeSpinner = (Spinner) view.findViewById(R.id.sp_auto_start_time);
		ArrayAdapter<String> startTimeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, timeEnums);
		startTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		startTimeSpinner.setAdapter(startTimeAdapter);
		// Any exception from this selection is printed, not rethrown, so the dialog still opens.
		try{
			startTimeSpinner.setSelection(startTimeIndex, true);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Spinner endTimeSpinner = (Spinner) view.findViewById(R.id.sp_auto_end_time);
		// The start-time listener receives the whole dialog view.
		startTimeSpinner.setOnItemSelectedListener(new AutoEndTimeSelectListener(view));
		 String [] endTimeEnums = {"不限制", "19:00", "20:00", "21:00", "22:00", "23:00", "24:00"};
		 ArrayAdapter<String> endTimeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, endTimeEnums);
		 endTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 endTimeSpinner.setAdapter(endTimeAdapter);
		 try{
			 endTimeSpinner.setSelection(endTimeIndex, true);
		 }catch(Exception e){
			 e.printStackTrace();
		 }
		 
		 final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_enable_auto);
		 // A negative interval means auto-update is off: the interval spinner is disabled, the
		 // checkbox is cleared and rb_interval is checked. A zero interval also checks
		 // rb_interval; a positive one leaves the radio buttons as inflated.
		 if(updateInterval < 0){
			 spinner.setEnabled(false);
			 final RadioButton rb = (RadioButton) view.findViewById(R.id.rb_interval);
			 checkBox.setChecked(false);
			 rb.setChecked(true);
		 }else{
			 checkBox.setChecked(true);
			 final RadioButton rb = (RadioButton) view.findViewById(R.id.rb_interval);
			 if(updateInterval == 0){
				 rb.setChecked(true);
			 } 
		 }
		 
		 
		 // This listener is attached after the checkbox's initial state is set, so the setChecked
		 // calls above do not reach it.
		 checkBox.setOnCheckedChangeListener(new IntervalCheckedListener(view));
		 
		 dialog.show();
	
	}
	
	public final void showTextDialog(String messages){
		dialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.first_run_dlg_title)
		.setMessage(messages)
		.setPositiveButton(R.string.ok_btn, new NeutralClickListener())
		.create();
		dialog.show();
		
		
	}
	
	public final void showUpgradeDialog(String message, String url){
		// The URL is stored before the dialog is built, so it is already set by the time a button
		// can be pressed.
		pendingUrl = url;
		dialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.first_run_dlg_title)
		.setMessage(message)
		.setPositiveButton("访问升级页面", new UrlOpenClickListener(this))
		.setNegativeButton(R.string.ok_btn, new ConfirmClickListener2())
		.create();
		dialog.show();
		
	}
	
	public final void showWidgetSettingsDialog(){
		dialog = new AlertDialog.Builder(context)
		.setTitle("桌面插件相关设置及帮助")
		.setItems(R.array.widget_operation_menu, new ResolutionChoiceListener(this))
		.create();
		dialog.show();
		
	}
	
	public final void showOfficialSiteDialog(int stringId){
		dialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.first_run_dlg_title)
		.setMessage(stringId)
		.setPositiveButton("访问官方网站", new OpenWebsiteClickListener(this))
		.setNegativeButton(R.string.ok_btn, new CancelClickListener3())
		.create();
		dialog.show();
		
		
	}
	
	public final void showFeedbackDialog(){
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.alert_dialog_text_entry,
				null);
		dialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle("发送反馈（网络形式）")
		.setView(view)
		.setPositiveButton("发送", new SaveLocationClickListener(this, view))
		.setNegativeButton("取消", new NoOpDialogClickListener())
		.create();
		dialog.show();
		
	}
	
	public final void showAddRemoveCancelDialog(int id){
		dialog = new AlertDialog.Builder(context)
		.setTitle(R.string.dialog_title_select_add_remove_cancel)
		.setItems(R.array.array_select_add_remove_cancel_dialog_title, new MessageClickListener(this, id))
		.create();
		dialog.show();
		
	}
	
	public final void showWidgetHelpDialog(){
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.widget_help_dialog,
				null);
		dialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle("晴空气象插件说明")
		.setView(view)
		.setPositiveButton(R.string.ok_btn, new DismissClickListener2())
		.create();
		dialog.show();
		
		
	}
	
	public final void showAboutDialog(){
		LayoutInflater factory = LayoutInflater.from(context);
		View view = factory.inflate(R.layout.about_dialog,
				null);
		dialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.icon)
		.setTitle(R.string.dialog_title_about)
		.setView(view)
		.setPositiveButton("确定", new NoOpDialogListenerA())
		.create();
		dialog.show();
		
		
	}
	
	
}
