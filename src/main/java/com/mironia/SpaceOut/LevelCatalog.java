/*
 * Abstract lookup through which the game counts, builds and names levels; every method takes the
 * same 1-based id, so ids run from 1 to getLevelCount().
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * The game's list of levels, by 1-based id. levels.LevelRegistry fills it in.
 */
public abstract class LevelCatalog {
	public abstract int getLevelCount();

	public abstract LevelScene createLevel(GlRenderer glRenderer, int id);

	public abstract String getLevelId(int id);

	public abstract String getLevelTitle(int id);

	public abstract int getSaucerTier(int id);
}
