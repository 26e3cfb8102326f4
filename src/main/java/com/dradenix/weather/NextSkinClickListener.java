package com.dradenix.weather;

import android.view.View;

final class NextSkinClickListener implements View.OnClickListener {
	private CSkinSDCardLoader loader;
    
	NextSkinClickListener(CSkinSDCardLoader s) {
        loader = s;
    }
    
    @Override
    public final void onClick(View arg0) {
    	if(loader.skinList.size()>0){
    		// Stops at the last skin. Clicks there, or on an empty list, do nothing.
    		if(loader.skinIndex<loader.skinList.size()-1){
    			loader.skinIndex++;
    			 loader.updateDisplay(); // 更新显示
    		}
    	}
    }
    
}
