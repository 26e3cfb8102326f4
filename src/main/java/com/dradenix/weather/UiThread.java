/*
 * Runs a looper thread for MainSurfaceView. run() prepares a Looper, creates a UiThreadHandler
 * bound to it, sends message 201 to the caller's handler, then blocks in Looper.loop() until the
 * looper quits.
 */
package com.dradenix.weather;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

final class UiThread extends Thread
{

    public UiThread(MainSurfaceView mainsurfaceview, Handler handler)
    {
        super();
        callbackHandler = null;
        uiHandler = null;
        owner = mainsurfaceview;
        callbackHandler = handler;
    }

    /**
     * Returns null until run() sets the handler. It is set before message 201 is sent, so it
     * exists once that message arrives.
     */
    public final Handler getUiHandler()
    {
        return uiHandler;
    }

    @Override
    public final void run()
    {
        
        Log.d("moji-----------", (new StringBuilder("CUIThread::run() ID = ")).append(Thread.currentThread().getName()).toString());
        Looper.prepare();
        uiHandler = new UiThreadHandler(this);
        Message message = callbackHandler.obtainMessage(201);
        callbackHandler.sendMessage(message);
        Looper.loop();
        Log.d("moji-----------", "ui thread is stop");
    }

    private Handler callbackHandler;
    private Handler uiHandler;
    final MainSurfaceView owner;
}
