/*
 * Wraps ParticleManager with a pool of 600 sparks on the shared spark texture, which is loaded
 * when the object is built; emit shrinks the spark size by the world scale set from outside.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * The level's spark bursts (block bombs, shock detonations): particles that shrink as the world
 * scale grows, like the pickup radius.
 */
public final class Sparks extends ParticleManager {
	private static final float SPARK_SIZE = 1.5f;
	private float worldScale = 1.0f;

	public Sparks(GlRenderer renderer) {
		super(Assets.sparkTexture, 600, SPARK_SIZE);
		renderer.loadTexture(Assets.sparkTexture);
		initialize();
	}

	/**
	 * Emits count sparks at (x, y) on the play plane, flying out at up to speed.
	 */
	public void emit(float x, float y, float speed, int count) {
		// At a world scale of 2 each spark is half the base size, and the scale must not be 0.
		emit(x, y, count, 0.0f, speed, size / worldScale);
	}

	public void reset() {
		clear();
	}

	public void setWorldScale(float scale) {
		worldScale = scale;
	}
}
