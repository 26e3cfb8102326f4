/*
 * Tab activity with a single tab, labeled with the mi_skin icon and an installed-skins title,
 * whose content is CSkinSDCardLoader.
 */
package com.dradenix.weather;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class CSkinSelector extends TabActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	    TabHost tabHost = getTabHost();
	    TabHost.TabSpec photospec = tabHost.newTabSpec("tab1");
	    photospec.setIndicator("已经安装的皮肤", getResources().getDrawable(R.drawable.mi_skin));
	    // The tab's content runs as a separate activity started through this intent.
	    Intent photosIntent = new Intent(this, CSkinSDCardLoader.class);
	    photospec.setContent(photosIntent);
	    tabHost.addTab(photospec);
	    
	}
}
