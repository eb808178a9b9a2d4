/*
 * Measures frame time with SystemClock.uptimeMillis, which pauses in deep sleep; tick must run
 * once a frame before getDeltaMillis is read.
 */
package com.mironia.Z3DLib;

import android.os.SystemClock;

/** Frame timer: tick() once a frame, then getDeltaMillis() is the time since the previous tick. */
public final class FrameClock {
	private long	last = -1;
	private int		delta;

	/** Marks a new frame; the first tick gives a delta of 0. */
	public void tick() {
		long now = SystemClock.uptimeMillis();
		delta = (last < 0) ? 0 : (int) (now - last);
		last = now;
	}
	public int getDeltaMillis() {
		return delta;
	}
}
