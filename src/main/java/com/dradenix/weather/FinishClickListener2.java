/*
 * Click listener that closes the CSelectCityActivity it was built with by calling finish(),
 * without reading any input.
 */
package com.dradenix.weather;

import android.view.View;

final class FinishClickListener2 implements View.OnClickListener
{
    private CSelectCityActivity activity;

    FinishClickListener2(CSelectCityActivity selectCityActivity)
    {
        this.activity = selectCityActivity;
    }

    @Override
    public final void onClick(View v)
    {
        this.activity.finish();
    }
}
