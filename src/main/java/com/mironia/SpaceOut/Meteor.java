/*
 * Runs one bonus meteor slot: spawn fills it, steer draws it towards a ball, update integrates its
 * motion, fades and scales it and reports whether it may still be collected, and collect ends its
 * collectible life. getKind, and with it the texture drawn, follows the maxed flag passed to the
 * latest update.
 */
package com.mironia.SpaceOut;

import com.mironia.SpaceOutFull.R;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.scene.Sprite;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * A bonus that a destroyed block drops. Kind 0 raises the multiplier by 1, kind 1 by 2; once the
 * multiplier is at 16 they count as kinds 2 (+1000 points) and 3 (+2500 points). Only a meteor
 * spawned in mode 2 can be collected: in the other modes the level has already applied the
 * multiplier, and the meteor only shows it, drifting off and fading as a collected one does.
 * lifetime is the time left in seconds, 0 for a free slot.
 */
public final class Meteor extends Sprite {
	/** Seconds that an uncollected meteor stays. */
	static final float LIFETIME = 10.0f;
	/** Seconds of the fade after a collection. */
	static final float COLLECT_TIME = 0.75f;
	/** Seconds of the fade at the end of an uncollected meteor's life. */
	private static final float FADE_TIME = 1.0f;
	private static final float SIZE = 5.0f;
	/** Fraction of the velocity lost per second. */
	private static final float DRAG = 1.0f;
	/** A ball within this distance draws the meteor towards it at STEER_ACCEL units/s^2. */
	private static final float STEER_RANGE = 30.0f;
	private static final float STEER_ACCEL = 40.0f;
	private static final float COLLECT_SPEED = 60.0f;

	public float lifetime = 0.0f;
	private int kind;
	private boolean collectible;
	private boolean maxed;
	private float worldScale = 1.0f;
	private final Vector2 velocity = new Vector2();

	public Meteor(GlRenderer renderer) {
		super();
		resourceId = R.drawable.meteor_multiplier;
		renderer.loadTexture(R.drawable.meteor_multiplier);
		renderer.loadTexture(R.drawable.meteor_points);
		setVisible(false);
	}

	/**
	 * Places the meteor at at with kind powerup (0 or 1) and a full lifetime.
	 */
	public void spawn(Vector2 at, int kind, int mode) {
		setPosition(at.getX(), at.getY(), 5.0f);
		this.kind = kind;
		maxed = false;
		velocity.set(0, 0);
		setVisible(true);
		setAlpha(1.0f);
		if (mode == 2) {
			collectible = true;
			lifetime = LIFETIME;
		} else {
			collectible = false;
			// Outside mode 2 the meteor lives only COLLECT_TIME, 0.75 s, and never counts as
			// collectible.
			lifetime = COLLECT_TIME;
		}
	}

	/**
	 * Steps the meteor: pull accelerates it, drag slows it, and its life runs out. Returns true
	 * when it can't be collected: a free slot, or one already collected and fading.
	 */
	public boolean update(Vector3 gravity, Vector3 gravityDir, Vector3 pull, float dt, float worldScale,
			boolean multiplierMaxed) {
		if (lifetime <= 0.0f) {
			return true;
		}
		this.maxed = multiplierMaxed;
		this.worldScale = worldScale;
		lifetime -= dt;
		if (lifetime <= 0.0f) {
			lifetime = 0.0f;
			setVisible(false);
			return true;
		}
		velocity.translate(pull.getX() * dt, pull.getY() * dt);
		// Drag is a per-step factor: at dt 0.016 the velocity keeps 0.984 of itself, and a step of
		// a second or more stops it.
		velocity.scale(Math.max(0.0f, 1.0f - DRAG * dt));
		translateXY(velocity.getX() * dt, velocity.getY() * dt);
		rotateZ(90.0f * dt);
		// Size, and in steer the range, shrink as worldScale grows: worldScale 2 gives a size of
		// 2.5.
		float size = SIZE / worldScale;
		if (collectible) {
			// Full alpha until the last FADE_TIME second, then linear, so 0.5 s left gives alpha
			// 0.5.
			setAlpha(Math.min(1.0f, lifetime / FADE_TIME));
		} else {
			// A collected meteor grows to twice its size as it fades.
			float t = lifetime / COLLECT_TIME;
			setAlpha(t);
			size *= 2.0f - t;
		}
		setUniformScale(size);
		return !collectible;
	}

	/**
	 * The points or multiplier that collecting the meteor now gives.
	 */
	public int getKind() {
		// Once maxed, kind 0 reads as 2 and kind 1 as 3; otherwise kinds read as given.
		return (maxed && kind < 2) ? kind + 2 : kind;
	}

	/**
	 * Ends the meteor's part in play: it rushes against the gravity direction and fades.
	 */
	public void collect(Vector3 gravityDir) {
		collectible = false;
		lifetime = COLLECT_TIME;
		// The starting velocity is gravityDir reversed and scaled by 60, so a unit gravityDir
		// gives 60 units/s before drag.
		velocity.set(-gravityDir.getX() * COLLECT_SPEED, -gravityDir.getY() * COLLECT_SPEED);
	}

	/**
	 * Draws the meteor towards the nearest ball, offset being the ball's position less the
	 * meteor's.
	 */
	public void steer(Vector2 offset, float dt) {
		float distance = offset.length();
		if (!collectible || distance <= 0.0f || distance > STEER_RANGE / worldScale) {
			return;
		}
		// Dividing by distance normalises offset, so the speed gained is STEER_ACCEL * dt at any
		// distance within range: 0.64 units/s at dt 0.016.
		float a = STEER_ACCEL * dt / distance;
		velocity.translate(offset.getX() * a, offset.getY() * a);
	}

	@Override
	public void draw(GlRenderer renderer) {
		// The texture is chosen at each draw, so a meteor switches to the points image as soon as
		// the multiplier maxes.
		resourceId = getKind() < 2 ? R.drawable.meteor_multiplier : R.drawable.meteor_points;
		super.draw(renderer);
	}
}
