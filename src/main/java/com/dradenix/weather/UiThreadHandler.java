/*
 * Dispatches messages on a UI thread's looper to the owner's view manager. Messages 223 and 224
 * slide left or right, 226 scrolls by arg1, 203 redraws all views and 202 quits the looper.
 * Messages 230 and 231 play an update animation. Those two cases block this thread, redrawing
 * every 30 ms until a shared flag clears, so another thread must clear that flag.
 */
package com.dradenix.weather;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Description:  UI线程Handler，处理页面切换、更新动画及退出Looper的消息。
 */
final class UiThreadHandler extends Handler {
	private UiThread host = null;


	UiThreadHandler(UiThread owner) {
		host = owner;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		Log.d("weather-----------", "CUIThreadHandler::handleMessage get one message id = "+msg.what);
		switch (msg.what) {
			case 223:
			{
				host.owner.viewManager.slide(Direction.VCD_LEFT);
				// Dropping both queued slide messages after a slide means a burst of slide
				// requests moves only one page.
				removeMessages(223);
				removeMessages(224);
				break;
			}
			case 224:
			{
				host.owner.viewManager.slide(Direction.VCD_RIGHT);
				removeMessages(223);
				removeMessages(224);
				break;
			}
			case 226:
			{
				host.owner.viewManager.onScroll(msg.arg1);
				break;
			}
			case 202:
				// Quits the looper of the thread running this handler, and messages still queued
				// are not handled.
				Looper.myLooper().quit();
				break;
			case 203:
				host.owner.viewManager.drawAllView(false, false);
				break;
			case 230:
				host.owner.viewManager.setRenderData(AnimationType.AT_S2_UPDATE, host.owner.viewManager.shareData.forceCityIndex);
	 			host.owner.viewManager.drawAllView(false, true);
	 			// 动画播放期间持续刷新帧
	 	 		while(host.owner.viewManager.shareData.isCityPageUpdating)
	 			{
	 				host.owner.viewManager.redraw();
	 				try 
	 				{
	 					// An interrupt is swallowed here, so only the updating flag ends the loop.
	 					Thread.sleep(30);
	 				} catch (InterruptedException e) { }
	 			}
	 			host.owner.viewManager.drawAllView(false, false);
				break;
			case 231:
				host.owner.viewManager.setRenderData(AnimationType.AT_S1_CITY_UPATE, host.owner.viewManager.shareData.forceCityIndex);
				host.owner.viewManager.drawAllView(false, true);
				// Same loop, ended when the index page's flag clears.
				while(host.owner.viewManager.shareData.isIndexPageUpdating)
	 			{
	 				host.owner.viewManager.redraw();
	 				try 
	 				{
	 					Thread.sleep(30);
	 				} catch (InterruptedException e) { }
	 			}
	 			host.owner.viewManager.drawAllView(false, false);
				break;
		}
	}
}
