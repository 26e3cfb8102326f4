/*
 * Calls the activity's updatePreview whenever the attached seek bar's progress changes, for user
 * and programmatic changes alike. Touch tracking start and stop are left empty.
 */
package com.dradenix.weather;

import android.widget.SeekBar;

final class ColorSeekBarTrackListener implements SeekBar.OnSeekBarChangeListener{
	
	private CChangeColorActivity activity;
	
	ColorSeekBarTrackListener(CChangeColorActivity activity){
		this.activity = activity;
	}
	
	public final void onStartTrackingTouch(SeekBar seekbar)
	{
		
	}
	public final void onStopTrackingTouch(SeekBar seekbar)
	{
		
	}
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
	{
		activity.updatePreview();
	}
	
}
