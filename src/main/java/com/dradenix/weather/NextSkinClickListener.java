/*
 * Moves the skin loader's selection one step forward and refreshes its preview. It stops at the
 * last skin and does nothing when the list is empty.
 */
package com.dradenix.weather;

import android.view.View;

final class NextSkinClickListener implements View.OnClickListener {
	private CSkinSDCardLoader loader;
    
	NextSkinClickListener(CSkinSDCardLoader s) {
        loader = s;
    }
    
    @Override
    public final void onClick(View arg0) {
    	if(loader.skinNames.size()>0){
    		if(loader.selectedIndex<loader.skinNames.size()-1){
    			loader.selectedIndex++;
    			 loader.refreshPreview(); // 更新显示
    		}
    	}
    }
    
}
