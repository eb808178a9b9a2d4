/*
 * Applies a circular force field to balls and draws it as a turning sprite: the constructor places
 * and tints the sprite, update spins it each frame, and applyForce adds the field's share to a
 * ball's gravity vector.
 */
package com.mironia.SpaceOut;

import com.mironia.SpaceOutFull.R;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.scene.Sprite;

/**
 * A local gravity field at (x, y): within RANGE units it adds up to strength times the unit
 * gravity to each ball's gravity, falling off with the square of the distance's share of RANGE.
 * A Constants.FIELD_HEAVY field pulls balls towards its centre, a FIELD_LIGHT one pushes them
 * away. It shows as a ring of the field's size that turns.
 */
public final class Burst extends Sprite {
	static final float RANGE = 40.0f;

	private final float x;
	private final float y;
	private final float strength;
	private final int kind;

	public Burst(LevelScene scene, float x, float y, float strength, int kind) {
		super();
		this.x = x;
		this.y = y;
		this.strength = strength;
		this.kind = kind;
		resourceId = R.drawable.burst;
		setPosition(x, y, 1.0f);
		// Scale 80 makes the sprite span the field's diameter.
		setScale(RANGE * 2, RANGE * 2);
		if (kind == Constants.FIELD_LIGHT) {
			setColor(0.6f, 0.8f, 1.0f, 0.5f);
		} else {
			setColor(1.0f, 0.6f, 0.5f, 0.5f);
		}
	}

	/**
	 * Turns the ring, one way for a pulling field and the other for a pushing one.
	 */
	public void update(float dt) {
		rotateZ((kind == Constants.FIELD_LIGHT ? -30.0f : 30.0f) * dt);
	}

	/**
	 * Adds the field's force at position to gravity.
	 */
	public void applyForce(Vector3 gravity, Vector2 position) {
		float dx = x - position.getX();
		float dy = y - position.getY();
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		// A ball exactly at the centre gets nothing, which also keeps the division below from
		// dividing by zero.
		if (distance >= RANGE || distance <= 0.0f) {
			return;
		}
		float falloff = 1.0f - distance / RANGE;
		// Dividing by distance turns (dx, dy) into a unit direction, so the added vector has
		// length strength * falloff^2: strength 10 at distance 20 gives falloff 0.5 and a push of
		// 2.5.
		float force = strength * falloff * falloff / distance;
		if (kind == Constants.FIELD_LIGHT) {
			force = -force;
		}
		gravity.translate(dx * force, dy * force, 0.0f);
	}
}
