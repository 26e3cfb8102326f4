/*
 * View click listener that finishes the CWidgetSetting activity it was built with.
 */
package com.dradenix.weather;

import android.view.View;

/**
 * 关闭设置界面的按钮监听
 */
final class FinishClickListener3 implements View.OnClickListener{
	private CWidgetSetting owner;
	
	FinishClickListener3(CWidgetSetting act) {
		owner = act;
	}
	
	public final void onClick(View v) {
		owner.finish();
	}

}
