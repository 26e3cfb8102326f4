/*
 * Builds the pixel layout for one screen resolution, fixed at construction. The constructor
 * creates a vertical and a horizontal ForecastLayout for that resolution and fills only the
 * vertical one through applyLayout. applyLayout writes hard-coded coordinates for the column grid,
 * the detail text lines, the four day slots, the popup row and the button targets. The 240x320
 * layout reuses the 480-wide numbers, scales each element, then nudges a few by fixed pixels.
 * getLayout hands out one of the pair by page direction; AnimationDrawer reads its column bounds
 * and back target.
 */
package com.dradenix.weather;

import android.graphics.Paint;

final class ScreenLayout
{
	/**
	 * Set once by the constructor; both the constructor and getLayout switch on it, so it decides
	 * which single pair of fields below is ever non-null.
	 */
	private ScreenSize           resolution;
	/**
	 * One vertical and one horizontal field per resolution. The constructor creates only the pair
	 * for resolution; the rest stay null.
	 */
	private ForecastLayout       layout320Vertical  = null; 
	private ForecastLayout       layout320Horizontal= null; 
	private ForecastLayout       layout480x800Vertical  = null; 
	private ForecastLayout       layout480x800Horizontal= null; 
	private ForecastLayout       layout480x854Vertical  = null; 
	private ForecastLayout       layout480x854Horizontal= null; 
	private ForecastLayout       layout360x640Vertical  = null; 
	private ForecastLayout       layout360x640Horizontal= null; 
	private ForecastLayout       layout240x320Vertical  = null; 
	private ForecastLayout       layout240x320Horizontal= null; 
	private ForecastLayout       layoutOtherVertical    = null; 
	private ForecastLayout       layoutOtherHorizontal  = null; 

	/**
	 * Only the vertical layout of the pair goes through applyLayout; the horizontal one keeps
	 * whatever ForecastLayout sets itself. For SR_360_640 and SR_OTHER, applyLayout has no case,
	 * so the vertical one keeps those defaults too.
	 */
	public ScreenLayout(ScreenSize size)
	{
		this.resolution = size;
		switch(resolution)
		{
			case SR_320_480:
				 layout320Vertical   = new ForecastLayout(); 
				 layout320Horizontal = new ForecastLayout(); 
				 applyLayout(layout320Vertical);
				 break;
			case SR_480_800:
				 layout480x800Vertical   = new ForecastLayout(); 
				 layout480x800Horizontal = new ForecastLayout(); 
				 applyLayout(layout480x800Vertical);
				 break;
			case SR_480_854:
				 layout480x854Vertical   = new ForecastLayout(); 
				 layout480x854Horizontal = new ForecastLayout(); 
				 applyLayout(layout480x854Vertical);
				 break;
			case SR_240_320:
				 layout240x320Vertical   = new ForecastLayout(); 
				 layout240x320Horizontal = new ForecastLayout(); 
				 applyLayout(layout240x320Vertical);
				 break;
			case SR_360_640:
				 layout360x640Vertical   = new ForecastLayout(); 
				 layout360x640Horizontal = new ForecastLayout(); 
				 applyLayout(layout360x640Vertical);
				 break;
			case SR_OTHER:
				 layoutOtherVertical   = new ForecastLayout(); 
				 layoutOtherHorizontal = new ForecastLayout(); 
				 applyLayout(layoutOtherVertical);
				 break;
		}
	}
	
	/**
	 * Writes every position for the current resolution into component in place. The result is
	 * always true, and the constructor ignores it.
	 */
	private boolean applyLayout(ForecastLayout component)
	{
		switch(resolution)
		{
			case SR_320_480:
				// Nine columns in a 3x3 grid: x steps by 100 from 21 and y by 138 from 66, so
				// index 4 sits at (121, 204).
				component.columnBounds[0].set( 21,  66, 78, 115);
				component.columnBounds[1].set(121,  66, 78, 115);
				component.columnBounds[2].set(221,  66, 78, 115);
				component.columnBounds[3].set( 21, 204, 78, 115);
				component.columnBounds[4].set(121, 204, 78, 115);
				component.columnBounds[5].set(221, 204, 78, 115);
				component.columnBounds[6].set( 21, 342, 78, 115);
				component.columnBounds[7].set(121, 342, 78, 115);
				component.columnBounds[8].set(221, 342, 78, 115);
				// Each column icon starts 8 pixels right of its column's left at the same top,
				// e.g. (129, 204) for index 4.
				for(int i=0; i < 9; i++) //icon
					component.columnIconBounds[i].set(component.columnBounds[i].left + 8, component.columnBounds[i].top, 70, 70);				
				// Spots inside a column are offsets from its left and top. For index 4 the title
				// is at (126, 224), the upper value at (196, 275) and the footer at (160, 314).
				for (int i=0; i < 9; i++)
				{
					component.columns[i].titleText.set     (component.columnBounds[i].left+5,  component.columnBounds[i].top +20, 18, Paint.Align.LEFT);
					component.columns[i].iconBounds.set    (component.columnBounds[i].left+28, component.columnBounds[i].top -15, 67, 67);					
					component.columns[i].subtitleText.set  (component.columnBounds[i].left+5,  component.columnBounds[i].top +30, 18, Paint.Align.LEFT);
					component.columns[i].upperValueText.set(component.columnBounds[i].left+75, component.columnBounds[i].top +71, 16, Paint.Align.RIGHT);
					component.columns[i].lowerValueText.set(component.columnBounds[i].left+75, component.columnBounds[i].top +92, 16, Paint.Align.RIGHT);
					component.columns[i].footerText.set    (component.columnBounds[i].left+39, component.columnBounds[i].top +110,12, Paint.Align.CENTER);
				}

				// Three setting targets, 20 pixels apart at y 460.
				component.settingTargets[0].set(130,  460, 0,0);				
				component.settingTargets[1].set(150,  460, 0,0);				
				component.settingTargets[2].set(170,  460, 0,0);

				// Left-aligned detail lines at x 19 step down by 20 from y 156 to 236; the night
				// text is right-aligned at x 302.
				component.cityTextRect.set (19,  109, 30, Paint.Align.LEFT);
				component.syncTextRect.set (19,  156, 16, Paint.Align.LEFT);
				component.tempRangeRect.set(19,  176, 16, Paint.Align.LEFT);
				component.conditionRect.set(19,  196, 16, Paint.Align.LEFT);
				component.windRect.set     (19,  216, 16, Paint.Align.LEFT);
				component.dayTextRect.set  (19,  236, 16, Paint.Align.LEFT);
				component.nightTextRect.set(302, 236, 30, Paint.Align.RIGHT);

				// Four day slots: centred text at x 43, 121, 199 and 277 (step 78), icons at x 16,
				// 93, 170 and 247 (step 77).
				for(int i=0; i<4; i++)
				{
					component.dayWeatherRects[i].set(78*i + 43, 274, 16, Paint.Align.CENTER);
					component.dayTempRects[i].   set(78*i + 43, 297, 16, Paint.Align.CENTER);
					component.dayIconTargets[i]. set(77*i + 16, 305, 60, 60);
					component.dayWindRects[i].   set(78*i + 43, 383, 16, Paint.Align.CENTER);
					component.dayExtraRects[i].  set(78*i + 43, 403, 16, Paint.Align.CENTER);
				}

				component.headerIcon.set   (110, 55, 200, 200);
				component.titleRect.set    (61,  433, 12, Paint.Align.CENTER);
				component.subTitleRect.set (61,  452, 12, Paint.Align.CENTER);
				component.copyrightRect.set(256, 433, 12, Paint.Align.CENTER);
				component.hintRect.set     (256, 452, 12, Paint.Align.CENTER);

				// The last two values of both targets are 0. AnimationDrawer draws the update
				// animation 2 pixels right and down of backTarget.
				component.backTarget.set  (141, 417, 0,0);				
				component.okTarget.set    (266, 417, 0,0);				
				component.actionBounds.set(126, 402, 70, 70);				
				component.shareBounds.set (240, 417, 70, 50);	            			

				component.backgroundRect.set(678, 195, 244, 123);				
				// These four values differ per resolution. Here they are columnCount 3, paddingB
				// 352, paddingA 13 and paddingC 30; the 480-wide values use 4, 589, 20, 44, and
				// 240x320 uses 2, 234, 11, 22.
				component.columnCount = 3;				
				component.paddingB = 352;
				component.paddingA = 13;
				component.paddingC = 30;
				
				// Five popup slots 61 apart: text centred from 38 to 282, buttons and targets
				// starting from 13 to 257.
				for(int i=0; i<5; i++)
				{
					component.popupTextRects[i].set (61*i + 38, 85,  16, Paint.Align.CENTER);
					component.popupButtons[i].set   (61*i + 13, 87,  50, 50);
					component.popupSubRects[i].set  (61*i + 38, 154, 16, Paint.Align.CENTER);
					component.popupLabelRects[i].set(61*i + 38, 403, 16, Paint.Align.CENTER);
					component.popupTargets[i].set   (61*i + 13, 406, 50, 50);
				}
				
				component.titleTextRect.set (310, 33, 22, Paint.Align.RIGHT);				
				component.footerTextRect.set(180, 43, 10, Paint.Align.CENTER);				
				break;
				
			// Fall-through: all three resolutions share the code below, which checks resolution
			// where they must differ.
			case SR_480_800:
			case SR_480_854:
			case SR_240_320:
				// The same 3x3 grid at 480 width: x 35, 185, 333 and y 103, 337, 569, so index 4
				// is at (185, 337).
				component.columnBounds[0].set( 35, 103, 112, 192);
				component.columnBounds[1].set(185, 103, 112, 192);
				component.columnBounds[2].set(333, 103, 112, 192);
				component.columnBounds[3].set( 35, 337, 112, 192);
				component.columnBounds[4].set(185, 337, 112, 192);
				component.columnBounds[5].set(333, 337, 112, 192);
				component.columnBounds[6].set( 35, 569, 112, 192);
				component.columnBounds[7].set(185, 569, 112, 192);
				component.columnBounds[8].set(333, 569, 112, 192);
				for(int i=0; i < 9; i++) //icon
					component.columnIconBounds[i].set(component.columnBounds[i].left + 22, component.columnBounds[i].top, 90, 90);				
				// For index 4 this puts the title at (192, 379), the upper value at (290, 453) and
				// the footer at (241, 523).
				for (int i=0; i < 9; i++)
				{
					component.columns[i].titleText.set     (component.columnBounds[i].left+7,  component.columnBounds[i].top +42, 30, Paint.Align.LEFT);
					component.columns[i].iconBounds.set    (component.columnBounds[i].left+44, component.columnBounds[i].top -20, 88, 88);					
					component.columns[i].subtitleText.set  (component.columnBounds[i].left+7,  component.columnBounds[i].top +55, 30, Paint.Align.LEFT);
					component.columns[i].upperValueText.set(component.columnBounds[i].left+105,component.columnBounds[i].top +116,20, Paint.Align.RIGHT);
					component.columns[i].lowerValueText.set(component.columnBounds[i].left+105,component.columnBounds[i].top +153,24, Paint.Align.RIGHT);
					component.columns[i].footerText.set    (component.columnBounds[i].left+56, component.columnBounds[i].top +186,18, Paint.Align.CENTER);
				}
				
				component.cityTextRect.set (35,  177, 48, Paint.Align.LEFT);
				component.syncTextRect.set (31,  253, 24, Paint.Align.LEFT);
				component.tempRangeRect.set(31,  286, 24, Paint.Align.LEFT);
				component.conditionRect.set(31,  319, 24, Paint.Align.LEFT);
				component.windRect.set     (31,  352, 24, Paint.Align.LEFT);
				component.dayTextRect.set  (31,  385, 24, Paint.Align.LEFT);
				component.nightTextRect.set(444, 177, 48, Paint.Align.RIGHT);

				// Four day slots 115 apart: text centred at 68, 183, 298 and 413, icons from x 25,
				// 140, 255 and 370.
				for(int i=0; i<4; i++)
				{
					component.dayWeatherRects[i].set(115*i + 68, 451, 24, Paint.Align.CENTER);
					component.dayTempRects[i].   set(115*i + 68, 488, 24, Paint.Align.CENTER);
					component.dayIconTargets[i]. set(115*i + 25, 502, 88, 88);
					component.dayWindRects[i].   set(115*i + 68, 626, 24, Paint.Align.CENTER);
					component.dayExtraRects[i].  set(115*i + 68, 661, 24, Paint.Align.CENTER);
				}

				component.headerIcon.set   (161, 102, 300, 300);
				component.titleRect.set    (100, 719, 18, Paint.Align.CENTER);
				component.subTitleRect.set (100, 752, 18, Paint.Align.CENTER);
				component.copyrightRect.set(380, 719, 18, Paint.Align.CENTER);
				component.hintRect.set     (380, 752, 18, Paint.Align.CENTER);

				// Setting targets sit at y 765 on 480x800 and at 780 otherwise. For 240x320 the
				// 780 is later scaled and then moved up by 7.
				int yInt = 780;
				if(resolution == ScreenSize.SR_480_800)
					yInt = 765;
				component.settingTargets[0].set(187,  yInt, 0,0);				
				component.settingTargets[1].set(222,  yInt, 0,0);				
				component.settingTargets[2].set(257,  yInt, 0,0);
			
				component.backTarget.set  (215, 701, 0,0);				
				component.okTarget.set    (395, 701, 0,0);				
				component.actionBounds.set(170, 680, 100, 100);				
				component.shareBounds.set (330, 701, 180, 60);	            			

				component.backgroundRect.set(1023, 309, 352, 235);				
				component.columnCount = 4;				
				component.paddingB = 589;
				component.paddingA = 20;
				component.paddingC = 44;
				
				// Five popup slots 88 apart: text centred from 63 to 415, buttons and targets
				// starting from 20 to 372.
				for(int i=0; i<5; i++)
				{
					component.popupTextRects[i].set (88*i + 63, 133, 24, Paint.Align.CENTER);
					component.popupButtons[i].set   (88*i + 20, 137, 88, 88);
					component.popupSubRects[i].set  (88*i + 63, 247, 24, Paint.Align.CENTER);
					component.popupLabelRects[i].set(88*i + 63, 665, 24, Paint.Align.CENTER);				
					component.popupTargets[i].set   (88*i + 20, 669, 88, 88);
				}
				
				component.titleTextRect.set (460, 50, 33, Paint.Align.RIGHT);				
				component.footerTextRect.set(180, 43, 10, Paint.Align.CENTER);				
				
				// 240x320 starts from the 480-wide values and adjusts them
				if(resolution == ScreenSize.SR_240_320)
				{
					// The bottom grows before scale runs, so the extra 5 is scaled along with it.
					for(int i=0; i < 9; i++)
						 component.columnBounds[i].bottom += 5;
					for(int i=0; i < 9; i++)
					{
						component.columnBounds[i].scale();
						component.columnIconBounds[i].scale();
					}
					
					component.shareBounds.scale();            			
					component.actionBounds.scale();            			
					// temp refers to the same ViewStyleSet object held in component, so scaling
					// through it changes the layout.
					for(int i = 0; i< 9; i++)
					{
						 ViewStyleSet temp = component.columns[i];
						 temp.titleText.scale();
						 temp.subtitleText.scale();
						 temp.lowerValueText.scale();
						 temp.upperValueText.scale();
						 temp.footerText.scale();
						 temp.iconBounds.scale();
					}

					component.cityTextRect.scale();
					component.syncTextRect.scale();
					component.nightTextRect.scale();
					component.tempRangeRect.scale();
				    component.conditionRect.scale();
				    component.windRect.scale();
				    component.dayTextRect.scale();
					component.headerIcon.scale();
					for(int i=0; i<5; i++)
					{
						component.dayWeatherRects[i].scale();
						component.dayTempRects[i].scale();
						component.dayWindRects[i].scale();
						component.dayExtraRects[i].scale();
						component.dayIconTargets[i].scale();
					}
					component.titleRect.scale();
					component.subTitleRect.scale();
					component.copyrightRect.scale();
					component.hintRect.scale();
					component.backgroundRect.scale();
					for(int i=0; i<5; i++)
					{
						component.popupTextRects[i].scale();
						component.popupButtons[i].scale();
						component.popupSubRects[i].scale();				
						component.popupLabelRects[i].scale();						
						component.popupTargets[i].scale();
					}
					for(int i=0; i<3; i++)
						component.settingTargets[i].scale();				
					
					component.backTarget.scale();
					component.okTarget.scale();
					component.titleTextRect.scale(); 
					component.footerTextRect.scale();
					// Fixed nudges from here on are applied after scaling, so they are not scaled.
					// Together with the -5 further down, backgroundRect's bottom drops by 9 in
					// total.
					component.backgroundRect.bottom += -4;
					component.columnCount= 2;
					component.paddingB = 234;
					component.paddingA = 11;
					component.paddingC = 22;
					
					for(int i=0; i<3; i++)
						component.settingTargets[i].y += -7;				

					for(int i=0; i<4; i++)
						component.dayIconTargets[i].x += 3;
					
					component.headerIcon.x += 21;

					// The -2 and later +2 on popupButtons.y cancel, so buttons move only 3 right.
					// Labels move 3 down, and targets move 3 right and 2 down.
					for(int i=0; i<5; i++)
					{
						component.popupButtons[i].y += -2;
						component.popupLabelRects[i].y += +3;
						component.popupTargets[i].x += +3;
						component.popupButtons[i].x += +3;	
						component.popupTargets[i].y += +2;
						component.popupButtons[i].y += +2;
						
					}
					
					// Column icons move 5 right on top of their scaled offset.
					for(int i=0; i<9; i++)
						 component.columns[i].iconBounds.x += +5;
					
					component.backgroundRect.bottom+=-5;
					component.backTarget.y+=-2;					
				}				
				break;
		}
		return true;
	}
	
    /**
     * PD_VERTICAL picks the vertical layout; any other direction picks the horizontal one.
     * AnimationDrawer.start reads whichever one the current page direction selects.
     */
    public final ForecastLayout getLayout(PageDirection pd)
    {
    	// Stays null only if resolution matches none of the cases.
    	ForecastLayout result = null;
		switch(resolution)
		{
			case SR_320_480:
				 result = (pd == PageDirection.PD_VERTICAL) ? layout320Vertical : layout320Horizontal;
				 break;
		    case SR_480_800:
				 result = (pd == PageDirection.PD_VERTICAL) ? layout480x800Vertical : layout480x800Horizontal;
				 break;
		    case SR_480_854:
				 result = (pd == PageDirection.PD_VERTICAL) ? layout480x854Vertical : layout480x854Horizontal;
				 break;
			case SR_240_320:
				 result = (pd == PageDirection.PD_VERTICAL) ? layout240x320Vertical : layout240x320Horizontal;
				 break;
			case SR_360_640:
				 result = (pd == PageDirection.PD_VERTICAL) ? layout360x640Vertical : layout360x640Horizontal;
				 break;
			case SR_OTHER:
				 result = (pd == PageDirection.PD_VERTICAL) ? layoutOtherVertical : layoutOtherHorizontal;
				 break;
		}
		return result;
    }
}
