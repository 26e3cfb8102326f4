/*
 * Hosts the main weather screen on a SurfaceView and wires together its helpers: a gesture
 * detector, a handler on the main looper, dialog and view managers, a UI thread and a network
 * thread. Touch events are split between its own release logic and MainGestureListener, which
 * share scrollCount, scrollBack and touchState. Vertical scrolls step forceCityIndex through the
 * set city slots, and horizontal drags post a page turn to controlHandler. Key presses and menu
 * commands send numbered messages or open dialogs. The surface callbacks start both threads on
 * first creation, redraw on changes, and on destruction save data, refresh home widgets and wait
 * for both threads to finish. While skipSurfaceEvents is set, creation and destruction do nothing,
 * and a change only redraws and clears the flag.
 */
package com.dradenix.weather;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

final class MainSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback{

	//===========================================================
	// variables
	//===========================================================
	MainThreadMessageHandler mainHandler = null;
	final MainActivity activity;
	Context context;
	private SurfaceHolder holder = null;
	/**
	 * Both threads are started in surfaceCreated and joined in surfaceDestroyed; a Java Thread
	 * cannot be started twice.
	 */
	UiThread updateThread = null;
	NetworkThread backgroundThread = null;
	/**
	 * Target of page messages: 223 and 224 from the left and right keys, 226 with the drag offset
	 * on release, 202 on destruction.
	 */
	UiThreadHandler controlHandler = null;
	private GestureDetector gestureDetector = null;
	/**
	 * Receives message 6 when editing ends and, with arg1 99, on surface destruction, followed by
	 * 4; menu item 7 sends 8.
	 */
	Handler handler = null;
	ViewManager viewManager = null;
	DialogManager dialogManager = null;
	/**
	 * x of ACTION_DOWN; on release the page-turn offset is the event x minus this.
	 */
	private float downX=0;
	/**
	 * Vertical scroll events counted by MainGestureListener; onTouchEvent resets it to 0 when it
	 * acts on a release.
	 */
	int scrollCount = 0;
	/**
	 * true when the last counted scroll moved up, meaning a backward city step.
	 */
	boolean scrollBack= false;
	/**
	 * Set to ST_STARTING by a horizontal drag, so the next release turns the page and sets it back
	 * to ST_NONE.
	 */
	TouchState touchState = TouchState.ST_NONE;

//	SurfaceView
	public MainSurfaceView(MainActivity _activity, Context context)
	{
		super(context);

		this.activity = _activity;
		this.context = context;
		Log.w(this.getClass().getName(), "CMainView");
		activity.logElapsedTime();

		this.holder = this.getHolder();
		holder.addCallback(this);

		// 後のviewで操作可能にするための設定
		setFocusable(true);
		setFocusableInTouchMode(true);

		gestureDetector = new GestureDetector(new MainGestureListener(this));
		// Bound to the main looper, so messages posted from the worker threads are handled on the
		// UI thread.
		mainHandler = new MainThreadMessageHandler(this, Looper.getMainLooper());
		dialogManager = new DialogManager(context, mainHandler, activity.cityProvider);
		backgroundThread = new NetworkThread(activity.shareData, activity.prefs,
				mainHandler);
		updateThread = new UiThread(this,mainHandler);
		viewManager = new ViewManager(holder, context, activity.shareData,	activity.layoutHolder);
		// Sized from the screen size and page direction already held in shareData.
		viewManager.init(activity.shareData.screenWidth, activity.shareData.screenHeight, activity.shareData.pageDirection);
		activity.logElapsedTime();
	}

	// ウィジェットを即時更新する
	static void updateWidgetsImmediately(MainSurfaceView view) {
		// Starts the immediate-update service for each widget size in use; nothing starts when
		// context is null.
		if (view.activity.shareData.useWidget4x2) {
			Intent intent = new Intent("");
			intent.setClass(view.activity, CMojiWidget4x2.W42UpdateImmediatelyService.class);
			if (view.context != null) {
				view.context.startService(intent);
			}
		}
		if (view.activity.shareData.useWidget4x1) {
			Intent intent2 = new Intent("");
			intent2.setClass(view.activity, CMojiWidget4x1.W41UpdateImmediatelyService.class);
			if (view.context != null) {
				view.context.startService(intent2);
			}
		}
	}

	// ウィジェットのスキンを再読み込みする
	static void reloadWidgetSkins(MainSurfaceView view) {
		// Same pattern as updateWidgetsImmediately, but with the skin reload services, 4x1 first.
		if (view.activity.shareData.useWidget4x1) {
			Intent intent = new Intent("");
			intent.setClass(view.activity, CMojiWidget4x1.W41ReloadSkinService.class);
			if (view.context != null) {
				view.context.startService(intent);
			}
		}
		if (view.activity.shareData.useWidget4x2) {
			Intent intent = new Intent("");
			intent.setClass(view.activity, CMojiWidget4x2.W42ReloadSkinService.class);
			if (view.context != null) {
				view.context.startService(intent);
			}
		}
	}

	// ====================================================
	public final void handleCommand(int item){
		int currentCityID;
		String writeInfo,info;
		// item is a command code 1 to 8; any other value shows the msg_not_open message.
		switch(item){
		case 1:
			// 9 is one past the last slot and means no city to update; it stays 9 in views other
			// than index and city, so nothing is sent.
			currentCityID = 9;
			// エレメントが有効かのチェック
			if (viewManager.getCurrentType() == ViewType.VT_INDEX){

				// On the index page the first set slot is marked updating, needUpdateWeather is
				// set, and message 105 goes out with arg1 0.
				for (int i = 0; i<9;i++){
					CityWeather city = activity.shareData.getCityInfo(i);
					if (city.status!=CityStatus.ST_NOSET){
						city.status= CityStatus.ST_UPDATING;
						break;
					}
				}
				activity.needUpdateWeather = true;
				currentCityID = 0;

			}
			//個別天気更新可能
			else if (viewManager
					.getCurrentType() == ViewType.VT_CITY) {
				currentCityID = activity.shareData.forceCityIndex;
			}

			// 有効なエレメントみつかった
			if (currentCityID < 9){

				activity.shareData.forceCityIndex = currentCityID;
				Message msg = mainHandler
						.obtainMessage(105);
				msg.arg1 = activity.shareData.forceCityIndex;
				mainHandler.sendMessage(msg);
			}
			break;
		case 2:
			dialogManager.showWidgetSettingsDialog();
			break;
		case 3:
			dialogManager.dismissDialog();

			// Sharing needs ST_OK data for the current city and reads forecasts[0] and
			// forecasts[1], so both must exist.
			CityWeather cityWeather = activity.shareData.getCityInfo(activity.shareData.forceCityIndex);
			if (cityWeather.status == CityStatus.ST_OK) {
				int x1, x2;
				writeInfo = cityWeather.cityName + DeviceIdHelper.formatShortDate(cityWeather.forecasts[0].date) + ",";
				// The int cast truncates toward zero, e.g. 12.7 becomes 12 and -3.6 becomes -3.
				x1 = (int) (cityWeather.forecasts[0].lowTemp);
				x2 = (int) (cityWeather.forecasts[0].highTemp);
				writeInfo += x1 + "~" + x2 + "℃,";
				writeInfo += cityWeather.forecasts[0].dayDescription + ",";
				writeInfo += cityWeather.forecasts[0].windDir
						+ ".";
				writeInfo += DeviceIdHelper.formatShortDate(cityWeather.forecasts[1].date)
						+ ",";
				x1 = (int) (cityWeather.forecasts[1].lowTemp);
				x2 = (int) (cityWeather.forecasts[1].highTemp);
				writeInfo += x1 + "~" + x2 + "℃,";
				writeInfo += cityWeather.forecasts[1].dayDescription + ",";
				writeInfo += cityWeather.forecasts[1].windDir
						+ ".";

				writeInfo += "Nimbus";

				// Appends the current local time to the text, then opens the SMS composer with it
				// as sms_body.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"MM月dd日HH:mm");
				Date date = new Date(System
						.currentTimeMillis());
				info = formatter.format(date);
				info = writeInfo + info;

				Uri uri = Uri.parse("smsto:123456");  
				Intent it = new Intent(Intent.ACTION_VIEW, uri);  
				it.putExtra("sms_body", info);  
				it.setType("vnd.android-dir/mms-sms");  
				activity.startActivity(it);  

			}
			else {

				dialogManager.dismissDialog();
				dialogManager.showMessageDialog(R.string.msg_no_weather_data);
			}
			break;
		case 4:
			dialogManager.dismissDialog();
			dialogManager.showAddRemoveCancelDialog(activity.shareData.forceCityIndex);
			break;
			
		case 5:

			dialogManager.dismissDialog();
			dialogManager.showAutoUpdateDialog(activity.shareData.autoUpdateType,activity.shareData.autoUpdateInterval,
					activity.shareData.autoUpdateStartTime,activity.shareData.autoUpdateEndTime);

			break;

		case 6:
			dialogManager.dismissDialog();
			dialogManager.showFeedbackDialog();
			break;
		case 7:
			// Posts message 8 to the background handler, then shows a waiting text dialog.
			Message msg = handler.obtainMessage(8);
			handler.sendMessage(msg);

			dialogManager.dismissDialog();
			dialogManager.showTextDialog("正在检查,请稍等片刻...");
			break;
		case 8:
			dialogManager.dismissDialog();
			dialogManager.showAboutDialog();
			break;
		 default:
			 dialogManager.dismissDialog();
			 dialogManager.showMessageDialog(R.string.msg_not_open);
			 break;
		 	
		}
	}

	// ===========================================
	// Override functions
	// ===========================================
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back cancels both editing modes before the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			activity.shareData.isIndexEditing = false;
			activity.shareData.isCityEditing = false;
		}

		return super.onKeyDown(keyCode, msg);
	}

	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent msg) {
		// Returns true only when left or right is blocked by a page update. Handled moves still
		// return false.
		boolean flag = false;
		Log.d("nimbus-----------", "onKeyUp key =" + keyCode);
		// 特定処理用(ボタンの無効処理)
		if ((keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
				&& viewManager.isPageUpdating()){
			Toast.makeText(context, activity.getString(R.string.msg_disable_move),
					Toast.LENGTH_SHORT).show();
			flag = true;
		}
		// 有効処理
		else{
			// Left and right only post 223 and 224 to controlHandler when it is set.
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (controlHandler != null) {
					controlHandler
							.sendMessage(controlHandler
									.obtainMessage(223));
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (controlHandler != null) {
					controlHandler
							.sendMessage(controlHandler
									.obtainMessage(224));
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
				// Up and down step within 0..8 without wrapping and only onto a set slot; e.g. at
				// slot 3 with slot 4 empty, down does nothing.
				if (activity.shareData.forceCityIndex > 0 && activity.shareData.getCityInfo(activity.shareData.forceCityIndex - 1).status != CityStatus.ST_NOSET) {
					activity.shareData.forceCityIndex--;
					viewManager.drawAllView(false, false);
				}
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
				if (activity.shareData.forceCityIndex < 8 && activity.shareData.getCityInfo(activity.shareData.forceCityIndex + 1).status != CityStatus.ST_NOSET) {
					activity.shareData.forceCityIndex += 1;
					viewManager.drawAllView(false, false);
				}
			}
		}
		return flag;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		// ACTION_DOWN also reaches the gesture detector below, because the two branches take only
		// ACTION_UP.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			downX = event.getX();

		// A vertical release acts only after more than 3 counted scroll events and when no
		// horizontal drag has started.
		if ((viewManager.getCurrentType() == ViewType.VT_CITY
				|| viewManager.getCurrentType() == ViewType.VT_DETAIL)
				&& touchState != TouchState.ST_STARTING
				&& event.getAction() == MotionEvent.ACTION_UP
				&& scrollCount > 3) {
			scrollCount = 0;
			if (viewManager.getCurrentType() == ViewType.VT_CITY || 
				viewManager.getCurrentType() == ViewType.VT_DETAIL) {
				// While the current city is updating, the city view ignores the release;
				// scrollCount is already cleared.
				if (viewManager.getCurrentType() == ViewType.VT_CITY && activity.shareData.getCityInfo(activity.shareData.forceCityIndex).status == CityStatus.ST_UPDATING) {
					return false;
				} else {
					// Backward move. From slot 0 it wraps to the last set slot, searching down
					// from 8. Staying on slot 0 returns early and skips the save below.
					if (scrollBack){
						if (activity.shareData.forceCityIndex > 0){
							if (activity.shareData.getCityInfo(activity.shareData.forceCityIndex-1).status!=CityStatus.ST_NOSET){
								activity.shareData.forceCityIndex--;
								viewManager.drawAllView(false, false);
							}
						}				
						else if(activity.shareData.forceCityIndex == 0){		
							// 最终のページを探す
							for (int i = 9 - 1; i >= 0; i--) {
								if (activity.shareData.getCityInfo(i).status != CityStatus.ST_NOSET) {
									if ( i == activity.shareData.forceCityIndex){
										return false;
									}
									else{
										activity.shareData.forceCityIndex = i;
										viewManager.drawAllView(false,false);
										break;
									}
								}
							}
						}
					}else{
						// Forward wraps to slot 0 at the first empty slot or after slot 8; e.g.
						// with slots 0 to 2 set, a forward move from 2 lands on 0.
						if (activity.shareData.forceCityIndex < 8) {
							if (activity.shareData.getCityInfo(activity.shareData.forceCityIndex + 1).status != CityStatus.ST_NOSET) {
									activity.shareData.forceCityIndex++;
								viewManager.drawAllView(false, false);
							} else {
								activity.shareData.forceCityIndex = 0;
								viewManager.drawAllView(false,false);
							}
						} else {
							activity.shareData.forceCityIndex = 0;
							viewManager.drawAllView(false,false);
						}
					}
				}
			}
			// Reached unless an early return above skipped it; stores the index even when it did
			// not change.
			activity.prefs.setLastForceCityIndex(activity.shareData.forceCityIndex);		}

		// 改ページ
		else if (touchState == TouchState.ST_STARTING &&
				event.getAction() == MotionEvent.ACTION_UP &&
				viewManager.isCanDraw()){
			// If isCanDraw is false, this branch is skipped: the release goes to the detector and
			// touchState stays ST_STARTING.
			scrollCount = 0;
			Message msg = controlHandler.obtainMessage(226);
			// Signed drag offset, e.g. down at 300 and up at 120 gives arg1 -180.
			msg.arg1 = (int)(event.getX()-downX);
			controlHandler.sendMessage(msg);
			touchState = TouchState.ST_NONE;
		}
		else{
			// All other events go to the gesture detector, which updates scrollCount, scrollBack
			// and touchState.
			return gestureDetector.onTouchEvent(event);
		}

		// Releases handled above return false.
		return false;
	}

	// ====================================
	// surfaceview  InteractiveFunctions
	// ====================================
//	surfaceview 大きい変化

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("nimbus-----------", "surfaceChanged");
		// With skipSurfaceEvents set, only a full redraw happens and the flag is cleared.
		if (activity.shareData.skipSurfaceEvents == true) {
			viewManager.drawAllView(true, false);
			activity.shareData.skipSurfaceEvents = false;
		} else {
			try
			{
				// リソースの改ざん確認
				if (activity.shareData.getResourceSize(R.drawable.logo) != 3438) {
					System.exit(1);
				}

				// リソースの改ざん確認
				if (activity.shareData.getResourceSize(R.drawable.logo800) != 6285) {
					System.exit(1);
				}

				// 处理初始化

				// Listが存在しない場合 選択画面を表示する。
				if (activity.shareData.getCityInfo(0).status == CityStatus.ST_NOSET) {
					// Slots are filled in order, so an empty slot 0 means no cities, and the
					// select dialog for slot 0 opens instead of a redraw.
					dialogManager.showCitySelectDialog(0,
							103);
				}
				else if (activity.shareData.isSurfaceDestroyed == true) {
					// After a destroy, this change clears isSurfaceDestroyed and redraws
					// everything.
					activity.shareData.isSurfaceDestroyed = false;
					viewManager.drawAllView(true, false);
				}
				
				// A pending server message is shown once: as an upgrade dialog when a URL is
				// present, otherwise as text. Both strings are then cleared so later changes don't
				// show it again.
				if (activity.shareData.serverMessage.length() > 0
						&& activity.shareData.upgradeUrl.length() > 0)
				{
					dialogManager.showUpgradeDialog(activity.shareData.serverMessage, activity.shareData.upgradeUrl);
					activity.shareData.serverMessage = "";
					activity.shareData.upgradeUrl = "";
				}
				else if (activity.shareData.serverMessage.length() > 0)
				{
					dialogManager.showTextDialog(activity.shareData.serverMessage);
					activity.shareData.serverMessage = "";
					activity.shareData.upgradeUrl = "";
				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

	}

	// surfaceview 新規 ViewCtrl
	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.d("nimbus-----------", "surfaceCreated");
		// Threads start only on the first creation. After surfaceDestroyed they have been joined
		// and isSurfaceDestroyed is true, and starting a finished Thread again would throw.
		if (activity.shareData.skipSurfaceEvents != true) {
			activity.logElapsedTime();
			if (activity.shareData.isSurfaceDestroyed == false) {
				try {
					updateThread.start();
					backgroundThread.start();
				} catch (Exception e) {
					// A failed start is only logged.
					Log.d("nimbus surfaceCreated", "error e = " + e.getMessage());
				}
			}
			activity.logElapsedTime();
		}

	}

	// ===========================================================
	// Simple Function
	// ===========================================================
//	画面が隠れている場合に処理します。SurfaceViewいなくなります。ので、ここでスレッドの中止処理をします。
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {

		// With skipSurfaceEvents set, the surface goes away without saving or stopping anything.
		if (activity.shareData.skipSurfaceEvents == true)
		{
			return;
		}
		try {
			// スレッドの停止をする
			Log.d("nimbus-----------", "called surfaceDestroyed");
			// Stays true until surfaceChanged clears it, so the next surfaceCreated does not
			// restart the threads.
			activity.shareData.isSurfaceDestroyed = true;
			activity.shareData.isIndexEditing = false;
			activity.shareData.isCityEditing = false;
			activity.shareData.saveData();
			Log.d("nimbus-----------", "called surfaceDestroyed ,  m_shareData.m_isUseWidget = " + activity.shareData.useWidget4x2);
			// Each widget size gets new views pushed directly, only when its builder returns
			// non-null, before memory is released below.
			RemoteViews updateViews = CMojiWidget4x2
					.buildRemoteViews(
							context, true,
							false);
			if (updateViews != null) {
				Log.d("*****************", "surfaceDestroyed updateViews != null");
				ComponentName componentName = new ComponentName(
						context, CMojiWidget4x2.class);
				AppWidgetManager appWidMng = AppWidgetManager
						.getInstance(context);

				appWidMng.updateAppWidget(componentName, updateViews);
				Log.d("*****************", " surfaceDestroyed updateViews finish");
			}
			
			RemoteViews updateViews2 = CMojiWidget4x1
					.getWidgetViews(
							context, true,
							false);
			if (updateViews2 != null) {
				Log.d("*****************", "surfaceDestroyed updateViews2 != null");
				ComponentName componentName2 = new ComponentName(
						context, CMojiWidget4x1.class);
				AppWidgetManager appWidMng2 = AppWidgetManager
						.getInstance(context);

				appWidMng2.updateAppWidget(componentName2, updateViews2);
				Log.d("*****************", " surfaceDestroyed updateViews2 finish");
			}

			
			if (handler != null) {
				Message msg = handler //背景メッセージ
						.obtainMessage(6);
				// arg1 99 marks this message 6 as sent on surface destruction.
				msg.arg1 = 99;
				handler.sendMessage(msg);
			}

			// After this release, surfaceChanged does a full redraw when it finds
			// isSurfaceDestroyed set.
			viewManager.releaseMemory();

			activity.shareData.releaseMemory();
			Runtime runtime = Runtime.getRuntime();
			Log
					.d(
							"nimbus-----------",
							"SurfaceDestroyed"
									+ " , total use = " + runtime.totalMemory()
									/ 1024 + ", free = " + runtime.freeMemory()
									/ 1024 + "");
			// Messages 202 and 4 go to the two handlers before the joins below.
			if (controlHandler != null) {
				controlHandler.sendMessage(controlHandler
						.obtainMessage(202));
			}
			if (handler != null) {
				handler.sendMessage(handler
						.obtainMessage(4));
			}
			try {
				// join blocks this callback until both threads end; an interrupt is only logged.
				updateThread.join();
				backgroundThread.join();
				Log.d("nimbus-----------", "thread destory ok!");
			} catch (InterruptedException e) {
				Log.d("nimbus-----------", "thread destory failed error = " + e.getMessage());
			}
		} catch (Exception e) {
			// Any other failure is printed, and the rest of the teardown after it is skipped.
			e.printStackTrace();
		}

	}

}
