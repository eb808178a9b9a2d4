package com.mironia.Z3DLib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The vector and matrix rules that the game's callers rest on. */
public class VectorMathTest {
	private static final float E = 1e-4f;

	private static void assertXY(float x, float y, Vector2 v) {
		assertEquals(x, v.getX(), E);
		assertEquals(y, v.getY(), E);
	}

	@Test
	public void angleToIsUnsignedDegrees() {
		// RotorLevel: the left wall edge (-23, 17) against up, plus 90, is the edge's own angle.
		Vector2 up = new Vector2(0, 1);
		Vector2 left = new Vector2(-23, 17);
		assertEquals(Math.toDegrees(Math.atan2(17, -23)), left.angleTo(up) + 90, E);
		assertEquals(left.angleTo(up), up.angleTo(left), E);
		assertEquals(53.53f, new Vector2(23, 17).angleTo(up), 0.01f);
		assertEquals(180, new Vector2(0, -2).angleTo(up), E);
	}

	@Test
	public void lerpToMovesTheFractionOfTheWay() {
		Vector2 p = new Vector2(1, 1);
		p.lerpTo(new Vector2(5, -3), 0.25f);
		assertXY(2, 0, p);
		Vector3 camera = new Vector3(0, 0, 10);
		camera.lerpTo(new Vector3(4, 8, 2), 0.5f);
		assertEquals(6, camera.getZ(), E);
		assertXY(2, 4, camera);
	}

	@Test
	public void pooledVectorsComeBackZeroedAndSetLengthKeepsDirection() {
		Vector2 v = Vector2.obtain(3, 4);
		v.release();
		assertXY(0, 0, Vector2.obtain());
		Vector3 w = Vector3.obtain(1, 2, 3);
		w.release();
		assertEquals(0, Vector3.obtain().getZ(), 0);
		// ScrollingLevel copies a path already set to 1.8: setting it again changes nothing.
		Vector2 path = new Vector2(3, 4).setLength(1.8f).setLength(1.8f);
		assertXY(1.08f, 1.44f, path);
	}

	@Test
	public void boxDistancesAreZeroInside() {
		Vector2 min = new Vector2(-2, -1), max = new Vector2(2, 1);
		assertEquals(0, new Vector2(1, 0.5f).distanceSqToBox(min, max), 0);
		assertEquals(2, new Vector2(3, 2).distanceSqToBox(min, max), E);
		// Bubble and LineSensor mirror the corners round a projected point, so either order works.
		Vector3 a = new Vector3(5, 5, 0), b = new Vector3(-5, -5, 0);
		assertEquals(0, new Vector3(1, -2, 0).distanceToBox(a, b), 0);
		assertEquals(3, new Vector3(8, 0, 0).distanceToBox(a, b), E);
	}

	@Test
	public void transformsPostMultiplyLikeGl() {
		// translate then rotate: the point turns first, then moves.
		Matrix m = new Matrix().setIdentity().translate(1, 2, 0).rotate(90, 0, 0, 1);
		assertXY(1, 3, new Vector2(1, 0).transform(m));
		Vector3 p = new Vector3(0, 1, 4).transform(m);
		assertXY(0, 2, p);
		assertEquals(4, p.getZ(), E);
		// TriangleLevel: 120 degrees about z carries one corner offset onto the next.
		Matrix turn = Matrix.obtain().rotate(120, 0, 0, 1);
		assertXY(-0.5f, (float) Math.sqrt(3) / 2, new Vector2(1, 0).transform(turn));
		// setRotation replaces the whole matrix.
		assertXY(0, 1, new Vector2(1, 0).transform(m.setRotation(90)));
	}

	@Test
	public void invertUndoesTheGroupTransform() {
		Matrix world = new Matrix().setIdentity().translate(3, -2, 5).rotate(30, 1, 2, 3).scale(2, 2, 0.5f);
		Matrix local = Matrix.obtain().set(world).invert();
		Vector3 p = new Vector3(0.5f, -7, 2);
		p.transform(world).transform(local);
		assertXY(0.5f, -7, p);
		assertEquals(2, p.getZ(), E);
		world.multiply(local);
		for(int i = 0; i < 16; i++)
			assertEquals(i % 5 == 0 ? 1 : 0, world.data[i], E);
	}

	@Test
	public void translateLocalPutsTheOffsetPointOnTheNodeOrigin() {
		// A block group: the grid centre (8, 1.32) as the local offset, node at (1, 0) scaled 0.5.
		Vector3 centre = new Vector3(8, 1.32f, 0);
		Matrix local = new Matrix().setIdentity().translate(1, 0, 0).scale(0.5f, 0.5f, 0.5f);
		assertXY(1, 0, new Vector2(8, 1.32f).transform(local.translateLocal(centre)));
		assertXY(-3, -0.66f, new Vector2().transform(local));
	}

	@Test
	public void wrappedMatrixEditsOnlyItsSlice() {
		float[] data = new float[48];
		new Matrix(data, 16).setIdentity().setTranslation(7, 8, 9).transpose();
		assertEquals(0, data[15], 0);
		assertEquals(1, data[16], 0);
		assertEquals(7, data[19], 0);
		assertEquals(0, data[28], 0);
		assertEquals(0, data[32], 0);
	}

	@Test
	public void composeTurnsTheBeamDownAlongGravity() {
		// SceneNode.setOrientation(gravity, FORWARD): rows (t x FORWARD, t, FORWARD), t = (gx, -gy).
		float gx = 0.6f, gy = 0.8f;
		Vector3 t = new Vector3(gx, -gy, 0);
		Matrix m = new Matrix().compose(new Vector3().setCross(t, Vector3.FORWARD), t, Vector3.FORWARD);
		assertXY(gx, gy, new Vector3(0, -1, 0).transform(m));
	}

	@Test
	public void sweepCircleBoxGivesTheFirstTouch() {
		Vector2 min = new Vector2(0, 0), max = new Vector2(4, 2);
		assertEquals(0.4f, Intersect.sweepCircleBox(min, max, new Vector2(-5, 1), new Vector2(5, 1), 1), E);
		assertEquals(-1, Intersect.sweepCircleBox(min, max, new Vector2(-5, 4), new Vector2(5, 4), 1), 0);
		// Past a corner: inside the grown square's corner but outside the rounded one.
		assertEquals(-1, Intersect.sweepCircleBox(min, max, new Vector2(-0.9f, 3), new Vector2(-0.9f, 2.9f), 1), 0);
		// Closer in, the rounded corner is touched before either straight side.
		assertEquals((1.5f - (float) Math.sqrt(0.75)) / 4,
				Intersect.sweepCircleBox(min, max, new Vector2(-0.5f, 3.5f), new Vector2(-0.5f, -0.5f), 1), E);
		assertEquals(0, Intersect.sweepCircleBox(min, max, new Vector2(2, 1), new Vector2(9, 9), 1), 0);
	}

	@Test
	public void remapAndIntersectLines() {
		// Bubble: alpha falls from 1 to 0 over [0, 1]; the return leg maps [1, 2] onto [0, 1].
		assertEquals(0.75f, MathUtil.remap(1, 0, 0, 1, 0.25f), E);
		assertEquals(0.5f, MathUtil.remap(0, 1, 1, 2, 1.5f), E);
		float t = MathUtil.intersectLines(new Vector2(0, 0), new Vector2(2, 0), new Vector2(3, -1), new Vector2(3, 1));
		assertEquals(1.5f, t, E);
	}
}
