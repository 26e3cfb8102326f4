/*
 * Turns screen-on and screen-off broadcasts into a start request for the service class given to
 * the constructor.
 */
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
	private Class<?> service;

	public CScreenReceiver(Class<?> updateService)
	{
		service = updateService;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any action other than screen off, screen on included, gives false.
		boolean screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
		Log.d("CScreenReceiver", "onReceive screen off = " + screenOff);
		// The local intent is also named service and hides the field, so the class is read through
		// this.service.
		Intent service = new Intent(context, this.service);
		service.putExtra("screen_state", screenOff);
		context.startService(service);
	}
}
