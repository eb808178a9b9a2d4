/*
 * Caches one SoundPool sample id per raw resource: play loads a resource on its first use and
 * records the id, and later plays reuse it. When a load finishes, onLoadComplete plays that sample
 * once. At most eight streams sound at the same time.
 */
package com.mironia.SpaceOut;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseIntArray;

/**
 * Plays the game's raw sound resources through one SoundPool. Each sound is loaded on its first
 * play, which is repeated once the load completes.
 */
public final class SoundPlayer implements SoundPool.OnLoadCompleteListener
{
	private final Context context;
	private final SoundPool pool;
	/**
	 * Pool sample id per resource id; 0 means not loaded yet.
	 */
	private final SparseIntArray samples = new SparseIntArray();

	public SoundPlayer(Context context)
	{
		this.context = context;
		pool = new SoundPool.Builder().setMaxStreams(8).build();
		pool.setOnLoadCompleteListener(this);
	}

	public void play(int rawResId)
	{
		// SparseIntArray.get returns 0 for a missing key, which is why 0 marks a resource that is
		// not loaded.
		int sample = samples.get(rawResId);
		if (sample == 0)
		{
			sample = pool.load(context, rawResId, 1);
			samples.put(rawResId, sample);
		}
		pool.play(sample, 1, 1, 1, 0, 1);
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
	{
		// A play asked for before the sample was ready is skipped by the pool.
		if (status == 0)
			soundPool.play(sampleId, 1, 1, 1, 0, 1);
	}
}
