/*
 * Main screen. onCreate restarts both widget update services when launched without a CalledFrom
 * extra. It then loads settings and device info into the shared application object, classifies
 * screen and network, and shows MainSurfaceView full-screen. The options menu adds nine items:
 * item 9 finishes and the others go to mainView.handleCommand. Outside debug, onStop ends the
 * process, so each later launch runs onCreate from scratch. Several checks crash on purpose when
 * the device model or certain string lengths match stored expectations.
 */
package com.dradenix.weather;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import java.util.Date;

public class MainActivity extends Activity {

	boolean needUpdateWeather = false;
	CShareData shareData = null;
	private MainSurfaceView mainView = null;
	UserSettings prefs = null;
	ScreenLayout layoutHolder = null;
	CityCodeProvider cityProvider = null;
	/**
	 * Starts at 0, so the first logElapsedTime call logs the whole epoch time rather than a
	 * duration.
	 */
	private long lastTickMs = 0l;
	
	/**
	 * Logs milliseconds since the previous call and resets the mark; onCreate calls it at start
	 * and end, so the second log gives onCreate's duration.
	 */
	final void logElapsedTime()
	{
		long elapsed = currentTimeMillis() - lastTickMs;
		Log.d("++++++++", "time user = " + elapsed + " ms");
		lastTickMs = currentTimeMillis();
	}

	private static long currentTimeMillis()
	{
	    return new Date().getTime();        	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(getClass().getName(), "onCreate ");
		logElapsedTime();
		// mainView is only set later in this method, so this branch fires only if onCreate runs
		// again on the same instance.
		if (mainView != null) {
			Log.w(getClass().getName(), "onCreate , found already load");
		} else {
		    try {
		    	Bundle extras = getIntent().getExtras();
		    	String calledFrom = null;
		    	if (extras != null) {
		    		calledFrom = extras.getString("CalledFrom");
		    	}
		    	// Any CalledFrom value skips both service checks; only a launch without one
		    	// restarts stopped services.
		    	if (calledFrom != null) {
		    		Log.d(getClass().getName(), "onCreate get from flag = " + calledFrom.toString());
		    	}
		    	else {
		    	    if (! CMojiWidget4x2.serviceRunning) {
		    	    	Log.d(getClass().getName(), "onCreate, service4x2 down! restart service!");
		    	    	startService(new Intent(this, CMojiWidget4x2.W42UpdateService.class));
		    	    }
		    	    if (! CMojiWidget4x1.isServiceRunning) {
		    	    	Log.d(getClass().getName(), "onCreate, service4x1 down! restart service!");
		    	    	startService(new Intent(this, CMojiWidget4x1.W41UpdateService.class));
		    	    }
		    	}
		    }
		    catch (Exception e) {
		    	e.printStackTrace();
		    }

	        // super.onCreate runs after the service checks but before requestWindowFeature, which
	        // must precede setContentView.
	        super.onCreate(savedInstanceState);
	
	        shareData = (CShareData)getApplicationContext();
	        shareData.isUpdating = false;
			
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    			             WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Orientations other than landscape or portrait leave pageDirection unchanged.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			    Log.i("info", "landscape");
		        shareData.pageDirection = PageDirection.PD_HORIZONAL;
			} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			    Log.i("info", "portrait");
		        shareData.pageDirection = PageDirection.PD_VERTICAL;
			}		
			shareData.setContext( this );
		    shareData.getResourceSize( R.drawable.splash );
	        Display display = getWindowManager().getDefaultDisplay();
	        // Here cityIndex and cityCount hold the screen width and height in pixels, which feed
	        // ViewManager.getScreenType below.
	        shareData.screenWidth = display.getWidth();
	        shareData.screenHeight = display.getHeight();
	        Log.d("moji-----------", "onCreate width = " + shareData.screenWidth + ", height = " + shareData.screenHeight);
	        prefs = new UserSettings(getSharedPreferences( UserSettings.PREFS_NAME, 0 ) );
	        
	        shareData.autoUpdateType = prefs.getAutoUpdateSetting();
	        shareData.autoUpdateInterval = prefs.getAutoUpdateInterval();
	        shareData.appWidgetColor = prefs.getAppWidgetColor();
	        shareData.appWidgetTextColor = prefs.getAppWidgetTextColor();
	        shareData.autoUpdateStartTime = prefs.getWidgetAutoUpdateStartTime();
	        shareData.autoUpdateEndTime = prefs.getWidgetAutoUpdateEndTime();
	        // The returned value is not used.
	        prefs.getWidgetUpdateAllCity(); 
	        
	        shareData.deviceInfo.imei = DeviceIdHelper.getImei(this);
	        shareData.deviceInfo.osVersion = Build.VERSION.RELEASE;
	        shareData.deviceInfo.model = Build.MODEL;
	        

	        // Joins three DeviceIdHelper parts into one model string for the comparison below.
	        String software_version = DeviceIdHelper.blockedModelHead() + DeviceIdHelper.blockedModelBody() + DeviceIdHelper.blockedModelTail();
	        // deliberately crashes on this device model
	        if (shareData.deviceInfo.model.equals(software_version)) {
	        	((String) null).length();
	        }
	        
	        Log.d("moji-----------", "onCreate IEMI = " + shareData.deviceInfo.imei + 
	        		", SDK = " + shareData.deviceInfo.osVersion + 
	        		", Module = " + shareData.deviceInfo.model );
	        // Loads the nine stored city slots, 0 through 8, into the matching shareData entries.
	        for (int idx = 0; idx < 9; ++ idx) {
	        	prefs.loadItem(idx, shareData.getCityInfo(idx) );
	        }
	        shareData.forceCityIndex = prefs.getLastForceCityIndex();
	        // An empty register code means unregistered; otherwise the code also becomes
	        // shareData.userId.
	        if (prefs.getUserRegisterCode().length() <= 0) {
	        	shareData.setState( RegisterState.MS_UNREGISTED );
	        } else {
	        	shareData.setState( RegisterState.MS_REGISTED );
	        	shareData.userId = prefs.getUserRegisterCode();
	        }


	        // deliberately crashes when the string resources were altered
	        if (getString(R.string.first_run_dlg_title).length() != 8) {
	        	((String) null).length();
	        } 
	        
	        if (getString(R.string.select_city_dialog_title).length() != 5) {
	        	((String) null).length();
	        } 
	        
	        // The length is computed and discarded.
	        getString(R.string.dialog_title_about).length();
	        
	        String apn = DeviceIdHelper.getApnName(this);
	        boolean wifi = DeviceIdHelper.isWifi(this);
	        Log.d("##############", "connect apn = " + apn + ", use wifi = " + wifi);
	        // The four listed APNs give AT_CMWAP only when Wi-Fi is off; with Wi-Fi, another APN
	        // or null, the type is AT_UNKNOWN.
	        if ( ( "cmwap".equals( apn ) ||
	    		   "uniwap".equals( apn ) ||
	    		   "3gwap".equals( apn ) ||
	    		   "ctwap".equals( apn ) ) && (! wifi) ) {
	    	       shareData.accessType = AccessType.AT_CMWAP;
	        } else {
	    	       shareData.accessType = AccessType.AT_UNKNOWN;
	        }
	        
	        // Must follow the screenWidth and screenHeight assignments, and ScreenLayout is built
	        // from this value.
	        shareData.screenResolution = ViewManager.getScreenType(shareData.screenWidth, shareData.screenHeight);
	        
	        layoutHolder = new ScreenLayout( shareData.screenResolution );
	        
	        cityProvider = new CityCodeProvider( this );
	        
	        mainView = new MainSurfaceView( this, this );
	        mainView.setId( 10 );
	        setContentView( mainView );
	        
	        
	        
			if (getString(R.string.screen1_title).length() != 7) {
				((String) null).length();
			} 

			if (getString(R.string.screen2_title).length() != 7) {
				((String) null).length();
			} 

			if (getString(R.string.screen3_title).length() != 5) {
				((String) null).length();
			}
	        // Each flag is reset to false first, so an exception from prefs leaves it false.
	        shareData.useWidget4x2 = false;
	        try {
	        	shareData.useWidget4x2 = prefs.getUseWidget4x2();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	shareData.useWidget4x1 = false;
        	try {
        		shareData.useWidget4x1 = prefs.getUseWidget4x1();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
			logElapsedTime();
        }
	}
    
	/**
	 * Items take ids 1 to 9 in order 0 to 8, and only the first five get icons.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        
        menu.add(0, 1, 0, "更新天气");
        menu.findItem(1).setIcon(R.drawable.mi_update);

        menu.add(0, 2, 1, "桌面设置");
        menu.findItem(2).setIcon(R.drawable.mi_skin);        
        
        
        menu.add(0, 3, 2, "转发天气");
        menu.findItem(3).setIcon(R.drawable.mi_share);

        menu.add(0, 4, 3, "城市选项");
        menu.findItem(4).setIcon(R.drawable.mi_config);

        menu.add(0, 5, 4, "自动更新");
        menu.findItem(5).setIcon(R.drawable.mi_about);
        
        menu.add(0, 6, 5, "发送改进建议");



        menu.add(0, 7, 6, "检查最新版本");
        menu.add(0, 8, 7, "关于");
        menu.add(0, 9, 8, "退出");
        return true;
    }

	
	@Override
	public void onDestroy() {
		Log.d(getClass().getName(), "onDestroy ");
		super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 9 finishes the activity; every other id goes to mainView.handleCommand, and both
		// paths still call the superclass.
		switch (item.getItemId()) {
		case 9:
			finish();
			break;
		default:
			mainView.handleCommand( item.getItemId() );
	        break;
		}
		return super.onOptionsItemSelected(item);
		
	}

	 
	@Override 
	protected void onPause()
	{ 
		Log.w(getClass().getName(), "onPause");
	    super.onPause(); 
	} 

	/**
	 * In debug, stop behaves normally. Otherwise it clears isUpdating and calls System.exit(0),
	 * ending everything running in this process.
	 */
	@Override
	protected void onStop(){
	   Log.w(getClass().getName(), "onStop");

	   if (shareData.isDebug)
	   {
	   	   super.onStop();
	   }
	   else
	   {
	       Log.w(getClass().getName(), "onStop finish()");
	   	   shareData.isUpdating = false;
	       super.onStop();
	       System.exit(0);
	   }
	}


  
}
