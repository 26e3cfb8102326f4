/*
 * Draws a three-page, horizontally sliding weather screen onto a SurfaceHolder. init must run
 * first. It scales the background into sourceBitmap, fills backBitmap, a strip three view widths
 * wide, from the vertical background, and builds the index, city and detail pages. drawAllView
 * paints every page into that strip and shows the current one. drawFrame follows a finger drag,
 * while onScroll and slide animate the strip and background to a page. In the middle page the
 * background moves scaleRatio times the page distance. canDraw, written under the surfaceHolder
 * lock, stops drawFrame while an animation loop owns the surface.
 */
package com.dradenix.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;

import java.nio.ByteBuffer;
import java.util.Date;

final class ViewManager
{
    /**
     * Vertical position of sourceBitmap: -80 for a horizontal layout, otherwise 0.
     */
    private float        offsetY;
    /**
     * Width of backBitmap, three view widths so each page has its own slot in the strip.
     */
    private int          bufferWidth;
    private int          viewHeight;
    /**
     * Width of the possibly scaled background; a copy drawn this far to the left lets the first
     * page wrap round.
     */
    private int          bitmapWidth;
    
    private Bitmap       backBitmap;
    private Bitmap       sourceBitmap;
    private AnimationDrawer      renderer;

    private int          pageCount;
    private int          viewWidth;
    /**
     * Background pixels per page: (bitmapWidth - viewWidth) / 2, kept to whole pixels.
     */
    private float        pageStep;
    /**
     * pageStep / viewWidth, the background distance per pixel of page movement; e.g. 240 / 320 =
     * 0.75.
     */
    private float        scaleRatio;
    

    private SurfaceHolder        surfaceHolder;
    private ForecastElement      indexPage;
    private ForecastPainter      cityPage;
    private TemperatureChart     detailPage;
    private CanvasElement        currentPage;
    Context                      context;
    /**
     * False while slide or onScroll draw in their own loop; drawFrame returns at once then.
     */
    private boolean              canDraw;
    CShareData                   shareData;
    ScreenLayout                 layoutProvider;

    private Handler              handler;

    /**
     * Holds the vertical background's pixels; each drawAllView copies them into backBitmap to
     * clear it.
     */
    private ByteBuffer           pixelBuffer;


    /**
     * Scales each axis on its own, so the aspect ratio may change; e.g. 160x120 to 320x480 scales
     * x by 2 and y by 4.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height)
    {
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(width / w, height / h);
        return Bitmap.createBitmap(bitmap, 0, 0, (int)w, (int)h, matrix, true);
    }

    /**
     * Accepts either orientation, so 800x480 and 480x800 both give SR_480_800; every size not
     * listed gives SR_OTHER.
     */
    public static ScreenSize getScreenType(final int width, final int height)
    {
        ScreenSize ret = ScreenSize.SR_OTHER;
        if ((width == 320 && height == 480) || (width == 480 && height == 320))
        {
            ret = ScreenSize.SR_320_480;
        }
        else if ((width == 320 && height == 240) || (width == 240 && height == 320))
        {
            ret = ScreenSize.SR_240_320;
        }
        else if ((width == 480 && height == 800) || (width == 800 && height == 480))
        {
            ret = ScreenSize.SR_480_800;
        }
        else if ((width == 480 && height == 854) || (width == 854 && height == 480))
        {
            ret = ScreenSize.SR_480_854;
        }
        else if ((width == 360 && height == 640) || (width == 640 && height == 360))
        {
            ret = ScreenSize.SR_360_640;
        }
        else
        {
            ret = ScreenSize.SR_OTHER;
        }
        return ret;
    }

    /**
     * Only stores references and creates the AnimationDrawer; bitmaps, buffer and pages stay null
     * until init.
     */
    public ViewManager(SurfaceHolder sh, Context context, final CShareData data,
            ScreenLayout layoutFactory)
    {
        offsetY = 0;
        bufferWidth = 0;
        viewHeight = 0;
        bitmapWidth = 0;
        backBitmap = null;
        sourceBitmap = null;
        renderer = null;

        pageCount = 0;
        viewWidth = 0;
        pageStep = 0.0f;
        scaleRatio = 0.0f;

        this.surfaceHolder = null;
        indexPage = null;
        cityPage = null;
        detailPage = null;
        currentPage = null;
        this.context = null;
        canDraw = true;
        shareData = null;
        layoutProvider = null;

        handler = null;

        pixelBuffer = null;

        this.surfaceHolder = sh;
        this.context = context;
        shareData = data;
        layoutProvider = layoutFactory;
        renderer = new AnimationDrawer(this);

        new EmptyHolder();
    }

    /**
     * Page reached by a rightward slide, wrapping round: index goes to detail, city to index, and
     * detail or any other type to city.
     */
    private CanvasElement getPage(final ViewType viewType)
    {
        CanvasElement page = null;
        switch (viewType)
        {
        case VT_INDEX:
            page = detailPage;
            break;
        case VT_CITY:
            page = indexPage;
            break;
        default:
            page = cityPage;
            break;
        }
        return page;
    }

    /**
     * Draws the logo at offset, then three indicator dots from the layout's settingTargets. The
     * dot slot that matches the page (first for index, second for city, third for detail) gets the
     * second dot bitmap. Screens of 480x854 move the dots down 10 pixels. Any other page type gets
     * only the logo.
     */
    private void drawPage(final ViewType page, final float offset, Canvas canvas)
    {
        canvas.drawBitmap(this.shareData.getLogoBitmap(), offset, 0, null);

        float improve = 0;
        if (this.shareData.screenResolution == ScreenSize.SR_480_854)
        {
            improve = 10.0f;
        }

        ForecastLayout forecastLayout = layoutProvider
                .getLayout(shareData.pageDirection);
        switch (page)
        {
        case VT_INDEX:
            canvas.drawBitmap(this.shareData.getIndexDot2Bitmap(),
                    forecastLayout.settingTargets[0].x + offset,
                    forecastLayout.settingTargets[0].y + improve, null);
            canvas.drawBitmap(this.shareData.getIndexDot1Bitmap(),
                    forecastLayout.settingTargets[1].x + offset,
                    forecastLayout.settingTargets[1].y + improve, null);
            canvas.drawBitmap(this.shareData.getIndexDot1Bitmap(),
                    forecastLayout.settingTargets[2].x + offset,
                    forecastLayout.settingTargets[2].y + improve, null);
            break;
        case VT_CITY:
            canvas.drawBitmap(this.shareData.getIndexDot1Bitmap(),
                    forecastLayout.settingTargets[0].x + offset,
                    forecastLayout.settingTargets[0].y + improve, null);
            canvas.drawBitmap(this.shareData.getIndexDot2Bitmap(),
                    forecastLayout.settingTargets[1].x + offset,
                    forecastLayout.settingTargets[1].y + improve, null);
            canvas.drawBitmap(this.shareData.getIndexDot1Bitmap(),
                    forecastLayout.settingTargets[2].x + offset,
                    forecastLayout.settingTargets[2].y + improve, null);
            break;
        case VT_DETAIL:
            canvas.drawBitmap(this.shareData.getIndexDot1Bitmap(),
                    forecastLayout.settingTargets[0].x + offset,
                    forecastLayout.settingTargets[0].y + improve, null);
            canvas.drawBitmap(this.shareData.getIndexDot1Bitmap(),
                    forecastLayout.settingTargets[1].x + offset,
                    forecastLayout.settingTargets[1].y + improve, null);
            canvas.drawBitmap(this.shareData.getIndexDot2Bitmap(),
                    forecastLayout.settingTargets[2].x + offset,
                    forecastLayout.settingTargets[2].y + improve, null);
            break;
        default:
            break;
        }
    }

    /**
     * drawFrame reads canDraw without this lock, so the lock orders the writes but does not make
     * drawFrame wait.
     */
    private void setCanDraw(boolean canDraw)
    {
        synchronized (surfaceHolder)
        {
            this.canDraw = canDraw;
        }
    }

    /**
     * leftNone true means the finger moves left and picks the page getAdjacentPage would give;
     * false picks the one getPage would give. E.g. from city, true gives detail and false gives
     * index.
     */
    private void drawWithDirection(boolean leftNone, Canvas canvas)
    {
        ViewType direction = ViewType.VT_NOTSET;
        switch (currentPage.viewType)
        {
        case VT_CITY:
            direction = leftNone ? ViewType.VT_DETAIL
                    : ViewType.VT_INDEX;
            break;
        case VT_DETAIL:
            direction = leftNone ? ViewType.VT_INDEX : ViewType.VT_CITY;
            break;
        case VT_INDEX:
            direction = leftNone ? ViewType.VT_CITY : ViewType.VT_DETAIL;
            break;
        default:
            break;
        }
        drawPage(direction, 0.0f, canvas);
    }

    /**
     * Page reached by a leftward slide: index to city, city to detail, and any other type to
     * index.
     */
    private CanvasElement getAdjacentPage(final ViewType nowType)
    {
        CanvasElement ret = indexPage;
        if (nowType == ViewType.VT_INDEX)
        {
            ret = cityPage;
        }
        else if (nowType == ViewType.VT_CITY)
        {
            ret = detailPage;
        }
        else
        {
            ret = indexPage;
        }
        return ret;
    }

    /**
     * Wall-clock milliseconds, used only by the timing logs in drawAllView.
     */
    private static long currentTime()
    {
        Date date = new Date();
        return date.getTime();
    }

    /**
     * Draws one frame of a drag x pixels from rest, negative being left. On the middle page the
     * strip moves x and the background scaleRatio times x. An edge page dragged outward also draws
     * a second copy of both bitmaps so the screen wraps round; there the background moves the full
     * x.
     */
    public final void drawFrame(final float x)
    {
        if (!canDraw)
        {
            return;
        }

        Canvas canvas = surfaceHolder.lockCanvas(null);

        switch (currentPage.viewStyle)
        {
        case VST_END:
        {
            // Dragging the last page left reveals the start of the strip: both copies begin at
            // viewWidth - |x|, e.g. 320 - 100 = 220.
            if (x < 0)
            {
                canvas.drawBitmap(sourceBitmap, currentPage.backgroundX + x, offsetY,
                        null);
                canvas.drawBitmap(backBitmap, currentPage.posX + x, 0, null);

                float bias = this.viewWidth - Math.abs(x);
                canvas.drawBitmap(sourceBitmap, bias, offsetY, null);
                canvas.drawBitmap(backBitmap, bias, 0, null);
            }
            else
            {
                canvas.drawBitmap(sourceBitmap, currentPage.backgroundX + (scaleRatio * x),
                        offsetY, null);
                canvas.drawBitmap(backBitmap, currentPage.posX + x, 0, null);
            }
        }
            break;
        case VST_FIRST:
        {
            // Dragging the first page right shows the end of the strip: copies sit one full width
            // to the left, so with x = 50 their right edges land at 50.
            if (x > 0)
            {
                canvas.drawBitmap(sourceBitmap, (bitmapWidth * (-1)) + x,
                        offsetY, null);
                canvas.drawBitmap(backBitmap, (bufferWidth * (-1)) + x, 0,
                        null);

                canvas.drawBitmap(sourceBitmap, currentPage.backgroundX + x, offsetY,
                        null);
                canvas.drawBitmap(backBitmap, currentPage.posX + x, 0, null);
            }
            else
            {
                canvas.drawBitmap(sourceBitmap, currentPage.backgroundX + (scaleRatio * x),
                        offsetY, null);
                canvas.drawBitmap(backBitmap, currentPage.posX + x, 0, null);
            }
        }
            break;

        case VST_MID:
        {
            canvas.drawBitmap(sourceBitmap, currentPage.backgroundX + (scaleRatio * x), offsetY,
                    null);
            canvas.drawBitmap(backBitmap, currentPage.posX + x, 0, null);
            break;
        }
        default:
            break;
        }

        // The dots always show the page the drag heads toward, not the current one.
        if (x < 0)
        {
            drawWithDirection(true, canvas);
        }
        else
        {
            drawWithDirection(false, canvas);
        }
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    public final void setHandler(Handler handler)
    {
        this.handler = handler;
    }

    /**
     * The AnimationDrawer's result is painted over the pages by redraw.
     */
    public final void setRenderData(AnimationType type, int vids)
    {
        renderer.start(type, vids);
    }

    /**
     * Animates a whole page change on the calling thread, blocking until the SlideMotion ends,
     * then makes the target page current. Duration grows with width at 800 per 320 pixels, so 480
     * pixels gives 1200. The two edge cases wrap round and move the background the full offset;
     * the other two move it scaleRatio times the offset.
     */
    public final void slide(Direction dir)
    {
        setCanDraw(false);
        int time = (int) ((viewWidth / 320.0f) * 800.0f);
        // First page going right wraps to the last page: copies are drawn one full width to the
        // left.
        if (currentPage.viewStyle == ViewSlideType.VST_FIRST && dir == Direction.VCD_RIGHT)
        {
            CanvasElement middle = getPage(currentPage.viewType);
            SlideMotion slidePortion = new SlideMotion(MotionType.MT_SLIDE_EDGE_STOP, MoveDirection.MD_RIGHT, time,
                    viewWidth, 0.0f);
            slidePortion.start();
            while (!slidePortion.isFinished())
            {
                Canvas canvas = surfaceHolder.lockCanvas(null);
                float x = slidePortion.computeOffset();

                canvas.drawBitmap(sourceBitmap, (bitmapWidth * (-1)) + x,
                        offsetY, null);
                canvas.drawBitmap(backBitmap, (bufferWidth * (-1)) + x, 0,
                        null);

                canvas.drawBitmap(sourceBitmap, currentPage.backgroundX + x, offsetY,
                        null);
                canvas.drawBitmap(backBitmap, x + currentPage.posX, 0, null);
                drawPage(middle.viewType, 0, canvas);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            currentPage = middle;
        }
        else if (currentPage.viewStyle == ViewSlideType.VST_END && dir == Direction.VCD_LEFT)
        {
            CanvasElement end = getAdjacentPage(currentPage.viewType);
            SlideMotion slidePortion = new SlideMotion(MotionType.MT_SLIDE_EDGE_STOP, MoveDirection.MD_LEFT, time,
                    viewWidth, 0.0f);
            slidePortion.start();
            while (!slidePortion.isFinished())
            {
                Canvas canvas = surfaceHolder.lockCanvas(null);
                float x = slidePortion.computeOffset();

                canvas.drawBitmap(sourceBitmap, currentPage.backgroundX + x, offsetY,
                        null);
                canvas.drawBitmap(backBitmap, currentPage.posX + x, 0, null);

                float bias = viewWidth - Math.abs(x);
                canvas.drawBitmap(sourceBitmap, bias, offsetY, null);
                canvas.drawBitmap(backBitmap, bias, 0, null);
                drawPage(end.viewType, 0, canvas);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            currentPage = end;
        }
        else if (dir == Direction.VCD_LEFT)
        {
            CanvasElement end = getAdjacentPage(currentPage.viewType);
            SlideMotion slidePortion = new SlideMotion(MotionType.MT_SLIDE_EDGE_STOP, MoveDirection.MD_LEFT, time,
                    viewWidth, 0.0f);
            slidePortion.start();
            while (!slidePortion.isFinished())
            {
                Canvas canvas = surfaceHolder.lockCanvas(null);
                float x = slidePortion.computeOffset();
                canvas.drawBitmap(sourceBitmap, currentPage.backgroundX + (scaleRatio * x),
                        offsetY, null);
                canvas.drawBitmap(backBitmap, x + currentPage.posX, 0, null);
                drawPage(end.viewType, 0, canvas);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            currentPage = end;
        }
        else if (dir == Direction.VCD_RIGHT)
        {
            CanvasElement end = getPage(currentPage.viewType);
            SlideMotion slidePortion = new SlideMotion(MotionType.MT_SLIDE_EDGE_STOP, MoveDirection.MD_RIGHT, time,
                    viewWidth, 0.0f);
            slidePortion.start();
            while (!slidePortion.isFinished())
            {
                Canvas canvas = surfaceHolder.lockCanvas(null);
                float x = slidePortion.computeOffset();
                canvas.drawBitmap(sourceBitmap, currentPage.backgroundX + (scaleRatio * x),
                        offsetY, null);
                canvas.drawBitmap(backBitmap, x + currentPage.posX, 0, null);
                drawPage(end.viewType, 0, canvas);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
            currentPage = end;
        }
        setCanDraw(true);
        Canvas canvas = surfaceHolder.lockCanvas(null);
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    /**
     * Repaints all three pages into backBitmap and shows the current page. It returns without
     * drawing while shareData.isUpdating or before init has built the bitmaps. next = true jumps
     * to the city page first. Exceptions are printed, and the surface is posted in finally only if
     * it was locked.
     */
    public final void drawAllView(boolean next, final boolean progress)
    {
        if (shareData.isUpdating)
        {
            return;
        }

        if (backBitmap == null || sourceBitmap == null)
        {
            return;
        }

        Canvas layer = null;
        try
        {
            long begin = currentTime();
            Log.d("CViewManager", "DrawAllView Start Time = " + begin);
            // Each copy moves the buffer's position to its end, so it starts over every time.
            pixelBuffer.rewind();
            // Clears backBitmap to the plain background so nothing from the last pass stays under
            // the new page content.
            backBitmap.copyPixelsFromBuffer(pixelBuffer);

            if (next)
            {
                currentPage = cityPage;
            }

            layer = surfaceHolder.lockCanvas(null);

            layer.drawBitmap(sourceBitmap, currentPage.backgroundX, offsetY, null);

            Canvas canvas = new Canvas(backBitmap);
            indexPage.draw(canvas);
            cityPage.draw(canvas, progress);
            detailPage.draw(canvas);
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();

            // With progress the dots go into the strip at |posX|, e.g. 320 for a page at -320, and
            // the layer shift below brings them back to 0. Without progress they are drawn
            // straight on the surface.
            if (progress)
            {
                drawPage(currentPage.viewType, Math.abs(currentPage.posX), canvas);
            }
            layer.drawBitmap(backBitmap, currentPage.posX, 0, null);

            if (!progress)
            {
                drawPage(currentPage.viewType, 0.0f, layer);
            }

            long spendTime = currentTime();
            Log.d("CViewManager", "DrawAllView end , use time  = "
                    + (spendTime - begin));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (layer != null)
            {
                surfaceHolder.unlockCanvasAndPost(layer);
            }
        }
    }

    /**
     * Stays true from notifyChange until resetFlags clears both flags.
     */
    public final boolean isPageUpdating()
    {
        return this.shareData.isIndexPageUpdating || this.shareData.isCityPageUpdating;
    }

    /**
     * Must run before any drawing; returns true in every path. When the view is taller than the
     * skin, the background is scaled evenly to the view height and the original is recycled.
     * Example: a 800-pixel background in a 320-pixel view gives pageStep (800 - 320) / 2 = 240 and
     * scaleRatio 0.75; a width of 801 still gives 240.
     */
    public final boolean init(int width, int height, PageDirection layoutDirection)
    {
        viewWidth = width;
        bufferWidth = viewWidth * 3;
        viewHeight = height;

        int skinheight = shareData.getBackgroundBitmap().getHeight();
        if (height > skinheight)
        {
            Bitmap bitmap = shareData.getBackgroundBitmap();
            float ch = (float) viewHeight / bitmap.getHeight();

            Matrix matrix = new Matrix();
            matrix.postScale(ch, ch);
            sourceBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
            // After this the original background from shareData is recycled and cannot be drawn
            // again.
            bitmap.recycle();
            Log.d("nimbus system ***********", " m_imgBB w = "
                    + sourceBitmap.getWidth() + ", m_imgBB h = "
                    + sourceBitmap.getHeight());
        }
        else
        {
            sourceBitmap = shareData.getBackgroundBitmap();
        }

        bitmapWidth = sourceBitmap.getWidth();
        final int bmpHeight = sourceBitmap.getHeight();
        pageCount = 3;
        // integer division: the step is a whole number of pixels
        pageStep = (bitmapWidth - viewWidth) / (pageCount - 1);
        scaleRatio = pageStep / (float) viewWidth;
        if (layoutDirection == PageDirection.PD_HORIZONAL)
        {
            offsetY = -80.0f;
        }
        else
        {
            offsetY = 0.0f;
        }

        Runtime rt = Runtime.getRuntime();
        Log.d("nimbus system ***********", " total use = "
                + rt.totalMemory() / 1024 + ", free = " + rt.freeMemory() / 1024);
        // Four bytes per ARGB_8888 pixel over the whole strip. copyPixelsToBuffer throws if the
        // vertical background holds more bytes than this.
        pixelBuffer = ByteBuffer.allocateDirect(bufferWidth * 4 * viewHeight);
        Bitmap tmpBitmap = shareData.getVerticalBackground();
        tmpBitmap.copyPixelsToBuffer(pixelBuffer);

        tmpBitmap.recycle();
        backBitmap = Bitmap.createBitmap(bufferWidth, viewHeight,
                Bitmap.Config.ARGB_8888);
        // The copy into the buffer moved its position to the end, so it is rewound before reading
        // back.
        pixelBuffer.rewind();
        backBitmap.copyPixelsFromBuffer(pixelBuffer);

        int x = 0;
        int y = 0;

        // here x and y are not changed.
        indexPage = new ForecastElement(this, ViewType.VT_INDEX,
                ViewSlideType.VST_FIRST);

        // Each later page sits one view width further left in the strip and one pageStep further
        // in the background. With 320 and 240, city is at (-320, -240) and detail at (-640, -480).
        x = x + viewWidth;
        y = y + (int) pageStep;

        cityPage = new ForecastPainter(this, (-x), (-y),
                ViewType.VT_CITY, ViewSlideType.VST_MID);

        x = x + viewWidth;
        y = y + (int) pageStep;

        detailPage = new TemperatureChart(this, (-x),
                (-y), ViewType.VT_DETAIL, ViewSlideType.VST_END);

        currentPage = indexPage;

        return true;
    }

    public final void resetFlags()
    {
        shareData.isIndexPageUpdating = false;
        shareData.isCityPageUpdating = false;
    }

    /**
     * Finishes a drag of srcX pixels once it is released. One fifth of the width is the threshold,
     * integer-divided: 320 gives 64. At srcX of -64 or less it moves left by 320 + srcX to the
     * adjacent page. From -64 to 0 it rebounds right by |srcX|. At 64 or more it moves right by
     * 320 - srcX to the getPage page. From 0 to 64 it rebounds left. Duration is 750 per 320
     * pixels, minimum 12 per 320.
     */
    public final void onScroll(float srcX)
    {
        float dest = 0.0f;
        CanvasElement destPage = null;
        MoveDirection direction = MoveDirection.MD_NONE;
        setCanDraw(false);

        int maxduration = (int) ((viewWidth / 320.0f) * 750.0f);
        int minDuration = (int) ((viewWidth / 320.0f) * 12.0f);

        if (srcX <= (viewWidth / 5) * (-1))
        {
            direction = MoveDirection.MD_LEFT;
            destPage = getAdjacentPage(currentPage.viewType);
            dest = viewWidth + srcX;
        }
        else if (srcX >= (viewWidth / 5) * (-1) && srcX <= 0.0f)
        {
            direction = MoveDirection.MD_RIGHT;
            destPage = null;
            dest = Math.abs(srcX);
        }
        else if (srcX >= (viewWidth / 5))
        {
            direction = MoveDirection.MD_RIGHT;
            destPage = getPage(currentPage.viewType);
            dest = viewWidth - srcX;
        }
        else if (srcX >= 0.0f && srcX <= viewWidth / 5)
        {
            direction = MoveDirection.MD_LEFT;
            destPage = null;
            dest = Math.abs(srcX);
        }

        SlideMotion work = new SlideMotion(MotionType.MT_SLIDE_EDGE_REBOUNDING, direction, maxduration, 
                dest, minDuration);
        work.start();
        while (!work.isFinished())
        {
            Canvas canvas = surfaceHolder.lockCanvas(null);
            float offsetTmp = work.computeOffset();
            // Each frame places things at rest position plus drag plus animated offset; the
            // background uses scaleRatio only in the last branch below.
            float handWriteTmp = currentPage.posX + srcX + offsetTmp;
            float sourceTmp = currentPage.backgroundX + (srcX + offsetTmp) * scaleRatio;
            // A first page pushed past rest shows the wrap-around copy on its left; a last page
            // pushed left of its posX shows the strip start on its right.
            if (currentPage.viewStyle == ViewSlideType.VST_FIRST && handWriteTmp >= 0)
            {
                canvas.drawBitmap(sourceBitmap, (bitmapWidth * (-1)) + handWriteTmp,
                        offsetY, null);
                canvas.drawBitmap(backBitmap, (bufferWidth * (-1)) + handWriteTmp,
                        0, null);

                canvas.drawBitmap(sourceBitmap,
                        handWriteTmp, offsetY, null);
                canvas.drawBitmap(backBitmap, handWriteTmp, 0, null);
            }
            else if (currentPage.viewStyle == ViewSlideType.VST_END && handWriteTmp <= currentPage.posX)
            {
                float fLeft = currentPage.backgroundX + srcX + offsetTmp;

                canvas.drawBitmap(sourceBitmap, fLeft, offsetY, null);
                canvas.drawBitmap(backBitmap, handWriteTmp, 0, null);

                canvas.drawBitmap(sourceBitmap, viewWidth + srcX + offsetTmp,
                        offsetY, null);
                canvas.drawBitmap(backBitmap, viewWidth + srcX + offsetTmp, 0,
                        null);
            }
            else
            {
                canvas.drawBitmap(sourceBitmap, sourceTmp, offsetY, null);
                canvas.drawBitmap(backBitmap, handWriteTmp, 0, null);
            }

            if (destPage != null)
            {
                drawPage(destPage.viewType, 0, canvas);
            }
            else
            {
                drawPage(currentPage.viewType, 0, canvas);
            }
            surfaceHolder.unlockCanvasAndPost(canvas);
        }

        // Only a page change updates currentPage; a rebound keeps the same page.
        if (destPage != null)
        {
            currentPage = destPage;
        }

        Canvas canvas = surfaceHolder.lockCanvas(null);
        surfaceHolder.unlockCanvasAndPost(canvas);
        setCanDraw(true);
    }

    /**
     * Only the index and city pages signal. The index page sends 231 and sets
     * isIndexPageUpdating; the city page sends 230 and sets isCityPageUpdating. Nothing is sent
     * before setHandler.
     */
    public final void notifyChange()
    {
        if (handler == null)
        {
            return;
        }

        if (currentPage.viewType == ViewType.VT_INDEX)
        {
            this.shareData.isIndexPageUpdating = true;
            handler.sendMessage(handler
                    .obtainMessage(231));
        }
        else if (currentPage.viewType == ViewType.VT_CITY)
        {
            this.shareData.isCityPageUpdating = true;
            handler.sendMessage(handler
                    .obtainMessage(230));
        }
    }

    /**
     * Each recycle has its own try so a failure on one bitmap still frees the other. Afterwards
     * drawAllView returns early until init builds the bitmaps again.
     */
    public final void releaseMemory()
    {
        Log.d("*****************CViewManager", "releaseMemory");
        try
        {
            backBitmap.recycle();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        backBitmap = null;
        try
        {
            sourceBitmap.recycle();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        sourceBitmap = null;

        pixelBuffer = null;
    }

    public final boolean isCanDraw()
    {
        return canDraw;
    }

    public final ViewType getCurrentType()
    {
        return currentPage.viewType;
    }

    /**
     * Repaints the current page from the existing strip without re-rendering the pages, then adds
     * the AnimationDrawer's frame. It is skipped while shareData.isUpdating, and exceptions are
     * printed.
     */
    public final void redraw()
    {
        try
        {
            if (shareData.isUpdating)
            {
                return;
            }
            Canvas canvas = surfaceHolder.lockCanvas(null);
            canvas.drawBitmap(sourceBitmap, currentPage.backgroundX, offsetY, null);
            canvas.drawBitmap(this.backBitmap, currentPage.posX, 0, null);

            renderer.draw(canvas);

            surfaceHolder.unlockCanvasAndPost(canvas);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
