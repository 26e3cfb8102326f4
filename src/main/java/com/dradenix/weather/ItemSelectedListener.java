/*
 * Reacts to a selection in an AdapterView by reading the selected item's string form; clearing the
 * selection does nothing.
 */
package com.dradenix.weather;

import android.view.View;
import android.widget.AdapterView;

final class ItemSelectedListener implements AdapterView.OnItemSelectedListener
{
	ItemSelectedListener()
	{
	}

	@Override
	public final void onItemSelected(final AdapterView parent, final View v, final int position, final long id)
	{
		parent.getSelectedItem().toString();
	}

	@Override
	public final void onNothingSelected(final AdapterView parent)
	{
	}
}
