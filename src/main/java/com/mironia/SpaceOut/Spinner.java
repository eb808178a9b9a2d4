/*
 * Adds nothing to SceneNode; it only hands the shared child to SceneNode's constructor, so all of
 * its behaviour comes from SceneNode.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.scene.SceneNode;

/**
 * Draws a child that several spinners share under its own position, rotation, scale and alpha:
 * every ball's halo shares one thruster node and every ball's label one glow sprite.
 */
public final class Spinner extends SceneNode
{
	public Spinner(SceneNode child)
	{
		super(child);
	}
}
