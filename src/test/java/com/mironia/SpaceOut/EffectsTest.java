package com.mironia.SpaceOut;

import static org.junit.Assert.*;

import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.Vector3;
import com.mironia.Z3DLib.stub.StandInGL;
import com.mironia.Z3DLib.texture.Gl11Renderer;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectsTest {
	private static final Vector3 NONE = new Vector3(0, 0, 0);

	/**
	 * A fresh meteor on each call, so no two cases share timers.
	 */
	private static Meteor meteor() {
		Gl11Renderer renderer = new Gl11Renderer(RuntimeEnvironment.getApplication());
		renderer.setGL(StandInGL.create());
		return new Meteor(renderer);
	}

	/**
	 * By these tests update returns true once the meteor stops being collectable: when its
	 * lifetime runs out, on the step after collect, and at once outside mode 2.
	 */
	private static boolean step(Meteor m, float dt, boolean maxed) {
		return m.update(NONE, NONE, NONE, dt, 1.0f, maxed);
	}

	@Test
	public void meteorKindsTurnIntoPointsAtTheMultiplierCap() {
		Meteor m = meteor();
		m.spawn(new Vector2(3, 4), 0, 2);
		assertFalse(step(m, 0.1f, false));
		assertEquals(0, m.getKind());
		// At the cap kind 0 becomes 2 and, below, kind 1 becomes 3, each its kind plus 2, while x
		// stays at the spawn's 3.
		step(m, 0.1f, true);
		assertEquals(2, m.getKind());
		m.spawn(new Vector2(3, 4), 1, 2);
		step(m, 0.1f, false);
		assertEquals(1, m.getKind());
		step(m, 0.1f, true);
		assertEquals(3, m.getKind());
		assertEquals(3, m.getPosition().getX(), 1e-3f);
	}

	@Test
	public void meteorLifetimeEndsInAFreeSlotAndCollectingEndsPlay() {
		Meteor m = meteor();
		m.spawn(new Vector2(0, 0), 0, 2);
		float t = 0;
		while (!step(m, 0.25f, false)) {
			t += 0.25f;
			assertTrue(m.visible);
		}
		// The loop adds 0.25 for every step but the one that returned true, so t + 0.25 is the
		// time elapsed; the tolerance of 0.3 allows one step's slack.
		assertEquals(Meteor.LIFETIME, t + 0.25f, 0.3f);
		assertEquals(0.0f, m.lifetime, 0.0f);
		assertFalse(m.visible);

		m.spawn(new Vector2(0, 0), 1, 2);
		assertFalse(step(m, 0.1f, false));
		m.collect(new Vector3(0, -1, 0));
		// Collected: never collectable again, flies against gravity, then frees its slot.
		assertTrue(step(m, 0.1f, false));
		assertTrue(m.getPosition().getY() > 0);
		for (int i = 0; i < 10; i++) {
			step(m, 0.1f, false);
		}
		// Ten more steps of 0.1 bring lifetime to 0, the free-slot state the first case also ends
		// in.
		assertEquals(0.0f, m.lifetime, 0.0f);

		// Outside mode 2 the level has applied the bonus: the meteor only shows it.
		m.spawn(new Vector2(0, 0), 0, 1);
		assertTrue(step(m, 0.1f, false));
	}

	@Test
	public void meteorSteersTowardsANearBallOnly() {
		Meteor m = meteor();
		m.spawn(new Vector2(0, 0), 0, 2);
		// Steering toward (10, 0) moves the meteor off x 0 in one step; the same pull from (100,
		// 0) leaves x at exactly 0.
		m.steer(new Vector2(10, 0), 0.5f);
		step(m, 0.1f, false);
		assertTrue(m.getPosition().getX() > 0);
		Meteor far = meteor();
		far.spawn(new Vector2(0, 0), 0, 2);
		far.steer(new Vector2(100, 0), 0.5f);
		step(far, 0.1f, false);
		assertEquals(0, far.getPosition().getX(), 0);
	}

	@Test
	public void burstPullsOrPushesWithinItsRange() {
		// Both bursts differ only in field type; the points below lie straight under x 0, so only
		// y changes.
		Burst heavy = new Burst(null, 0, 80, 5, Constants.FIELD_HEAVY);
		Burst light = new Burst(null, 0, 80, 5, Constants.FIELD_LIGHT);
		Vector3 g = new Vector3(0, -1, 0);
		// (0, 70) is 10 below y 80: the heavy field turns the -1 gravity upward, the light one
		// pushes it below -1.
		heavy.applyForce(g, new Vector2(0, 70));
		assertTrue(g.getY() > 0);
		assertEquals(0, g.getX(), 1e-6f);
		g.set(0, -1, 0);
		light.applyForce(g, new Vector2(0, 70));
		assertTrue(g.getY() < -1);
		g.set(0, -1, 0);
		// One unit beyond RANGE from y 80 the point is out of reach, and gravity stays exactly -1.
		heavy.applyForce(g, new Vector2(0, 80 - Burst.RANGE - 1));
		assertEquals(-1, g.getY(), 0);
	}

	@Test
	public void particlesFallAndExpire() {
		ParticleManager p = new ParticleManager(Assets.sparkTexture, 10, 2.5f);
		p.initialize();
		// All 10 particles the manager was built for are emitted, so count reads 10.
		p.emit(0, 0, 25, 0, 0, 2.5f);
		assertEquals(10, p.count);
		p.update(new Vector3(0, -10, 0), 0.2f, new Vector3(0, 0, 100));
		assertTrue(p.py[0] < 0);
		// One update as long as LIFE, with no gravity, expires every particle.
		p.update(NONE, ParticleManager.LIFE, new Vector3(0, 0, 100));
		assertEquals(0, p.count);
	}

	@Test
	public void snowStaysInItsBoxAndFadesWithDensity() {
		SnowParticles snow = new SnowParticles(Assets.SNOW_TEXTURE);
		snow.setBounds(new Vector3(-10, -10, 5), new Vector3(10, 10, 40));
		snow.reset();
		snow.setDensity(1);
		// 40 steps of 0.1 bring alpha up to the density of 1, and every flake's y stays in [-10,
		// 10).
		for (int i = 0; i < 40; i++) {
			snow.update(0.1f, new Vector3(0, 0, 100), new Vector3(0, -1, 0));
		}
		assertEquals(1, snow.getAlpha(), 0);
		for (int k = 0; k < snow.count; k++) {
			assertTrue(snow.py[k] >= -10 && snow.py[k] < 10);
		}
		// With density 0, one 0.5 step takes alpha from 1 to 0.5.
		snow.setDensity(0);
		snow.update(0.5f, NONE, NONE);
		assertEquals(0.5f, snow.getAlpha(), 1e-6f);
	}

	@Test
	public void blockWritesIntoItsBatchSlot() {
		BlockModel model = new BlockModel(null, false);
		int n = model.getIndicesPerBlock();
		// Ten floats per vertex and room for three blocks; slot 2 starts at float vertexCount × 2
		// × 10.
		FloatBuffer dst = FloatBuffer.allocate(model.vertexCount * 3 * 10);
		short[] indices = new short[n * 3];
		model.writeBlock(dst, model.vertexCount * 2 * 10, 3, 8, 2.64f, indices, 2, n);
		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
		for (int v = 0; v < model.vertexCount; v++) {
			float x = dst.get((model.vertexCount * 2 + v) * 10);
			minX = Math.min(minX, x);
			maxX = Math.max(maxX, x);
			// Level 3 uses the fourth cell of the damage texture.
			assertTrue(dst.get((model.vertexCount * 2 + v) * 10 + 5) >= 0.75f);
		}
		// The written block spans x 6 to 10, around the 8 passed in.
		assertEquals(6, minX, 1e-5f);
		assertEquals(10, maxX, 1e-5f);
		for (int i = 0; i < n; i++) {
			// Slot 2's indices point only at slot 2's vertices, [2 × vertexCount, 3 ×
			// vertexCount), and slot 0's indices are left at 0.
			assertTrue(indices[2 * n + i] >= 2 * model.vertexCount && indices[2 * n + i] < 3 * model.vertexCount);
			assertEquals(0, indices[i]);
		}
	}
}
