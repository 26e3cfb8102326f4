/*
 * Selection listener for the city spinner that reads the chosen item's text on each selection but
 * stores and acts on nothing.
 */
package com.dradenix.weather;

import android.view.View;
import android.widget.AdapterView;

/**
 * 空城市选项监听器
 */
final class NoOpItemSelectedListener implements
		android.widget.AdapterView.OnItemSelectedListener {

	NoOpItemSelectedListener() {
	}

	@Override
	public final void onItemSelected(AdapterView parent, View arg1, int position, long arg3) {
			parent.getSelectedItem().toString();
	}

	@Override
	public final void onNothingSelected(AdapterView arg0) {

	}



}
