/*
 * Handles the OK press of the city-selection dialog. It reads the province and city chosen in two
 * spinners and resolves the city to a numeric code through the owner's CityCodeProvider. It then
 * posts a message to the owner's handler, with the what and arg1 given at construction, the code
 * in arg2 and the city name in obj.
 */
package com.dradenix.weather;

import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Spinner;

/**
 * 添加城市对话框的确定按钮监听
 */
final class CitySelectClickListener implements DialogInterface.OnClickListener {
	private int messageArg;
	private int messageWhat;
	private View view;
	private DialogManager owner;
	
	CitySelectClickListener(DialogManager dlgmgr, View v, int i, int j) {
		owner = dlgmgr;
		view = v;
		messageWhat = i;
		messageArg = j;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		Log.d("###### moji weather #####", "SelectCity Dialog, Click OK");
		Spinner spinProv = (Spinner) view
				.findViewById(R.id.spinner_prov);
        Spinner spinCity = (Spinner) view
                .findViewById(R.id.spinner_city);
        
        CityCodeProvider cityProvider = owner.cityProvider;
        String provName = spinProv.getSelectedItem().toString();
        String cityName = spinCity.getSelectedItem().toString();
        
        String parentId= "";
        String code = "0";
        parentId = cityProvider.lookupCode(provName);
        // parentIds, codes and names are read as parallel lists sharing one index, and the size of
        // parentIds bounds the scan.
        int cityNum = cityProvider.parentIds.size();
        boolean found = false;
        for (int i = 0; i < cityNum; i++) {
            String itemParentId = cityProvider.parentIds.get(i);
            code = cityProvider.codes.get(i);
            // A row matches only when both its parent id and its name agree, so one city name
            // under two provinces resolves to two different codes.
            if (itemParentId.equals(parentId)
                    && (cityProvider.names.get(i)).equals(cityName)) {
                found = true;
                break;
            }
        }
        // no matching city: fall back to code "0"
        if (!found) {
            // The loop writes code on every pass, so without this reset it would hold the last
            // row's code.
            code = "0";
        }
		Log.d("moji-----------", " prov = "
				+ spinProv.getSelectedItem().toString() + ", city = "
				+ spinCity.getSelectedItem().toString() + " cityCode = "
				+  code);
		
		Message msg = owner.handler.obtainMessage(messageWhat);
		msg.arg1 = messageArg;
		// Integer.valueOf throws NumberFormatException unless code is a decimal integer string.
		msg.arg2 = Integer.valueOf(code);
		msg.obj = spinCity.getSelectedItem().toString();
		owner.handler.sendMessage(msg);
	}

}
