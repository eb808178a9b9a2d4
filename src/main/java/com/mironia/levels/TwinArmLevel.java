/*
 * Builds a twin-arm level: the rotor outline widened at the top, two spun 6-by-8 arm groups, and a
 * 10-by-1 bar above them. Each arm slides back and forth along its floor edge on its own pair of
 * move triggers, and both pairs are auto-started.
 */
package com.mironia.levels;

import com.mironia.SpaceOut.BlockGroup;
import com.mironia.SpaceOut.BlockModel;
import com.mironia.SpaceOut.Constants;
import com.mironia.SpaceOut.GridMesh;
import com.mironia.SpaceOut.LevelScene;
import com.mironia.Z3DLib.Vector2;
import com.mironia.Z3DLib.texture.GlRenderer;

final class TwinArmLevel extends LevelFactory {

	private LevelRegistry registry;

	TwinArmLevel(LevelRegistry registry, String name, String title) {
		super(registry, name, title, -1);
		this.registry = registry;
	}

	@Override
	public final LevelScene build(GlRenderer renderer, int levelNumber) {
	LevelScene scene = new LevelScene(registry.game, renderer, Constants.BACKGROUND_DEFAULT, levelNumber,registry.getLevelCount(), name,
				title, 280f);
		Vector2 up = Vector2.obtain(0, 1);
		scene.addPoint(7, -7);
		scene.addPoint(30, -24);
		// (-23, 17) is (7, -7) minus (30, -24), the left edge.
		Vector2 leftDir = Vector2.obtain(-23, 17);
		scene.addPoint(48, -15);
		scene.addPoint(68, -33);
		scene.addPoint(88, -8);
		// (20, 25) is (88, -8) minus (68, -33), the right edge.
		Vector2 rightDir = Vector2.obtain(20, 25);
		// The top corners at x = 145 and -50 reach well past the rotor level's span of 7 to 88.
		scene.addPoint(145, 50);
		scene.addPoint(-50, 50);
		scene.addPiece(100f, true);
		scene.addPiece(100f + 235f, false);
		scene.resetHalfWidth();

		scene.setStartPosition(48, 0);

		BlockModel regularModel = new BlockModel(registry.game, false);

		GridMesh grid = new GridMesh(renderer, registry.theme, 4, 4, false);
		BlockGroup g = new BlockGroup(scene, 6, 8, 0xB7121B, 0.4f, 3.5f,
				registry.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, null, grid);
		g.setBasePosition(20, -5f);
		g.setSpin(leftDir.angleTo(up) + 90);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 6, 8, 987612345, 0.4f, 3.5f,
				registry.blockTypes, 256 * 3, 17);
		g.setModels(regularModel, null, grid);
		g.setBasePosition(75, -10);
		g.setSpin(-rightDir.angleTo(up) + 90f);
		scene.addBlockGroup(g);

		g = new BlockGroup(scene, 10, 1, 0x35CEE, 0.5f, 4f, registry.blockTypes,
				256 * 3, 17);
		g.setModels(regularModel, null, grid);
		g.setBasePosition(48, 20);
		scene.addBlockGroup(g);

		// The edge directions are brought to length 3 and then serve as move vectors. For example,
		// (-23, 17) has length about 28.6 and becomes about (-2.41, 1.78).
		leftDir.normalize().scale(3);
		rightDir.normalize().scale(3);
		// Triggers 0 and 1 move group 0 out and back, and triggers 2 and 3 do the same for group
		// 1; each pair names the other as successor.
		scene.setMoveTrigger(0, 0, leftDir, 10, 1);
		scene.setMoveTrigger(1, 0, leftDir.negate(), 10, 0);
		scene.setMoveTrigger(2, 1, rightDir, 10, 3);
		scene.setMoveTrigger(3, 1, rightDir.negate(), 10, 2);
		scene.setTriggerEaseInOut(0, 2, 2);
		scene.setTriggerEaseInOut(1, 2, 2);
		scene.setTriggerEaseInOut(2, 2, 2);
		scene.setTriggerEaseInOut(3, 2, 2);
		scene.setTriggerAutoStart(0);
		scene.setTriggerAutoStart(2);

		// Released after the triggers are set, since the triggers receive these vectors.
		leftDir.release();
		rightDir.release();
		up.release();

		scene.setStartPosition(48f, 10);
		scene.setInitialPhase(0.175f);

		scene.addPowerupType(1);
		scene.addPowerupType(4);
		scene.addPowerupType(3);
		scene.addPowerupType(5);
		scene.addPowerupType(7);

		return scene;
	}

}
