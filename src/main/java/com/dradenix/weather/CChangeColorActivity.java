/*
 * Lets the user edit the widget background color or font color with four seek bars for alpha, red,
 * green and blue, seeded from the background color held in the application object. updatePreview
 * reads the bars, paints that color as a rounded rectangle over the colorbox image in a 250x37
 * bitmap, and shows the result. It then stores the color in backgroundColor or fontColor,
 * depending on which radio button is checked. The listener objects are given this activity, and
 * updatePreview is package-visible, so code in the same package can call it. onDestroy recycles
 * the bitmaps.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

// change color activity

public class CChangeColorActivity extends Activity {

	Bitmap sourceBitmap = null;
	Bitmap previewBitmap = null;
	Bitmap colorBoxBitmap = null;
	
	UserSettings prefs = null;
	
	/**
	 * Packed ARGB ints that both start from the application object; updatePreview overwrites only
	 * the one matching the checked radio button.
	 */
	int backgroundColor = 0;
	int fontColor = 0;
	CShareData appData = null;
	
	
	// lets the user pick the background or font color with ARGB seek bars
	// and shows the current color in a preview image

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_select_activity);
 
        RadioButton rb = (RadioButton) findViewById(R.id.rb_bkg_color);
    	// Background is the default target, which matches seeding the bars from backgroundColor
    	// below.
    	rb.setChecked(true);
    	rb.setOnClickListener(new SeekBarResetListener(this));
    
        
        appData = (CShareData)getApplicationContext();    	 
        backgroundColor = appData.appWidgetColor;
        fontColor = appData.appWidgetTextColor;
        
       
    	prefs = new UserSettings(this.getSharedPreferences(UserSettings.PREFS_NAME, MODE_PRIVATE));
    	
        sourceBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.color));
    	// 250x37 leaves a 5-pixel border around the swatch rectangle drawn in updatePreview:
    	// 250-245 = 5 and 37-32 = 5.
    	previewBitmap = Bitmap.createBitmap(250, 37, Bitmap.Config.ARGB_8888);
    	
    	// copy with true returns a mutable ARGB_8888 bitmap.
    	colorBoxBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.colorbox))
        .copy(Bitmap.Config.ARGB_8888, true);
    	

        SeekBar sb = (SeekBar)findViewById(R.id.sb_a);  // alpha
        
        SeekBar sbR = (SeekBar)findViewById(R.id.sb_r);
        SeekBar sbG = (SeekBar)findViewById(R.id.sb_g);
        SeekBar sbB = (SeekBar)findViewById(R.id.sb_b);
        
        // Each channel is 0-255, so for 0x80FF0000 the bars start at 128, 255, 0 and 0.
        sb.setProgress(Color.alpha(backgroundColor));
        sbR.setProgress(Color.red(backgroundColor));
        sbG.setProgress(Color.green(backgroundColor));
        sbB.setProgress(Color.blue(backgroundColor));
        
        sb.setOnSeekBarChangeListener(new ColorBarListener(this));
        sbR.setOnSeekBarChangeListener(new ColorBarListenerAlt(this));
        sbG.setOnSeekBarChangeListener(new ColorSeekBarListener(this));
        sbB.setOnSeekBarChangeListener(new ColorSeekBarTrackListener(this));
        
        
        ImageView origImg = (ImageView)findViewById(R.id.iv_org);
        origImg.setOnTouchListener(new ColorPickTouchListener2(this));
        
        Button btn = (Button)findViewById(R.id.btn_ok);
        btn.setOnClickListener(new SaveColorClickListener2(this));
        
        btn = (Button)findViewById(R.id.btn_cancel);
        btn.setOnClickListener(new FinishClickListener(this));
        
        // Draws the starting color so the preview is filled before any bar moves.
        updatePreview();
    }
	
	// redraw the preview image
	final void updatePreview() {
		
		try {
	    	SeekBar sb = (SeekBar) findViewById(R.id.sb_a);	// alpha
	        
	        ImageView userImg = (ImageView)findViewById(R.id.iv_user);
	        SeekBar sbR = (SeekBar)findViewById(R.id.sb_r);
	        SeekBar sbG = (SeekBar)findViewById(R.id.sb_g);
	        SeekBar sbB = (SeekBar)findViewById(R.id.sb_b);
	        
	        // draw current color on little image view
	        Canvas canvas = new Canvas(previewBitmap);
			// The colorbox image is drawn first so the rounded rectangle lands on top of it.
			canvas.drawBitmap(colorBoxBitmap, 0, 0, null);
			
			
			RectF dstRect = new RectF(5, 5, 245, 32);
	        Paint paint = new Paint();
	       
			// The arguments are in alpha, red, green, blue order, so 255, 0, 128, 0 yields
			// 0xFF008000.
			paint.setARGB(sb.getProgress(), sbR.getProgress(), sbG.getProgress(), sbB.getProgress());
			canvas.drawRoundRect(dstRect, 8, 8, paint);
			
			
			userImg.setImageBitmap(previewBitmap);
	        
	        // store the color for whichever target is selected
            if(((RadioButton) findViewById(R.id.rb_bkg_color)).isChecked())
            {
            	// getColor returns the packed int just painted, so the stored color is exactly
            	// what the preview shows.
            	backgroundColor = paint.getColor();
            }
	        
            else
            {
	        	fontColor = paint.getColor();
            }
			
		}
		catch(Exception e) {}
		
	}

	@Override
    public void onDestroy() {
        try {
           
        	prefs = null;
            // If any recycle throws, the remaining bitmaps are skipped and only the stack trace is
            // printed.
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
       
       // This call sits outside the try, so the superclass is notified even when cleanup fails.
       super.onDestroy();
    }
}
