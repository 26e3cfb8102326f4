package com.dradenix.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Registered by a widget's update service for screen on and off. Either one restarts that same
 * service, with the boolean extra "screen_state" true when the screen went off.
 */
public class CScreenReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		boolean screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
		Log.d("CScreenReceiver", "onReceive screen off = " + screenOff);
		// The receiver runs in the context of the service that registered it.
		Intent service = new Intent(context, context.getClass());
		service.putExtra("screen_state", screenOff);
		context.startService(service);
	}
}
