/*
 * Closes the colour-changing activity when the view it is attached to is clicked.
 */
package com.dradenix.weather;

import android.view.View;

final class FinishClickListener implements View.OnClickListener{
	/**
	 * 
	 * 结束当前界面的按钮监听事件
	 *
	 */
	private CChangeColorActivity activity;
	FinishClickListener(CChangeColorActivity activity){
		this.activity = activity;
	}
	
	public final void onClick(View v){
		activity.finish();
	}
}
