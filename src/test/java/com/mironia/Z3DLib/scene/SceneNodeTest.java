/*
 * Checks SceneNode.applyTransform by pushing one point through the composed matrix and comparing
 * it with the hand-traced result of each step in turn.
 */
package com.mironia.Z3DLib.scene;

import static org.junit.Assert.assertEquals;

import com.mironia.Z3DLib.Matrix;
import com.mironia.Z3DLib.Vector3;

import org.junit.Test;

public class SceneNodeTest {
	/** Position, then Z rotation, then pitch (X), then scale, then the local offset, taken off first. */
	@Test
	public void transformAppliesInItsOrder() {
		SceneNode node = new SceneNode();
		node.setPosition(1, 2, 3);
		node.setRotationZ(90);
		node.setPitch(90);
		node.setScale(2, 3, 4);
		node.setTranslation(1, 0, 0);
		// Starting from identity makes m the node's transform alone, so the point's image reflects
		// only the node's own steps.
		Matrix m = new Matrix().setIdentity();
		node.applyTransform(m);
		Vector3 p = new Vector3(1, 1, 1).transform(m);
		// offset (0,1,1), scale (0,3,4), pitch (0,-4,3), Z turn (4,0,3), position (5,2,6)
		assertEquals(5, p.getX(), 1e-4f);
		assertEquals(2, p.getY(), 1e-4f);
		assertEquals(6, p.getZ(), 1e-4f);
	}
}
