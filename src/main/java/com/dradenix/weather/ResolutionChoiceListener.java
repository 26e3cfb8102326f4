/*
 * Forwards the index chosen in a dialog to the owner's handler as message 114, carrying the choice
 * in arg1.
 */
package com.dradenix.weather;

import android.content.DialogInterface;
import android.os.Message;

final class ResolutionChoiceListener implements
		android.content.DialogInterface.OnClickListener {

	private DialogManager owner;

	ResolutionChoiceListener(DialogManager dialogManager) {
		this.owner = dialogManager;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The message is obtained before the switch, so every branch, default included, sends
		// exactly one message.
		Message msg = owner.handler.obtainMessage(114);

		// items 0..7 pass their index on, anything else becomes 9
		switch (which) {
			case 0: 
			{
				msg.arg1 = 0;
				break;
			}
			case 1: 
			{
				msg.arg1 = 1;
				break;
			}
			case 2: 
			{
				msg.arg1 = 2;
				break;
			}
			case 3: 
			{
				msg.arg1 = 3;
				break;
			}
			case 4: 
			{
				msg.arg1 = 4;
				break;
			}
			case 5: {
				msg.arg1 = 5;
				break;
			}
			case 6: {
				msg.arg1 = 6;
				break;
			}
			case 7: 
			{
				msg.arg1 = 7;
				break;
			}
			default: 
			{
				msg.arg1 = 9;
				break;
			}
		}
		
		// For example, which 3 arrives as arg1 3, while which 8 or a negative button code arrives
		// as 9.
		owner.handler.sendMessage(msg);
	}

}
