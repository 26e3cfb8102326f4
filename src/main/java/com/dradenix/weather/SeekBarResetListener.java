/*
 * A click listener tied to one CChangeColorActivity: on each click it finds that activity's sb_a
 * seek bar, sets its progress to 83 and enables it.
 */
package com.dradenix.weather;

import android.view.View;
import android.widget.SeekBar;

final class SeekBarResetListener
    implements android.view.View.OnClickListener
{

    SeekBarResetListener(CChangeColorActivity cchangecoloractivity)
    {
        activity = cchangecoloractivity;
    }

    @Override
    public final void onClick(View view)
    {
        SeekBar seekbar = (SeekBar)activity.findViewById(R.id.sb_a);
        seekbar.setProgress(83);
        seekbar.setEnabled(true);
    }

    private CChangeColorActivity activity;
}
