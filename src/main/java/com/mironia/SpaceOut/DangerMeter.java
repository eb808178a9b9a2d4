/*
 * Shows a danger level from 0 to 4 as that many visible pips, derived from a meter value by fixed
 * thresholds, and plays a tick or an alarm when the level changes. At the top level, draw makes
 * the pips pulse and spin.
 */
package com.mironia.SpaceOut;

import android.content.Context;

import com.mironia.Z3DLib.scene.SceneNode;
import com.mironia.Z3DLib.scene.Sprite;
import com.mironia.Z3DLib.texture.GlRenderer;

public final class DangerMeter extends SceneNode
{
	private SceneNode[] pips;
	private int level;
	/**
	 * Shared by all meters: when set, any positive value maps to level 1.
	 */
	private static boolean suppressed = false;

	public DangerMeter(Context context)
	{
		level = 0;
		pips = new SceneNode[4];

		Sprite sprite = new Sprite(context, Constants.DANGER_PIP);
		sprite.setUniformScale(1);

		for (int i = 0; i < 4; i++)
		{
			pips[i] = sprite.copy();
			pips[i].setVisible(false);
			// The pips sit at x = -1.5, -0.5, 0.5 and 1.5.
			pips[i].translateXY((i - 2) * 1.0f + 0.5f, 0);
			addChild(pips[i]);
		}
	}

	public static int levelFor(float meterValue)
	{
		// Example: 50 fails the 20 and 40 checks and returns 3, while 81 returns 4.
		if (meterValue <= 0)
			return 0;

		if (meterValue <= 20 || suppressed)
			return 1;

		if (meterValue <= 40)
			return 2;
		if (meterValue <= 80)
			return 3;

		return 4;
	}

	protected static void setSuppressed(boolean enabled)
	{
		suppressed = enabled;
	}

	public void setValue(float meterValue, boolean playSound)
	{
		for (int i = 0; i < 4; i++)
			pips[i].setVisible(false);

		int previousLevel = level;
		level = levelFor(meterValue);

		// Pips 0..level-1 are shown, and the innermost branch reached sets the offset, from -1.5
		// at level 1 to 0 at level 4.
		if (level != 0)
		{
			pips[0].setVisible(true);
			setOffset(-1.5f, 0);

			if (level != 1)
			{
				pips[1].setVisible(true);
				setOffset(-1, 0);

				if (level != 2)
				{
					pips[2].setVisible(true);
					setOffset(-0.5f, 0);

					if (level != 3)
					{
						pips[3].setVisible(true);
						setOffset(0, 0);
					}
				}
			}
		}

		// Sound plays only on a change of level and only when the sound player exists.
		if (playSound && previousLevel != level && SpaceOut.sounds != null)
		{
			if (level < 4)
				SpaceOut.sounds.play(Assets.tickSound);
			else
				SpaceOut.sounds.play(Assets.alarmSound);
		}
	}

	@Override
	public void draw(GlRenderer renderer)
	{
		bindState(renderer);

		float scale = 1;
		float rotation = 0;

		// At the highest level the pips pulse and spin.
		if (level == 4)
		{
			long time = System.currentTimeMillis();
			float t = (time % 1000) / 1000f;

			// A triangle wave over each second: scale rises from 1 to 1.125 at half a second and
			// falls back, and the rotation makes one full turn every 5 seconds.
			if (t < 0.5f)
				scale = 1 + t * 0.25f;
			else
			{
				t = 1 - t;
				scale = 1 + t * 0.25f;
			}

			rotation = (time % 5000 / 5000f) * 360;
		}

		// These are set on every draw, so below level 4 the pips return to scale 1 and no
		// rotation.
		for (int i = 0; i < 4; i++)
		{
			pips[i].setUniformScale(scale);
			pips[i].setRotationZ(-rotation);
		}

		drawChildren(renderer);
		unbindState(renderer);
	}
}
