/*
 * Gives every SurfaceView one static holder whose canvas draws into the static screen bitmap, so a
 * test can read what was drawn. show creates the bitmap and then calls surfaceCreated and
 * surfaceChanged on each registered callback. lockCanvas, unlockCanvasAndPost and snapshot share
 * one lock, so a copy is never taken in the middle of a frame. All state is static and outlives a
 * test, so clear empties the callbacks between tests.
 */
package com.dradenix.weather;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The host's part of a SurfaceView under Robolectric: a holder whose canvas draws into a bitmap of
 * the view's size, and the created/changed calls a window would make.
 */
@Implements(SurfaceView.class)
public class SurfaceHost extends ShadowSurfaceView
{
	/**
	 * Null until show is called; lockCanvas and getSurfaceFrame both read it, so drawing needs
	 * show first.
	 */
	static Bitmap screen;
	private static final ReentrantLock lock = new ReentrantLock();
	private static final List<SurfaceHolder.Callback> callbacks = new ArrayList<SurfaceHolder.Callback>();

	static final SurfaceHolder holder = new SurfaceHolder()
	{
		public void addCallback(Callback callback) { callbacks.add(callback); }
		public void removeCallback(Callback callback) { callbacks.remove(callback); }
		public boolean isCreating() { return false; }
		public void setType(int type) { }
		public void setFixedSize(int width, int height) { }
		public void setSizeFromLayout() { }
		public void setFormat(int format) { }
		public void setKeepScreenOn(boolean screenOn) { }
		public Canvas lockCanvas() { return lockCanvas(null); }
		public Canvas lockCanvas(Rect dirty) { lock.lock(); return new Canvas(screen); }
		// Unlocks only when this thread holds the lock, so a post without a matching lockCanvas
		// does not throw IllegalMonitorStateException.
		public void unlockCanvasAndPost(Canvas canvas) { if (lock.isHeldByCurrentThread()) lock.unlock(); }
		public Rect getSurfaceFrame() { return new Rect(0, 0, screen.getWidth(), screen.getHeight()); }
		public Surface getSurface() { return null; }
	};

	@Implementation
	protected SurfaceHolder getHolder()
	{
		return holder;
	}

	/**
	 * What a window does when the view is shown: a new surface of the given size.
	 */
	static void show(int width, int height)
	{
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Iterates a copy, so a callback may add or remove callbacks while it is being told about
		// the surface.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(callbacks))
		{
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
		}
	}

	static void clear()
	{
		callbacks.clear();
	}

	/**
	 * A copy of what the surface shows now.
	 */
	static Bitmap snapshot()
	{
		// Waits for a drawing thread's frame to be posted before copying the bitmap.
		lock.lock();
		try
		{
			return screen.copy(Bitmap.Config.ARGB_8888, false);
		}
		finally
		{
			lock.unlock();
		}
	}
}
