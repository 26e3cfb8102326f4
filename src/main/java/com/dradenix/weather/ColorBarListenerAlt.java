/*
 * Calls the owning CChangeColorActivity's updatePreview on every seek bar progress change,
 * user-made or set from code; touch start and stop are ignored.
 */
package com.dradenix.weather;

import android.widget.SeekBar;

final class ColorBarListenerAlt implements SeekBar.OnSeekBarChangeListener{
	private CChangeColorActivity activity;
	ColorBarListenerAlt(CChangeColorActivity activity){
		this.activity = activity;
	}
	@Override
	public final void onProgressChanged(SeekBar arg0,
			int arg1, boolean arg2) {
		activity.updatePreview();
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}
}
