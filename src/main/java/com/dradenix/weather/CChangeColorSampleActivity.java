/*
 * Shows the widget background color held in the application object as a rounded swatch over the
 * colorbox image. It wires a touch listener on the sample image and the OK, cancel and advanced
 * buttons to listener objects that receive this activity. onCreate first logs any "CalledFrom"
 * string extra, then sets up the bitmaps, listeners and preview. onDestroy recycles the three
 * bitmaps.
 */
package com.dradenix.weather;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

// lets the user pick a color from a sample image,
// with a button leading to the advanced color settings

public class CChangeColorSampleActivity extends Activity {

	
	Bitmap sourceBitmap = null;
	Bitmap previewBitmap = null;
	Bitmap colorBoxBitmap = null;
	
	UserSettings prefs = null;
	
	/**
	 * Packed ARGB int that starts as the application's widget color and is reassigned from the
	 * paint after the preview is drawn.
	 */
	int color = 0;
	CShareData appData = null;
	

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
    	// log the "CalledFrom" extra, if any
    	try
        {
    		String fromFlag = null;
        	Bundle extras = getIntent().getExtras();
            // getExtras is null when the intent carries no extras; then fromFlag stays null and
            // nothing is logged.
            fromFlag = (extras !=null) ? extras.getString("CalledFrom") :null;
            
            if(fromFlag!=null)
            Log.d(this.getClass().getName(), "onCreate get from flag = " + fromFlag.toString());
            
        }
    	
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	
    	}
        
        
        setContentView(R.layout.color_select_sample_activity);
 
        appData = (CShareData)getApplicationContext();
        color = appData.appWidgetColor;
       
        
    	prefs = new UserSettings(this.getSharedPreferences(UserSettings.PREFS_NAME, MODE_PRIVATE));
    	
        sourceBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.gdus));
    	// Same 250x37 size as the swatch rectangle plus a 5-pixel border on each side.
    	previewBitmap = Bitmap.createBitmap(250, 37, Bitmap.Config.ARGB_8888);
    	
    	colorBoxBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.colorbox))
        .copy(Bitmap.Config.ARGB_8888, true);
        
        
        ImageView origImg = (ImageView)findViewById(R.id.iv_org);
        origImg.setOnTouchListener(new ColorPickTouchListener(this));
        
        Button btn = (Button)findViewById(R.id.btn_ok);
        btn.setOnClickListener(new SaveColorClickListener(this));
        
        btn = (Button)findViewById(R.id.btn_cancel);
        btn.setOnClickListener(new CancelClickListener(this));
        
        btn = (Button)findViewById(R.id.btn_adv);
        btn.setOnClickListener(new OpenColorActivityClickListener(this));
        
        
        // preview image
        try {
	        ImageView userImg = (ImageView)findViewById(R.id.iv_user);
	        
	        // draw current color on little image view
	        Canvas canvas = new Canvas(previewBitmap);
			canvas.drawBitmap(colorBoxBitmap, 0, 0, null);
			
			
			RectF dstRect = new RectF(5, 5, 245, 32);
	        Paint paint = new Paint();
			// Splitting the color into channels and rebuilding it keeps the value: 0xFF336699
			// becomes 255, 51, 102, 153 and then 0xFF336699 again.
			paint.setARGB(Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
			canvas.drawRoundRect(dstRect, 8, 8, paint);
			
			userImg.setImageBitmap(previewBitmap);
	       
	        // Because of the round trip above, color keeps the same value it had, matching what
	        // was drawn.
	        color = paint.getColor();
			
		}
		catch(Exception e) {}
    }

	@Override
    public void onDestroy() {
        try {
           
        	prefs = null;
            // A throw from any recycle skips the rest and prints the stack trace; super.onDestroy
            // still runs after the try.
            sourceBitmap.recycle();
            sourceBitmap = null;
            previewBitmap.recycle();
            previewBitmap = null;
            colorBoxBitmap.recycle();
            colorBoxBitmap = null;
           
        }
        catch(Exception e) {
            e.printStackTrace();
        }
       
       super.onDestroy();
    }
}
