/*
 * Holds one touch hit test while the scene tree is walked: set starts it, and nodes read the point
 * and record a closer hit through the setters.
 */
package com.mironia.Z3DLib;

import com.mironia.Z3DLib.scene.SceneNode;

/**
 * A touch hit test: the touch position in window coordinates, and the closest hit that the nodes
 * record while the tree is traversed. A hit distance of 0 means no hit yet.
 */
public final class PickQuery {
	private float		x;
	private float		y;
	private float		hitDistance;
	private int			hitTag;
	private SceneNode	hitNode;

	/** Starts a query at the window point (x, y), with no hit. */
	public void set(float x, float y) {
		this.x = x;
		this.y = y;
		hitDistance = 0;
		// -1 means no tag; it, the node and the distance 0 are reset together so nothing from the
		// previous touch survives.
		hitTag = -1;
		hitNode = null;
	}

	public float getX() 						{ return x; }
	public float getY() 						{ return y; }
	public float getHitDistance() 				{ return hitDistance; }
	public void setHitDistance(float distance) 	{ hitDistance = distance; }
	public void setHitTag(int tag) 				{ hitTag = tag; }
	public void setHitNode(SceneNode node) 		{ hitNode = node; }
}
