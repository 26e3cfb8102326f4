/*
 * Lists skin folders under /sdcard/moji, previews the selected one, and can render a skin's ten
 * minute-digit images into PNG files in app private storage for the 4x1 and 4x2 widgets. onCreate
 * builds skinNames with "ORG" first, sets selectedIndex to 0 and hands this activity to four
 * button listeners, which share skinNames and selectedIndex with refreshPreview. loadSkin reads
 * the skin config for the current screen. For each widget size it draws every digit from
 * loadSkinBitmap onto a transparent canvas through drawScaledBitmap and writes it with
 * saveBitmapPng. onCreateDialog supplies a progress dialog for any id, and handler is created last
 * in onCreate.
 */
package com.dradenix.weather;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CSkinSDCardLoader extends Activity {

    /**
     * Skin folder names in display order; listSkinDirs always puts "ORG" at index 0, which
     * refreshPreview treats as the built-in skin.
     */
    List<String> skinNames = null;
    /**
     * Index into skinNames shown by refreshPreview; onCreate sets it to 0 because skinNames always
     * holds at least "ORG".
     */
    int selectedIndex = -1;
    
    UserSettings prefs = null;
    /**
     * Assigned by onCreateDialog; null until a dialog has been created.
     */
    ProgressDialog progressDialog = null;
    
    /**
     * Returns the image for digit sIdx (0-9). It tries n<sIdx>.png, then nw<sIdx>.png in the skin
     * folder, then the bundled na drawable. When useOrgNumberIcon is true it is the built-in digit.
     */
    private static Bitmap loadSkinBitmap(Context context, boolean useOrgNumberIcon, String skinName, int sIdx)
    {
    	Bitmap skinBmp = null;
    	  
    	// This branch ignores the skin folder and uses the resource id from
    	// CMojiWidget4x1.getNumBitmapResId with 0 as its second argument.
    	if (useOrgNumberIcon)
    	{
    		skinBmp = BitmapFactory.decodeStream(
    				context.getResources().openRawResource(CMojiWidget4x1.getNumBitmapResId(sIdx, 0)));
    	}
    	else
    	{
    		// decodeFile returns null for a missing or undecodable file, and that null drives the
    		// fallback to the nw-prefixed file and then to the bundled drawable.
    		skinBmp = BitmapFactory.decodeFile("//sdcard//moji//" + skinName + "//n" + sIdx + ".png");
    		if (skinBmp == null)
    		{
    			skinBmp = BitmapFactory.decodeFile("//sdcard//moji//" + skinName + "//nw" + sIdx + ".png");
    		}
    		
    		// Last fallback, so loadSkin can recycle the result without a null check when the
    		// drawable decodes.
    		if (null == skinBmp)
    		{
    			skinBmp = BitmapFactory.decodeStream(
    		    		context.getResources().openRawResource(R.drawable.na));
    		}
    	}
    	return skinBmp;
    }

    /**
     * Returns "ORG" followed by each entry under skinRoot that is not a regular file, in File.list
     * order. If skinRoot is missing, list() gives null, the loop throws, the exception is logged,
     * and only "ORG" is returned.
     */
    private static List<String> listSkinDirs(String skinRoot)
    {
    	List<String> dirList = new ArrayList<String>();
    	dirList.add("ORG");
    	try
    	{  
    		String[] fList = new File(skinRoot).list();
    		for (String f : fList)
    		{
    			String fullPath = skinRoot + "/" + f;
    			File fp = new File(fullPath);
    			// Only non-files count, so the .nomedia marker that onCreate creates is never
    			// listed as a skin.
    			if (! fp.isFile())
    			{
    				dirList.add(f);
    			}
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
		return dirList;
    }
    
    /**
     * Fills the preview image and the author, name, description and count texts from
     * skinNames[selectedIndex]. Index 0 shows the bundled logo and label. Any other index loads
     * preview.jpg and the skin config from that folder, so selectedIndex must be a valid index
     * into skinNames.
     */
    final void refreshPreview()
    {
        ImageView imgView = (ImageView) findViewById(R.id.skin_img_preview);
        TextView authorView = (TextView) findViewById(R.id.skin_text_author);
        TextView nameView = (TextView) findViewById(R.id.skin_text_name);
        TextView despView = (TextView) findViewById(R.id.skin_text_desp);
        TextView totalView = (TextView) findViewById(R.id.skin_text_total);
        
        if (selectedIndex == 0)
        {
        	imgView.setImageResource(R.drawable.logo800);
		    authorView.setText("默认官方皮肤");
		    nameView.setText("");
		    despView.setText("");
		    // The count is 1-based: with 3 skins and selectedIndex 0 it reports skin 1 of 3.
		    totalView.setText("共有皮肤" + skinNames.size() + "个,当前是第" + (selectedIndex + 1) + "个.");
        }
        else
        {
        	imgView.setImageURI(Uri.parse("/sdcard/moji/" + skinNames.get(selectedIndex) + "/preview.jpg"));
		    SkinLoader skinLoader = new SkinLoader();
		    // A failed config load is only logged; the texts below are still filled from
		    // skinLoader's fields as they stand.
		    try
		    {
		    	skinLoader.loadSkinConfigFromSdcard(skinNames.get(selectedIndex));
		    }
		    catch (Exception e)
		    {
		        e.printStackTrace();
		    }
		    authorView.setText("作者:" + skinLoader.author);
		    // Configs with skinEngineVersion below 2 get an extra line saying this is an old skin
		    // and that the newest version should be downloaded if it displays wrongly.
		    if (skinLoader.skinEngineVersion < 2)
		    {
		    	nameView.setText("名称:" + skinLoader.skinName + "\n(该皮肤是旧版皮肤，若显示异常请下载其最新的版本)");
		    }
		    else
		    {
		    	nameView.setText("名称:" + skinLoader.skinName);
		    }
		    despView.setText("描述:" + skinLoader.description);
	        totalView.setText("共有皮肤" + skinNames.size() + "个,当前是第" + (selectedIndex + 1) + "个.");
        }
    }
    
    /**
     * Writes bmp as PNG to fileName in the app's private files directory, opened world-readable
     * and replacing any file with that name.
     */
    private static void saveBitmapPng(Context context, String fileName, Bitmap bmp)
    {
        Log.d("********widget4x1*********", "saveMyBitmap save to png file , name = " + fileName);
        FileOutputStream fOut = null;
        try
        {
            fOut = context.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        try
        {
            fOut.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        try
        {
            fOut.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * The CityInfo fields x, y, width and height give the target rectangle. A bitmap already that size is drawn unscaled at (x, y). Otherwise it is
     * scaled to fit, so a 40x60 digit into a 20x30 slot scales by 0.5 on both axes.
     */
    private static void drawScaledBitmap(Bitmap bitmapNum, CityInfo tempDrawInfo, Canvas c, PaintFlagsDrawFilter pfdf, PaintFlagsDrawFilter pfdf2)
    {
        if (bitmapNum.getWidth() != tempDrawInfo.width
            || bitmapNum.getHeight() != tempDrawInfo.height)
        {
            Matrix matrix = new Matrix();
            float xScale = (float)tempDrawInfo.width / bitmapNum.getWidth();
            float yScale = (float)tempDrawInfo.height / bitmapNum.getHeight();
            // Scaling comes before translating, so x and y are applied in target pixels and are
            // not scaled themselves.
            matrix.postScale(xScale, yScale);
            matrix.postTranslate(tempDrawInfo.x, tempDrawInfo.y);                                		                                		
            // pfdf sets FILTER_BITMAP_FLAG for the scaled draw only, and pfdf2 clears it again, so
            // the canvas is left without bitmap filtering.
            c.setDrawFilter( pfdf ); 
            c.drawBitmap( bitmapNum, matrix, null);
            c.setDrawFilter( pfdf2 );                                 		                                	

        }
        else
            c.drawBitmap( bitmapNum, tempDrawInfo.x, tempDrawInfo.y, null );
    }
    
    /**
     * Renders the skin's ten digits into the CT_TIME_MINUTE_UNITS slot of the 4x1 layout, then the
     * 4x2 layout. Files are named <skinName>n41_<digit>.png and <skinName>n42_<digit>.png. Returns
     * false if an exception is caught, and files written before that point stay on disk.
     * clearSkins runs after success or a caught exception.
     */
    final boolean loadSkin(String skinName)
    {
    	boolean exportSuccessed = true;

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);                            
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        String screenSizeDesc;
        // Puts the shorter side first, so 800x480 in landscape and 480x800 in portrait both give
        // "480*800" for the config lookup.
        if (width > height)
        {
        	screenSizeDesc = height + "*" + width;
        }
        else
        {
        	screenSizeDesc = width + "*" + height;
        }
        // ScreenSize ordinals 0-3 select the canvas sizes below.
        int scType = ViewManager.getScreenType(width, height).ordinal();

		SkinLoader skinLoader = new SkinLoader();
		try
		{
			skinLoader.loadSkinConfig(this, skinName, screenSizeDesc);
	    	ThemeConfig skin = skinLoader.getCurrentSkin(ViewManager.getScreenType(width, height), SkinType.ST_4x1);
	    	Bitmap tmpBmp = null;
        	Bitmap bitmapNum = null;
       	    PaintFlagsDrawFilter pfdf = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG);                                
        	PaintFlagsDrawFilter pfdf2 = new PaintFlagsDrawFilter( Paint.FILTER_BITMAP_FLAG, 0 );
	        
            CityInfo tempDrawInfo = skin.findItemByType(ComponentType.CT_TIME_MINUTE_UNITS);
            if (null != tempDrawInfo)
            {
                Log.d("tempDrawInfo", "x = " + tempDrawInfo.x + ", w = " + tempDrawInfo.width
                		+ "y = " + tempDrawInfo.y + ", h = " + tempDrawInfo.height);
                // An ordinal outside 0-3 leaves tmpBmp null, so creating the canvas throws and
                // loadSkin returns false.
                if (scType == 0)
                	tmpBmp = Bitmap.createBitmap(240, 75, Bitmap.Config.ARGB_8888);
                else if (scType == 1)
                	tmpBmp = Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888);
                else if (scType == 2 || scType == 3)
                	tmpBmp = Bitmap.createBitmap(480, 150, Bitmap.Config.ARGB_8888);
            	Canvas localCanvas = new Canvas(tmpBmp);        	
            	for (int sIdx = 0; sIdx < 10; ++ sIdx)
                {                                		
            		// One bitmap and canvas serve all ten digits, so each pass clears to fully
            		// transparent or the previous digit would show through.
            		tmpBmp.eraseColor( Color.argb(0,0,0,0) );
                
            		bitmapNum = loadSkinBitmap(this, skin.useOrgNumberIcon, skinName, sIdx);
                
            		drawScaledBitmap(bitmapNum, tempDrawInfo, localCanvas, pfdf, pfdf2);

            		// The save and restore pair leaves the canvas matrix and clip as they were.
            		localCanvas.save( Canvas.ALL_SAVE_FLAG );
            		localCanvas.restore();
            		// Saves the whole canvas-sized bitmap, so the digit keeps its x and y position
            		// in the widget area; for skin "abc" and digit 3 the file is abcn41_3.png.
            		saveBitmapPng(this, skinName + "n41" + "_" + sIdx + ".png", tmpBmp);
            		// Every digit bitmap is recycled right after use, so loadSkinBitmap must
            		// return a new bitmap on each call.
            		bitmapNum.recycle();                                			
                }     
			}	                        
	        // Frees the 4x1 canvas bitmap and nulls tmpBmp before the 4x2 pass builds its own.
	        if (null != tmpBmp)
	        	tmpBmp.recycle();
	        tmpBmp = null;
	        
	    	// The 4x2 pass repeats the 4x1 steps with its own layout; here screen types 2 and 3
	    	// get different heights, 326 and 345.
	    	ThemeConfig skin42 = skinLoader.getCurrentSkin(ViewManager.getScreenType(width, height), SkinType.ST_4x2);  	
	        tempDrawInfo = skin42.findItemByType(ComponentType.CT_TIME_MINUTE_UNITS);
            if ( null != tempDrawInfo )
            {
                Log.d("tempDrawInfo", "x = " + tempDrawInfo.x + ", w = " + tempDrawInfo.width
                		+ ", y = " + tempDrawInfo.y + ", h = " + tempDrawInfo.height);
                if (scType == 0)
                	tmpBmp = Bitmap.createBitmap(240, 137, Bitmap.Config.ARGB_8888);
                else if (scType == 1)
                	tmpBmp = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
                else if (scType == 2)
                	tmpBmp = Bitmap.createBitmap(480, 326, Bitmap.Config.ARGB_8888);
                else if (scType == 3)
                	tmpBmp = Bitmap.createBitmap(480, 345, Bitmap.Config.ARGB_8888);
            	Canvas localCanvas2 = new Canvas(tmpBmp);                                                

            	for (int sIdx = 0; sIdx < 10; ++ sIdx)
                {
            		tmpBmp.eraseColor(Color.argb(0, 0, 0, 0));
                
            		bitmapNum = loadSkinBitmap(this, skin42.useOrgNumberIcon, skinName, sIdx);
                
            		drawScaledBitmap(bitmapNum, tempDrawInfo, localCanvas2, pfdf, pfdf2);
                                    			
            		localCanvas2.save( Canvas.ALL_SAVE_FLAG );
            		localCanvas2.restore();
            		saveBitmapPng(this, skinName + "n42" + "_" + sIdx + ".png", tmpBmp);
            		bitmapNum.recycle();      
                }
        		tmpBmp.recycle();
            }
        }
		catch(Exception e)
		{
			e.printStackTrace();
			exportSuccessed = false;
		}
		skinLoader.clearSkins();
		return exportSuccessed;
    }
    
    /**
     * Counts each creation in prefs, makes sure /sdcard/moji and its .nomedia file exist, lists
     * the skins, shows the first one and wires the four buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new UserSettings(getSharedPreferences(UserSettings.PREFS_NAME, Context.MODE_PRIVATE));
        
        // The stored counter grows by one every time this activity is created.
        prefs.setFlagFor1_13Update(prefs.getFlagFor1_13Update() + 1);

        // Failures creating the folder or marker are only logged; listSkinDirs still returns at
        // least "ORG".
        try
        {
        	File dirF = new File("/sdcard/moji");
    	    if (!dirF.exists())
    	    {
    	        dirF.mkdirs();
    	    }
    	    File noF = new File("/sdcard/moji/.nomedia");
    	    if (!noF.exists())
    	    {
    	        noF.createNewFile();
    	    }
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        
        skinNames = listSkinDirs("/sdcard/moji");
        for (Iterator iter = skinNames.iterator(); iter.hasNext();)
        {
            Log.d("CSkinSDCardLoader", "found dir " + iter.next());
        }
        setContentView(R.layout.skin_selector);
        // skinNames always contains "ORG", so this always selects index 0 and shows the built-in
        // preview first.
        if (skinNames.size() > 0)
        {
        	selectedIndex = 0;
        	refreshPreview();
        }
        final Button prevBtn = (Button)findViewById(R.id.skin_btn_prov);
        final Button nextBtn = (Button)findViewById(R.id.skin_btn_next);
        final Button useBtn = (Button)findViewById(R.id.skin_btn_use);
        final Button delBtn = (Button)findViewById(R.id.skin_btn_del);

        useBtn.setOnClickListener(new SkinLoadClickListener(this));
        delBtn.setOnClickListener(new SkinDeleteClickListener(this));
        prevBtn.setOnClickListener(new PrevSkinClickListener(this));
        nextBtn.setOnClickListener(new NextSkinClickListener(this));

        final TextView totalView = (TextView) findViewById(R.id.skin_text_total);
        totalView.setText("共有皮肤" + skinNames.size() + "个,当前是第" + (selectedIndex + 1) + "个.");
        // handler is assigned only after the layout and listeners are in place.
        handler = new SkinMessageHandler(this);
    }
    
    /**
     * Null until onCreate assigns a SkinMessageHandler for this activity.
     */
    Handler handler = null;
    
    /**
     * Every dialog id gets a new indeterminate, cancelable progress dialog with a please-wait,
     * optimizing message, which is also kept in progressDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
          progressDialog = new ProgressDialog(CSkinSDCardLoader.this);
          progressDialog.setMessage("请稍候,正在执行优化...");
          progressDialog.setIndeterminate(true);
          progressDialog.setCancelable(true);
          return progressDialog;                
    }
    
}
