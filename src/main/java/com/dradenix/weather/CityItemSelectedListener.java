/*
 * Fills the city spinner of CSelectCityActivity whenever a province is picked. It treats the
 * activity's cityData lists names, codes and parentIds as parallel lists that share one index. The
 * chosen province name is looked up to find its code. Every other entry whose parent id equals
 * that code becomes a city choice, in list order.
 */
package com.dradenix.weather;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

final class CityItemSelectedListener implements AdapterView.OnItemSelectedListener
{
    private CSelectCityActivity activity;

    CityItemSelectedListener(CSelectCityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    {
        String strProv = arg0.getSelectedItem().toString();
        CityCodeProvider nid = this.activity.cityData;
        // If no name matches, id stays "0", so the city list collects the entries whose parent id
        // is "0".
        String id = "0";
        for (int i = 0; i < nid.names.size(); i++)
        {
            String name = nid.names.get(i);
            if (name.equals(strProv))
            {
                id = nid.codes.get(i);
                break;
            }
        }
        ArrayList<String> cities = new ArrayList<String>();
        for (int i = 0; i < nid.parentIds.size(); i++)
        {
            String pid = nid.parentIds.get(i);
            String cid = nid.codes.get(i);
            // The second test drops the province's own entry in case it lists itself as its
            // parent.
            if (pid.equals(id) && !cid.equals(id))
            {
                cities.add(nid.names.get(i));
            }
        }
        // The list is copied into an array because this ArrayAdapter constructor takes a String
        // array.
        String[] names = new String[cities.size()];
        cities.toArray(names);
        Spinner spiCity = (Spinner) this.activity.findViewById(R.id.spinner_city);
        ArrayAdapter<String> adapterCity = new ArrayAdapter<String>(this.activity, android.R.layout.simple_spinner_item, names);
        adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spiCity.setAdapter(adapterCity);
        // Each province change replaces both the adapter and the listener of the city spinner.
        spiCity.setOnItemSelectedListener(new ItemSelectedListener());
    }

    @Override
    public final void onNothingSelected(AdapterView<?> arg0)
    {
    }
}
