/*
 * Holds app-wide state as the Application subclass: nine city weather slots, screen and widget
 * settings, the register state, and bitmaps that are decoded only when first asked for. Every
 * bitmap getter reads mContext, so setContext must run before any of them. Each getter decodes its
 * resource on the first call, keeps it in a field and returns that same object afterwards. Getters
 * that depend on resolution choose a resource by screenResolution and shrink the large variant for
 * SR_240_320; some also require pageDirection to be PD_VERTICAL. releaseMemory recycles and clears
 * every cache so the next getter call decodes again, and saveData writes the city slots and
 * forceCityIndex through UserSettings.
 */
package com.dradenix.weather;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.InputStream;

public class CShareData extends Application
{
   
   

    /**
     * Null until setContext is called; every resource getter and saveData dereference it.
     */
    private Context mContext=null;
    public AccessType accessType=AccessType.AT_NONE;

    
    public StringTriple	deviceInfo=null;
    public String serverMessage="";	
    public String upgradeUrl="";	
    private Bitmap backgroundBitmap=null;
    private Bitmap[] loadingFrames=null;
    private Bitmap logoBitmap=null;
    private Bitmap maskBitmap=null;
    private Bitmap updateIconBitmap=null;
    private Bitmap lDayBitmap=null;
    private Bitmap lNightBitmap=null;
    private Bitmap pDayBitmap=null;
    private Bitmap pNightBitmap=null;
    private Bitmap indexDot1Bitmap=null;
    private Bitmap indexDot2Bitmap=null;   
    private Bitmap closeIconBitmap=null;
    private Bitmap forceBitmap=null;

    public boolean isIndexPageUpdating=false;
    public boolean isCityPageUpdating=false;
    /**
     * The default SR_OTHER matches no case in the resolution switches, so those getters return
     * null until a real size is assigned.
     */
    public ScreenSize screenResolution=ScreenSize.SR_OTHER;
    /**
     * Null by default; the getters that need a vertical page compare it with PD_VERTICAL, so they
     * return null until it is set.
     */
    public PageDirection pageDirection;
    /**
     * Written to the settings file by saveData as the last forced city index.
     */
    public int forceCityIndex=0;
    public int screenTypeIndex=1;
    public int screenWidth=0;
    public int screenHeight=0;
    public String resolutionText="";
    public  int autoUpdateType = -1;
    public int autoUpdateInterval=0;
    public int autoUpdateStartTime=0;
    public int autoUpdateEndTime=0;
    public ThemeConfig skin4x1=null;
    public ThemeConfig skin4x2=null;
    public String skinDirectory="ORG";
    /**
     * Always nine slots, each filled in the constructor; getCityInfo and saveData rely on that
     * length.
     */
    public CityWeather[] cities=null;
    //weather icons by condition code; index 39 holds the "not available" icon
    private Bitmap [] weatherBitmaps=null;

    public int appWidgetColor=0;
    public int appWidgetTextColor=0;
    public int widgetNumColor=0;
    public int widgetTimeFormat=2;
    public int widgetDateFormat=0;
    public int widgetUseBackground=0;
    
   
    public String userId="";
    public String programVersion="";    
    public boolean isNightMode=false;
    
    public boolean isUpdating=false;
    public boolean isDebug=false;
    public boolean useWidget4x2=false;
    public boolean useWidget4x1=false;
    public boolean isIndexEditing=false;
    public boolean isCityEditing=false;
    public boolean isSurfaceDestroyed=false;
    public boolean skipSurfaceEvents=false;
    public boolean skinChanged=false;
    public String registerResponse="";
    /**
     * Starts at MS_INIT; setState replaces it without any check.
     */
    private RegisterState mainState;
    
	public CShareData()
	{
		Log.d("@@@@@@@@@@@@@@@@@@@","CShareData created");
		mainState=RegisterState.MS_INIT;
		deviceInfo=new StringTriple();
		// Each of the nine slots gets its own fresh CityWeather, so no slot starts out null.
		cities=new CityWeather[9];
		
		for(int i=0;i<9;i++)
		{
			cities[i]=new CityWeather();
		}
		
		// Slots 0 to 36 hold condition codes and slot 39 the not-available icon; getWeatherBitmap
		// never writes slots 37 and 38.
		weatherBitmaps=new Bitmap[40];
		for(int i=0;i<40;i++)
		{
			weatherBitmaps[i]=null;
		}
		
		// One slot per frame of the loading animation strip that getLoadingFrame cuts up.
		loadingFrames=new Bitmap[18];
		for(int i=0;i<18;i++)
		{
			loadingFrames[i]=null;
		}
	}
    
    
 
	/**
	 * Lets releaseMemory recycle the single-bitmap caches, any of which may still be null, without
	 * a null test at every call.
	 */
	private static void recycleBitmap(Bitmap _bmpNullable)
    {
        if (null != _bmpNullable)
        {
            _bmpNullable.recycle();
        }
    }
    
	/**
	 * Maps a condition code to a drawable id. Codes 10 and 11 keep the initial w10; codes 0 to 9,
	 * 13 to 21 and 29 to 36 get the icon with their own number; every other code, such as 12, 25
	 * or 40, falls to na.
	 */
	public static int getWeatherIconRes(int weatherCondition)
	{
	   	int ResId = R.drawable.w10;
	   	switch (weatherCondition)
    	{
    		case 0:
    			ResId = R.drawable.w0;
    			break;
    		case 1:
    			ResId = R.drawable.w1;
    			break;
    		case 2:
    			ResId = R.drawable.w2;
    			break;
    		case 3:
    			ResId = R.drawable.w3;
    			break;
    		case 4:
    			ResId = R.drawable.w4;
    			break;
    		case 5:
    			ResId = R.drawable.w5;
    			break;
    		case 6:
    			ResId = R.drawable.w6;
    			break;
    		case 7:
    			ResId = R.drawable.w7;
    			break;
    		case 8:
    			ResId = R.drawable.w8;
    			break;
    		case 9:
    			ResId = R.drawable.w9;
    			break;
    		case 10:
    		case 11:
    			break;
    		case 13:
    			ResId = R.drawable.w13;
    			break;
    		case 14:
    			ResId = R.drawable.w14;
    			break;
    		case 15:
    			ResId = R.drawable.w15;
    			break;
    		case 16:
    			ResId = R.drawable.w16;
    			break;
    		case 17:
    			ResId = R.drawable.w17;
    			break;
    		case 18:
    			ResId = R.drawable.w18;
    			break;
    		case 19:
    			ResId = R.drawable.w19;
    			break;
    		case 20:
    			ResId = R.drawable.w20;
    			break;
    		case 21:
    			ResId = R.drawable.w21;
    			break;
    		case 29:
    			ResId = R.drawable.w29;
    			break;
    		case 30:
    			ResId = R.drawable.w30;
    			break;
    		case 31:
    			ResId = R.drawable.w31;
    			break;
    		case 32:
    			ResId = R.drawable.w32;
    			break;
    		case 33:
    			ResId = R.drawable.w33;
    			break;
    		case 34:
    			ResId = R.drawable.w34;
    			break;
    		case 35:
    			ResId = R.drawable.w35;
    			break;
    		case 36:
    			ResId = R.drawable.w36;
    			break;
    		default:
    			ResId = R.drawable.na;
    			break;
    	}   	
    	return ResId;
	}


   


	/**
	 * Returns the cached icon for a condition code and decodes it on first use. The not-available
	 * icon is loaded before anything else. Codes outside 0 to 36 return slot 39. Codes inside that
	 * range always get their own slot, even when getWeatherIconRes maps them to na, so code 12
	 * decodes na a second time into slot 12.
	 */
	public final Bitmap getWeatherBitmap(int weatherCondition)
	{
		Bitmap bitmap=null;
		//not available
		if(weatherBitmaps[39]==null)
		{
			InputStream isRes=mContext.getResources().openRawResource(R.drawable.na);
			weatherBitmaps[39]=BitmapFactory.decodeStream(isRes);
		}
		if(weatherCondition>36||weatherCondition<0)
		{
			bitmap=weatherBitmaps[39];
		}
		else
		{			
			if(weatherBitmaps[weatherCondition]==null)
			{
				 int ResId = getWeatherIconRes(weatherCondition); 
				 InputStream isRes=mContext.getResources().openRawResource(ResId);
				 weatherBitmaps[weatherCondition]=BitmapFactory.decodeStream(isRes);
			}
			bitmap=weatherBitmaps[weatherCondition];
		}	
		return bitmap;
	}


	public final RegisterState getState()
    {
        return mainState;
    }


	/**
	 * Must be called before any getter that loads resources and before saveData.
	 */
	public final void setContext(Context context)
	{
		mContext=context;
	}

	/**
	 * Writes the nine city slots and the current city index to the settings file.
	 */
	public final void saveData()
	{
		// Each call builds a new UserSettings over the private shared preferences named by
		// UserSettings.PREFS_NAME.
		UserSettings settings=new UserSettings(mContext.getSharedPreferences(UserSettings.PREFS_NAME,Context.MODE_PRIVATE));
		for(int i=0;i<9;i++)
		{
			settings.saveItem(i,cities[i]);
		}
		settings.setLastForceCityIndex(forceCityIndex);
	}

	/**
	 * Forgets the register code taken from the settings file.
	 */
	public final void resetRegisterInfo()
	{
		userId="";
	}
  

	/**
	 * Always returns true, because the state is replaced unconditionally.
	 */
	public final boolean setState(RegisterState curState)
    {
            mainState = curState;
            return true;
    }


	
	
	/**
	 * Cuts the loading animation strip into 18 square frames on the first call and returns the
	 * frame at index, which must be 0 to 17. The whole array is filled at once, so a non-null
	 * loadingFrames[index] means every frame exists. The frames are not tied to the resolution
	 * that built them and stay until releaseMemory clears them. SR_OTHER returns null.
	 */
	public final Bitmap getLoadingFrame(int index)
	{
		Bitmap result=null;
		
		switch(screenResolution)
		{
		case SR_320_480:			
			if(loadingFrames[index]==null)
			{
				InputStream isRes1=mContext.getResources().openRawResource(R.drawable.loading);
				Bitmap bt1=BitmapFactory.decodeStream(isRes1);
				//split into 18 frames
				for(int i=0;i<18;i++)
				{
					// Frame i starts at x = i*35, so frame 3 covers x 105 to 139, and the strip
					// must be at least 630 pixels wide.
					loadingFrames[i]=Bitmap.createBitmap(bt1,i*35,0,35,35);
				}				
			}
			result=loadingFrames[index];
			return result;
		case SR_480_800:
		case SR_480_854:
			if(loadingFrames[index]==null)
			{
				InputStream isRes1=mContext.getResources().openRawResource(R.drawable.loading800);
				Bitmap bt1=BitmapFactory.decodeStream(isRes1);
				for(int i=0;i<18;i++)
				{
					// The same cut with 50-pixel frames: frame 17 starts at x 850, so the strip
					// must be at least 900 pixels wide.
					loadingFrames[i]=Bitmap.createBitmap(bt1,i*50,0,50,50);
				}				
			}
			result=this.loadingFrames[index];
			return result;
		case SR_240_320:
			if(loadingFrames[index]==null)
			{
				InputStream isRes1=mContext.getResources().openRawResource(R.drawable.loading800);
				Bitmap bt1=BitmapFactory.decodeStream(isRes1);
				// Cuts the 800 strip the same way, then halves each 50-pixel frame to 25 pixels;
				// only the scaled copies are kept in loadingFrames.
				Bitmap[] origFrames=new Bitmap[18];
				for(int i=0;i<18;i++)
				{
					origFrames[i]=Bitmap.createBitmap(bt1,i*50,0,50,50);
					Matrix mx=new Matrix();
					mx.postScale(0.5f, 0.5f);
					this.loadingFrames[i]=Bitmap.createBitmap(origFrames[i],0,0,origFrames[i].getWidth(),
							origFrames[i].getHeight(),mx,true);
					
				}
			}
			result=this.loadingFrames[index];
			return result;
		}
		return result;
		
	}
	
	/**
	 * Only the first city found in ST_UPDATING is resolved per call. An empty updateTime means no
	 * data arrived, so that city goes back to ST_NEED_BE_UPDATE; otherwise it becomes ST_OK.
	 */
	public final void refreshUpdateStatus()
	{	
	    for(int i=0;i<9;i++)
	    {
	    	CityWeather weather=cities[i];
	    	if(weather.status==CityStatus.ST_UPDATING)
	    	{
	    		if(weather.updateTime.length()<=0)
				{
					weather.status=CityStatus.ST_NEED_BE_UPDATE;	
				}
				else
				{
					weather.status=CityStatus.ST_OK;	
				}
		        break;
	    	}	        
	   }
	}
	

	/**
	 * Decodes a new bitmap on every call and caches nothing, so releaseMemory never recycles it.
	 * When the page is not vertical, each case falls through to the next, whose same test also
	 * fails, so the result stays null.
	 */
	public final Bitmap getVerticalBackground()
	{
		Bitmap result=null;
		
		switch(this.screenResolution)
		{
		case SR_320_480:
			if(this.pageDirection==PageDirection.PD_VERTICAL)
			{		
				result=BitmapFactory.decodeStream(this.mContext.getResources().openRawResource(R.drawable.fg_v));
				return result;
			}
		case SR_480_800:
		case SR_480_854:
			if(this.pageDirection==PageDirection.PD_VERTICAL)
			{				
				result=BitmapFactory.decodeStream(this.mContext.getResources().openRawResource(R.drawable.fg_v_800));
				return result;
			}
		case SR_240_320:
			if(this.pageDirection==PageDirection.PD_VERTICAL)
			{				
				result=BitmapFactory.decodeStream(this.mContext.getResources().openRawResource(R.drawable.fg_v_320));
				return result;
			}
		}		
		return result;
	}

	/**
	 * An index outside 0 to 8 returns slot 0 instead of failing, so both -1 and 9 yield cities[0].
	 */
	public final  CityWeather getCityInfo(int index)
	{
		CityWeather result=null;
		if(index>=0&&index<9)
		{
			result=cities[index];		
		}
		else
		{
			result=cities[0];
		}
		return result;
	}
	
	
	/**
	 * Decodes l_day once and returns the same object until releaseMemory; unlike the index-dot
	 * getters, it ignores screenResolution.
	 */
	public final Bitmap getLDayBitmap()
	{
		if(this.lDayBitmap==null)
		{
			InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.l_day);
			this.lDayBitmap=BitmapFactory.decodeStream(isRes1);
		}	
		return this.lDayBitmap;	}
	
	/**
	 * Replaces the slot with a fresh CityWeather. The index must be 0 to 8 or the array access
	 * throws, and any reference to the old object held elsewhere keeps the old data.
	 */
	public final void resetCityInfo(int index)
	{
		cities[index]=new CityWeather();
		
	}
	
	
	public final Bitmap getLNightBitmap()
	{
		if(this.lNightBitmap==null)
		{
			InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.l_night);
			this.lNightBitmap=BitmapFactory.decodeStream(isRes1);
		}	
		return this.lNightBitmap;	
	}
	
	/**
	 * Reports what available() gives for a freshly opened raw resource, which is only how much the
	 * stream says can be read without blocking. Any exception, such as an unknown id, yields 0.
	 */
	public final int getResourceSize(int resID)
	{
		int result=0;
		try
        {
            InputStream fis = mContext.getResources().openRawResource(resID);
           result=fis.available();
           fis.close();
        }
        catch (Exception e)
        {
        	Log.d("error","error e = " + e.toString());
        	result=0;
        }		
		
		return result;
	}
	
	
	public final Bitmap getPDayBitmap()
	{
		if(this.pDayBitmap==null)
		{
			InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.p_day);
			this.pDayBitmap=BitmapFactory.decodeStream(isRes1);
		}	
		return this.pDayBitmap;
	}
	
	public final Bitmap getPNightBitmap()
	{
		if(this.pNightBitmap==null)
		{
			InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.p_night);
			this.pNightBitmap=BitmapFactory.decodeStream(isRes1);
		}	
		return this.pNightBitmap;
	}
	
	/**
	 * Uses indexdot1 on SR_320_480 and indexdot1_800v on the other sizes, halving the latter for
	 * SR_240_320. One field caches the result, so the resolution active at the first call decides
	 * which bitmap is kept.
	 */
	public final Bitmap getIndexDot1Bitmap()
	{
		Bitmap result=null;
		switch(this.screenResolution)
		{
		case SR_320_480:
			if(this.indexDot1Bitmap==null)
			{
				InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.indexdot1);
				this.indexDot1Bitmap=BitmapFactory.decodeStream(isRes1);
			}	
			result=this.indexDot1Bitmap;
			return result;
		case SR_480_800:
		case SR_480_854:
			if(this.indexDot1Bitmap==null)
			{
				InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.indexdot1_800v);
				this.indexDot1Bitmap=BitmapFactory.decodeStream(isRes1);
			}	
			result=this.indexDot1Bitmap;
			return result;
		case SR_240_320:
			if(this.indexDot1Bitmap==null)
			{
				InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.indexdot1_800v);
				Bitmap bt1=BitmapFactory.decodeStream(isRes1);
				Matrix mx=new Matrix();
				mx.postScale(0.5f, 0.5f);
				this.indexDot1Bitmap=Bitmap.createBitmap(bt1,0,0,bt1.getWidth(),bt1.getHeight(),mx,true);
			}	
			result=this.indexDot1Bitmap;
			return result;
		}		
		return result;
	}
	
	/**
	 * Same choice, scaling and caching as getIndexDot1Bitmap, with the second dot images.
	 */
	public final Bitmap getIndexDot2Bitmap()
	{
		Bitmap result=null;
		switch(this.screenResolution)
		{
		case SR_320_480:
			if(this.indexDot2Bitmap==null)
			{
				InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.indexdot2);
				this.indexDot2Bitmap=BitmapFactory.decodeStream(isRes1);
			}	
			result=this.indexDot2Bitmap;
			return result;
		case SR_480_800:
		case SR_480_854:
			if(this.indexDot2Bitmap==null)
			{
				InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.indexdot2_800v);
				this.indexDot2Bitmap=BitmapFactory.decodeStream(isRes1);
			}	
			result=this.indexDot2Bitmap;
			return result;
		case SR_240_320:
			if(this.indexDot2Bitmap==null)
			{
				InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.indexdot2_800v);
				Bitmap bt1=BitmapFactory.decodeStream(isRes1);
				Matrix mx=new Matrix();
				mx.postScale(0.5f, 0.5f);
				this.indexDot2Bitmap=Bitmap.createBitmap(bt1,0,0,bt1.getWidth(),bt1.getHeight(),mx,true);
			}	
			result=this.indexDot2Bitmap;
			return result;
		}		
		return result;
		
	}	
		
		
	/**
	 * Does not depend on resolution: the same bg image serves every screen.
	 */
	public final Bitmap getBackgroundBitmap()
	{
		if(this.backgroundBitmap==null)
		{
			InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.bg);
			this.backgroundBitmap=BitmapFactory.decodeStream(isRes1);
		}
		return this.backgroundBitmap;				
	}
	
	/**
	 * SR_240_320 scales logo800 by 0.45 on both axes, so a 200-pixel-wide logo becomes 90 pixels
	 * wide. The cached field keeps whichever variant was built first.
	 */
	public final Bitmap getLogoBitmap()
	{
		Bitmap result=null;
		switch(screenResolution)
		{
			case SR_320_480:
			{
				if(this.logoBitmap==null)
				{
					InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.logo);
					this.logoBitmap=BitmapFactory.decodeStream(isRes1);					
				}
				result=this.logoBitmap;
				return result;
			}
			case SR_480_800:
			case SR_480_854:
			{
				if(this.logoBitmap==null)
				{
					InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.logo800);
					this.logoBitmap=BitmapFactory.decodeStream(isRes1);					
				}
				result=this.logoBitmap;
				return result;	
			}
			case SR_240_320:
			{
				if(this.logoBitmap==null)
				{
					InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.logo800);
					Bitmap bt1=BitmapFactory.decodeStream(isRes1);
					Matrix mx=new Matrix();
					mx.postScale(0.45f, 0.45f);
					this.logoBitmap=Bitmap.createBitmap(bt1,0,0,bt1.getWidth(),bt1.getHeight(),mx,true);
					
				}
				result=this.logoBitmap;
				return result;	
			}
		}
		return result;
	}
	
	/**
	 * A mask is produced only for vertical pages; otherwise each case falls through and the result
	 * stays null. SR_240_320 scales the wvga mask by 0.5 across and 0.4 down, so a 480 by 800
	 * image would become 240 by 320.
	 */
	public final Bitmap getMaskBitmap()
	{
		Bitmap result=null;
		switch(this.screenResolution)
		{
			case SR_320_480:
				if(this.pageDirection==PageDirection.PD_VERTICAL)
				{
					if(this.maskBitmap==null)
					{
						InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.mask_hvga_v);
						this.maskBitmap=BitmapFactory.decodeStream(isRes1);				
					}
					result=this.maskBitmap;
					return result;
				}				
			case SR_480_800:
			case SR_480_854:
				if(this.pageDirection==PageDirection.PD_VERTICAL)
				{
					if(this.maskBitmap==null)
					{
						InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.mask_wvga_v);
						this.maskBitmap=BitmapFactory.decodeStream(isRes1);				
					}
					result=this.maskBitmap;
					return result;
				}
			case SR_240_320:
				if(this.pageDirection==PageDirection.PD_VERTICAL)
				{
					if(this.maskBitmap==null)
					{
						InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.mask_wvga_v);
						Bitmap bt1=BitmapFactory.decodeStream(isRes1);
						Matrix mx=new Matrix();
						mx.postScale(0.5f, 0.4f);
						this.maskBitmap=Bitmap.createBitmap(bt1,0,0,bt1.getWidth(),bt1.getHeight(),mx,true);
						
					}
					result=this.maskBitmap;
					return result;
				}
		}
		
		return result;
	}
	
	/**
	 * Same three-way choice as the index dots, halving the 800v icon for SR_240_320.
	 */
	public final Bitmap getUpdateIconBitmap()
	{
		Bitmap result=null;
		switch(this.screenResolution)
		{
			case SR_320_480:
				if(this.updateIconBitmap==null)
				{
					InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.update_icon1);
					this.updateIconBitmap=BitmapFactory.decodeStream(isRes1);
				}
				result=this.updateIconBitmap;
				return result;	
			case SR_480_800:
			case SR_480_854:
				if(this.updateIconBitmap==null)
				{
					InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.update_icon1_800v);
					this.updateIconBitmap=BitmapFactory.decodeStream(isRes1);
				}
				result=this.updateIconBitmap;
				return result;
			case SR_240_320:
				if(this.updateIconBitmap==null)
				{
					InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.update_icon1_800v);
					Bitmap bt1=BitmapFactory.decodeStream(isRes1);
					Matrix mx=new Matrix();
					mx.postScale(0.5f, 0.5f);
					this.updateIconBitmap=Bitmap.createBitmap(bt1,0,0,bt1.getWidth(),bt1.getHeight(),mx,true);
				}
				result=this.updateIconBitmap;
				return result;
		}
		return result;
	}

    /**
     * Recycles every cached bitmap and clears its field or slot, so later getter calls decode
     * afresh. Bitmaps handed out before this call are recycled as well and must not be drawn
     * again. City data and settings fields are left unchanged.
     */
    public final void releaseMemory()
    {
    	Log.d("*****************CShareData", "ReleaseMemory");        
        // The bounds 40 and 18 match the array sizes set in the constructor.
        for (int i=0; i < 40; ++i)
        {
            if (null != weatherBitmaps[i])
            {
                weatherBitmaps[i].recycle();
                weatherBitmaps[i] = null;
            }
        }
        
        for (int i=0; i < 18; ++i)
        {
            if (null != loadingFrames[i])
            {
                loadingFrames[i].recycle();
                loadingFrames[i] = null;
            }
        }
        recycleBitmap(backgroundBitmap);
        backgroundBitmap = null;

        recycleBitmap(logoBitmap);
        logoBitmap = null;

        recycleBitmap(maskBitmap);
        maskBitmap = null;

        recycleBitmap(updateIconBitmap);
        updateIconBitmap = null;

        recycleBitmap(lDayBitmap);
        lDayBitmap = null;

        recycleBitmap(lNightBitmap);
        lNightBitmap = null;

        recycleBitmap(pDayBitmap);
        pDayBitmap = null;

        recycleBitmap(pNightBitmap);
        pNightBitmap = null;

        recycleBitmap(indexDot1Bitmap);
        indexDot1Bitmap = null;

        recycleBitmap(indexDot2Bitmap);
        indexDot2Bitmap = null;

        recycleBitmap(closeIconBitmap);
        closeIconBitmap = null;

        recycleBitmap(forceBitmap);
        forceBitmap = null;
    }
	
	/**
	 * Same three-way choice as getUpdateIconBitmap, using the close icon images.
	 */
	public final Bitmap getCloseIconBitmap()
	{
		Bitmap result=null;
		switch(this.screenResolution)
		{
			case SR_320_480:
				if(this.closeIconBitmap==null)
				{
					InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.close_icon);
					this.closeIconBitmap=BitmapFactory.decodeStream(isRes1);
				}
				result=this.closeIconBitmap;
				return result;	
			case SR_480_800:
			case SR_480_854:
				if(this.closeIconBitmap==null)
				{
					InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.close_icon_800v);
					this.closeIconBitmap=BitmapFactory.decodeStream(isRes1);
				}
				result=this.closeIconBitmap;
				return result;
			case SR_240_320:
				if(this.closeIconBitmap==null)
				{
					InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.close_icon_800v);
					Bitmap bt1=BitmapFactory.decodeStream(isRes1);
					Matrix mx=new Matrix();
					mx.postScale(0.5f, 0.5f);
					this.closeIconBitmap=Bitmap.createBitmap(bt1,0,0,bt1.getWidth(),bt1.getHeight(),mx,true);
				}
				result=this.closeIconBitmap;
				return result;
		}
		return result;
	}
	
	/**
	 * Produced only for vertical pages, like getMaskBitmap; SR_240_320 halves force_large on both
	 * axes.
	 */
	public final Bitmap getForceBitmap()
	{
		Bitmap result=null;
		switch(this.screenResolution)
		{
			case SR_320_480:	
				if(this.pageDirection==PageDirection.PD_VERTICAL)
				{
					if(this.forceBitmap==null)
					{
						InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.force);
						this.forceBitmap=BitmapFactory.decodeStream(isRes1);				
					}
					result=this.forceBitmap;			
					return result;
				}
			case SR_480_800:
			case SR_480_854:
				if(this.pageDirection==PageDirection.PD_VERTICAL)
				{
					if(this.forceBitmap==null)
					{
						InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.force_large);
						this.forceBitmap=BitmapFactory.decodeStream(isRes1);				
					}
					result=this.forceBitmap;			
					return result;
				}
			case SR_240_320:
				if(this.pageDirection==PageDirection.PD_VERTICAL)
				{
					if(this.forceBitmap==null)
					{
						InputStream isRes1=this.mContext.getResources().openRawResource(R.drawable.force_large);
						Bitmap bt1=BitmapFactory.decodeStream(isRes1);
						Matrix mx=new Matrix();
						mx.postScale(0.5f, 0.5f);
						this.forceBitmap=Bitmap.createBitmap(bt1,0,0,bt1.getWidth(),bt1.getHeight(),mx,true);
						
					}
					result=this.forceBitmap;			
					return result;
				}				
		}
		return result;
	}

}
