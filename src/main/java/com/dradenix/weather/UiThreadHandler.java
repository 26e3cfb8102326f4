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
			// After a slide, both pending slide messages are dropped so queued swipes are not
			// replayed.
			case 223:
			{
				host.owner.animator.slide(Direction.VCD_LEFT);
				removeMessages(223);
				removeMessages(224);
				break;
			}
			case 224:
			{
				host.owner.animator.slide(Direction.VCD_RIGHT);
				removeMessages(223);
				removeMessages(224);
				break;
			}
			case 226:
			{
				host.owner.animator.showPage(msg.arg1);
				break;
			}
			// Message 202 ends this thread's Looper, and no later messages are handled.
			case 202:
				Looper.myLooper().quit();
				break;
			case 203:
				host.owner.animator.setBusy(false, false);
				break;
			case 230:
				// Loops on this handler thread, redrawing every 30 ms until the animating flag
				// clears. Other messages wait until then.
				host.owner.animator.playAnimation(AnimationType.AT_S2_UPDATE, host.owner.system.loaded.initialFrame);
	 			host.owner.animator.setBusy(false, true);
	 			// 动画播放期间持续刷新帧
	 	 		while(host.owner.system.loaded.animating)
	 			{
	 				host.owner.animator.updateFrame();
	 				try 
	 				{
	 					Thread.sleep(30);
	 				} catch (InterruptedException e) { }
	 			}
	 			host.owner.animator.setBusy(false, false);
				break;
			case 231:
				host.owner.animator.playAnimation(AnimationType.AT_S1_CITY_UPATE, host.owner.system.loaded.initialFrame);
				host.owner.animator.setBusy(false, true);
				// Same loop, ended when the cityUpdating flag clears.
				while(host.owner.system.loaded.cityUpdating)
	 			{
	 				host.owner.animator.updateFrame();
	 				try 
	 				{
	 					Thread.sleep(30);
	 				} catch (InterruptedException e) { }
	 			}
	 			host.owner.animator.setBusy(false, false);
				break;
		}
	}
}
