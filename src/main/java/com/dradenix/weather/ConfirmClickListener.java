/*
 * Handles the confirm button of CSelectCityActivity. It logs the click, reads the selected text of
 * the province and city spinners, and closes the activity with finish().
 */
package com.dradenix.weather;

import android.util.Log;
import android.view.View;
import android.widget.Spinner;

final class ConfirmClickListener implements View.OnClickListener
{
    private CSelectCityActivity activity;

    ConfirmClickListener(CSelectCityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View arg0)
    {
        Log.d("###### nimbus weather #####", "SelectCity Dialog, Click OK");
        Spinner spiProv = (Spinner)this.activity.findViewById(R.id.spinner_prov);
        Spinner spiCity = (Spinner)this.activity.findViewById(R.id.spinner_city);
        // Both spinners need a selection: with an empty list getSelectedItem() returns null, and
        // toString() then throws before finish() is reached.
        String strProv = spiProv.getSelectedItem().toString();
        String strCity = spiCity.getSelectedItem().toString();
        this.activity.finish();
    }
}
