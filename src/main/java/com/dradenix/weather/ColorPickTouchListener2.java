/*
 * Turns a touch on the iv_org image into a pixel of the activity's sourceBitmap and loads that
 * pixel's red, green and blue into the colour seek bars. It then redraws the preview by drawing
 * colorBoxBitmap onto previewBitmap and filling a rounded rectangle with the picked colour at the
 * alpha bar's value. The result is stored as the background colour or the font colour, depending
 * on the rb_bkg_color radio button.
 */
package com.dradenix.weather;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

/**
 * Constructed with the activity it reads bitmaps and views from and writes colours back into.
 */
final class ColorPickTouchListener2 implements View.OnTouchListener{
	/**
	 * 
	 * 触摸取色事件的监听逻辑
	 *
	 */
	private CChangeColorActivity activity;
	ColorPickTouchListener2(CChangeColorActivity activity){
		this.activity = activity;
	}
	
	public final boolean onTouch(View view, MotionEvent event){
		try{
		
			ImageView iv = (ImageView) activity.findViewById(R.id.iv_org);
			// This scales from displayed width to bitmap width. For example, a 480-pixel-wide
			// bitmap shown 240 pixels wide gives 2, so a touch at x=100 reads bitmap column 200.
			float widthRatio = (float) activity.sourceBitmap.getWidth()/iv.getWidth();
			int x= (int) (event.getX() * widthRatio);
			Log.d("onTouch", " x="+event.getX() + ",y=" + event.getY());
			Log.d("onTouch", " realX="+ x + ",realY=28");

			// Only negative coordinates are turned away here. If x lands past the bitmap's right
			// edge, getPixel throws, the catch below prints it, and the event still returns true.
			if(event.getX() < 0 || event.getY() < 0){
				return false;
			}
			// The row is fixed at 28 and the touch's y is ignored, so only the horizontal position
			// picks the colour.
			int color = activity.sourceBitmap.getPixel(x, 28);
			
			SeekBar sbA = (SeekBar)activity.findViewById(R.id.sb_a);
			ImageView iv2 = (ImageView)activity.findViewById(R.id.iv_user);
			SeekBar sbR = (SeekBar)activity.findViewById(R.id.sb_r);
			SeekBar sbG = (SeekBar)activity.findViewById(R.id.sb_g);
			SeekBar sbB = (SeekBar)activity.findViewById(R.id.sb_b);
			// An alpha under 15 is raised to 83 before the colour is painted and stored.
			if(sbA.getProgress() < 15){
				sbA.setProgress(83);
			}
	
			sbR.setProgress(Color.red(color));
			sbG.setProgress(Color.green(color));
			sbB.setProgress(Color.blue(color));
			Canvas canvas = new Canvas(activity.previewBitmap); // 画布
			canvas.drawBitmap(activity.colorBoxBitmap, 0, 0, null);

			RectF r=new RectF(5,5,245,32);
			Paint p = new Paint();
			// The paint packs the alpha bar's value with the picked RGB, so the colour saved below
			// carries that alpha.
			p.setARGB(sbA.getProgress(), Color.red(color), Color.green(color), Color.blue(color));
			canvas.drawRoundRect(r, 8,8, p);
			
			iv2.setImageBitmap(activity.previewBitmap);
			
			RadioButton rb = (RadioButton)activity.findViewById(R.id.rb_bkg_color);
			
		
			if(rb.isChecked()){
				activity.backgroundColor = p.getColor();
			}else{
				activity.fontColor = p.getColor();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}
}
