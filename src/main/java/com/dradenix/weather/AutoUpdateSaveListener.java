package com.dradenix.weather;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;

/**
 * Description:  自动读取天气时间上下文配置响应类
 */
final class AutoUpdateSaveListener implements DialogInterface.OnClickListener {
	private DialogManager host = null;
	private View rootView = null;
	
	AutoUpdateSaveListener(DialogManager owner, View ptrView){
		host = owner;
		rootView = ptrView;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		CheckBox cbAuto = (CheckBox)rootView.findViewById(R.id.cb_enable_auto); 
		Spinner spinInterval = (Spinner)rootView.findViewById(R.id.sp_interval);
		RadioButton rbInterval = (RadioButton)rootView.findViewById(R.id.rb_interval);
		
		// arg1 is -1 when auto update is off. Otherwise it is 0, with the start/end positions in
		// obj as coordX/coordY. arg2 always holds the interval position, so turning auto update
		// off keeps the chosen interval.
		Message savePrefMessage = host.handler.obtainMessage(108);
		savePrefMessage.arg1 = -1;
		savePrefMessage.arg2 = spinInterval.getSelectedItemPosition();
		
		if(cbAuto.isChecked() == false){
			savePrefMessage.arg1 = -1;
		}
		else if(rbInterval.isChecked() == true){
			savePrefMessage.arg1 = 0;
			Spinner startTime = (Spinner)rootView.findViewById(R.id.sp_auto_start_time);
			Spinner endTime = (Spinner)rootView.findViewById(R.id.sp_auto_end_time);
			CoordinatePair time = new CoordinatePair();
			time.coordX = startTime.getSelectedItemPosition();
			time.coordY = endTime.getSelectedItemPosition();
			
			savePrefMessage.obj = time;
		}
		host.handler.sendMessage(savePrefMessage);
	}
}
