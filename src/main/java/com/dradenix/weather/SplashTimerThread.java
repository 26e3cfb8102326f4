/*
 * Sleeps in 100 ms steps until the splash duration has passed or the splash turns inactive. It
 * then finishes the splash screen and starts the main activity with a CalledFrom extra of
 * "splash".
 */
package com.dradenix.weather;

import android.content.Intent;
import android.os.Bundle;

/**
 * Description:  闪屏计时线程，计时结束后启动主界面
 */
final class SplashTimerThread extends Thread {
	private CSplashScreen splash = null;
	
	SplashTimerThread(CSplashScreen screen){
		splash = screen;
	}
	
	@Override
	public final void run() {
		try{
			int timeElapsed = 0;
			
			while(timeElapsed < splash.splashDurationMs
					&& splash.splashActive){
				sleep(100);
				// Time counts only while the splash is still active. Deactivating it also ends the
				// loop on the next check.
				if(splash.splashActive){
					timeElapsed += 100;
				}//if
			}//while
		}catch(InterruptedException ex){
		}finally{
			// Placed in finally, so an interrupt still closes the splash and launches the main
			// activity.
			splash.finish();
			
			Intent actInit = new Intent("com.dradenix.weather.MainActivity");
			Bundle bdl = new Bundle();
			bdl.putString("CalledFrom", "splash");
			actInit.putExtras(bdl);
			
			splash.startActivity(actInit);
		}
	}
}
