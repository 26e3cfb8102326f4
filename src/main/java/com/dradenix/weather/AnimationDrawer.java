/*
 * Draws a looping loading animation at a spot fixed when it starts. start records the animation
 * type and computes a pixel offset from the current layout: either a forecast column's bounds or
 * the layout's back target. Each draw call then advances a frame counter and paints the matching
 * bitmap from the owner's shared data at that offset. The type begins as AT_NONE, for which draw
 * paints nothing, so start must run first.
 */
package com.dradenix.weather;

import android.graphics.Canvas;

final class AnimationDrawer 
{
	private AnimationType animationType;
    private ViewManager owner;
    private int cellIndex; 
    private int frameIndex; 
    private int offsetX;
    private int offsetY;

    public AnimationDrawer(ViewManager mgr)
	{
		owner     = mgr;
		offsetX   = 0;
		offsetY   = 0;
		animationType = AnimationType.AT_NONE;
	}
	
    public final void draw(Canvas canvas)
    {
        switch(animationType)
        {
        case AT_S1_CITY_UPATE:
        	// The counter is bumped before painting and wraps after 17, cycling through 18 frames.
        	// Right after start the first frame painted is 1; frame 0 appears only after a wrap.
        	frameIndex ++;
        	if(frameIndex > 17) frameIndex = 0;
        	canvas.drawBitmap(owner.shareData.getLoadingFrame(frameIndex), offsetX, offsetY, null);
            break;
        case AT_S2_UPDATE:
        	frameIndex ++;
        	if(frameIndex > 17) frameIndex = 0;
        	canvas.drawBitmap(owner.shareData.getLoadingFrame(frameIndex), offsetX, offsetY, null);
            break;
        }
    }
    
    public final void start(AnimationType type,int colIndex)
    {
        animationType = type;
        cellIndex     = colIndex;

        // The layout is read only here, so a page-direction change after start does not move a
        // running animation.
        ForecastLayout layout = owner.layoutProvider.getLayout(owner.shareData.pageDirection);
        frameIndex = 0;
        switch(animationType)
        {
        case AT_S1_CITY_UPATE:
        	if (owner.shareData.screenResolution == ScreenSize.SR_480_800 ||
        	    owner.shareData.screenResolution == ScreenSize.SR_480_854)
        	{
        		// This break also leaves the switch. With the vertical 480x800 layout, cell 0 has
        		// left 35 and top 103, giving an offset of (85, 193).
        		offsetX =  layout.columnBounds[cellIndex].left + 50;
        		offsetY =  layout.columnBounds[cellIndex].top + 90;
        		break;
        	}
        	else if (owner.shareData.screenResolution == ScreenSize.SR_240_320)
        	{
        		offsetX =  layout.columnBounds[cellIndex].left + 22;
        		offsetY =  layout.columnBounds[cellIndex].top + 45;
        	}
        	else
        	{
        		offsetX =  layout.columnBounds[cellIndex].left +32;
        		offsetY =  layout.columnBounds[cellIndex].top + 45;
        	}
            break;
        case AT_S2_UPDATE:
        	// On 320x480 vertical, backTarget is (141, 417), so the frames are drawn at (143,
        	// 419).
        	offsetX =  layout.backTarget.x  + 2;
        	offsetY =  layout.backTarget.y  + 2;
            break;
        }    	
    }
}
