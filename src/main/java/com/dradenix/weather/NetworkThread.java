/*
 * Worker thread with its own message loop: run prepares a Looper, creates WorkerHandler on it,
 * then sends message 2 to the UI handler after 100 ms.
 */
package com.dradenix.weather;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

final class NetworkThread extends Thread
{
	Handler handler = null;
	Handler uiHandler = null;
	NonBlockingHttpFetcher netState = null;
	CShareData shareData = null;
	UserSettings prefs = null;
	int failCount = 0;
	int sentCount = 0;
	boolean started = false;

	public NetworkThread(CShareData shareData, UserSettings prefs, Handler uiHandler)
	{
		this.shareData = shareData;
		this.prefs = prefs;
		this.uiHandler = uiHandler;
	}

	/**
	 * Returns null until run has created the handler.
	 */
	public final Handler getHandler()
	{
		return handler;
	}

	@Override
	public final void run()
	{
		Looper.prepare();
		handler = new WorkerHandler(this);
		uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2), 100);

		Looper.loop();
		Log.d("moji-----------", "network thread is stop");
	}

}
