/*
 * Call start() to stamp the start time, then call computeOffset() once per frame until
 * isFinished() is true; the offset follows an ease-out curve on wall-clock time.
 */
package com.dradenix.weather;

/**
 * A timed slide over a distance in pixels that slows down towards its end. computeOffset() gives
 * the signed displacement so far: negative towards MD_LEFT, positive towards MD_RIGHT.
 */
final class SlideMotion
{
	private MotionType type;
	private MoveDirection direction;
	private int duration;
	private float distance;
	private float minDuration;
	private long startTime;
	private boolean finished;

	public SlideMotion(MotionType type, MoveDirection direction, int duration, float distance, float minDuration)
	{
		this.type = type;
		this.direction = direction;
		this.duration = duration;
		this.distance = distance;
		this.minDuration = minDuration;
		// A motion counts as finished until start() runs.
		finished = true;
	}

	/**
	 * MT_SLIDE_EDGE_STOP runs for the whole duration. MT_SLIDE_EDGE_REBOUNDING moves at the slide's
	 * pace of 2.5 ms a pixel, but not longer than duration nor shorter than minDuration.
	 */
	public final void start()
	{
		if (type == MotionType.MT_SLIDE_EDGE_REBOUNDING)
			duration = (int) Math.max(minDuration, Math.min(duration, distance * 2.5f));
		startTime = System.currentTimeMillis();
		finished = false;
	}

	public final boolean isFinished()
	{
		return finished;
	}

	public final float computeOffset()
	{
		float done = 1.0f;
		long elapsed = System.currentTimeMillis() - startTime;
		if (duration > 0 && elapsed < duration)
		{
			float t = 1.0f - (float) elapsed / duration;
			// done = 1 - (1 - p)^2 for progress p, so half the time covers 75% of the distance.
			done = 1.0f - t * t;
		}
		else
		{
			// At or past the end, or with a zero duration, the full distance is returned.
			finished = true;
		}
		float offset = distance * done;
		return direction == MoveDirection.MD_LEFT ? -offset : offset;
	}
}
