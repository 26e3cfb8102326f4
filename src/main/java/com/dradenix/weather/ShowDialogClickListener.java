/*
 * On a click, sets the activity's selectedIndex to 4, builds its labels and dialog the first time
 * they are missing, then shows the dialog; later clicks reuse both.
 */
package com.dradenix.weather;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener
{
	private CCustomLoaderActivity activity;

	ShowDialogClickListener (CCustomLoaderActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v)
	{
		activity.selectedIndex = 4;
		if (activity.labels == null)
		{
			CCustomLoaderActivity.initLabels(activity);
		}
		if (activity.dialog == null)
		{
			CCustomLoaderActivity.createDialog(activity);
		}
		activity.dialog.show();
	}
}
