/*
 * Acts on a three-item list dialog for one city position. Item 0 sends handler message firstWhat
 * with arg1 set to the position and arg2 set to 1. Item 1 opens the city selection dialog with
 * secondWhat. Item 2 sends thirdWhat carrying the position.
 */
package com.dradenix.weather;

import android.content.DialogInterface;
import android.os.Message;

/**
 * 消息点击监听
 */
final class MessageClickListener implements android.content.DialogInterface.OnClickListener {

	private DialogManager owner;
	private int firstWhat;
	private int secondWhat;
	private int position;
	private int thirdWhat;

	MessageClickListener(DialogManager dialogManager, int position) {
		this.owner = dialogManager;
		this.firstWhat = 105;
		this.position = position;
		this.secondWhat = 103;
		this.thirdWhat = 106;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Here which is the tapped item's index; any other value, such as a button code, falls to
		// default and does nothing.
		switch (which) {
			case 0: {
				Message msg = owner.handler.obtainMessage(firstWhat);
				msg.arg1 = this.position;
				msg.arg2 = 1;
				owner.handler.sendMessage(msg);
				break;
			}
			case 1: {
				owner.showCitySelectDialog(this.position, this.secondWhat);
				break;
			}
			case 2:{
				Message msg = owner.handler.obtainMessage(this.thirdWhat);
				msg.arg1 = this.position;
				owner.handler.sendMessage(msg);
				break;
			}
			default:
				break;
		}
	}
}
