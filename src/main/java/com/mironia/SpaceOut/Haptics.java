/*
 * Passes a vibration of ms milliseconds on to SceneNode.graphics and does nothing while that is
 * null, so callers need not check.
 */
package com.mironia.SpaceOut;

import com.mironia.Z3DLib.scene.SceneNode;

/**
 * Vibration for the game rules, handed on to the renderer's vibrator once one exists.
 */
final class Haptics
{
	private Haptics()
	{
	}

	static void vibrate(int ms)
	{
		if (SceneNode.graphics != null)
			SceneNode.graphics.vibrate(ms);
	}
}
