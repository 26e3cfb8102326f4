/*
 * Turns gestures on the main surface into page, city and dialog actions. It reads and writes state
 * shared with the view: forceCityIndex and the editing flags in shareData, plus scrollCount,
 * scrollBack and touchState on MainSurfaceView. onDown records where a drag starts. onScroll then
 * either counts a vertical scroll in the city and detail views or drags the page frame by the
 * offset from that point. Taps and long presses hit-test the index columns or the city view's
 * bounds, then select a city, open a dialog or post message 105 to mainHandler to update one city.
 * While a page update runs, moves are refused and a toast may be shown.
 */
package com.dradenix.weather;

import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

/**
 * Gesture callbacks for MainSurfaceView. They write scrollCount, scrollBack and touchState, which
 * onTouchEvent reads at release.
 */
final class MainGestureListener extends GestureDetector.SimpleOnGestureListener{
	private MainSurfaceView mainView;
	/**
	 * x of the last down event; onScroll measures the frame offset from it, while MainSurfaceView
	 * keeps its own copy for the release.
	 */
	private float downX = 0;
	MainGestureListener(MainSurfaceView mainView){
		this.mainView = mainView;
	}
	//ダブルタッチ時
	@Override
	public final boolean onDoubleTap(MotionEvent e) {
		// Consumes the double tap without any action.
		return true;
	}
	//タップ時
	@Override
	public final boolean onDown(MotionEvent e) {
		// onTouchEvent passes this return value back for ACTION_DOWN, so returning true keeps the
		// rest of the touch coming to the view.
		downX=e.getX();
		return true;
	}
	//フリック
	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling never turns the page. It only warns while a page is updating.
		if (mainView.viewManager.isPageUpdating() == true){
			Toast.makeText(mainView.context, mainView.activity.getString(R.string.msg_disable_move),
                    Toast.LENGTH_SHORT).show();
		}
		return true;

	}
	//長上
	@Override
	public final void onLongPress(MotionEvent e) {
		if (mainView.viewManager.getCurrentType() ==ViewType.VT_INDEX){
			if (mainView.viewManager.isPageUpdating() ==true){
				Toast.makeText(mainView.context, mainView.activity.getString(R.string.msg_disable_move),
                        Toast.LENGTH_SHORT).show();
				return;
			}
			// Column positions depend on the page direction, so the layout is fetched for the
			// current one.
			ForecastLayout layout = mainView.activity.layoutHolder.getLayout(mainView.activity.shareData.pageDirection);			
			int index = layout.hitTestColumn(e.getX(), e.getY());
    		// Only a set slot in 0..8 opens the add/remove dialog; forceCityIndex is moved and the
    		// view redrawn first, so the redraw reflects the pressed city.
    		if (index>=0 && index <9 && mainView.activity.shareData.getCityInfo(index).status!=CityStatus.ST_NOSET){
    			mainView.activity.shareData.forceCityIndex = index;
    			mainView.viewManager.drawAllView(false,false);
    			mainView.dialogManager.showAddRemoveCancelDialog(index);
    		}
		}

	}

	//スクロール
	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		// for index and detail page
		if (Math.abs(distanceX)<Math.abs(distanceY) &&
				Math.abs(distanceY/distanceX)>=1.3f && 
				(mainView.viewManager.getCurrentType() == ViewType.VT_CITY || 
						mainView.viewManager.getCurrentType() == ViewType.VT_DETAIL)){
			// distanceX and distanceY are previous minus current position. A scroll counts as
			// vertical when |dy| is at least 1.3 times |dx|, e.g. dx=2, dy=-5 gives 2.5. Each such
			// event adds one, and onTouchEvent acts on release only when more than 3 were counted.
			mainView.scrollCount++;
			// distanceY is positive when the finger moves up, which marks a backward city move;
			// only the sign of the last counted event decides.
			if(distanceY > 0) mainView.scrollBack = true;
			else mainView.scrollBack = false;
		}else{
			// A horizontal drag moves the frame unless a page is updating. ST_STARTING makes the
			// release turn the page.
			if (mainView.viewManager.isPageUpdating() == true){
			return true;
			}
			// The offset is taken from the down point, not from the per-event distance; e.g. down
			// at 300 and now at 180 draws the frame shifted by -120.
			mainView.viewManager.drawFrame(e2.getX() - downX);
			mainView.touchState = TouchState.ST_STARTING;
		}
		return true;
	}


	//タップ直後の一定時間
	@Override
	public final void onShowPress(MotionEvent e) {

	}
	//シングルタップ
	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		//如果单击范围
		ForecastLayout layout = mainView.activity.layoutHolder.getLayout(mainView.activity.shareData.pageDirection);
        // On the index view a tap either ends editing on an icon or picks, adds or updates a city.
        if (mainView.viewManager.getCurrentType() == ViewType.VT_INDEX){



			// While editing, a tap on any column icon ends editing, sends message 6 to the
			// background handler and saves; a tap elsewhere is consumed and editing continues.
			if (mainView.activity.shareData.isIndexEditing ==true){
				float touchPointX = e.getX();
				float touchPointY = e.getY();
				int index = -1;
				for (int i=0;i<9;i++){
					if (layout.columnIconBounds[i].contains(touchPointX,touchPointY)){
						index = i;
						break;
					}
				}
				if (index>=0){
					mainView.activity.shareData.isIndexEditing = false;	  // dragが終わった
					
					if (mainView.handler!=null){
						Message msg = mainView.handler //背景メッセージ
							.obtainMessage(6);
						mainView.handler.sendMessage(msg);
					}
					mainView.activity.shareData.saveData();
				}

				return true;
			}

        	int index = layout.hitTestColumn(e.getX(),e.getY());

        	if (index>=0){
        		CityWeather cityWeather = mainView.activity.shareData.getCityInfo(index);
        		if (cityWeather.status == CityStatus.ST_NOSET){
					// Empty slots are filled in order, so the select dialog opens only for slot 0
					// or for a slot right after a set one. E.g. with slots 0 and 1 set, tapping 2
					// opens it and tapping 3 does nothing.
					if ( index == 0 || (index > 0 && mainView.activity.shareData.getCityInfo(index-1).status != CityStatus.ST_NOSET)){
						mainView.dialogManager.showCitySelectDialog(index,103);
					}					
				}else{
					// The index is stored in prefs and redrawn only when it changed; the slide
					// runs either way.
					if (mainView.activity.shareData.forceCityIndex !=index){
		        		mainView.activity.shareData.forceCityIndex = index;
		        		mainView.activity.prefs.setLastForceCityIndex(mainView.activity.shareData.forceCityIndex);
		        		mainView.viewManager.drawAllView(false,false);
					}
					mainView.viewManager.slide(Direction.VCD_LEFT);

					// A stale city is refreshed when opened: its status becomes ST_UPDATING before
					// message 105 carries its index to the main-looper handler.
					if ( mainView.activity.shareData.isCityEditing ==false&& cityWeather.status == CityStatus.ST_NEED_BE_UPDATE)
					{
						cityWeather.status = CityStatus.ST_UPDATING;
						Message msg = mainView.mainHandler.obtainMessage(105);
						msg.arg1 = mainView.activity.shareData.forceCityIndex;
						mainView.mainHandler.sendMessage(msg);
					}
				}
        	}

        }else if (mainView.viewManager.getCurrentType()==ViewType.VT_CITY){
        	// In city editing, only a tap on shareBounds ends editing, with the same message 6 and
        	// save as on the index page.
        	if (mainView.activity.shareData.isCityEditing ==true){
        		if (layout.shareBounds.contains(e.getX(),e.getY())){
        			mainView.activity.shareData.isCityEditing = false;	  // dragが終わった
        			if (mainView.handler!=null){
        				Message msg = mainView.handler //背景メッセージ
    							.obtainMessage(6);
    					mainView.handler.sendMessage(msg);
        			}
					mainView.activity.shareData.saveData();
        		}
        	}else{
        		// The action area adds a city when the current slot is empty, always offering slot
        		// 0, and otherwise requests an update of the current city.
        		if (layout.actionBounds.contains(e.getX(),e.getY())){
        			CityWeather cityWeather =  mainView.activity.shareData.getCityInfo(mainView.activity.shareData.forceCityIndex);
        			if (cityWeather.status==CityStatus.ST_NOSET){
        				mainView.dialogManager.dismissDialog();       				
        				mainView.dialogManager.showCitySelectDialog(0,103);
        			}else{
            			//　個別更新
            			cityWeather.status = CityStatus.ST_UPDATING;
            			Message msg = mainView.mainHandler.obtainMessage(105);
            			msg.arg1 = mainView.activity.shareData.forceCityIndex;
            			mainView.mainHandler.sendMessage(msg);
        			}
        			return true;
        		}

        	}

        }
        return true;
	}


}
