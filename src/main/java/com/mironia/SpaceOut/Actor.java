package com.mironia.SpaceOut;

import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.scene.SceneNode;

/**
 * Sprites are assigned outside this class and must be set before resetState is called.
 */
public final class Actor
{
	protected Vector2 position;
	protected Vector2 velocity;
	protected boolean flipped;
	protected boolean dead;
	protected SceneNode bodySprite;
	protected SceneNode haloSprite;
	protected SceneNode labelSprite;
	protected int speedLevel;
	protected boolean visible;
	protected float scale;
	protected float timer;
	protected float fade;
	protected Vector2 target;
	protected int index;
	protected Vector2 offset;
	protected boolean wasHit;

	private LevelScene owner;

	protected Actor(LevelScene level)
	{
		owner = level;
		position = new Vector2();
		velocity = new Vector2();
		flipped = false;
		dead = false;
		target = new Vector2();
		index = -1;
		offset = new Vector2();
		wasHit = false;
	}

	/**
	 * Body visibility follows flipped; speedLevel is 5 while the level's shieldTime is positive,
	 * else 1.
	 */
	protected void resetState()
	{
		bodySprite.setScale(1, 1, 1);
		bodySprite.setVisible(flipped);

		wasHit = false;
		haloSprite.setVisible(false);
		labelSprite.setVisible(false);
		timer = 0;

		speedLevel = 1;
		if (owner.shieldTime > 0)
			speedLevel = 5;
	}
}
