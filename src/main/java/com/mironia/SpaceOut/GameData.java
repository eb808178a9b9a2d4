/*
 * Holds one game's elapsed time, level, scale, enabled flag and two title strings, tied to its
 * owner.
 */
package com.mironia.SpaceOut;

public final class GameData {

	protected long timeMillis;
	protected int level;
	protected float scale;
	protected boolean enabled;
	protected String title;
	protected String subtitle;

	private SpaceOut game;
	
	protected GameData( SpaceOut game ) 
	{
		this.game = game;
	}
}
