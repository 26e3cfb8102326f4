/*
 * Moves the skin loader's selection one step back and refreshes its preview. It stays at index 0
 * and ignores an empty list.
 */
package com.dradenix.weather;

import android.view.View;

final class PrevSkinClickListener implements View.OnClickListener {
	private CSkinSDCardLoader loader;
    
	PrevSkinClickListener(CSkinSDCardLoader s) {
        loader = s;
    }
    
    @Override
    public final void onClick(View v) {
    	if(loader.skinNames.size()>0){
    		if(loader.selectedIndex>0){
    			loader.selectedIndex--;
    			 loader.refreshPreview(); // 更新显示
    		}
    	}
    }
    
}
