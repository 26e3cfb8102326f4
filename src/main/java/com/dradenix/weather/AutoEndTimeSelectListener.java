/*
 * Keeps the end-time spinner in step with another spinner's choice. When that choice's text equals
 * the escaped literal, the end time is reset to position 0; any other choice moves the end time
 * off position 0.
 */
package com.dradenix.weather;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * Description:  自动读取天气上下文配置菜单，自动上天气上下文 结束时间列选择
 */
final class AutoEndTimeSelectListener implements AdapterView.OnItemSelectedListener {
	private View rootView = null;
	
	AutoEndTimeSelectListener(View ptrView){
		rootView = ptrView;
	}
	
	@Override
	public final void onItemSelected(AdapterView parent, View v, int position,
			long id) {
		if("\u4e0d\u9650\u5236".equals(parent.getSelectedItem().toString())){
			Spinner spinEndTime = (Spinner)rootView.findViewById(R.id.sp_auto_end_time);
			spinEndTime.setSelection(0);
		}else{
			Spinner spinEndTime = (Spinner)rootView.findViewById(R.id.sp_auto_end_time);
			// Only an end time still at position 0 is moved, to position 4, so an end time the
			// user already picked is kept.
			if(spinEndTime.getSelectedItemPosition() == 0){
				spinEndTime.setSelection(4);
			}
		}
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
		
	}
}
