/*
 * Refills the city spinner whenever a province is picked. The chosen text goes to
 * owner.cityProvider for a parent code, and every entry in names whose matching parentIds entry
 * equals that code is copied into a new adapter for spinner_city.
 */
package com.dradenix.weather;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

final class CityItemSelectedListener2 implements
		android.widget.AdapterView.OnItemSelectedListener {

	private DialogManager owner;
	private View view;

	CityItemSelectedListener2(DialogManager dialogManager, View view) {
		this.owner = dialogManager;
		this.view = view;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View arg1, int position, long arg3) {
		String province = parent.getSelectedItem().toString();
		CityCodeProvider provider = owner.cityProvider;
		String parentCode = provider.lookupCode(province);
		ArrayList cities = new ArrayList();

		// parentIds and names are parallel lists, where index i in one belongs to index i in the
		// other. If lookupCode gives null, equals(null) is false for every entry and the city list
		// comes out empty.
		for (int i = 0; i < provider.parentIds.size(); i++) {
			if (provider.parentIds.get(i).equals(parentCode)) {
				cities.add(provider.names.get(i));
			}
		}
		String[] newCities = new String[cities.size()];
		cities.toArray(newCities);

		Spinner spinner = (Spinner) view.findViewById(R.id.spinner_city);
		ArrayAdapter adapter = new ArrayAdapter(owner.context, android.R.layout.simple_spinner_item, newCities);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Each province choice installs a new adapter, so cities of the previous province never
		// linger in the list.
		spinner.setAdapter(adapter);
		// 设置城市选项被改变时的行为监听
		spinner.setOnItemSelectedListener(new NoOpItemSelectedListener());
	}

	@Override
	public final void onNothingSelected(AdapterView arg0) {
	}

}
