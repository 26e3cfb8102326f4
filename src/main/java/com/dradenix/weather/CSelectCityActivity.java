/*
 * Builds the city picker from the select_city layout. CityCodeProvider supplies the province names
 * for the first spinner, and the selection, OK and cancel listeners are each handed this activity
 * to act on.
 */
package com.dradenix.weather;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * City picker screen: a province spinner filled from the city list, and a city spinner that
 * follows the chosen province.
 */
public class CSelectCityActivity extends Activity
{
	CityCodeProvider cityData = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city);
		// The provider must exist before the province list is read from it on the next line.
		cityData = new CityCodeProvider(this);

		ArrayList<String> provinces = cityData.getProvinceNames();
		Spinner spiProv = (Spinner) findViewById(R.id.spinner_prov);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, provinces);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spiProv.setAdapter(adapter);
		// Setting an adapter selects its first entry, so the listener can fire once during layout
		// before the user picks anything.
		spiProv.setOnItemSelectedListener(new CityItemSelectedListener(this));

		findViewById(R.id.btn_ok).setOnClickListener(new ConfirmClickListener(this));
		findViewById(R.id.btn_cancel).setOnClickListener(new FinishClickListener2(this));
	}
}
