/*
 * A mutable record with no behaviour of its own: every field is package-private and is read and
 * written directly by LevelScene, and a new slot starts unused with no chain link.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.Vector2;

/**
 * One of LevelScene's 128 trigger slots, a plain record: LevelScene's set*Trigger methods fill it
 * and updateTriggers runs it. Type 0 marks an unused slot, and a next of -1 ends a chain.
 */
final class Trigger
{
	int type;
	int target;
	int next = -1;
	/**
	 * 0 none, 1 start at start(), 2 start and pause at once.
	 */
	int autoStart;
	boolean running;
	boolean paused;
	boolean eased;
	boolean pauseState;
	float elapsed;
	/**
	 * Below 0 the trigger never ends.
	 */
	float duration;
	float progress;
	float rate;
	float startSpeed;
	float cruiseSpeed;
	float endSpeed;
	float rampUpTime;
	float rampDownTime;
	float minValue;
	float maxValue;
	/**
	 * Allocated once per slot, so its value is reused rather than replaced.
	 */
	final Vector2 direction = new Vector2();
	String message;
	int[] children;

	Trigger(LevelScene level)
	{
	}
}
