/*
 * Moves a fixed set of 150 flakes through a box given by setBounds. reset scatters them and hides
 * the snow, and setDensity sets the target opacity. Each update first steps the alpha towards that
 * target, then moves the flakes and rebuilds their quads to face the eye. setBounds has to come
 * before reset, since reset scatters the flakes within the current box.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.texture.GlRenderer;

/**
 * Snow over the arena while time is slowed: flakes that drift along the gravity direction through
 * a box and wrap around at its faces. The snow fades in and out at one unit per second towards
 * the density that setDensity asks for, and nothing is drawn at density 0.
 */
public final class SnowParticles extends ParticleManager {
	private static final int FLAKES = 150;
	private static final float FLAKE_SIZE = 1.5f;
	/** Units per second along the gravity direction. */
	private static final float FALL_SPEED = 12.0f;

	private final float[] min = new float[3];
	private final float[] max = new float[3];
	private float density = 0.0f;

	public SnowParticles(int texture) {
		super(texture, FLAKES, FLAKE_SIZE);
		initialize();
		// Starts invisible, so draw skips the particles until setDensity and update raise the
		// alpha.
		setAlpha(0.0f);
	}

	public void setBounds(Vector3 min, Vector3 max) {
		this.min[0] = min.getX(); this.min[1] = min.getY(); this.min[2] = min.getZ();
		this.max[0] = max.getX(); this.max[1] = max.getY(); this.max[2] = max.getZ();
	}

	/**
	 * Scatters the flakes through the box and clears the snow at once.
	 */
	public void reset() {
		clear();
		for (int p = 0; p < FLAKES; p++) {
			px[p] = min[0] + random.nextFloat() * (max[0] - min[0]);
			py[p] = min[1] + random.nextFloat() * (max[1] - min[1]);
			pz[p] = min[2] + random.nextFloat() * (max[2] - min[2]);
			// Each flake sways at its own small speed.
			vx[p] = random.nextFloat() * 2 - 1;
			vy[p] = random.nextFloat() * 2 - 1;
			vz[p] = 0;
			maxLife[p] = life[p] = 1.0f;
			psize[p] = FLAKE_SIZE;
		}
		count = FLAKES;
		density = 0.0f;
		setAlpha(0.0f);
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public void update(float dt, Vector3 eye, Vector3 gravityDir) {
		float alpha = getAlpha();
		if (alpha < density) {
			// Alpha moves by dt each update, so going from 0 to a density of 0.6 takes about 0.6 s
			// of updates.
			alpha = Math.min(density, alpha + dt);
		} else if (alpha > density) {
			alpha = Math.max(density, alpha - dt);
		}
		setAlpha(alpha);
		// While fully faded the flakes are not moved, so they keep their places until the snow
		// returns.
		if (alpha <= 0.0f) {
			return;
		}
		float fx = gravityDir.getX() * FALL_SPEED;
		float fy = gravityDir.getY() * FALL_SPEED;
		float fz = gravityDir.getZ() * FALL_SPEED;
		for (int p = 0; p < count; p++) {
			px[p] = wrap(px[p] + (fx + vx[p]) * dt, 0);
			py[p] = wrap(py[p] + (fy + vy[p]) * dt, 1);
			pz[p] = wrap(pz[p] + fz * dt, 2);
		}
		buildQuads(eye);
	}

	private float wrap(float value, int axis) {
		float size = max[axis] - min[axis];
		if (size <= 0) {
			return min[axis];
		}
		// Java's % keeps the sign of the dividend, hence the correction: in a box from 0 to 10, -2
		// wraps to 8 and 23 wraps to 3.
		float t = (value - min[axis]) % size;
		return min[axis] + (t < 0 ? t + size : t);
	}

	@Override
	public void draw(GlRenderer renderer) {
		if (getAlpha() > 0.0f) {
			super.draw(renderer);
		}
	}
}
