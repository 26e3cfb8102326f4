/*
 * On the dialog's confirm click, reads the username and address fields. It joins them with one
 * space and posts the text as message 110 to the DialogManager's handler.
 */
package com.dradenix.weather;

import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

/**
 * Description:  新增位置对话框的确定按钮监听器，将用户名与地址发送给Handler
 */
final class SaveLocationClickListener implements DialogInterface.OnClickListener {
	private DialogManager host = null;
	private View dialogView = null;
	
	SaveLocationClickListener(DialogManager owner, View view){
		host = owner;
		dialogView = view;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		EditText etUsername = (EditText)dialogView.findViewById(R.id.username_edit);
		EditText etAddr = (EditText)dialogView.findViewById(R.id.addr_edit);
		
		String text = etUsername.getText().toString()
						+ " "
						+ etAddr.getText().toString();
		// The joined text always holds the separating space, so trimming is what stops a message
		// when both fields are empty or whitespace.
		if(text.trim().length() > 0){
			Message addLocationMsg = host.handler.obtainMessage(110);
			addLocationMsg.obj = text;
			host.handler.sendMessage(addLocationMsg);
		}
	}

}
