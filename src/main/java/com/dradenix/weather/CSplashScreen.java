/*
 * Shows the splash drawable full-screen with no title bar and starts a SplashTimerThread that is
 * given this activity. The first touch-down clears splashActive.
 */
package com.dradenix.weather;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;


public class CSplashScreen extends Activity {

  /**
   * Cleared on the first touch-down and never set back to true in this class.
   */
  protected boolean splashActive = true;
  protected int splashDurationMs = 300;

  @Override
  public void onCreate(Bundle savedInstanceState) {
      
    super.onCreate(savedInstanceState);

    // requestWindowFeature has to run before setContentView, or the platform throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.splash);

    ImageView splashView = (ImageView) findViewById(R.id.iv_splash);
    Drawable viewDrawable = getResources().getDrawable(R.drawable.splash);   
    splashView.setImageDrawable(viewDrawable);
    
    final SplashTimerThread splashThread = new SplashTimerThread(CSplashScreen.this);
    
    splashThread.start();
    }
  
  @Override
  public boolean onTouchEvent(MotionEvent evt) {
	  if (evt.getAction() == MotionEvent.ACTION_DOWN)
	  {
		  splashActive = false;
	  }
	  // Returning true consumes every touch event, not only the down event.
	  return true;
  }
}
