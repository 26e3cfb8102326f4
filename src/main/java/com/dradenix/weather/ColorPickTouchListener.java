/*
 * Turns a touch on the source image into a picked color. It maps the touch x onto the source
 * bitmap and samples that pixel at a fixed row. It then redraws the preview bitmap with a
 * translucent swatch of that color. Finally it stores the swatch color on the activity, where
 * SaveColorClickListener later persists it.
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

final class ColorPickTouchListener implements View.OnTouchListener{
	private CChangeColorSampleActivity activity;
	ColorPickTouchListener(CChangeColorSampleActivity s) {
		activity = s;
	}
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		int realX;
		try{
			ImageView imageView = (ImageView)activity.findViewById(R.id.iv_org);
			// Scales view x to bitmap x. For example, a 500 px wide bitmap shown in a 250 px view
			// turns touch x 100 into 200. The float cast keeps the width ratio from truncating to
			// a whole number.
			realX = (int)(((float)activity.sourceBitmap.getWidth()/imageView.getWidth())*event.getX());
			Log.d("onTouch", " x="+event.getX() +",y="+ event.getY());
			Log.d("onTouch", " realX="+realX +",realY="+ "28");
			int nPixel = 0;
			if(event.getX()<0 || event.getY()<0){
				return false;
			}
			// 按触摸点换算出的位置取像素颜色
			nPixel = activity.sourceBitmap.getPixel(realX, 28);
			
			ImageView imageView2 = (ImageView)activity.findViewById(R.id.iv_user);
			Canvas canvas = new Canvas(activity.previewBitmap);
			// Drawing the plain box first wipes the previous swatch, so swatches from earlier
			// touches never stack up.
			canvas.drawBitmap(activity.colorBoxBitmap , 0, 0, null);
			RectF rectF = new RectF(5, 5, 245, 32);
			Paint paint = new Paint();	
			// Only the sampled RGB is kept, and alpha is forced to 125; that ARGB value is what
			// gets stored below.
			paint.setARGB(125, Color.red(nPixel), Color.green(nPixel), Color.blue(nPixel));
			canvas.drawRoundRect(rectF, 8, 8, paint);
			imageView2.setImageBitmap(activity.previewBitmap);
			
			activity.color = paint.getColor(); // 保存颜色
		}catch(Exception e){
			e.printStackTrace();
		}
		// Returns true, marking the touch as handled, even when an exception was caught, for
		// example from getPixel when realX falls outside the bitmap.
		return true;
	}
}
