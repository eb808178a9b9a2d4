/*
 * Holds the per-actor state that a LevelScene works with: position and velocity, play and death
 * flags, three sprites, power, timers and an optional checkpoint. resetState puts the sprites and
 * counters back to a starting state and reads the owning level's shieldTime.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.scene.SceneNode;

public final class Actor
{
	protected Vector2 position;
	protected Vector2 velocity;
	protected boolean inPlay;
	protected boolean dead;
	protected SceneNode bodySprite;
	protected SceneNode checkpointSprite;
	protected SceneNode respawnSprite;
	protected int power;
	protected boolean launchPending;
	protected float kickTime;
	protected float respawnTimer;
	protected float fade;
	protected Vector2 contactPoint;
	protected int groupIndex;
	protected Vector2 checkpoint;
	protected boolean hasCheckpoint;

	private LevelScene owner;

	/**
	 * The three sprites are left null here, so they must be assigned before resetState is called,
	 * because it dereferences all of them.
	 */
	protected Actor(LevelScene level)
	{
		owner = level;
		position = new Vector2();
		velocity = new Vector2();
		inPlay = false;
		dead = false;
		contactPoint = new Vector2();
		groupIndex = -1;
		checkpoint = new Vector2();
		hasCheckpoint = false;
	}

	/**
	 * Body visibility follows inPlay; power is 5 while the level's shieldTime is positive,
	 * else 1.
	 */
	protected void resetState()
	{
		bodySprite.setScale(1, 1, 1);
		bodySprite.setVisible(inPlay);

		hasCheckpoint = false;
		checkpointSprite.setVisible(false);
		respawnSprite.setVisible(false);
		respawnTimer = 0;

		power = 1;
		if (owner.shieldTime > 0)
			power = 5;
	}
}
