/*
 * Asks the activity to redraw its preview on every progress change, whether the user or code moved
 * the bar. Start and stop of tracking do nothing.
 */
package com.dradenix.weather;

import android.widget.SeekBar;

final class ColorSeekBarListener implements SeekBar.OnSeekBarChangeListener{
	
	private CChangeColorActivity activity;
	
	ColorSeekBarListener(CChangeColorActivity activity){
		this.activity = activity;
	}
	
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		activity.updatePreview();
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
}
