/*
 * Mirrors a checked state onto the interval controls. Checking enables the interval spinner and
 * checks the interval radio button. Unchecking disables the spinner and clears the radio button.
 */
package com.dradenix.weather;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;

/**
 * Description:  自动读取天气时间上下文配置菜单自动读取时间间隔单选按钮监听器
 */
final class IntervalCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private View rootView = null;
	
	IntervalCheckedListener(View ptrView){
		rootView = ptrView;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		Spinner spinInterval = (Spinner)rootView.findViewById(R.id.sp_interval);
		RadioButton rbInterval = (RadioButton)rootView.findViewById(R.id.rb_interval);
		if(isChecked == false){
			spinInterval.setEnabled(false);
			rbInterval.setChecked(false);
		}else{
			spinInterval.setEnabled(true);
			rbInterval.setChecked(true);
		}
	}

}
